package com.lanmebex.itbullsjava.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.fragments.HistoryFragment;
import com.lanmebex.itbullsjava.fragments.MainFragment;
import com.lanmebex.itbullsjava.fragments.OurAppsFragment;
import com.lanmebex.itbullsjava.fragments.ResultFragment;
import com.lanmebex.itbullsjava.fragments.TestFragment;
import com.lanmebex.itbullsjava.listeners.RewardedVideoListener;
import com.lanmebex.itbullsjava.menu.DrawerAdapter;
import com.lanmebex.itbullsjava.menu.DrawerItem;
import com.lanmebex.itbullsjava.menu.SimpleItem;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.models.WritePermissionRequester;
import com.lanmebex.itbullsjava.services.AdMobService;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.utils.Utils;
import com.yarolegovich.slidingrootnav.SlidingRootNav;
import com.yarolegovich.slidingrootnav.SlidingRootNavBuilder;
import com.yarolegovich.slidingrootnav.callback.DragStateListener;

import java.util.Arrays;

/**
 * The application's main activity. Contains three fragments:
 * {@link MainFragment},
 * {@link HistoryFragment}, {@link OurAppsFragment}
 *
 **/
public class MainActivity extends WritePermissionRequester implements DrawerAdapter.OnItemSelectedListener {

    public static final String FINGERPRINT_LOGIN_ACCOUNT = "fingerPrintLoginAccount";
    public static final String IS_NEED_TO_RECREATE_MAIN_ACTIVITY = "isNeedtoRecreateMainActivity";
    public static final String IS_INTRO_CALLED_FROM_MENU = "isIntroCalledFromMenu";

    public static final int REQUEST_CODE_FOR_WRITE_PERMISSION = 2;
    public static final String PREMIUM_PACKAGE_ID = "com.lanmebex.learnit.java";

    private SlidingRootNav slidingRootNav;
    private SharedPreferences sp, appSharedPreferences;
    private RewardedVideoAd mRewardedVideoAd;
    private UserData accountForFingerprintLogin;
    private UserData loggedInUser;
    private DrawerAdapter adapter;
    private Drawable[] screenIcons;
    private String[] screenTitles;
    private AdView adView;
    private View pBar;
    private boolean isActive, isDrawerMenuOpened;

    /**
     * Constants for the position of each item in the Drawer Menu
     **/
    public static final int POS_HOME = 0;
    public static final int POS_MY_ACCOUNT = 1;
    public static final int POS_PREMIUM_APP = 2;
    public static final int POS_HISTORY = 3;
    public static final int POS_RATE_APP = 4;
    public static final int POS_OTHER_APPS = 5;
    public static final int POS_INSTRUCTIONS = 6;
    public static final int POS_LOGOUT = 7;

    // firebase constants
    public static final String FCM_TOPIC_NAME_LEARNIT_JAVA = "learnit-java-free";
    public static final String FCM_TOPIC_NAME_LEARNIT_ALL = "learnit-all-free";

    private LanguageService languageService;

