/*
 * Pairs a numeric error code with a Chinese user-facing message. The constructor stores the code
 * and resolves the text at once through a fixed switch, so both values are set at construction and
 * only read afterwards. This is a plain value object, not a Throwable, so WzLocationClient passes
 * it to listeners through onLocationError instead of throwing it.
 */
package com.tallano.location;

/**
 * 异常错误信息类
 */
public final class WzException {

    /**
     * Both defaults are overwritten by the only constructor, so a built object never shows them.
     */
    private int errorCode = 0;

    private String errorMessage = "";

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public WzException(int errorCode) {
        this.errorCode = errorCode;
        errorMessage = lookupMessage(errorCode);
    }

    /**
     * Codes come in groups: 1001–1014, 2001–2002, 3001–3002, and 400, 401, 403, 404, 429, 500 and
     * 502. For example, 1009 gives the network-timeout text, and 1234 falls to default and gives
     * "UnknownError". 500 and 502 share one text.
     */
    private String lookupMessage(int errorCode) {
        switch (errorCode) {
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

            case 2001:
                return "无网络,请求服务器过程中的异常，多为网络情况差，链路不通导致。";

            case 2002:
                return "定位时的基站信息错误。";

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

            case 429:
                return "数据重复发送";

            case 500:
                return "服务器异常";

            case 502:
                return "服务器异常";


            default:
                return "UnknownError";
        }
    }


}
