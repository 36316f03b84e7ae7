package com.tallano.location;

import android.os.Bundle;

import com.tallano.location.toolkit.model.LocationOption;
import com.tallano.location.toolkit.model.LocationStrategy;

/**
 * 定位参数设置类
 */
public final class WzLocationClientOption {

    /**
     * 由于opt只被内部使用, 没有提供任何方法, 所以没有必要提供get方法
     */
    private LocationOption option = new LocationOption();

    /**
     * 获取定位参数实例
     */
    public WzLocationClientOption() {
        option = new LocationOption();
        
        option.countPerSync = 1;
        // 1200s
        option.interval = 1200 * 1000;
        // 默认不允许后台定位
        option.allowRunBackground = false;
        // 默认关闭地址获取
        option.needAddress = false;
        // 默认关闭方位角获取
        option.needPosition = false;
        // 默认关闭情景识别
        option.needScenario = false;
        // 默认无需WifiTag
        option.needTag = false;
        // 默认不强制Wi-Fi优先
        option.wifiRequired = false;
        // 默认快速定位
        option.fastLocation = true;
    }

    
    Bundle toBundle(){
    	return option.getBundle();
    }
    
    
    /**
     * 获取 定位的时间间隔，单位：毫秒
     * @return 定位的时间间隔，单位：毫秒；默认为1200秒。
     */
    public int getInterval() {
        return option.interval;
    }
    
    /**
     * 设置 定位的时间间隔，单位：毫秒
     * @param interval 定位的时间间隔，单位：毫秒；最小2秒，默认为1200秒。
     */
    public void setInterval(int interval){
        option.interval = LocationOption.getValidValue(interval, 2000, Integer.MAX_VALUE);
    }

    /**
     * 获取 设置是否只定位一次。
     * @return 是否只定位一次
     */
    public boolean isOnceLocation() {
        return option.onceLocation;
    }
    
    /**
     * 设置 是否只定位一次。
     * @param locOnce 是否只定位一次，默认为false
     */
    public void setOnceLocate(boolean locOnce) {
        option.onceLocation = locOnce;
    }

    /**
     * 获取 设置 WifiList的最大数量
     * @return 返回WifiList的最大数量
     */
    public int getWifiListMaxCount() {
        return option.wifiListMaxCount;
    }

    /**
     * 设置 WifiList的最大数量, 范围10-100.
     * @param count 设置 WifiList的最大数量, 范围10-100.
     */
    public void setWifiListMaxCount(int count) {
        option.wifiListMaxCount = LocationOption.getValidValue(count, 10, 100);
    }

    /**
     * 获取 连接超时时间，单位：毫秒
     * @return 连接超时时间，单位：毫秒
     */
    public int getHttpTimeout() {
        return option.httpTimeout;
    }
    
    /**
     * 设置 连接超时时间，单位：毫秒，范围5000-30000。
     * @param httpTimeout - 连接超时时间，单位：毫秒
     */
    public void setHttpTimeout(int httpTimeout) {
        option.httpTimeout = LocationOption.getValidValue(httpTimeout, 5000, 30000);
    }

    /**
     * 获取 每次上报数据条数，默认1，最大64
     * @return 每次上报数据条数
     */
    public int getCountPerSync() {
        return option.countPerSync;
    }
    
    /**
     * 设置 每次上报数据条数 默认1，最大64
     * @param countPerSync 每次上报数据条数
     */
    public void setCountPerSync(int countPerSync) {
        option.countPerSync = LocationOption.getValidValue(countPerSync, 1, 64);
    }
    
    /**
     * 设置是否只在Wi-Fi连接状态下进行自动同步
     * @param autoSyncOnlyUnderWifi 是否只在Wi-Fi连接状态下进行自动同步
     */
    public void setAutoSyncOnlyUnderWifi(boolean autoSyncOnlyUnderWifi) {
        option.autoSyncOnlyUnderWifi = autoSyncOnlyUnderWifi;
    }
    

    /**
     * 获取 是否只在Wi-Fi连接状态下进行自动同步
     * @return 是否只在Wi-Fi连接状态下进行自动同步
     */
     public boolean isAutoSyncOnlyUnderWifi() {
	     return option.autoSyncOnlyUnderWifi;
    }

    /**
     * 设置传感器频率.
     * @param sensorFrequency 单位 次/秒；范围1-100。
     * */
    public void setSensorFrequency(int sensorFrequency){
        option.sensorFrequency = LocationOption.getValidValue(sensorFrequency, 1, 100);
    }
    
    /**
     * 获取传感器频率.
     * @return 传感器频率.
     * */
    public int getSensorFrequency(){
        return option.sensorFrequency;
    }
    
    /**
     * 设置 AssetId
     * @param assetId AssetId
     * */
    public void setAssetId(String assetId){
        option.assetId = assetId;
    }
    