    /**
     * onCreate of activity
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // get user's sharedPreferences
        sp = getSharedPreferences("userPrefs", MODE_PRIVATE);
        // mark user as logged in
        sp.edit().putBoolean("isLoggedIn", true).apply();

        // set saved language of the app
        languageService = new LanguageService(this, sp);
        languageService.setSavedLocale();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        configureDrawerAndToolbar(savedInstanceState);
        // a recreated activity keeps the screens that the system restored
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // replace default fragment
            fragmentTransaction.replace(R.id.frame_placeholder, new MainFragment(), MainFragment.class.toString());
            fragmentTransaction.commit();
        }

        pBar = findViewById(R.id.pBar);
        pBar.bringToFront();
        pBar.setVisibility(View.GONE);

        isActive = true;

        // sp to keep info about fingerPrint login
        appSharedPreferences = getSharedPreferences("loginPreferencesKey",
                MODE_PRIVATE);
        // account stored for fingerprint login
        String accountString = appSharedPreferences.getString(FINGERPRINT_LOGIN_ACCOUNT, "");
        // The null check below treats a null result as no stored account. This account lives in
        // "loginPreferencesKey", which logout does not clear, so it survives a logout.
        accountForFingerprintLogin = GsonUtils.getUserFromJson(accountString);

        // take user from sp
        loggedInUser = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));

        // show the fingerprint dialog once if fingerprint login is off and a scanner is available
        if (accountForFingerprintLogin != null && !accountForFingerprintLogin.isFingerprintLoginTurnedOn()
                && Utils.isFingerprintScannerAvailable(this)) {
            if (accountForFingerprintLogin != null && !accountForFingerprintLogin.isFingerprintDialogPopsUp()) {
                showFingerPrintLoginDialog();
            }
        }

        // The drag listener registered in configureDrawerAndToolbar reads this field. It fires
        // only on user drags, after onCreate has assigned it.
        adView = findViewById(R.id.adView);

        // init rewarded video
        configureRewardedVideo();

        // init AdMobService
        AdMobService.initAdMob(this);
    }

    /**
     * Shows dialog about fingerPrint login turning on..
     */
    private void showFingerPrintLoginDialog() {
        // Both flags are saved with a synchronous commit before the dialog appears. Because of
        // this, the dialog never shows again even if it is dismissed without a tap, and
        // fingerprint login stays on unless "no" is tapped.
        accountForFingerprintLogin.setFingerprintDialogPopsUp(true);
        accountForFingerprintLogin.setFingerprintLoginTurnedOn(true);
        appSharedPreferences.edit().putString(FINGERPRINT_LOGIN_ACCOUNT,
                GsonUtils.getJsonFromUser(accountForFingerprintLogin)).commit();

        final Dialog dialog = new Dialog(MainActivity.this);
        dialog.setContentView(R.layout.dialog_for_fingerprint_turn_on);
        TextView textContent = dialog.findViewById(R.id.textContent);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        TextView noButton = dialog.findViewById(R.id.noButton);

        textContent.setText(R.string.fingerprint_login_is_turned_on);
        yesButton.setOnClickListener(v -> dialog.dismiss());
        noButton.setOnClickListener(v -> {
            accountForFingerprintLogin.setFingerprintLoginTurnedOn(false);
            appSharedPreferences.edit().putString(FINGERPRINT_LOGIN_ACCOUNT,
                    GsonUtils.getJsonFromUser(accountForFingerprintLogin)).commit();
            dialog.dismiss();
        });
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The user must answer through a button; a touch outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Configures Menu Drawer and Toolbar
     *
     * @param savedInstanceState typical Bundle parameter used in onCreate methods
     */
    private void configureDrawerAndToolbar(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        slidingRootNav = new SlidingRootNavBuilder(this)
                .withToolbarMenuToggle(toolbar)
                .withMenuOpened(false)
                .withContentClickableWhenMenuOpened(false)
                .withSavedState(savedInstanceState)
                .withMenuLayout(R.layout.menu_left_drawer)
                .addDragStateListener(new DragStateListener() {
                    @Override
                    public void onDragStart() {
                        // Drag start is the only place where a drawer item highlight is dropped
                        // for screens that have no drawer entry.
                        uncheckItemsIfNoSelected();
                        // The banner is hidden only when the drag starts from a closed menu.
                        // onDragEnd then shows or hides it to match the final state.
                        if (!isDrawerMenuOpened) {
                            adView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onDragEnd(boolean isMenuOpened) {
                        isDrawerMenuOpened = isMenuOpened;
                        // if opened → hide adBanner, if closed → show adBanner
                        if (isMenuOpened) adView.setVisibility(View.GONE);
                        else adView.setVisibility(View.VISIBLE);
                    }
                })
                .inject();

        // Both arrays must be loaded before createItemFor, which indexes them by POS_* value. Each
        // array needs at least POS_LOGOUT + 1 (8) entries in that order.
        screenIcons = loadScreenIcons();
        screenTitles = loadScreenTitles();

        // The list order must match the POS_* constants. The adapter position is passed straight
        // to onItemSelected and then to the switch in processMenuClickByItemId.
        adapter = new DrawerAdapter(Arrays.asList(
                createItemFor(POS_HOME).setChecked(true),
                createItemFor(POS_MY_ACCOUNT),
                createItemFor(POS_PREMIUM_APP),
                createItemFor(POS_HISTORY),
                createItemFor(POS_RATE_APP),
                createItemFor(POS_OTHER_APPS),
                createItemFor(POS_INSTRUCTIONS),
                createItemFor(POS_LOGOUT)));
        adapter.setListener(this);

        RecyclerView list = findViewById(R.id.list);
        list.setNestedScrollingEnabled(false);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    /**
     * Unchecks menu's items
     */
    private void uncheckItemsIfNoSelected() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
        int currentFragmentPositionId = getPositionIdForFragment(currentFragment);
        // -1 means the shown fragment has no drawer entry, such as a test or result screen. An
        // existing check is kept for HOME, HISTORY or OTHER_APPS.
        if (currentFragmentPositionId == -1) {
            adapter.uncheckAllItems();
        }
    }

    /**
     * Marks menu item {@code SimpleItem} as active corresponding to active fragment:
     * <p>
     * MainFragment - HOME item,
     * </p>
     * <p>
     * HistoryFragment - HISTORY item,
     * </p>
     * <p>
     * OurAppsFragment - OTHER_APPS item
     * </p>
     */
    private void colorSelectedFragment() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
        // Clearing all items first keeps at most one item checked, and none when the fragment has
        // no drawer entry.
        adapter.uncheckAllItems();
        int currentFragmentPositionId = getPositionIdForFragment(currentFragment);
        if (currentFragmentPositionId != -1) {
            adapter.setChecked(currentFragmentPositionId);
        }
    }

    /**
     * Returns {@code MenuItem}'s position id corresponding to given fragment
     *
     * @param fragment - fragment
     * @return corresponding {@code MenuItem}'s position id
     */
    private int getPositionIdForFragment(Fragment fragment) {
        if (fragment instanceof MainFragment) {
            return POS_HOME;
        } else if (fragment instanceof HistoryFragment) {
            return POS_HISTORY;
        } else if (fragment instanceof OurAppsFragment) {
            return POS_OTHER_APPS;
        }
        // Returned for any other fragment and for null, since instanceof is false for null.
        return -1;
    }

    /**
     * Defines functionality of the back Button
     * <p>
     * <b>If the currentTest fragment is being shown -> back Button action will lead to the
     * previous question.</b>
     * </p>
     * <p>
     * <b>If the {@code ResultFragment} is being shown and test results were not viewed
     * from history -> it will show {@code MainFragment}</b>
     * </p>
     * <p>
     * <b>In any other case -> default back behaviour</b>
     * </p>
     */
    @Override
    public void onBackPressed() {
        // The menu is closed first, so any back press that lands here also dismisses an open
        // drawer.
        slidingRootNav.closeMenu();
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
        // During a test, back never leaves the screen; it steps to the previous question.
        if (currentFragment instanceof TestFragment) {
            ((TestFragment) currentFragment).onPreviousQuestionClicked(null);
        } else if (currentFragment instanceof ResultFragment) {
            ResultFragment currentResultFragment = (ResultFragment) currentFragment;
            if (currentResultFragment.isNavigatedFromHistory()) {
                // An ordinary pop returns to the screen the result was opened from.
                super.onBackPressed();
                // synchronise menu elements coloring with the back stack
                colorSelectedFragment();
            } else {
                FragmentManager fragmentManager = currentResultFragment.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                MainFragment mainFragment = new MainFragment();
                fragmentTransaction.setCustomAnimations(R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                        R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
                fragmentTransaction.replace(R.id.frame_placeholder, mainFragment, MainFragment.class.toString());
                // The pop is queued before the commit, so the whole stack (null name with
                // INCLUSIVE) is emptied first. The new MainFragment, not added to the back stack,
                // then becomes the root, and back cannot return into the finished test.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                fragmentTransaction.commit();
            }
        } else {
            super.onBackPressed();
            // synchronise menu elements coloring with the back stack
            colorSelectedFragment();
        }
    }

    /**
     * This is the main method of the activity responsible for handling user's selected menu items
     *
     * @param itemPos           - position of clicked menu item
     * @param goToStartFragment - {@code true} to pop the back stack before handling the item,
     *                          otherwise {@code false}
     */
    public void processMenuClickByItemId(int itemPos, boolean goToStartFragment) {
        if (goToStartFragment) {
            // popBackStack() pops only the topmost entry, and it is queued rather than done at
            // once.
            getSupportFragmentManager().popBackStack();
        }
        switch (itemPos) {
            case POS_HOME:
                Fragment currentHomeFragment = getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
                if (!(currentHomeFragment instanceof MainFragment)) {
                    FragmentManager fragmentManagerHome = getSupportFragmentManager();
                    FragmentTransaction fragmentTransactionHome = fragmentManagerHome.beginTransaction();
                    MainFragment mainFragment = new MainFragment();
                    // Enter and exit are 0, so the switch itself is not animated; only the pop
                    // pair is set.
                    fragmentTransactionHome.setCustomAnimations(0, 0, R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
                    fragmentTransactionHome.replace(R.id.frame_placeholder, mainFragment, MainFragment.class.toString());
                    // The back stack is cleared so that HOME is the root again instead of sitting
                    // on top of earlier screens.
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    fragmentTransactionHome.commit();
                }
                break;
            case POS_HISTORY:
                FragmentManager fragmentManagerHistory = getSupportFragmentManager();
                FragmentTransaction fragmentTransactionHistory = fragmentManagerHistory.beginTransaction();
                HistoryFragment historyFragment = new HistoryFragment();
                fragmentTransactionHistory.setCustomAnimations(0, 0, R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
                fragmentTransactionHistory.replace(R.id.frame_placeholder, historyFragment, HistoryFragment.class.toString());
                // Each selection pushes a new entry, even when HistoryFragment is already shown.
                // Back returns to the previous screen.
                fragmentTransactionHistory.addToBackStack(historyFragment.getClass().getName());
                fragmentTransactionHistory.commit();
                break;
            case POS_OTHER_APPS:
                FragmentManager fragmentManagerApps = getSupportFragmentManager();
                FragmentTransaction fragmentTransactionApps = fragmentManagerApps.beginTransaction();
                OurAppsFragment ourAppsFragment = new OurAppsFragment();
                fragmentTransactionApps.replace(R.id.frame_placeholder, ourAppsFragment, ourAppsFragment.getClass().getName());
                fragmentTransactionApps.addToBackStack(ourAppsFragment.getClass().getName());
                fragmentTransactionApps.commit();
                break;
            case POS_RATE_APP:
                Intent intentRate = new Intent(Intent.ACTION_VIEW);
                intentRate.setData(Uri.parse("market://details?id=com.lanmebex.learnit.java.free"));
                startActivity(intentRate);
                break;
            case POS_PREMIUM_APP:
                Intent intentPremium = new Intent(Intent.ACTION_VIEW);
                intentPremium.setData(Uri.parse("market://details?id=" + PREMIUM_PACKAGE_ID));
                startActivity(intentPremium);
                break;
            case POS_INSTRUCTIONS:
                Intent instructionIntent = new Intent(this, IntroActivity.class);
                // This extra lets IntroActivity tell a menu launch from a first-run launch.
                instructionIntent.putExtra(IS_INTRO_CALLED_FROM_MENU, true);
                startActivity(instructionIntent);
                break;
            case POS_MY_ACCOUNT:
                Intent myAccountIntent = new Intent(this, MyAccountActivity.class);
                startActivity(myAccountIntent);
                break;
            case POS_LOGOUT:
                onLogoutAction();
                break;
            default:
                break;
        }
    }

    public void onLogoutAction() {
        // clear shared preferences
        SharedPreferences sp = getSharedPreferences("userPrefs", MODE_PRIVATE);
        // commit() writes synchronously, so the login flag and the stored user are gone before
        // LoginActivity starts.
        sp.edit().clear().commit();
        isActive = false;
        // fb logout
        LoginManager.getInstance().logOut();
        // logout
        Intent loginIntent = new Intent(MainActivity.this,
                LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so back from the login
        // screen cannot reopen this one.
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    /// default methods
    @Override
    protected void onResume() {
        // The locale is reapplied on each resume, because another screen may have changed the
        // saved language.
        languageService.setSavedLocale();

        // recreate main activity if requested
        boolean isNeedToRecreateMainActivity = sp.getBoolean(IS_NEED_TO_RECREATE_MAIN_ACTIVITY, false);
        if (isNeedToRecreateMainActivity) {
            // The flag is reset and committed before recreate(). Otherwise the recreated activity
            // would read true in its own onResume and recreate forever.
            sp.edit().putBoolean(IS_NEED_TO_RECREATE_MAIN_ACTIVITY, false).commit();
            recreate();
        }
        super.onResume();
    }

    public boolean isActive() {
        return isActive;
    }

    /**
     * {@link DrawerAdapter.OnItemSelectedListener}'s override method.
     * Defines what is the next step after user selected one of the Menu Drawer items
     *
     * @param position corresponding position id of selected Drawer Menu item
     */
    @Override
    public void onItemSelected(int position) {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
        // During a test, navigation waits for the cancel dialog, which gets the chosen position,
        // instead of leaving the test at once.
        if (currentFragment instanceof TestFragment) {
            ((TestFragment) currentFragment).showCancelTestDialog(position);
            slidingRootNav.closeMenu();
        } else {
            processMenuClickByItemId(position, false);
            slidingRootNav.closeMenu();
        }
    }

    /**
     * Loads Icons for every Drawer Menu item
     *
     * @return Drawables array
     */
    private Drawable[] loadScreenIcons() {
        TypedArray ta = getResources().obtainTypedArray(R.array.ld_activityScreenIcons);
        Drawable[] icons = new Drawable[ta.length()];
        for (int i = 0; i < ta.length(); i++) {
            int id = ta.getResourceId(i, 0);
            // A resource id of 0 means the entry is not a resource, so that slot stays null and
            // the item gets a null icon.
            if (id != 0) {
                icons[i] = ContextCompat.getDrawable(this, id);
            }
        }
        // A TypedArray must be recycled after use; the drawables are already resolved by this
        // point.
        ta.recycle();
        return icons;
    }

    /**
     * Load titles for all of the Drawer Menu items
     *
     * @return array of String Menu item names
     */
    private String[] loadScreenTitles() {
        return getResources().getStringArray(R.array.ld_activityScreenTitles);
    }

    /**
     * Creates concrete Menu item
     *
     * @param position position id for the Menu item that needs to be created. It can be corresponded with
     *                 Menu item's constants like {@code POS_HISTORY, POS_MY_ACCOUNT, etc}
     * @return Menu item that responds {@code DrawerItem} interface
     */
    private DrawerItem createItemFor(int position) {
        // The position indexes both arrays directly. A value of 8 or more throws
        // ArrayIndexOutOfBoundsException.
        return new SimpleItem(screenIcons[position], screenTitles[position])
                .withIconTint(color(R.color.white))
                .withTextTint(color(R.color.white))
                .withSelectedIconTint(color(R.color.colorAccent))
                .withSelectedTextTint(color(R.color.colorAccent));
    }

    /**
     * Configures RewardedVideoAd object and loads a video
     */
    private void configureRewardedVideo() {
        // Use an activity context to get the rewarded video instance.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        // The listener receives the user preferences and the progress view, so it can show loading
        // state and store what it needs there.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoListener(this, sp, pBar));
        loadRewardedVideo();
    }

    /**
     * Loads RewardedVideoAd
     */
    public void loadRewardedVideo() {
        mRewardedVideoAd.loadAd("YOUR_REWARDED_VIDEO_AD_UNIT_ID",
                new AdRequest.Builder().build());
    }

    private int color(@ColorRes int res) {
        return ContextCompat.getColor(this, res);
    }

    public DrawerAdapter getAdapter() {
        return adapter;
    }

    public RewardedVideoAd getmRewardedVideoAd() {
        return mRewardedVideoAd;
    }
}
