/*
 * Stand-in for the uni-app SDK's UniJSCallback (the uni-app runtime is a host program that is not
 * rebuilt here): the JavaScript function a module hands its result to.
 */
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invoke(Object data);
}
