/*
 * Holds a LocationOption and exposes its fields through getters and setters. Integer setters pass
 * values through LocationOption.getValidValue with fixed bounds before storing them.
 * WzLocationClient reads the need flags and fastLocation to choose cached delivery and the product
 * name, then sends the wrapped object to the service. Several client calls can change this object,
 * so changes made after a request still affect later ones.
 */
package com.tallano.location;

import com.tallano.location.toolkit.model.LocationOption;

/**
 * Wrapper over LocationOption. Each setting is stored in a LocationOption field, for example the
 * sync count in countPerSync and the background flag in allowRunBackground. Reusing those fields
 * changes the meaning of these settings.
 */
public final class WzLocationClientOption {

    /**
     * The constructor replaces this object straight away, so every instance starts from the
     * constructor's values.
     */
    private LocationOption option = new LocationOption();

    /**
     * Defaults: interval 20*60*1000 = 1,200,000 ms (20 minutes), one record per sync, fast
     * location on, all need flags off. Fields not set here keep whatever LocationOption starts
     * them at.
     */
    public WzLocationClientOption() {
        option = new LocationOption();
        option.countPerSync = 1;
        option.interval = 20*60*1000;
        option.allowRunBackground = false;
        option.needAddress = false;
        option.needPosition = false;
        option.needScenario = false;
        option.needTag = false;
        option.wifiRequired = false;
        option.fastLocation = true;
    }

    /**
     * Returns the wrapped object itself, so setters called later through this wrapper show in it.
     */
    LocationOption getOption() {
        return option;
    }

    /**
     * 获取位置更新的间隔时长，单位毫秒
     *
     */
    public int getInterval() {
        return option.interval;
    }

    /**
     * 设置位置更新的间隔时长，单位毫秒，最小2000
     *
     * @param interval
     */
    public void setInterval(int interval) {
        // The bounds are 2000 and Integer.MAX_VALUE; the stored value is whatever getValidValue
        // returns. The 1,200,000 ms default lies within them.
        option.interval = LocationOption.getValidValue(interval, 2000, Integer.MAX_VALUE);
    }


    /**
     * 是否单点定位
     *
     */
    public boolean isOnceLocation() {
        return option.onceLocation;
    }

    /**
     * 设置是否单次定位
     *
     */
    public void setOnceLocate(boolean onceLocate) {
        // Stored in onceLocation, which isOnceLocation reads back.
        option.onceLocation = onceLocate;
    }

    /**
     * 获取阈值Wifi
     *
     */
    public int getWifiListMaxCount() {
        return option.wifiListMaxCount;
    }

    /**
     * 设置阈值Wifi，取值10-100
     *
     */
    public void setWifiListMaxCount(int wifiListMaxCount) {
        // Bounds are 10 and 100. The value is stored in wifiListMaxCount.
        option.wifiListMaxCount = LocationOption.getValidValue(wifiListMaxCount, 10, 100);
    }

    /**
     * 获取服务超时间隔
     *
     */
    public int getHttpTimeout() {
        return option.httpTimeout;
    }

    /**
     * 设置定位超时间隔,取值5-30秒
     *
     */
    public void setHttpTimeout(int timeoutMs) {
        // The argument is in milliseconds: the bounds 5000 and 30000 are the 5–30 s in the doc.
        option.httpTimeout = LocationOption.getValidValue(timeoutMs, 5000, 30000);
    }


    /**
     * 获取每次同步的上传个数
     *
     */
    public int getCountPerSync() {
        return option.countPerSync;
    }

    /**
     * 设置每次同步的上传个数，取值1-64
     *
     */
    public void setCountPerSync(int countPerSync) {
        // Bounds 1 and 64; the constructor's default of 1 is the lower bound.
        option.countPerSync = LocationOption.getValidValue(countPerSync, 1, 64);
    }

    /**
     * 设置是否开启上传缓存数据
     *
     */
    public void setAutoSync(boolean autoSync) {
        option.autoSync = autoSync;
    }

    /**
     * 获取是否允许上传缓存
     *
     */
    public boolean isAutoSync() {
        return option.autoSync;
    }

    /**
     * 设置是否只在wifi状态下上传缓存数据
     *
     */
    public void setAutoSyncOnlyUnderWifi(boolean autoSyncOnlyUnderWifi) {
        option.autoSyncOnlyUnderWifi = autoSyncOnlyUnderWifi;
    }

    public boolean isAutoSyncOnlyUnderWifi() {
        return option.autoSyncOnlyUnderWifi;
    }

    /**
     * 设置采集传感器数据频率
     * 取值范围1-100
     *
     */
    public void setSensorFrequency(int sensorFrequency) {
        // Bounds 1 and 100, as documented.
        option.sensorFrequency = LocationOption.getValidValue(sensorFrequency, 1, 100);
    }

