/*
 * Carries one ad request from load to close and turns each event into a status call on the single
 * static listener. Every outcome method stores its data first and reports second, so the listener
 * can already read the holder or the error values. All keys and numbers live in one string map,
 * read back through getValue.
 */
package com.brilavan.ad.common;

import android.text.TextUtils;

import com.brilavan.ad.nat.NativeAdHolder;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad request: its id, type and position code, its values, and what became of it. Each outcome
 * goes to the host's AdStatusListener; the codes and messages of a failure are kept as values
 * (errorCode, errorMsg, sdkCode, sdkMsg) and a loaded ad as the holder.
 */
public class AdParam extends AdInfo {
    public enum AdStatus { LOADCALLBACK, LOADSUCCESS, LOADFAIL, SHOW, SHOWFAIL, CLICK, CLOSE }

    public interface AdCloseListener {
        void onClose();
    }

    public interface AdStatusListener {
        void onStatus(String agentName, AdStatus status, int id);
    }

    /**
     * Shared by every AdParam; a new call replaces the old listener, and null turns reports off.
     */
    private static AdStatusListener statusListener;

    private final int id;
    private final String type;
    private final String code;
    private final Map<String, String> values = new HashMap<>();
    private NativeAdHolder nativeAdHolder;
    private AdCloseListener closeListener;

    public AdParam(int id, String type, String code) {
        this.id = id;
        this.type = type;
        this.code = code;
    }

    public static void setStatusListener(AdStatusListener listener) {
        statusListener = listener;
    }

    public static void reportStatus(String agentName, AdStatus status, int id) {
        if (statusListener != null) {
            statusListener.onStatus(agentName, status, id);
        }
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public void setParam(String key, String value) {
        values.put(key, value);
    }

    public int getSubStyle() {
        return intValue("subStyle", 0);
    }

    public int getLoadId() {
        return intValue("loadId", -1);
    }

    /**
     * Missing or empty values give the default, so subStyle is 0 and loadId is -1 when unset; "3"
     * gives 3, and a non-numeric value throws NumberFormatException.
     */
    private int intValue(String key, int none) {
        String value = getValue(key);
        return TextUtils.isEmpty(value) ? none : Integer.parseInt(value);
    }

    public NativeAdHolder getNativeAdHolder() {
        return nativeAdHolder;
    }

    private void report(AdStatus status) {
        // The agent name comes from the adAgentName value and is null when it was never set.
        reportStatus(getValue("adAgentName"), status, id);
    }

    private void setError(String code, String msg, String sdkCode, String sdkMsg) {
        setParam("errorCode", code);
        setParam("errorMsg", msg);
        setParam("sdkCode", sdkCode);
        setParam("sdkMsg", sdkMsg);
    }

    /** The SDK answered the load, whatever it answered. */
    public void onLoadCallback() {
        report(AdStatus.LOADCALLBACK);
    }

    public void onLoadFailed(String code, String msg) {
        // Load failures without SDK details store empty strings for sdkCode and sdkMsg.
        setStatusLoadFail(code, msg, "", "");
    }

    public void setStatusLoadFail(String code, String msg, String sdkCode, String sdkMsg) {
        // Values from an earlier failure are overwritten by this one.
        setError(code, msg, sdkCode, sdkMsg);
        report(AdStatus.LOADFAIL);
    }

    public void setNativeDataLoadSuccess(NativeAdHolder holder) {
        // Stored before the report so the listener can fetch the holder from this param.
        nativeAdHolder = holder;
        report(AdStatus.LOADSUCCESS);
    }

    public void onADShow() {
        report(AdStatus.SHOW);
    }

    public void setStatusShowFail(String code, String msg, String sdkCode, String sdkMsg) {
        setError(code, msg, sdkCode, sdkMsg);
        report(AdStatus.SHOWFAIL);
    }

    public void onADClick() {
        report(AdStatus.CLICK);
    }

    public void setCloseListener(AdCloseListener listener) {
        closeListener = listener;
    }

    public void onADClose() {
        // The close listener runs before the CLOSE report.
        if (closeListener != null) {
            closeListener.onClose();
        }
        report(AdStatus.CLOSE);
    }
}
