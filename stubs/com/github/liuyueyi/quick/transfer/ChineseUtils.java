/*
 * Stand-in for quick-transfer's ChineseUtils (com.github.liuyueyi, not served by the registries
 * reached here): simplified to traditional Chinese, handed on to opencc4j.
 */
package com.github.liuyueyi.quick.transfer;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ChineseUtils {
    public static String s2t(String text) {
        return text == null ? null : ZhConverterUtil.toTraditional(text);
    }
}
