/*
 * Sends a device and app profile to a verification endpoint and records when that succeeded.
 * setClientInfo first calls needsVerify, which compares the current custom id and device id with
 * their stored copies and checks how old the last success is. Only if a check is needed does
 * buildVerifyRequest assemble a ReportPayload from DeviceUtils, TrustDetector, RootChecker,
 * AppListUtils and SignatureUtils. On HTTP 200 the callback stores the time and the device id,
 * which suppresses further requests until an id changes or 30 days pass. The verified field keeps
 * the last outcome.
 */
package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.AppIdentity;
import com.tallano.location.toolkit.model.ClientInfo;
import com.tallano.location.toolkit.model.DeviceInfo;
import com.tallano.location.toolkit.model.IntegrityInfo;
import com.tallano.location.toolkit.model.ReportPayload;
import com.tallano.location.toolkit.model.SimCard;
import com.tallano.location.toolkit.model.SoftwareInfo;
import com.tallano.location.toolkit.model.StringFields;
import com.tallano.location.toolkit.task.HttpCallback;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.trust.RootChecker;
import com.tallano.location.toolkit.trust.TrustDetector;

public class PositioningVerifier {

    private Context appContext;
    /**
     * Written only by the asynchronous callback, so it stays false until a response arrives.
     */
    private boolean verified;
    private boolean forceVerify = false;

    public PositioningVerifier(Context context) {
        appContext = context;
    }

    /**
     * Any one condition is enough: the custom id or device id differs from its stored copy, no
     * success time is stored, or the last success is over 30 days old.
     */
    private boolean needsVerify() {
        long lastUpdate = DeviceUtils.getDeviceIdModifyTime(appContext);
        Logger.logLong("CC_SERVICE", "checkVerify\n" +
                "CustomId:" + DeviceUtils.getCustomId() + "\n" +
                "LastCustomId:" + DeviceUtils.getCustomIdFromPrefs(appContext) + "\n" +
                "AssetId:" + DeviceUtils.getDeviceId(appContext) + "\n" +
                "LastAssetId:" + DeviceUtils.getDeviceIdFromPrefs(appContext) + "\n" +
                "since lastUpdate :" + (lastUpdate == 0 ? "first install " : (System.currentTimeMillis() - lastUpdate) / (1000 * 3600 * 24) + " day")
        );

        return !DeviceUtils.getCustomId().equals(DeviceUtils.getCustomIdFromPrefs(appContext))
                || !DeviceUtils.getDeviceId(appContext).equals(DeviceUtils.getDeviceIdFromPrefs(appContext))
                || lastUpdate == 0
                || isExpired(lastUpdate)
                || forceVerify;
    }

    /**
     * Counts whole days with integer division, so 30 days and 23 hours still counts as 30 and is
     * not expired, while 31 full days is.
     */
    private boolean isExpired(long time) {
        if (time != 0) {
            long current = System.currentTimeMillis();
            if ((current - time) / (1000 * 3600 * 24) > 30) return true;
        }
        return false;
    }

    /**
     * Exceptions from needsVerify, request building or starting the task are swallowed. In that
     * case stored state stays unchanged and the next call tries again.
     */
    public void setClientInfo(final StringFields clientInfo) {
        try {
            if (!needsVerify()) return;
            new HttpPostTask(10 * 1000, clientInfo.userAgent, "POST", "https://api.vendor.example/positioning/v1/verify?access_key=" + clientInfo.accessKey,
                    buildVerifyRequest(clientInfo).toJsonString(), false, new HttpCallback() {
                @Override
                public void onResult(int status, String errorMsg, String body) {
                    // Only a 200 stores the success time and clientInfo.deviceId. needsVerify
                    // later compares that stored id with DeviceUtils.getDeviceId, not with
                    // clientInfo.
                    if (status == 200) {
                        verified = true;
                        DeviceUtils.saveDeviceIdModifyTime(appContext);
                        DeviceUtils.saveDeviceId(appContext, clientInfo.deviceId);
                    } else {
                        verified = false;
                    }
                }
            }).startRequest();
        } catch (Throwable e) {

        }
    }

    private ReportPayload buildVerifyRequest(StringFields clientInfo) {
        ReportPayload verifyRequest = new ReportPayload();
        verifyRequest.asset = new DeviceInfo();
        verifyRequest.asset.customizedId = DeviceUtils.getCustomId();
        // The trust score is cast to int, which drops any fraction.
        verifyRequest.asset.virtualMachineCredit = (int) TrustDetector.getTrustScore(appContext);
        verifyRequest.asset.id = clientInfo.deviceId;
        verifyRequest.asset.manufacturer = DeviceUtils.getBrand();
        verifyRequest.asset.deviceModel = DeviceUtils.getModel();
        verifyRequest.asset.os = new IntegrityInfo();
        verifyRequest.asset.os.tamperedCredit = RootChecker.getRootScore();
        verifyRequest.asset.os.type = "ANDROID";
        verifyRequest.asset.os.version = DeviceUtils.getOsVersion();
        verifyRequest.asset.imei = DeviceUtils.getImei(appContext);
        verifyRequest.asset.macAddress = DeviceUtils.getMacAddress(appContext);
        verifyRequest.asset.serialNumber = DeviceUtils.getSerial();
        verifyRequest.asset.uniqueId = DeviceUtils.getAndroidId(appContext);
        verifyRequest.asset.architecture = TrustDetector.getCpuAbi();
        verifyRequest.asset.apps = AppListUtils.getUserApps(appContext);
        // The primary SIM block is attached only when the subscriber id is non-empty; otherwise
        // asset.simCard stays unset.
        String primaryId = DeviceUtils.getSubscriberId(appContext);
        if (!TextUtils.isEmpty(primaryId)) {
            verifyRequest.asset.simCard = new SimCard();
            verifyRequest.asset.simCard.valid = true;
            verifyRequest.asset.simCard.imsi = primaryId;
            verifyRequest.asset.simCard.phoneNumber = DeviceUtils.getPhoneNumber(appContext);
            verifyRequest.asset.simCard.carrierName = DeviceUtils.getSimOperator(appContext);
        }
        // The second SIM block follows the same rule and always carries an empty phone number.
        String secondaryId = DeviceUtils.getValidSubscriberId(appContext);
        if (!TextUtils.isEmpty(secondaryId)) {
            verifyRequest.asset.slaveSimCard = new SimCard();
            verifyRequest.asset.slaveSimCard.valid = true;
            verifyRequest.asset.slaveSimCard.imsi = secondaryId;
            verifyRequest.asset.slaveSimCard.phoneNumber = "";
        }
        verifyRequest.platform = new ClientInfo();
        verifyRequest.platform.android = new AppIdentity();
        verifyRequest.platform.android.code = SignatureUtils.getAppSignatureSha1(appContext);
        verifyRequest.platform.android.packageName = SignatureUtils.getPackageName(appContext);
        verifyRequest.platform.type = "ANDROID";
        verifyRequest.product = new SoftwareInfo();
        verifyRequest.product.name = clientInfo.product;
        // The product version is a fixed string; only the product name comes from clientInfo.
        verifyRequest.product.version = "1.3.1";
        return verifyRequest;
    }
}
