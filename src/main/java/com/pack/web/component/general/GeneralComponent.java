/*
 * Exposes device utilities on the CC component bus under the name general: clipboard read and
 * write, device info, cache size and clearing, and the contact list. onCall routes each action
 * name to a handler, and each handler sends its result with CC.sendCCResult under the call id
 * before returning false. Unknown names get an unsupported-action error. The two clipboard actions
 * are forced onto the main thread, while all others leave that choice to the framework. The device
 * id is computed once and cached in a static field shared by all instances.
 */
package com.pack.web.component.general;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.billy.cc.core.component.CC;
import com.billy.cc.core.component.CCResult;
import com.billy.cc.core.component.IComponent;
import com.billy.cc.core.component.IMainThread;
import com.pack.web.common.util.Utils;

import java.util.List;

public class GeneralComponent implements IComponent, IMainThread {

    private static String deviceId;

    @Override
    public String getName() {
        return "general";
    }

    @Override
    public boolean onCall(CC cc) {
        // Stays false for every action, because each branch has already sent its result by the
        // time it returns.
        boolean remain = false;

        switch (cc.getActionName()) {
            case "getClipboard":
                remain = getClipboard(cc);
                break;
            case "setClipboard":
                remain = setClipboard(cc);
                break;
            case "getDeviceInfo":
                remain = getDeviceInfo(cc);
                break;
            case "clearCache":
                remain = clearCache(cc);
                break;
            case "getCacheSize":
                remain = getCacheSize(cc);
                break;
            case "getContactList":
                remain = getContactList(cc);
                break;
            default:
                CC.sendCCResult(cc.getCallId(), CCResult.errorUnsupportedActionName());
                break;
        }

        return remain;
    }

    private boolean getContactList(CC cc) {
        // A null list means the query failed and is reported as an error with an empty message,
        // while an empty list still succeeds.
        List<ContactUtil.ContactInfo> list = ContactUtil.queryContactPhoneNumber(cc.getContext());
        if (list == null) {
            CC.sendCCResult(cc.getCallId(), CCResult.error(""));
        } else {
            CC.sendCCResult(cc.getCallId(), CCResult.success("contacts", list));
        }

        return false;
    }

    private boolean getCacheSize(CC cc) {
        long size = CacheUtil.getCacheSize(cc.getContext());
        CC.sendCCResult(cc.getCallId(), CCResult.success("length", size));
        return false;
    }

    private boolean clearCache(CC cc) {
        // Both cache actions reply under the same length key; here the value is whatever
        // cleanCache returns.
        long size = CacheUtil.cleanCache(cc.getContext());
        CC.sendCCResult(cc.getCallId(), CCResult.success("length", size));
        return false;
    }

    private boolean getDeviceInfo(CC cc) {
        Context context = cc.getContext();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Width and height are raw pixels, and dpr is the display density factor, for example 2.0
        // on a 320 dpi screen.
        CCResult result = CCResult.success().addData("deviceId", getDeviceId())
                .addData("osVersion", Build.VERSION.RELEASE)
                .addData("appVersion", Utils.getVersion(context))
                .addData("deviceWidth", displayMetrics.widthPixels)
                .addData("deviceHeight", displayMetrics.heightPixels)
                .addData("dpr", displayMetrics.density)
                .addData("platform", "android");
        CC.sendCCResult(cc.getCallId(), result);
        return false;
    }

    @SuppressLint("HardwareIds")
    private String getDeviceId() {
        // This is a lazy, unsynchronized cache: the value is computed on the first call and reused
        // by every later call in the process.
        if (deviceId == null) {
            try {
                String androidId = Settings.System.getString(CC.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID);
                // ANDROID_ID is used unless it is blank or equals the one fixed value rejected
                // here; in those cases Build.SERIAL is tried instead.
                if (!isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                    deviceId = androidId;
                } else {
                    androidId = Build.SERIAL;
                    if (!isEmpty(androidId)) {
                        deviceId = androidId;
                    }
                }
            } catch (Exception ignored) {
            }
            // If both sources are blank or an exception was thrown, the literal string "null" is
            // cached, so the lookup is never retried.
            if (deviceId == null) {
                deviceId = "null";
            }
        }
        return deviceId;
    }

    private static boolean isEmpty(String str) {
        // Whitespace-only strings count as empty, so "  " is rejected the same way as null.
        return str == null || str.trim().length() == 0;
    }

    private boolean setClipboard(CC cc) {
        ClipboardManager myClipboard = (ClipboardManager) CC.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);

        // A missing text parameter writes an empty string, and success is reported even when no
        // clipboard service is available.
        if (myClipboard != null) {
            String text = cc.getParamItem("text", "");
            ClipData myClip = ClipData.newPlainText("text", text);
            myClipboard.setPrimaryClip(myClip);
        }

        CC.sendCCResult(cc.getCallId(), CCResult.success());
        return false;
    }

    private boolean getClipboard(CC cc) {
        String text = "";
        ClipboardManager cm = (ClipboardManager) CC.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first clip item is read; an item with no text throws inside the try, which
        // leaves text empty, and the call still succeeds.
        if (cm != null && cm.hasPrimaryClip()) {
            try {
                ClipData.Item item = cm.getPrimaryClip().getItemAt(0);
                text = item.getText().toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        CC.sendCCResult(cc.getCallId(), CCResult.success("text", text));
        return false;
    }

    @Override
    public Boolean shouldActionRunOnMainThread(String s, CC cc) {
        // Returning null rather than false leaves the thread choice to the framework for every
        // other action.
        if ("setClipboard".equals(s) || "getClipboard".equals(s)) {
            return true;
        }
        return null;
    }
}
