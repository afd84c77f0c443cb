package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.gson.JsonObject;
import com.lanmebex.itbullsjava.activities.LoginActivity;
import com.lanmebex.itbullsjava.dialogs.SelectLanguageDialog;
import com.lanmebex.itbullsjava.server.BackendServer;
import com.lanmebex.itbullsjava.services.NetworkService;
import com.lanmebex.itbullsjava.services.ServerAppInfoService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Runs the app under Robolectric against a fresh back-end stand-in, started as the system starts it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the server stand-in's TLS runs on the JDK's own provider
public abstract class AppTestBase {
    protected BackendServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        server = new BackendServer().start();
        server.pointAppHere();
        context = RuntimeEnvironment.getApplication();
        // The app keeps these in statics, which outlive one test's application.
        clearStatic(NetworkService.class, "instance");
        clearStatic(SelectLanguageDialog.class, "sp");
        clearStatic(ServerAppInfoService.class, "instance");
        AccessToken.setCurrentAccessToken(null);
    }

    @After
    public void stopServer() throws InterruptedException {
        server.stop();
        // Requests still under way now fail at once, and their answers may send more; idle until none arrives
        // for 200 ms, so that all answers reach this test, not the next one.
        do {
            idle();
            Thread.sleep(200);
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private static void clearStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Starts the launcher activity of the package the way the system does. */
    protected Activity launchApp() throws ClassNotFoundException {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Marks the intro as seen, as after a first launch. */
    protected void skipIntro() {
        context.getSharedPreferences(LoginActivity.LOGIN_PREFERENCES_KEY, Context.MODE_PRIVATE).edit()
                .putBoolean(LoginActivity.FIRST_LAUNCH, true).commit();
    }

    /** Stores the server's user as the logged-in one, as a password login does. */
    protected void logIn(String emailOrNickname) {
        skipIntro();
        JsonObject user = server.findUser(emailOrNickname);
        context.getSharedPreferences("userPrefs", Context.MODE_PRIVATE).edit()
                .putString("currentUser", user.toString()).putBoolean(LoginActivity.IS_LOGGED_IN_KEY, true).commit();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        return start(intent);
    }

    /** Whether the activity has asked for an activity of this type, which then opens. */
    protected boolean startedActivity(Activity from, Class<? extends Activity> type) {
        android.content.Intent intent = shadowOf(from).peekNextStartedActivity();
        return intent != null && intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName());
    }

    /** Gives the device a fingerprint scanner with an enrolled finger. */
    protected ShadowFingerprintManager withFingerprintScanner() {
        ShadowFingerprintManager scanner = Shadow.extract(context.getSystemService(FingerprintManager.class));
        scanner.setIsHardwareDetected(true);
        scanner.setDefaultFingerprints(1);
        return scanner;
    }

    protected SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, as the server's answers arrive. */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** The texts shown on the screen of the view tree, in order. */
    protected static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        if (!root.isShown() || !root.getGlobalVisibleRect(new Rect())) {
            return texts;
        }
        if (root instanceof TextView) {
            TextView textView = (TextView) root;
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The text of the snackbar shown in the activity, or null. */
    protected static String snackbarText(Activity activity) {
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Clicks the shown view with exactly this text; false when there is none. */
    protected static boolean clickText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.isShown() && text.contentEquals(((TextView) view).getText())) {
                return view.performClick();
            }
        }
        return false;
    }

    /** Draws the activity's window into target/screens/name.png. */
    protected static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
