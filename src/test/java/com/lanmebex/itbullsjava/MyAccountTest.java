/*
 * Opens the my-account screen the way a user does, through the drawer's My account row, and checks
 * each editable field, the language carousel dialog, the fingerprint switch and the certificate
 * actions. Edits are saved with the toolbar's tick item and judged by the snackbar message they
 * produce, while the server's user records and the shared preferences show what was stored. The
 * account field holds the screen opened most recently, so openMyAccount must run before any helper
 * that reads it. The certificate tests first store a passed certification result and push it
 * through TestService, after which the server holds a certificate path.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Switch;

import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.activities.MyAccountActivity;
import com.lanmebex.itbullsjava.models.ResultData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.widgets.AdvancedRecyclerView;
import com.lanmebex.itbullsjava.widgets.InfiniteScrollAdapter;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * The my-account screen, opened from the drawer: account fields, language, fingerprint login and
 * the certificate.
 */
public class MyAccountTest extends AppTestBase {
    /**
     * Set by openMyAccount and read by every helper; each call replaces it with the newly opened
     * screen.
     */
    private MyAccountActivity account;

    @Test
    public void nicknameIsValidatedCheckedForClashesAndSaved() throws Exception {
        openMyAccount();
        // The nickname field is selected when the screen opens.
        saveWithTick(R.id.nicknameValueEdit, "johnny", R.string.nothing_to_save);
        // An empty name and a 31-character name both fail with the same nickname message.
        saveWithTick(R.id.nicknameValueEdit, "", R.string.validation_nickname_message);
        saveWithTick(R.id.nicknameValueEdit, "x".repeat(31), R.string.validation_nickname_message);
        // This name passes the length check but is refused with the clash message.
        saveWithTick(R.id.nicknameValueEdit, "blocked", R.string.such_nickname_exists);

        // Typing and then sending the keyboard's Done action saves the same way the tick item
        // does.
        type(account, R.id.nicknameValueEdit, "java_john");
        ((EditText) account.findViewById(R.id.nicknameValueEdit)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> context.getString(R.string.nickname_is_saved_message).equals(snackbarText(account)));
        assertEquals("java_john", server.findUser("john@example.com").get("nickname").getAsString());
        // The new nickname also reaches the stored current-user JSON in userPrefs, not only the
        // server.
        assertTrue(prefs("userPrefs").getString("currentUser", "").contains("java_john"));
        // The user that the server sent back has no promo code; the promo field still compares.
        account.findViewById(R.id.promoCodeLayout).performClick();
        saveWithTick(R.id.promoValueEdit, "", R.string.nothing_to_save);
    }

