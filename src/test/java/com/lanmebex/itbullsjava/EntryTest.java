/*
 * Walks the entry screens from the launcher intent under Robolectric: the intro on first launch,
 * password, Facebook and fingerprint logins, sign-up, password reset and the server's pause and
 * update notices. Robolectric records started activities instead of opening them, so each screen
 * is started by hand from the intent the previous one asked for, or only checked with
 * startedActivity. Answers from the server are awaited with waitFor, while checks made before any
 * request are asserted right after the click. Logins use the users seeded on the back-end.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.lanmebex.itbullsjava.activities.IntroActivity;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.activities.ResetPasswordActivity;
import com.lanmebex.itbullsjava.activities.SignUpActivity;
import com.lanmebex.itbullsjava.activities.SystemNotificationActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Intro, logins, sign up, password reset and the server's notice.
 */
public class EntryTest extends AppTestBase {

    @Test
    public void firstLaunchShowsIntroThenLogin() throws Exception {
        // Without the intro flag, the launcher screen finishes at once and asks for the intro.
        Activity login = launchApp();
        assertTrue(login.isFinishing());
        IntroActivity intro = next(login);
        // clickText returns false once no shown "Next" exists, so the loop pages through the intro
        // until the last page, which shows "Done" instead.
        while (clickText(intro, "Next")) {
            idle();
        }
        assertTrue(clickText(intro, "Done"));
        assertTrue(next(intro) instanceof LoginActivity);
    }

    @Test
    public void passwordLoginWithNicknameOpensMainAndStoresFingerprintAccount() throws Exception {
        skipIntro();
        Activity login = launchApp();
        logInWith(login, "johnny", "secret1");
        // Checks only that the login screen asked for the main activity after the server's answer,
        // not that it opened.
        waitFor(() -> startedActivity(login, MainActivity.class));
        assertTrue(prefs("userPrefs").getString("currentUser", "").contains("john@example.com"));
        // The fingerprint account is stored with the password, in the same form that the
        // fingerprint test writes by hand.
        assertTrue(prefs("loginPreferencesKey").getString("fingerPrintLoginAccount", "").contains("secret1"));
    }

    @Test
    public void loginRefusesWrongPasswordBlockedAccountEmptyFieldsAndOffline() throws Exception {
        skipIntro();
        Activity login = launchApp();
        logInWith(login, "john@example.com", "wrong");
        // Wrong password and blocked account are refused by the server, so these wait; the
        // empty-field and offline refusals below show their toast on the click itself.
        waitFor(() -> context.getString(R.string.invalid_login_password_msg).equals(ShadowToast.getTextOfLatestToast()));
        logInWith(login, "blocked", "blocked1");
        waitFor(() -> context.getString(R.string.account_is_blocked).equals(ShadowToast.getTextOfLatestToast()));
        logInWith(login, "", "secret1");
        assertEquals(context.getString(R.string.use_email_or_nickname_for_login), ShadowToast.getTextOfLatestToast());
        logInWith(login, "john@example.com", "");
        assertEquals(context.getString(R.string.use_password_for_login), ShadowToast.getTextOfLatestToast());
        // With no active network info the app treats the device as offline, so the next login with
        // valid credentials must be refused.
        goOffline();
        logInWith(login, "john@example.com", "secret1");
        assertEquals(context.getString(R.string.no_internet_connection_msg), ShadowToast.getTextOfLatestToast());
        // None of the attempts above may have led to the main activity.
        assertFalse(startedActivity(login, MainActivity.class));
    }

    @Test
    public void showPasswordTogglesThePasswordField() throws Exception {
        skipIntro();
        Activity login = launchApp();
        EditText password = login.findViewById(R.id.password);
        login.findViewById(R.id.showPassIcon).performClick();
        // The first click shows the password as plain text, and the second restores the password
        // variation flag on top of the text class.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        login.findViewById(R.id.showPassIcon).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void facebookLoginCreatesTheAccountOrReportsItsError() throws Exception {
        skipIntro();
        Activity login = launchApp();
        // The base setup clears the current access token, so without one the click reports the
        // login error.
        login.findViewById(R.id.facebookLoginButton).performClick();
        idle();
        assertEquals(context.getString(R.string.error_login_facebook), ShadowToast.getTextOfLatestToast());

        // With a token carrying these profile fields, the click creates the account on the server
        // and stores the token's id as its account id.
        AccessToken.setCurrentAccessToken(new AccessToken(new JSONObject()
                .put("id", "fb-42").put("first_name", "Ann").put("last_name", "Lee").put("email", "ann@example.com")));
        login.findViewById(R.id.facebookLoginButton).performClick();
        waitFor(() -> startedActivity(login, MainActivity.class));
        assertEquals("fb-42", server.findUser("ann@example.com").get("facebookUserId").getAsString());
    }

