/*
 * Stand-in for the uni-app SDK's UniJSMethod annotation (the uni-app runtime is a host program that
 * is not rebuilt here). It marks a module method that JavaScript may call.
 */
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface UniJSMethod {
    /** Whether the runtime calls the method on the UI thread. */
    boolean uiThread() default true;
}
