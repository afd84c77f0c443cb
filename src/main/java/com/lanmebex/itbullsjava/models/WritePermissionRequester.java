/*
 * Base activity that asks for external-storage write permission at runtime and starts a pending
 * download once the permission is granted. requestWritePermission stores the DownloadManager and
 * request in fields before showing the system dialog. onRequestPermissionsResult later reads those
 * fields, so the permission must be requested through that method for the download to have
 * something to start.
 */
package com.lanmebex.itbullsjava.models;

import android.Manifest;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.utils.Utils;

// Permission must be requested at runtime
// otherwise the download manager will not be able to write to storage
public abstract class WritePermissionRequester extends AppCompatActivity {

    private DownloadManager downloadmanager;
    private Request request;

    public void requestWritePermission(DownloadManager downloadmanager, Request request) {
        this.downloadmanager = downloadmanager;
        this.request = request;
        ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                MainActivity.REQUEST_CODE_FOR_WRITE_PERMISSION);
    }

    public boolean isWriteStoragePermissionGranted() {
        // Before API 23 permissions are granted at install time, so no runtime check is needed and
        // the method returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                return false;
            }
        }
        else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MainActivity.REQUEST_CODE_FOR_WRITE_PERMISSION) {
            // An empty results array means the request was interrupted. Both that case and a
            // denial leave the download unstarted.
            if (grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED) {
                Utils.startDownload(downloadmanager, request);
            }
        }
    }

}
