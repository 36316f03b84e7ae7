/*
 * Turns an integer error code into a fixed Chinese message when constructed, and keeps both for
 * the caller to read. It is a plain value object, not a Throwable: WzLocationClient creates it and
 * passes it to the listener's onLocationError instead of throwing it. Codes with no case in the
 * switch get the text "UnknownError".
 */
package com.tallano.location;

/**
 *  新位置服务错误码
 *  1013    Wi-Fi未开启
 *  1014    Wi-Fi扫描无权限
 *  2002    定位时的基站信息错误
 *  1008    尚未配置appkey
 *  1009    网络请求超时
 *  1011    调用option参数非法
 *  1004    由于仅扫描到单个wifi，且没有基站信息。
 *  1001    没有定位权限，无法定位
 *  1002    没有获取到任何定位信息
 *  1006    定位结果被模拟导致定位失败
 *  1007    没插sim卡且手机wifi功能被关闭
 *  1012    wifi扫描超时
 *  2001    无网络,请求服务器过程中的异常，多为网络情况差，链路不通导致
 *  3002    定位客户端启动失败
 *  404     URL路径异常
 *  400     参数异常
 *  500     服务器异常
 *  501     路径异常
 *  403     该接口没有权限
 *  401     Appkey非法或不存在
 *
 *  1003	因为您开了飞行模式，我们无法获取位置信息。
 *  1005	获取到的请求参数为空，可能获取过程中出现异常。
 *  1010    定位服务返回定位失败。
 *  502     服务器异常
 *  3001	定位初始化时出现异常。
 */

public final class WzException {
    /**
     * The only constructor overwrites both defaults, so 0 and the empty message are never seen by
     * callers.
     */
    private int errorCode = 0;
    private String errorMessage = "";


    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The message is computed once here. For example, new WzException(1010) holds 1010 with
     * "定位服务返回定位失败。", and WzLocationClient also maps a reply code of 404 to 1010.
     */
    public WzException(int errorCode){
        this.errorCode = errorCode;
        this.errorMessage = errorMessageFor(errorCode);
    }

    /**
     * The code is matched exactly, with no ranges. 500 and 502 give the same text, and any code
     * without a case, such as 0 or 999, returns "UnknownError".
     */
    private String errorMessageFor(int code){
        switch (code) {
            case 1001:
                return "没有定位权限。";
            case 1002:
                return "我们无法获取任何定位信息，请尝试打开WI-FI开关和GPS位置服务。";
            case 1003:
                return "因为您开了飞行模式，我们无法获取位置信息。";
            case 1004:
                return "由于仅扫描到单个wifi，且没有基站信息。";
            case 1005:
                return "获取到的请求参数为空，可能获取过程中出现异常。";
            case 1006:
                return "定位结果被模拟导致定位失败。";
            case 1007:
                return "由于手机没插sim卡且WIFI功能被关闭";
            case 1008:
                return "您尚未配置AppKey。";
            case 1009:
                return "网络请求超时";
            case 1010:
                return "定位服务返回定位失败。";
            case 1011:
                return "option参数非法";
            case 1012:
                return "Wi-Fi扫描超时";
            case 1013:
                return "Wi-Fi未开启";
            case 1014:
                return "Wi-Fi扫描无权限";
            case 2002:
                return "定位时的基站信息错误。";
            case 2001:
                return "无网络,请求服务器过程中的异常，多为网络情况差，链路不通导致。";
            case 3001:
                return "定位初始化时出现异常。";
            case 3002:
                return "定位客户端启动失败。";
            case 400:
                return "参数异常。";
            case 401:
                return "Appkey非法或不存在";
            case 403:
                return "Appkey权限异常";
            case 404:
                return "URL路径异常";
            case 500:
                return "服务器异常";
            case 501:
                return "路径异常";
            case 502:
                return "服务器异常";
            default:
                return "UnknownError";
        }
    }

}
