/*
 * Pairs a Controller with a delay, an interval and a continue flag. Equality depends only on the
 * controller's class, so collections treat entries whose controllers are of the same class as one.
 */
package com.tallano.location.toolkit.model;

import com.tallano.location.toolkit.control.Controller;
import com.tallano.location.toolkit.utils.LogUtil;

/**
 * 用于控制keyguard的关系
 */

public class ScreenModel {
    public Controller controller;

    public int delay;

    /***
     * 开启某个Controller时，是否一定是用它去承接后续的其它Controller
     */
    public boolean isControllerNeedToContinueAfterScreenOn = false;

    public int interval = 0;
    @Override
    public int hashCode() {
        return controller != null ? controller.hashCode() : 0;
    }
    // 以Controller的类名判断是否相同
    @Override
    public boolean equals(Object o) {
        // Two models are equal when their controllers have the same simple class name, whatever
        // their delay, interval or flag. A null controller on this side or a null argument gives
        // false, and each comparison of two non-null sides logs both names.
        if (controller != null
                && o != null) {
            String className = controller.getClass().getSimpleName();
            ScreenModel other = (ScreenModel) o;
            String otherClassName = other.controller.getClass().getSimpleName();
            LogUtil.e("CONTROL_SERVICE", "[screen]s1:" + className + "  s2:" + otherClassName);
            if (className.equals(otherClassName)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
}
