/*
 * Holds the SDK's configuration as public mutable fields that callers set directly. Alongside them
 * sit MIN_ and MAX_ constants giving the allowed range of several numeric settings, and DEFAULT_
 * constants that seed some of the fields. Assigning a field checks nothing; getValidValue is the
 * helper that clamps a number into one of those ranges. The class is Serializable, so a
 * deserialized instance keeps its stored values instead of running the field initializers.
 */
package com.tallano.location.toolkit.model;

import java.io.Serializable;

/**
 * 定位SDK的配置类
 */

public class LocationOption implements Serializable {
    /**
     * http 超时时间最大值
     */
    public static final int MAX_HTTP_TIMOUT = 30000;

    /**
     * http 超时时间最小值
     */
    public static final int MIN_HTTP_TIMOUT = 5000;

    /**
     * 每次网络同步告诉服务Server最多同步多少条数据
     */
    public static final int MAX_COUNT_PER_SYNC = 64;

    /**
     * 每次网络同步告诉服务Server最少同步多少条数据
     */
    public static final int MIN_COUNT_PER_SYNC = 1;

    /**
     * 回调时间间隔最大值
     */
    public static final int MAX_SCAN_INTERVAL = Integer.MAX_VALUE;

    /**
     * 回调时间间隔最小值
     */
    public static final int MIN_SCAN_INTERVAL = 2000;

    /**
     * WiFi扫描结果取出的最大数量
     */
    public static final int MAX_WIFI_LIST_COUNT = 100;

    /**
     * WiFi扫描结果取出的最小数量
     */
    public static final int MIN_WIFI_LIST_COUNT = 10;

    /**
     * 传感器采集频率的最大值
     */
    public static final int MAX_FREQUENCY = 100;

    /**
     * 传感器采集频率的最小值
     */
    public static final int MIN_FREQUENCY = 1;

    /**
     * 传感器开关id最大值
     */
    public static final int MAX_DEVICEID = 72;

    /**
     * 传感器开关id最小值
     */
    public static final int MIN_DEVICEID = 0;

    /**
     * 传感器存储的文件的最大长度
     */
    public static final int MAX_SENSORLENGTH = 300 * 1000;

    /**
     * 传感器存储的文件的最小长度
     */
    public static final int MIN_SENSORLENGTH = 20 * 1000;

    /**
     * 是否启用背景定位
     */
    public static final boolean DEFAULT_IS_ALLOW_BACK = false;

    /**
     * 是否启动可信模式
     */
    public static final boolean DEFAULT_IS_TRUST_MODE = false;

    /**
     * 是否自动同步缓存
     */
    public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC = true;

    /**
     * 是否仅Wifi情况下自动同步缓存
     */
    public static final boolean DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI = false;

    /**
     * 是否使用Wifi
     */
    public static final boolean DEFAULT_IS_ALLOW_WIFI_SCAN = true;

    /**
     * 是否拉取室内定位的位置
     */
    public static final boolean DEFAULT_IS_NEED_POSITION = false;

    /**
     * 是否拉取场景信息
     */
    public static final boolean DEFAULT_IS_NEED_SCENARIO = false;

    /**
     * 是否拉取地址描述信息
     */
    public static final boolean DEFAULT_IS_NEED_ADDRESS = false;

    /**
     * 是否拉取标签
     */
    public static final boolean DEFAULT_IS_NEED_TAG = false;

    /**
     * 默认的每次网络同步告诉服务Server最多同步多少条数据
     */
    public static final int DEFAULT_COUNT_PER_SYNC = 16;
    /**
     * 标志每当离线库中数据大于该值时，立即发起同步
     */
    public int syncMark = 64;

    /**
     * 是否开启自动同步，默认为true
     */
    public boolean isCacheAutoSync = DEFAULT_IS_CACHE_PROBE_AUTO_SYNC;

    /**
     * 是否在WiFi情况下自动拉取，默认为false
     */
    public boolean isCacheAutoSyncUnderWifi = DEFAULT_IS_CACHE_PROBE_AUTO_SYNC_UNDER_WIFI;

    /**
     * 每次网络同步告诉server最多同步多少条数据
     */
    public int countPerSync = DEFAULT_COUNT_PER_SYNC;// 16

    /**
     * 定位时最多携带的WiFi数量
     */
    public int wifiListMaxCount = 50;

    /**
     * 是否收集背景
     */
    public boolean isAllowBack = true;
    /**
     * 传感器总时间 ms
     */
    public int sensorMaxLength = 120000;
    /**
     * 设备信息  唯一确定设备信息
     */
    public String deviceId = "";

    /**
     * 传感器的频率
     */
    public int frequency = 20;

    /**
     * 回调时间间隔，单位ms(毫秒)，默认5000ms
     */
    public int interval = 5000;

    /**
     * http 超时时间
     */
    public int httpTimeout = 15000;

    /**
     * wifi扫描超时时间
     */
    public int wifiScanTimeout = 10000;

    /**
     * 是否允许使用WIFI扫描
     */
    public boolean allowWifiScan = DEFAULT_IS_ALLOW_WIFI_SCAN;

    /**
     * 当前传入的是坐标系应该是什么坐标系用于计算出wgs84后的位置
     */
    public String coordinateType = "";

    /**
     * Starts at TransportMode.AUTO; like every field here it can be reassigned at any time without
     * a check.
     */
    public TransportMode transportMode = TransportMode.AUTO;

    public boolean isLocateOnce = false;

    /**
     * The four isNeed fields take their starting values from the matching DEFAULT_IS_NEED_
     * constants, so all four begin false. Editing one of those constants changes the start value
     * of every new instance.
     */
    public boolean isNeedPosition = DEFAULT_IS_NEED_POSITION;

    public boolean isNeedAddress = DEFAULT_IS_NEED_ADDRESS;

    public boolean isNeedScenario = DEFAULT_IS_NEED_SCENARIO;

    public boolean isNeedTag = DEFAULT_IS_NEED_TAG;
    /**
     * 是否需要返回定位id
     */
    public boolean isNeedLocationid = false;
    /**
     * 是否要求有Wi-Fi信号
     */
    public boolean isRequiredWifi = false;
    /**
     * 是否需要进行快速定位
     */
    public boolean isFastLocation = false;
    /**
     * 服务模式
     *
     * 0: 普通室内模式
     *
     * 1: 高精度室内模式
     */
    public int serviceMode = 0;

    /**
     * 是否开启高级定位
     */
    public boolean isCanLockLocation = false;

    /**
     * 是否使用传感器数据
     */
    public boolean isUsingSensor = false;

    /**
     * 上报地址
     */
    public String reportUrls;

    /**
     * 轨迹上报地址
     */
    public String traceUrl;

    /**
     * userId
     */
    public String userId;

    /**
     * 获得合法的值
     *
     * @param value
     * @param min   最小值
     * @param max   最大值
     * @return
     */
    public static int getValidValue(int value, int min, int max) {
        // Clamps value into [min, max] by checking the upper bound first, then the lower. Example:
        // getValidValue(40000, MIN_HTTP_TIMOUT, MAX_HTTP_TIMOUT) gives 30000, 1000 gives 5000, and
        // 15000 comes back unchanged. A value already inside the range is returned as passed.
        if (value > max)
            value = max;
        else if (value < min)
            value = min;
        // The result is only a return value; the caller must store it back into the field for the
        // clamp to take effect.
        return value;
    }
}
