package com.tallano.location.toolkit.utils;

import java.lang.reflect.Method;

/**
 * @Description:反射获取工具类<系统参数>
 */
public class ReflectUtil {
    /**
     * @param key          the name of the property to retrieve.
     * @param defaultValue an optional value to return if the property
     *                     does not exist.
     * @Description:通过反射获取系统参数
     */
    public static String getProperty(String key, String defaultValue) {
        String value = defaultValue;
        try {
            // SystemProperties is reached through reflection. On any failure the default comes
            // back unchanged. The method is static, so the receiver passed to invoke is ignored.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getMethod = clazz.getMethod("get", String.class, String.class);
            value = (String) getMethod.invoke(clazz, key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable ignore) {

        }
        return value;
    }

    /**
     * 设置系统参数
     *
     * @param key 参数名
     * @param val 参数值
     */
    public static void setProperty(String key, String val) {
        // Failures are only printed, so callers get no sign of whether the value was set.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method setMethod = clazz.getMethod("set", String.class, String.class);
            setMethod.invoke(clazz, key, val);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
