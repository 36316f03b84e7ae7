package com.tallano.location.toolkit.utils;

import android.content.Context;
import android.text.TextUtils;

import com.tallano.location.toolkit.model.AppSignature;
import com.tallano.location.toolkit.model.ClientInfo;
import com.tallano.location.toolkit.model.ClientInfo2;
import com.tallano.location.toolkit.model.DeviceInfo;
import com.tallano.location.toolkit.model.IdentifierInfo;
import com.tallano.location.toolkit.model.OsInfo;
import com.tallano.location.toolkit.model.VerifyClientInfo;
import com.tallano.location.toolkit.model.VerifyRequest;
import com.tallano.location.toolkit.task.HttpPostTask;
import com.tallano.location.toolkit.task.ResultCallback;
import com.tallano.location.toolkit.trust.SystemCheck;
import com.tallano.location.toolkit.trust.TrustChecker;

public class PositioningVerifier {

    private Context appContext;
    private boolean verified;
    private boolean forceVerify = false;

    public PositioningVerifier(Context context) {
        appContext = context;
    }

    private boolean needsVerify() {
        long lastUpdate = PreferenceHelper.getLastVerifyTime(appContext);
        LogUtils.log("CC_SERVICE", "checkVerify\n" +
                "CustomId:" + PreferenceHelper.getCustomId() + "\n" +
                "LastCustomId:" + PreferenceHelper.getLastCustomId(appContext) + "\n" +
                "AssetId:" + PreferenceHelper.getAssetId(appContext) + "\n" +
                "LastAssetId:" + PreferenceHelper.getLastAssetId(appContext) + "\n" +
                "since lastUpdate :" + (lastUpdate == 0 ? "first install " : (System.currentTimeMillis() - lastUpdate) / (1000 * 3600 * 24) + " day")
        );

        return !PreferenceHelper.getCustomId().equals(PreferenceHelper.getLastCustomId(appContext))
                || !PreferenceHelper.getAssetId(appContext).equals(PreferenceHelper.getLastAssetId(appContext))
                || lastUpdate == 0
                || isExpired(lastUpdate)
                || forceVerify;
    }

    private boolean isExpired(long time) {
        if (time != 0) {
            long current = System.currentTimeMillis();
            if ((current - time) / (1000 * 3600 * 24) > 30) return true;
        }
        return false;
    }

    public void verify(final ClientInfo2 clientInfo) {
        try {
            if (!needsVerify()) return;
            new HttpPostTask(10 * 1000, clientInfo.authToken, "POST", "https://api.vendor.example/positioning/v1/verify?access_key=" + clientInfo.accessKey,
                    buildVerifyRequest(clientInfo).toJson(), false, new ResultCallback() {
                @Override
                public void onResult(int status, String errorMsg, String body) {
                    if (status == 200) {
                        verified = true;
                        PreferenceHelper.markVerified(appContext);
                        PreferenceHelper.setLastAssetId(appContext, clientInfo.assetId);
                    } else {
                        verified = false;
                    }
                }
            }).startTask();
        } catch (Throwable e) {

        }
    }

    private VerifyRequest buildVerifyRequest(ClientInfo2 clientInfo) {
        VerifyRequest verifyRequest = new VerifyRequest();
        verifyRequest.device = new DeviceInfo();
        verifyRequest.device.customId = PreferenceHelper.getCustomId();
        verifyRequest.device.trustResult = TrustChecker.check();
        verifyRequest.device.trustScore = 100 - (int) TrustChecker.getRiskLevel(appContext);
        verifyRequest.device.assetId = clientInfo.assetId;
        verifyRequest.device.deviceId = PreferenceHelper.getDeviceId(appContext);
        verifyRequest.device.brand = PreferenceHelper.getBrand();
        verifyRequest.device.model = PreferenceHelper.getModel();
        verifyRequest.device.os = new OsInfo();
        verifyRequest.device.os.systemCheck = SystemCheck.run();
        verifyRequest.device.os.type = "ANDROID";
        verifyRequest.device.os.version = PreferenceHelper.getOsVersion();
        verifyRequest.device.carrier = PreferenceHelper.getCarrier(appContext);
        verifyRequest.device.locale = PreferenceHelper.getLocale();
        verifyRequest.device.appVersion = PreferenceHelper.getAppVersion(appContext);
        verifyRequest.device.environment = EnvironmentInfo.collect(appContext);
        String primaryId = PreferenceHelper.getPrimaryId(appContext);
        if (!TextUtils.isEmpty(primaryId)) {
            verifyRequest.device.primaryId = new IdentifierInfo();
            verifyRequest.device.primaryId.valid = true;
            verifyRequest.device.primaryId.id = primaryId;
            verifyRequest.device.primaryId.detail = PreferenceHelper.getPrimaryIdDetail(appContext);
            verifyRequest.device.primaryId.extra = PreferenceHelper.getPrimaryIdExtra(appContext);
        }
        String secondaryId = PreferenceHelper.getSecondaryId(appContext);
        if (!TextUtils.isEmpty(secondaryId)) {
            verifyRequest.device.secondaryId = new IdentifierInfo();
            verifyRequest.device.secondaryId.valid = true;
            verifyRequest.device.secondaryId.id = secondaryId;
            verifyRequest.device.secondaryId.detail = "";
        }
        verifyRequest.appInfo = new VerifyClientInfo();
        verifyRequest.appInfo.signature = new AppSignature();
        verifyRequest.appInfo.signature.sha1 = SignatureUtils.getSigningSha1(appContext);
        verifyRequest.appInfo.signature.packageName = SignatureUtils.getPackageName(appContext);
        verifyRequest.appInfo.platform = "ANDROID";
        verifyRequest.clientInfo = new ClientInfo();
        verifyRequest.clientInfo.name = clientInfo.clientName;
        verifyRequest.clientInfo.version = "1.3.1";
        return verifyRequest;
    }
}