    /**
     * 获取采集传感器数据频率
     *
     */
    public int getSensorFrequency() {
        return option.sensorFrequency;
    }

    /**
     * 设置资产ID
     *
     */
    public void setAssetId(String assetId) {
        option.assetId = assetId;
    }

    public String getAssetId() {
        return option.assetId;
    }

    /**
     * 设置上传传感器数据的最大容限时长
     * 取值范围20s-300s
     *
     */
    public void setMaxSensorDuration(int duration) {
        // Bounds 20*1000 = 20000 and 5*60*1000 = 300000 ms, the 20–300 s in the doc, so the
        // argument is in milliseconds.
        option.maxDuration = LocationOption.getValidValue(duration, 20 * 1000, 5 * 60 * 1000);
    }

    /**
     * 获取上传传感器数据的最大容限时长
     *
     */
    public int getMaxSensorDuration() {
        return option.maxDuration;
    }

    /**
     * 设置是否允许网络请求在后台或者息屏等状态下运行，默认为false
     *
     * 此设置项已废弃，其功能请使用 {@link #setAllowRunBackgroud(boolean)}
     *
     */
    @Deprecated
    public void setAllowRunBackend(boolean allowRunBackend){
        // Writes the same field as setAllowRunBackgroud, so whichever of the two is called last
        // wins.
        option.allowRunBackground = allowRunBackend;
    }

    /**
     * 获取是否允许网络请求在后台或者息屏等状态下运行，默认为false
     *
     * 此设置项已废弃，其功能请使用 {@link #getAllowRunBackgroud()}
     *
     */
    @Deprecated
    public boolean getAllowRunBackend(){
        return option.allowRunBackground;
    }

    /**
     * 获取是否允许网络请求在后台或者息屏等状态下运行，默认为false
     *
     */
    public boolean getAllowRunBackgroud(){
        return option.allowRunBackground;
    }

    /**
     * 设置是否允许网络请求在后台或者息屏等状态下运行，默认为false
     *
     */
    public void setAllowRunBackgroud(boolean allowRunBackground){
        option.allowRunBackground = allowRunBackground;
    }

    /**
     * 获取定位模式
     */
    public WzLocationMode getLocationMode() {
        return option.mode;
    }

    /**
     * 设置定位模式
     *
     */
    public void setLocationMode(WzLocationMode mode) {
        // Not checked for null. If no need flag is set, the client replaces it with HIGHT_ACCURACY
        // when it sends a request.
        this.option.mode = mode;
    }

    /**
     * 是否需要地址信息
     *
     */
    public void setNeedAddress(boolean needAddress) {
        // Address, position and scenario all count toward cached delivery and the "WzLocation"
        // product. Tag counts only toward the product choice.
        option.needAddress = needAddress;
    }

    public boolean isNeedAddress() {
        return option.needAddress;
    }

    /**
     * 是否需要位置信息
     *
     */
    public void setNeedPosition(boolean needPosition) {
        option.needPosition = needPosition;
    }

    public boolean isNeedPosition() {
        return option.needPosition;
    }

    /**
     * 是否需要场景信息
     *
     */
    public void setNeedScenario(boolean needScenario) {
        option.needScenario = needScenario;
    }

    public boolean isNeedScenario() {
        return option.needScenario;
    }

    /**
     * 是否需要标签信息
     *
     */
    public void setNeedTag(boolean needTag) {
        option.needTag = needTag;
    }

    public boolean isNeedTag() {
        return option.needTag;
    }


    /**
     * 是否需要定位流水号
     *
     */
    public boolean isNeedLocationId() {
        return option.needLocationId;
    }

    public void setNeedLocationId(boolean needLocationId) {
        // Not set by the constructor, so it keeps the LocationOption default until set here.
        option.needLocationId = needLocationId;
    }


    /**
     * 是否强制需要Wi-Fi采集数据
     *
     */
    public void setWifiRequired(boolean wifiRequired) {
        option.wifiRequired = wifiRequired;
    }

    public boolean isWifiRequired() {
        return option.wifiRequired;
    }

    /**
     * 设置是否开启加速模式
     * 默认为true
     *
     * @param fastLocation true：开启,false :关闭
     */
    public void setFastLocation(boolean fastLocation) {
        // The client checks this before handing a cached location to the listener, and it also
        // travels to the service inside the option.
        option.fastLocation = fastLocation;
    }

    /**
     * 获取是否开启加速模式
     * 默认为true
     *
     */
    public boolean isFastLocation() {
        return option.fastLocation;
    }
}
