/*
 * Fetches system status for the running app version and sends the user to
 * SystemNotificationActivity when the app is paused or needs an update. One shared instance is
 * kept, and each getInstance call rebinds it to the given activity, so callbacks act on whichever
 * activity asked last. getServerAppInfo sends the version code and package in a GET request. A
 * usable reply is parsed, cached in userPrefs under SYSTEM_INFO_SP and checked for the two flags.
 * Errors are ignored.
 */
package com.lanmebex.itbullsjava.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.activities.SystemNotificationActivity;
import com.lanmebex.itbullsjava.models.SystemInfoData;
import com.lanmebex.itbullsjava.utils.VolleyUtils;

public class ServerAppInfoService {

    private static ServerAppInfoService instance;

    private Activity context;
    private ToastNotifierService toastNotifierService;
    private SharedPreferences sp;

    public static final String SYSTEM_INFO_SP = "systemInfo";

    private ServerAppInfoService() {
    }

    private ServerAppInfoService(Activity context) {
        this.context = context;
        this.toastNotifierService = new ToastNotifierService(context);
        // The preferences and toast notifier are bound to the first activity passed in and are not
        // replaced on later getInstance calls.
        this.sp = context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
    }

    public static ServerAppInfoService getInstance(Activity context) {
        if (instance == null) {
            instance = new ServerAppInfoService(context);
        }
        instance.context = context;
        return instance;
    }

    public void getServerAppInfo() {
        RequestQueue queue = Volley.newRequestQueue(context);
        // If the package lookup fails, the version stays 0 and the request is still sent.
        long versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format("http://api.example/groot-translator/server/restapi/getSystemAppInfo.php?version=%s&appPackage=%s",
                Long.toString(versionCode), "com.lanmebex.learnit.java.free"), this::onSuccessInfoReceived, this::onError);
        // The progress view is looked up by R.id.pBar in the current activity's layout.
        VolleyUtils.sendRequest(request, queue, context, context.findViewById(R.id.pBar));
    }

    private void onSuccessInfoReceived(String response) {
        SystemInfoData systemInfoData = null;
        // A body that is empty or the text null is skipped. The cached info then stays unchanged
        // and no redirect happens.
        if (response != null && !response.isEmpty() && !response.equals("null")) {
            systemInfoData = GsonUtils.getSystemInfoDataFromJson(response);
            sp.edit().putString(SYSTEM_INFO_SP, GsonUtils.getJsonFromSystemInfoData(systemInfoData)).commit();
        }
        if (systemInfoData != null && (systemInfoData.getIsApplicationInPauseMode() == 1
                || systemInfoData.getIsUpdateIsRequired() == 1)) {
            Intent intent = new Intent(context, SystemNotificationActivity.class);
            // Only an activity reporting isActive() is redirected and finished. An inactive
            // activity, or one of another type, stays where it is.
            if (context instanceof LoginActivity) {
                LoginActivity loginActivity = (LoginActivity) context;
                if (loginActivity.isActive()) {
                    loginActivity.startActivity(intent);
                    loginActivity.finish();
                    return;
                }
            }
            if (context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;
                if (mainActivity.isActive()) {
                    mainActivity.startActivity(intent);
                    mainActivity.finish();
                }
            }
        }
    }

    private void onError(VolleyError error) {
    }


}