    @Test
    public void fingerprintIconShowsOnlyWithScannerAndLogsInOnScan() throws Exception {
        skipIntro();
        // Stores a fingerprint account with the feature turned on, so only the scanner decides
        // whether the icon shows.
        prefs("loginPreferencesKey").edit().putString("fingerPrintLoginAccount",
                "{\"email\":\"john@example.com\",\"password\":\"secret1\",\"fingerprintLoginTurnedOn\":true}").commit();
        // Without scanner hardware the icon stays gone even though an account is stored.
        assertEquals(View.GONE, launchApp().findViewById(R.id.fingeprintIcon).getVisibility());

        // Adds detected hardware with one enrolled finger, and the second launch then shows the
        // icon.
        ShadowFingerprintManager scanner = withFingerprintScanner();
        Activity login = launchApp();
        View icon = login.findViewById(R.id.fingeprintIcon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The scan succeeds on the authentication that the icon click started, so the click must
        // come first.
        scanner.authenticationSucceeds();
        waitFor(() -> startedActivity(login, MainActivity.class));
    }

    @Test
    public void loggedInUserSkipsTheLoginScreen() throws Exception {
        // The stored user and logged-in flag alone make the launcher screen ask for the main
        // activity.
        logIn("johnny");
        assertTrue(startedActivity(launchApp(), MainActivity.class));
    }

    @Test
    public void signUpValidatesPreselectsCountryAndCreatesAUserWhoCanLogIn() throws Exception {
        skipIntro();
        Activity login = launchApp();
        login.findViewById(R.id.createAccount).performClick();
        SignUpActivity signUp = next(login);
        assertEquals("United States", ((Spinner) signUp.findViewById(R.id.spinner1)).getSelectedItem());

        // With every field empty, the toast holds the first-name message, the first in the
        // validator's order.
        signUp.findViewById(R.id.signUpButton).performClick();
        assertEquals(context.getString(R.string.validation_first_name_message), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signUpName, "Kate");
        type(signUp, R.id.signUpLastName, "Moss");
        // Nicknames are normalized, as "Kate M" turning into "kate_m" below shows, so this one
        // clashes with a seeded user's nickname once it reaches the server.
        type(signUp, R.id.nickName, "Johnny");
        type(signUp, R.id.signUpEmail, "kate@example");
        // The password is still empty here, so both the email and password checks fail, and the
        // toast shows the email message because it comes first.
        signUp.findViewById(R.id.signUpButton).performClick();
        assertEquals(context.getString(R.string.validation_email_message), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.signUpEmail, "kate@example.com");
        type(signUp, R.id.signUpPassword, "kate123");
        signUp.findViewById(R.id.signUpButton).performClick();
        // The nickname clash is reported by the server, so this waits for the answer.
        waitFor(() -> context.getString(R.string.such_nickname_exists).equals(ShadowToast.getTextOfLatestToast()));

        type(signUp, R.id.nickName, "Kate M");
        signUp.findViewById(R.id.signUpButton).performClick();
        waitFor(() -> startedActivity(signUp, LoginActivity.class));
        assertEquals("kate_m", server.findUser("kate@example.com").get("nickname").getAsString());
        // Sign-up only asked for a login screen, so a fresh launch is used to log in with the
        // normalized nickname.
        Activity loginAgain = launchApp();
        logInWith(loginAgain, "kate_m", "kate123");
        waitFor(() -> startedActivity(loginAgain, MainActivity.class));
    }

    @Test
    public void resetPasswordRefusesEmptyAndUnknownEmailAndResetsAKnownOne() throws Exception {
        skipIntro();
        Activity login = launchApp();
        login.findViewById(R.id.forgotPassword).performClick();
        ResetPasswordActivity reset = next(login);
        // An empty email is refused on the click, before any request.
        reset.findViewById(R.id.confirm_newpassword_email_button).performClick();
        assertEquals(context.getString(R.string.sign_up_confirm_empty_error_occured), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirm_email_numbers, "nobody@example.com");
        reset.findViewById(R.id.confirm_newpassword_email_button).performClick();
        waitFor(() -> context.getString(R.string.email_not_exist).equals(ShadowToast.getTextOfLatestToast()));

        type(reset, R.id.confirm_email_numbers, "john@example.com");
        reset.findViewById(R.id.confirm_newpassword_email_button).performClick();
        // A known email leads back to login, and the server must then hold a password other than
        // the old one.
        waitFor(() -> startedActivity(reset, LoginActivity.class));
        assertEquals(context.getString(R.string.reset_password_success_message), ShadowToast.getTextOfLatestToast());
        assertNotEquals("secret1", server.findUser("john@example.com").get("password").getAsString());
    }

    @Test
    public void serverNoticeOpensSystemNotificationTellingWhich() throws Exception {
        skipIntro();
        // In pause mode the check at launch asks for the notice screen even before anyone logs in.
        server.setPauseMode(true);
        Activity login = launchApp();
        waitFor(() -> startedActivity(login, SystemNotificationActivity.class));
        assertEquals(context.getString(R.string.app_in_pause_mode_msg), noticeText());

        server.setPauseMode(false);
        // With pause off and a minimal version of 2, the main screen's check asks for the notice
        // with the update message instead.
        server.setMinimalVersion(2);
        logIn("johnny");
        MainActivity main = next(launchApp());
        waitFor(() -> startedActivity(main, SystemNotificationActivity.class));
        assertEquals(context.getString(R.string.update_required_msg), noticeText());
    }

    private String noticeText() throws Exception {
        // The intent carries no extras, yet the text differs between the two notices, so the
        // screen takes its message from state the app kept rather than from the intent.
        Activity notice = start(new android.content.Intent(context, SystemNotificationActivity.class));
        return ((TextView) notice.findViewById(R.id.systemMessage)).getText().toString();
    }

    private void logInWith(Activity login, String name, String password) {
        type(login, R.id.login, name);
        type(login, R.id.password, password);
        // Does not idle after the click, so each caller chooses between asserting at once and
        // waiting for the server.
        login.findViewById(R.id.loginButton).performClick();
    }

    private void goOffline() {
        // Clearing the active network info makes the connectivity manager report no network.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }
}
