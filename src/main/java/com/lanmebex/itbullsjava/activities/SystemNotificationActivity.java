package com.lanmebex.itbullsjava.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.SystemInfoData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.ServerAppInfoService;

/**
 * Tells the user why the app cannot be used now: it is paused, or it must be updated. The
 * server's notice is read from the "systemInfo" preference.
 */
public class SystemNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notification);
        SystemInfoData systemInfoData = GsonUtils.getSystemInfoDataFromJson(
                getSharedPreferences("userPrefs", Context.MODE_PRIVATE)
                        .getString(ServerAppInfoService.SYSTEM_INFO_SP, ""));
        TextView message = findViewById(R.id.systemMessage);
        message.setText(systemInfoData != null && systemInfoData.getIsApplicationInPauseMode() == 1
                ? R.string.app_in_pause_mode_msg : R.string.update_required_msg);
    }
}