    @Test
    public void newPasswordIsSavedForFingerprintLoginAndLogsIn() throws Exception {
        // Stores the account used for fingerprint login, so that the password change has a stored
        // copy to update.
        prefs("loginPreferencesKey").edit().putString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT,
                "{\"email\":\"john@example.com\",\"password\":\"secret1\"}").commit();
        openMyAccount();
        account.findViewById(R.id.passwordLayout).performClick();
        saveWithTick(R.id.passwordValueEdit, "", R.string.validation_password_message);
        type(account, R.id.passwordValueEdit, "secret2");
        shadowOf(account).clickMenuItem(R.id.action_settings);
        waitFor(() -> context.getString(R.string.password_is_saved_message).equals(snackbarText(account)));
        // The stored fingerprint account now carries the new password.
        assertTrue(prefs("loginPreferencesKey").getString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT, "")
                .contains("\"password\":\"secret2\""));

        // Clearing userPrefs removes the signed-in user, so the next launch shows the login form,
        // where the new password must also work on the server.
        prefs("userPrefs").edit().clear().commit();
        Activity login = launchApp();
        type(login, R.id.login, "john@example.com");
        type(login, R.id.password, "secret2");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(() -> startedActivity(login, MainActivity.class));
    }

    @Test
    public void promoCodeIsAcceptedOnlyWhenTheServerAcceptsItForTheUser() throws Exception {
        // Adds a second user whose nickname serves as a valid promo code for the signed-in user.
        server.addUser("amy@example.com", "amy123", "amy");
        openMyAccount();
        account.findViewById(R.id.promoCodeLayout).performClick();
        // Eleven characters fail the local promo-code check.
        saveWithTick(R.id.promoValueEdit, "x".repeat(11), R.string.validation_promo_code_message);
        // The user's own nickname is refused with the per-user message.
        type(account, R.id.promoValueEdit, "johnny");
        shadowOf(account).clickMenuItem(R.id.action_settings);
        waitFor(() -> context.getString(R.string.incorrect_promo_code_for_user).equals(snackbarText(account)));

        type(account, R.id.promoValueEdit, "amy");
        shadowOf(account).clickMenuItem(R.id.action_settings);
        waitFor(() -> context.getString(R.string.promo_code_is_saved_message).equals(snackbarText(account)));
        // The accepted code is stored as promoCode on the signed-in user's record.
        assertEquals("amy", server.findUser("johnny").get("promoCode").getAsString());
    }

    @Test
    public void languageDialogAppliesTheCentredLanguageOnAcceptOnly() throws Exception {
        openMyAccount();
        account.findViewById(R.id.languageLayout).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the saved language at en.
        dialog.findViewById(R.id.btnCancel).performClick();
        idle();
        assertEquals("en", prefs("userPrefs").getString("savedLanguage", ""));

        account.findViewById(R.id.languageLayout).performClick();
        idle();
        dialog = ShadowDialog.getLatestDialog();
        AdvancedRecyclerView languages = dialog.findViewById(R.id.arvLanguages);
        // The carousel opens centred on the saved language.
        assertEquals("en", centredLanguage(languages));
        // getClosestPosition maps item 4 to an adapter position; item 4 is German, so the tag
        // under the centre becomes de.
        languages.scrollToPosition(((InfiniteScrollAdapter) languages.getAdapter()).getClosestPosition(4));
        assertEquals("de", centredLanguage(languages));
        dialog.findViewById(R.id.btnAccept).performClick();
        idle();
        // Only Accept writes the centred language to savedLanguage.
        assertEquals("de", prefs("userPrefs").getString("savedLanguage", ""));

        // A freshly started screen shows its labels in the new language, checked by the German
        // word on the language row.
        MyAccountActivity recreated = start(new Intent(context, MyAccountActivity.class));
        assertTrue(visibleTexts(recreated.findViewById(R.id.languageLayout)).contains("Sprache"));
    }

    @Test
    public void languageDialogOpenWhenTheScreenRotatesStillApplies() throws Exception {
        logIn("johnny");
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        controller.get().findViewById(R.id.languageLayout).performClick();
        idle();
        // Recreates the activity while the dialog is open, as a rotation does; the dialog must
        // show again and still be able to apply a choice.
        controller.recreate();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        AdvancedRecyclerView languages = dialog.findViewById(R.id.arvLanguages);
        assertEquals("en", centredLanguage(languages));
        // Item 3 is French, so after the scroll the centred tag is fr and Accept saves it.
        languages.scrollToPosition(((InfiniteScrollAdapter) languages.getAdapter()).getClosestPosition(3));
        assertEquals("fr", centredLanguage(languages));
        dialog.findViewById(R.id.btnAccept).performClick();
        idle();
        assertEquals("fr", prefs("userPrefs").getString("savedLanguage", ""));
    }

    @Test
    public void fingerprintSwitchShowsWithAScannerAndTurnsFingerprintLoginOnAndOff() throws Exception {
        openMyAccount();
        // Without a fingerprint scanner the whole fingerprint row is hidden.
        assertEquals(View.GONE, account.findViewById(R.id.biometricLoginLayout).getVisibility());

        withFingerprintScanner();
        prefs("loginPreferencesKey").edit().putString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT,
                "{\"email\":\"john@example.com\",\"password\":\"secret1\"}").commit();
        openMyAccount();
        Switch fingerprintSwitch = account.findViewById(R.id.editIconBiometricLogin);
        assertEquals(View.VISIBLE, account.findViewById(R.id.biometricLoginLayout).getVisibility());
        // Each change of the switch writes the flag into the stored fingerprint account straight
        // away, with no tick save.
        fingerprintSwitch.setChecked(true);
        assertTrue(storedFingerprintAccount().contains("\"fingerprintLoginTurnedOn\":true"));
        fingerprintSwitch.setChecked(false);
        assertTrue(storedFingerprintAccount().contains("\"fingerprintLoginTurnedOn\":false"));
    }

    @Test
    public void certificateIsDownloadedCopiedSharedAndOpenedOrExplainedWhenMissing() throws Exception {
        openMyAccount();
        // Before any certification the screen shows the text instead of the certificate icons, and
        // the download icon is hidden.
        assertEquals(View.VISIBLE, account.findViewById(R.id.certificateTextValue).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.downloadCertificateMyAccountImage).getVisibility());

        // Relies on the sign-in made by the first openMyAccount call.
        MainActivity main = next(launchApp());
        String certificate = passCertification(main);
        openMyAccount(main);
        assertEquals(View.GONE, account.findViewById(R.id.certificateTextValue).getVisibility());
        account.findViewById(R.id.downloadCertificateMyAccountImage).performClick();
        // Download first asks for write access to external storage; the result is then delivered
        // by hand with the request code that MainActivity defines.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(account).getLastRequestedPermission()
                .requestedPermissions[0]);
        account.onRequestPermissionsResult(MainActivity.REQUEST_CODE_FOR_WRITE_PERMISSION,
                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowDownloadManager downloads = Shadow.extract(context.getSystemService(DownloadManager.class));
        // With the permission granted, exactly one download request is queued.
        assertEquals(1, downloads.getRequestCount());

        account.findViewById(R.id.copyLinkCertificateMyAccountImage).performClick();
        idle();
        // Copy puts the certificate link into the clip's first item and confirms with a snackbar.
        assertEquals(certificate, context.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals(context.getString(R.string.link_copied_msg), snackbarText(account));
        account.findViewById(R.id.shareCertificateMyAccountImage).performClick();
        // Share starts a chooser; the intent wrapped in EXTRA_INTENT carries the link as its text.
        Intent share = shadowOf(account).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(certificate, share.getStringExtra(Intent.EXTRA_TEXT));
        account.findViewById(R.id.openCertificateMyAccountImage).performClick();
        // Open starts an activity whose data is the link itself.
        assertEquals(certificate, shadowOf(account).getNextStartedActivity().getDataString());
    }

    @Test
    public void certificateLinkServesADocumentOfTheStoredResult() throws Exception {
        logIn("johnny");
        URL certificate = new URL(passCertification(next(launchApp())));
        // ISO-8859-1 maps each byte to one char, so the binary parts of the PDF survive and the
        // text markers can still be searched.
        String document = new String(certificate.openStream().readAllBytes(), StandardCharsets.ISO_8859_1);
        assertTrue(document.startsWith("%PDF-"));
        // PDF text appears as string literals in parentheses, so the full name and the 18 of 20
        // score are searched for in that form.
        assertTrue(document.contains("(John Smith)") && document.contains("(Score: 18 / 20)"));
        // A path for a result the server doesn't hold, resolved next to the real link, must answer
        // 404.
        HttpURLConnection unknown = (HttpURLConnection) new URL(certificate, "1-99.pdf").openConnection();
        assertEquals(404, unknown.getResponseCode());
    }

    /** Saves a passed certification as the result page does; returns the certificate link. */
    private String passCertification(MainActivity main) {
        // Writes the result the save reads from userPrefs: a passed certification with 18 of 20
        // correct and an empty question list.
        prefs("userPrefs").edit().putString(TestService.RESULT_DATA_JSON, GsonUtils.getJsonFromResult(
                new ResultData("CERTIFICATION", 18, 20, true, new ArrayList<>()))).commit();
        // Runs the save with the main screen's progress bar, activity and shown fragment, as the
        // result page would.
        TestService.getInstance().saveTestResults(prefs("userPrefs"), main.findViewById(R.id.pBar), main,
                main.getSupportFragmentManager().findFragmentById(R.id.frame_placeholder));
        // The save is done once the refreshed current-user JSON mentions certificates; only then
        // does the server record hold a path to return.
        waitFor(() -> prefs("userPrefs").getString("currentUser", "").contains("certificates"));
        return server.findUser("johnny").get("pathToCertificate").getAsString();
    }

    /** Opens the screen from the drawer's My account item. */
    private void openMyAccount() throws Exception {
        logIn("johnny");
        openMyAccount(next(launchApp()));
    }

    private void openMyAccount(MainActivity main) throws Exception {
        RecyclerView menu = main.findViewById(R.id.list);
        // Lays out the drawer list so the My account row has a view holder to click.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(MainActivity.POS_MY_ACCOUNT).itemView.performClick();
        // The screen that the row started becomes the field every other helper reads.
        account = next(main);
    }

    private void saveWithTick(int editId, String value, int expectedMessageId) {
        type(account, editId, value);
        // Saves with the toolbar tick, then waits until the snackbar shows the expected message.
        shadowOf(account).clickMenuItem(R.id.action_settings);
        waitFor(() -> context.getString(expectedMessageId).equals(snackbarText(account)));
    }

    private String centredLanguage(AdvancedRecyclerView languages) {
        // Idles first so that any pending scroll has settled before the centre is read.
        idle();
        // The child under the horizontal middle, 10 px from the top, is the centred item, and its
        // tag holds the language code.
        View centre = languages.findChildViewUnder(languages.getWidth() / 2f, 10);
        return centre.getTag().toString();
    }

    private String storedFingerprintAccount() {
        return prefs("loginPreferencesKey").getString(MainActivity.FINGERPRINT_LOGIN_ACCOUNT, "");
    }
}