    /**
     * 获取 AssetId
     * @return assetId
     * */
    public String getAssetId(){
        return option.assetId;
    }
    
    /**
     * 设置最大室内模型与外部模型时间差
     * @param maxSensorDuration 单位 毫秒；范围20000 - 300000
     * */
    public void setMaxSensorDuration(int maxSensorDuration){
        option.maxSensorDuration = LocationOption.getValidValue(maxSensorDuration, 20000, 300000);
    }
    
    /**
     * 获取最大室内模型与外部模型时间差
     * @return 最大室内模型与外部模型时间差
     * */
    public int getMaxSensorDuration(){
        return option.maxSensorDuration;
    }
    
    /**
     * 获取是否允许在后台以定时模式运行
     * @return 是否允许在后台以定时模式运行，默认为false.
     */
    public boolean getAllowRunBackground(){
    	return option.allowRunBackground;
    }
    
    /**
     * 设置后台定位功能
     * @param allowRunBackground 是否允许在后台以定时模式运行.
     */
    public void setAllowRunBackground(boolean allowRunBackground){
    	option.allowRunBackground = allowRunBackground;
    }
    
    /**
     * 获取定位模式
     * @return 定位模式
     */
    public WzLocationMode getLocationMode() {
        if(option.strategy == LocationStrategy.BATTERY_SAVING){
            return WzLocationMode.BATTERY_SAVING;
        }
        if(option.strategy == LocationStrategy.HIGHT_ACCURACY){
            return WzLocationMode.HIGHT_ACCURACY;
        }
        return WzLocationMode.DEVICE_SENSORS;
    }
    
    /**
     * 修改定位模式
     * @param locationMode 定位模式
     */
    public void setLocationMode(WzLocationMode locationMode) {
        if(locationMode == WzLocationMode.HIGHT_ACCURACY){
            option.strategy = LocationStrategy.HIGHT_ACCURACY;
        }else if(locationMode == WzLocationMode.DEVICE_SENSORS){
            option.strategy = LocationStrategy.DEVICE_SENSORS;
        }else{
            option.strategy = LocationStrategy.BATTERY_SAVING;
        }
    }
    
    /**
     * 设置 是否需要地址信息
     * @param isNeedAddress 是否需要地址信息
     */
    public void setNeedAddress(boolean isNeedAddress) {
        option.needAddress = isNeedAddress;
    }
    
    /**
     * 获取 是否需要地址信息
     * @return 是否需要地址信息
     */
    public boolean isNeedAddress(){
        return option.needAddress;
    }
    
    
    /**
     * 设置 是否需要方位角
     * @param isNeedPosition 是否需要方位角
     */
    public void setNeedPosition(boolean isNeedPosition){
        option.needPosition = isNeedPosition;
    }
    
    /**
     * 获取 是否需要方位角
     * @return 是否需要方位角信息
     */
    public boolean isNeedPosition(){
        return option.needPosition;
    }
    
    /**
     * 设置 是否需要情景识别
     * @param isNeedScenario 是否需要情景识别
     */
    public void setNeedScenario(boolean isNeedScenario){
        option.needScenario = isNeedScenario;
    }

    /**
     * 获取 是否需要情景识别
     * @return 是否需要情景识别信息
     */
    public boolean isNeedScenario(){
        return option.needScenario;
    }
    
    
    /**
     * 设置 是否ClientInfo2需要包含tag
     * */
    public void setNeedTag(boolean isNeedTag){
        option.needTag = isNeedTag;
    }
    
    /**
     * ClientInfo2是否需要包含tag
     * 
     * */
    public boolean isNeedTag(){
        return option.needTag;
    }
    
    
    /**
     * ClientInfo2是否需要包含LocationId
     * */
    public boolean isNeedLocationId(){
        return option.needLocationId;
    }
    
    /**
     * 设置 是否ClientInfo2需要包含LocationId
     * 
     * */
    public void setNeedLocationId(boolean isNeedLocationId){
        option.needLocationId = isNeedLocationId;
    }

    /**
     * 强制要求必须有Wi-Fi信号
     * @param isWifiRequired - 是否强制使用Wi-Fi信号
     */
    public void setWifiRequired(boolean isWifiRequired) {
        option.wifiRequired = isWifiRequired;
    }

    /**
     * 检查 是否必须有Wi-Fi信号支持
     * 
     * @return 是否强制有Wi-Fi信号
     */
    public boolean isWifiRequired() {
        return option.wifiRequired;
    }
    
    /**
     * 是否使用快速定位
     * @param isFastLocation 是否使用快速定位
     */
    public void setFastLocation(boolean isFastLocation){
        option.fastLocation = isFastLocation;
    }
    
    /**
     * 获取是否使用快速定位
     * @return 是否使用快速定位
     */
    public boolean isFastLocation(){
        return option.fastLocation;
    }
    
}
