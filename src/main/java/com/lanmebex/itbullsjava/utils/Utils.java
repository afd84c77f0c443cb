/*
 * Static helpers that the app's screens call. initFragment reads the activity from the fragment,
 * so it needs the fragment to be attached; openFragment swaps fragments into the main placeholder.
 * The certificate helpers all start from the user's pathToCertificate link: download it with
 * DownloadManager, copy it to the clipboard, share it through a chooser or open it in a viewer.
 */
package com.lanmebex.itbullsjava.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.fragments.InitableFragment;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.models.WritePermissionRequester;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.SnackBarService;

/**
 * Helpers shared by the screens: fragment set-up, keyboard, fingerprint check and certificates.
 */
public class Utils {

    private Utils() {
    }

    /**
     * Hands a fragment its activity, the "userPrefs" preferences and a language service.
     */
    public static void initFragment(InitableFragment fragment) {
        // The casts assume a support Fragment hosted by an AppCompatActivity; otherwise they throw
        // ClassCastException, and a detached fragment gets null here, which fails on the next
        // line.
        AppCompatActivity activity = (AppCompatActivity) ((Fragment) fragment).getActivity();
        // Every fragment gets the same preferences file, so values written in one fragment are
        // seen in the others.
        SharedPreferences sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        fragment.setActivity(activity);
        fragment.setSharedPreferences(sp);
        // Each fragment gets its own LanguageService, and all of them share the same preferences.
        fragment.setLanguageService(new LanguageService(activity, sp));
    }

    /**
     * Shows the fragment in the main screen's placeholder, fading in, with back returning to the
     * screen shown before.
     */
    public static void openFragment(FragmentManager fragmentManager, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The four animators are enter, exit, pop-enter and pop-exit, so the same pair plays when
        // going forward and when going back.
        transaction.setCustomAnimations(R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
        // The tag comes from Class.toString, e.g. "class
        // com.lanmebex.itbullsjava.fragments.TestReviewFragment", while the back-stack name comes
        // from getName without the "class " prefix, so a lookup must use the matching form.
        transaction.replace(R.id.frame_placeholder, fragment, fragment.getClass().toString());
        transaction.addToBackStack(fragment.getClass().getName());
        // commit runs later on the main thread and throws IllegalStateException if the activity
        // has already saved its state.
        transaction.commit();
    }

    public static boolean isFingerprintScannerAvailable(Context context) {
        FingerprintManager fingerprintManager =
                (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
        // FingerprintManager exists only from API 23; the scanner counts as available only when
        // the service exists, the hardware is present and at least one finger is enrolled.
        return fingerprintManager != null && fingerprintManager.isHardwareDetected()
                && fingerprintManager.hasEnrolledFingerprints();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Downloads the user's certificate into Downloads, asking for the storage permission first
     * where it is not granted.
     */
    public static void downloadCertificate(WritePermissionRequester activity, UserData user) {
        // The saved file is named after the link's last path segment; for example, a link ending
        // in /cert42.pdf is saved as Downloads/cert42.pdf.
        Uri uri = Uri.parse(user.getPathToCertificate());
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri)
                .setTitle(activity.getString(R.string.certificate_title))
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uri.getLastPathSegment());
        if (activity.isWriteStoragePermissionGranted()) {
            startDownload(downloadManager, request);
        } else {
            // Without the permission, the prepared request is handed to the activity together with
            // the manager, and nothing is enqueued here.
            activity.requestWritePermission(downloadManager, request);
        }
    }

    public static void startDownload(DownloadManager downloadManager, DownloadManager.Request request) {
        // enqueue returns the download id, which is not kept here.
        downloadManager.enqueue(request);
    }

    public static void copyLinkToClipboard(Context context, UserData user, SnackBarService snackBarService, View view) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label reuses the certificate title string.
        clipboard.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.certificate_title),
                user.getPathToCertificate()));
        snackBarService.showSnackBarWithMessage(view, R.string.link_copied_msg);
    }

    public static void shareLinkToCertificate(Context context, String pathToCertificate) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, pathToCertificate);
        // The chooser asks the user to pick an app each time instead of using a default one.
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_certificate)));
    }

    public static void openCertificate(Context context, String pathToCertificate) {
        // Throws ActivityNotFoundException when no app can view the link.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(pathToCertificate)));
    }
}
