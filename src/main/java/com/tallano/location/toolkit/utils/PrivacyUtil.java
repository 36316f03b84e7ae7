/*
 * Records the user's privacy-policy consent as one boolean in private SharedPreferences and can
 * ask for it in a dialog. showPrivacyDialog picks one of three outcomes from its flags. If the
 * policy lacks the SDK terms, it stores false. If both flags are set, it shows a dialog whose
 * buttons store true or false. Otherwise it stores true without asking. The update/set and get
 * pairs are thin aliases over the same preference key.
 */
package com.tallano.location.toolkit.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class PrivacyUtil {
    private static boolean isContains;
    private static boolean isShow;

    public static void showPrivacyDialog(final Context context, boolean contains, boolean show) {
        // The flags are kept in static fields, but they are only read inside this call.
        isContains = contains;
        isShow = show;

        if (!isContains) {
            //隐私政策不包含SDK使用到的相关内容
            updatePrivacyAgree(context, false);
            return;
        }

        //隐私政策包含SDK使用到的相关内容
        if (isShow) {
            //隐私政策包含SDK使用到的相关内容且已提供高亮方式,则弹出隐私政策高亮展示窗口
            SpannableStringBuilder spannableStr = new SpannableStringBuilder("感谢您对星河一直以来的信任！我们依据最新的监管要求更新了星河《隐私权政策》，特向您说明如下\n" +
                    "1.为向您提供定位相关基本功能，我们会收集、使用必要的信息；\n" +
                    "2.基于您的明示授权，我们可能会获取您的位置信息，您有权拒绝或取消授权；\n" +
                    "3.我们会采取业界先进的安全措施保护您的信息安全；\n" +
                    "4.未经您同意，我们不会从第三方处获取、共享或向提供您的信息；\n");

            //设置高亮信息开始的位置;"《隐私权政策》"为高亮字符
            int startIndex = 30;
            //设置高亮信息结束的位置;
            int endIndex = 37;
            //设置字体高亮的颜色
            spannableStr.setSpan(new ForegroundColorSpan(Color.BLUE), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            //设置隐私政策弹窗(含高亮显示)
            new AlertDialog.Builder(context).setTitle("温馨提示").setMessage(spannableStr).setPositiveButton("同意", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updatePrivacyAgree(context, true);//用户选择同意
                }
            }).setNegativeButton("不同意", new AlertDialog.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updatePrivacyAgree(context, false);//用户选择不同意
                }
            }).show();
            // Returning here leaves the stored value unchanged until a button is pressed; if the
            // dialog is closed another way, no listener runs and nothing is stored.
            return;
        }
        //隐私政策包含SDK使用到的相关内容且未提供高亮方式,不弹窗
        updatePrivacyAgree(context, true);//用户默认同意
    }

    public static void updatePrivacyAgree(Context context, boolean agree) {
        setPrivacyAgree(context, agree);
    }

    public static boolean getIsAgree(Context context) {
        return getPrivacyAgree(context);
    }

    /**
     * apply() writes to disk asynchronously but updates the in-memory value at once, so an
     * immediate getPrivacyAgree already sees the new value.
     */
    public static void setPrivacyAgree(Context context, boolean agree) {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.tallano.location.appkey", Context
                .MODE_PRIVATE).edit();
        editor.putBoolean("SP_KEY_PRIVACY_AGREE", agree);
        editor.apply();
    }

    /**
     * Defaults to false, so a user who never answered counts as not agreeing.
     */
    public static boolean getPrivacyAgree(Context context) {
        return context.getSharedPreferences("com.tallano.location.appkey", Context
                .MODE_PRIVATE)
                .getBoolean("SP_KEY_PRIVACY_AGREE", false);
    }
}
