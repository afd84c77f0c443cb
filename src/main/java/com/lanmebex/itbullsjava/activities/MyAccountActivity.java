/*
 * Shows the signed-in user's account screen and lets the user edit the nickname, password and
 * promo code in place. It also shows the certificate actions, the language picker and a
 * biometric-login switch. Tapping a row hides its TextView and shows its EditText. When that
 * EditText loses focus, or the user presses the toolbar tick or the keyboard Done key,
 * isSaveNeeded validates the value and saveFieldInDb sends it through UserDao. A success callback
 * stores the returned user JSON under "currentUser" and replaces loggedInUser, so later
 * comparisons use the saved values. The fields editActionSelected, isSaveOrOkClicked and
 * isKeyboardHidden carry state between the click, focus, save and callback handlers.
 */
package com.lanmebex.itbullsjava.activities;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.dao.UserDao;
import com.lanmebex.itbullsjava.dialogs.SelectLanguageDialog;
import com.lanmebex.itbullsjava.models.MyAccountEditAction;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.models.WritePermissionRequester;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.SnackBarService;
import com.lanmebex.itbullsjava.utils.Utils;

public class MyAccountActivity extends WritePermissionRequester {
	/**
	 * Only the promo code uses this extra cap, on top of MAX_LENGTH_PASS_AND_NICKNAME.
	 */
	private static final int MAX_PROMO_CODE_LENGTH = 10;
	private static final int MAX_NICKNAME_LENGTH = 30;
	/**
	 * The row tags that isSelected compares against. A row counts as selected only while its
	 * EditText is shown.
	 */
	private static final String UNSELECTED_TAG = "unselectedTag";
	private static final String SELECTED_TAG = "selectedTag";

	public static final int CLEAR_BUTTON_ANIMATION_DURATION = 300; // in ms
	/**
	 * The upper length bound that isSaveNeeded applies to nickname, password and promo code alike.
	 */
	public static final int MAX_LENGTH_PASS_AND_NICKNAME = 30;

	/**
	 * These are substrings searched for in the raw server response body before it is parsed as
	 * user JSON.
	 */
	public static final String INCORRECT_PROMO_CODE_FOR_USER = "incorrect promo code for this user";
	public static final String USER_EXISTS_RESPONSE_MSG = "user with such nickname already exists";

	private View languageLayout;
	private TextView languageValue;
	private LanguageService languageService;

	private ImageView clearNicknameIcon;
	private ImageView clearPassIcon;

	private EditText editNickname;
	private EditText editPassword;

	private TextView nicknameValue;
	private TextView passwordValue;

	private View nicknameLayout;
	private View passwordLayout;

	private View promoCodeLayout;
	private TextView promoCodeValue;
	private EditText promoCodeEdit;
	private TextView promoCodeTitle;
	private ImageView clearPromoIcon;
	private TextView nicknameTitle;
	private TextView passwordTitle;

	private SharedPreferences userPreferences;
	private UserData loggedInUser;

	/**
	 * This is true only during saveFieldAction. It makes isSaveNeeded report "nothing to save" for
	 * an unchanged value, which a plain focus loss stays silent about.
	 */
	private boolean isSaveOrOkClicked;

	private UserDao userDao;

	/**
	 * This is set by validation failures and error callbacks so that the next
	 * onEditableLayoutClicked skips showing the soft keyboard. That method then resets it to
	 * false.
	 */
	private boolean isKeyboardHidden;
	/**
	 * The row most recently opened for editing. saveFieldAction uses it to pick which EditText to
	 * read and save.
	 */
	private MyAccountEditAction editActionSelected;
	private View pBar;

	private SnackBarService snackBarService;
	private View myAccountLayout;

	private View certificateLayout;
	private TextView certificateTextValue;
	private ImageView downloadCertificateMyAccountImage;
	private ImageView copyLinkCertificateMyAccountImage;
	private ImageView shareCertificateMyAccountImage;
	private ImageView openCertificateMyAccountImage;
	private DownloadManager downloadmanager;
	private DownloadManager.Request request;

	private Switch editIconBiometricLoginSwitch;
	private SharedPreferences appSharedPreferences;
	private UserData userForFingerprintLogin;

	private TextView biometricLoginValue;
	private TextView toolbarSubline;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The saved locale is applied before super.onCreate and setContentView, which inflate the
		// layout and its strings.
		userPreferences = getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
		languageService = new LanguageService(this, userPreferences);
		languageService.setSavedLocale();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);

		configureCollapsingToolbar();

		appSharedPreferences = getSharedPreferences("loginPreferencesKey", MODE_PRIVATE);

		// initElements and configureVisibility read loggedInUser directly, so a current user must
		// be stored under "currentUser" before this screen opens.
		loggedInUser = GsonUtils.getUserFromJson(userPreferences.getString("currentUser", ""));
		userForFingerprintLogin = GsonUtils
				.getUserFromJson(appSharedPreferences.getString("fingerPrintLoginAccount", ""));

		initElements();
		connectOnClickEventsOnTheActivity();
		configureVisibility();

		// Opens the nickname row at start. This also sets editActionSelected, so the tick button
		// has a target straight away.
		nicknameLayout.callOnClick();
	}

	private void initElements() {
		languageLayout = findViewById(R.id.languageLayout);

		languageValue = findViewById(R.id.languageValue);
		languageValue.setText(languageService.getLanguageSet());

		nicknameValue = findViewById(R.id.nicknameValue);
		nicknameTitle = findViewById(R.id.nicknameTitle);
		nicknameValue.setText(loggedInUser.getNickname());
		clearNicknameIcon = findViewById(R.id.clearNicknameIcon);
		editNickname = findViewById(R.id.nicknameValueEdit);
		nicknameLayout = findViewById(R.id.nicknameLayout);

		promoCodeLayout = findViewById(R.id.promoCodeLayout);
		promoCodeTitle = findViewById(R.id.promoTitle);
		promoCodeEdit = findViewById(R.id.promoValueEdit);
		clearPromoIcon = findViewById(R.id.clearPromoIcon);

		passwordValue = findViewById(R.id.passwordValue);
		clearPassIcon = findViewById(R.id.clearPassIcon);
		editPassword = findViewById(R.id.passwordValueEdit);
		passwordValue.setText(getString(R.string.password_placeholder));
		passwordLayout = findViewById(R.id.passwordLayout);
		passwordTitle = findViewById(R.id.passwordTitle);

		promoCodeValue = findViewById(R.id.promoValue);
		// A missing promo code is normalised to an empty string here, so the later equals and
		// length calls on it work.
		if (loggedInUser.getPromoCode() == null || loggedInUser.getPromoCode().isEmpty()) {
			loggedInUser.setPromoCode("");
			promoCodeValue.setText("");
			promoCodeEdit.setText("");
		} else {
			promoCodeValue.setText(loggedInUser.getPromoCode());
			promoCodeEdit.setText(loggedInUser.getPromoCode());
		}

		userDao = UserDao.getInstance();
		pBar = findViewById(R.id.pBar);
		// The spinner starts hidden. saveFieldInDb hands it to UserDao, and every callback hides
		// it again.
		pBar.setVisibility(View.GONE);
		snackBarService = SnackBarService.getInstance();
		myAccountLayout = findViewById(R.id.myAccountLayout);

		certificateLayout = findViewById(R.id.certificateLayout); // for certificates
		certificateTextValue = findViewById(R.id.certificateTextValue);
		downloadCertificateMyAccountImage = findViewById(R.id.downloadCertificateMyAccountImage);
		copyLinkCertificateMyAccountImage = findViewById(R.id.copyLinkCertificateMyAccountImage);
		shareCertificateMyAccountImage = findViewById(R.id.shareCertificateMyAccountImage);
		openCertificateMyAccountImage = findViewById(R.id.openCertificateMyAccountImage);
	}

	private void configureVisibility() {
		// The clear icons start transparent rather than gone, so onEditableLayoutClicked can fade
		// them in with an alpha animation.
		clearNicknameIcon.setAlpha(0);
		editNickname.setVisibility(View.GONE);
		clearPassIcon.setAlpha(0);
		editPassword.setVisibility(View.GONE);
		promoCodeEdit.setVisibility(View.GONE);
		clearPromoIcon.setAlpha(0);

		if (Utils.isFingerprintScannerAvailable(this)) {
			configureBiometricLoginSwitcher();
		} else {
			findViewById(R.id.biometricLoginLayout).setVisibility(View.GONE);
		}

		// With a certificate path, only the "no certificate" text is hidden. Without one, the four
		// certificate action icons are hidden instead.
		if (loggedInUser.getPathToCertificate() != null && !loggedInUser.getPathToCertificate().isEmpty()) {
			certificateTextValue.setVisibility(View.GONE);
		} else { // no certificate available for the current user
			downloadCertificateMyAccountImage.setVisibility(View.GONE);
			copyLinkCertificateMyAccountImage.setVisibility(View.GONE);
			shareCertificateMyAccountImage.setVisibility(View.GONE);
			openCertificateMyAccountImage.setVisibility(View.GONE);
		}
	}

	private void connectOnClickEventsOnTheActivity() {
		languageLayout.setOnClickListener(view -> {
			onLanguageChangeClicked(view);
		});

		clearNicknameIcon.setOnClickListener(view -> {
			nicknameValue.setText("");
			editNickname.setText("");
		});

		nicknameLayout.setOnClickListener(view -> {
			onEditableLayoutClicked(nicknameValue, editNickname, clearNicknameIcon, nicknameLayout, nicknameTitle,
					MyAccountEditAction.EDIT_NICKNAME);
		});

		clearPassIcon.setOnClickListener(view -> {
			passwordValue.setText("");
			editPassword.setText("");
		});

		passwordLayout.setOnClickListener(view -> {
			onEditableLayoutClicked(passwordValue, editPassword, clearPassIcon, passwordLayout, passwordTitle,
					MyAccountEditAction.EDIT_PASSWORD);
		});

		promoCodeLayout.setOnClickListener(view -> {
			onEditableLayoutClicked(promoCodeValue, promoCodeEdit, clearPromoIcon, promoCodeLayout, promoCodeTitle,
					MyAccountEditAction.EDIT_PROMO);
		});

		clearPromoIcon.setOnClickListener(view -> {
			promoCodeValue.setText("");
			promoCodeEdit.setText("");
		});

		// edit icons text changed listeners here
		editPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// editPassword.setText also fires while the row is closed, for example in
				// onSuccessPasswordChanged. In that case the display falls back to the placeholder
				// instead of showing the password.
				if (isSelected(passwordLayout)) {
					passwordValue.setText(s);
				} else {
					passwordValue.setText(getString(R.string.password_placeholder));
				}
			}
		});

		editNickname.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Mirrors every change, including programmatic resets from validation and
				// callbacks, into the read-only nickname text.
				nicknameValue.setText(s);
			}
		});

		promoCodeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				promoCodeValue.setText(s);
			}
		});

		// listener on IME action (connected with keyboard interaction here)
		editPassword.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
		editNickname.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));
		promoCodeEdit.setOnEditorActionListener((view, actionId, event) -> onEditorAction(view, actionId, event));

		// Certificates
		downloadCertificateMyAccountImage.setOnClickListener(view -> Utils.downloadCertificate(this, loggedInUser));
		copyLinkCertificateMyAccountImage.setOnClickListener(
				view -> Utils.copyLinkToClipboard(this, loggedInUser, snackBarService, myAccountLayout));
		shareCertificateMyAccountImage
				.setOnClickListener(view -> Utils.shareLinkToCertificate(this, loggedInUser.getPathToCertificate()));
		openCertificateMyAccountImage
				.setOnClickListener(view -> Utils.openCertificate(this, loggedInUser.getPathToCertificate()));
	}

	private void onEditableLayoutClicked(TextView settingValue, EditText editSettingValue, ImageView clearSettingIcon,
			View settingLayout, TextView labelTextView, MyAccountEditAction myAccountEditAction) {
		// This is recorded before focus moves. The previously open row's focus listener still
		// saves under its own captured action, not this one.
		editActionSelected = myAccountEditAction;

		String prevText = settingValue.getText().toString();

		// For the password row, this copies the placeholder text. The watcher keeps passwordValue
		// on the placeholder because the row is not yet tagged selected.
		editSettingValue.setText(prevText);
		// the password field shows a placeholder, so the real password is put in on first selection
		if (myAccountEditAction == MyAccountEditAction.EDIT_PASSWORD && !isSelected(settingLayout)) {
			editSettingValue.setText(loggedInUser.getPassword());
			passwordValue.setText(loggedInUser.getPassword());
		}
		settingLayout.setTag(SELECTED_TAG);
		// Places the cursor at the end of the current text.
		editSettingValue.setSelection(editSettingValue.getText().length());
		settingValue.setVisibility(View.GONE);
		editSettingValue.setVisibility(View.VISIBLE);
		clearSettingIcon.animate().alpha(1.0f).setDuration(CLEAR_BUTTON_ANIMATION_DURATION).start();
		// requestFocus on this field takes focus from any other open field, which triggers that
		// field's focus-loss save below.
		editSettingValue.callOnClick();
		editSettingValue.setFocusableInTouchMode(true);
		editSettingValue.requestFocus();
		if (!isKeyboardHidden) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.showSoftInput(editSettingValue, InputMethodManager.SHOW_IMPLICIT);
		}
		settingLayout.setBackgroundResource(R.drawable.bg_white);
		labelTextView.setTextColor(getResources().getColor(R.color.red));
		// A new listener replaces the previous one each time the row is opened. It captures this
		// row's views and action.
		editSettingValue.setOnFocusChangeListener((v, hasFocus) -> {

			if (!hasFocus) {
				final String newText = editSettingValue.getText().toString();

				editSettingValue.setVisibility(View.GONE);
				settingValue.setText(newText);
				// The password value is never left visible in the closed row. It is replaced by
				// the placeholder once editing ends.
				if (myAccountEditAction == MyAccountEditAction.EDIT_PASSWORD) {
					settingValue.setText(getString(R.string.password_placeholder));
				}
				settingValue.setVisibility(View.VISIBLE);
				labelTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
				settingLayout.setBackgroundResource(R.drawable.bg_grey);
				clearSettingIcon.animate().alpha(0).setDuration(CLEAR_BUTTON_ANIMATION_DURATION).start();
				// The tag is cleared before isSaveNeeded runs. Its isSelected restore branches
				// therefore skip a row that closed through focus loss.
				settingLayout.setTag(UNSELECTED_TAG);

				if (isSaveNeeded(myAccountEditAction, newText)) {
					saveFieldInDb(myAccountEditAction, newText);
				}
			}
		});

		isKeyboardHidden = false;
	}

	private boolean isSaveNeeded(MyAccountEditAction myAccountEditAction, String value) {
		// A valid value has 1 to 30 characters. Null or empty input counts as invalid.
		boolean isInputInvalid = (value == null || value.isEmpty() || value.length() > MAX_LENGTH_PASS_AND_NICKNAME);

		if (myAccountEditAction == MyAccountEditAction.EDIT_PASSWORD) { // edit password action
			// The unchanged check comes first, so an unchanged value never reaches the validity
			// checks. A focus loss with no edits just returns false with no message.
			if (loggedInUser.getPassword().equals(value)) {
				if (isSaveOrOkClicked) {
					Utils.hideKeyboard(this);

					snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.nothing_to_save);
				}
				return false;
			} else if (isInputInvalid) {
				isKeyboardHidden = true;
				Utils.hideKeyboard(this);

				snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.validation_password_message);

				// The restore runs only if the password row is still open, for example on a tick
				// press. Otherwise the closed row already shows the placeholder.
				if (isSelected(passwordLayout)) {
					passwordValue.setText(loggedInUser.getPassword());
					editPassword.setText(loggedInUser.getPassword());
					editPassword.setSelection(loggedInUser.getPassword().length());
				}
				return false;
			}
		}
		if (myAccountEditAction == MyAccountEditAction.EDIT_NICKNAME) { // edit nickname action trigger
			if (loggedInUser.getNickname().equals(value)) {
				if (isSaveOrOkClicked) {
					Utils.hideKeyboard(this);

					snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.nothing_to_save);
				}
				return false;
			} else if (isInputInvalid) {
				isKeyboardHidden = true;
				Utils.hideKeyboard(this);

				snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.validation_nickname_message);
				editNickname.setText(loggedInUser.getNickname());
				nicknameValue.setText(loggedInUser.getNickname());
				editNickname.setSelection(loggedInUser.getNickname().length());

				return false;
			}
		}
		if (myAccountEditAction == MyAccountEditAction.EDIT_PROMO) { // edit promo action trigger
			if (loggedInUser.getPromoCode() == null) { // a user saved from the server may have none
				loggedInUser.setPromoCode("");
			}
			if (loggedInUser.getPromoCode().equals(value)) {
				if (isSaveOrOkClicked) {
					Utils.hideKeyboard(this);

					snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.nothing_to_save);
				}
				return false;
			} else if (isInputInvalid || value.length() > MAX_PROMO_CODE_LENGTH) {
				isKeyboardHidden = true;
				Utils.hideKeyboard(this);

				snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.validation_promo_code_message);

				promoCodeEdit.setText(loggedInUser.getPromoCode());
				promoCodeValue.setText(loggedInUser.getPromoCode());
				promoCodeEdit.setSelection(loggedInUser.getPromoCode().length());
				return false;
			}
		}
		// It is also reached when the action matches none of the three rows, for example null.
		// saveFieldInDb then does nothing for it.
		return true;
	}

	private void saveFieldInDb(MyAccountEditAction myAccountEditAction, String newValue) {
		if (myAccountEditAction == MyAccountEditAction.EDIT_PASSWORD) { // edit password

			// The request runs asynchronously. The result arrives in one of the two callbacks, and
			// the DAO also gets the spinner view.
			userDao.updatePasswordInDb(loggedInUser, newValue, this, (s) -> {
				onSuccessPasswordChanged(s);
			}, (error) -> {
				onErrorPasswordChanged(error);
			}, findViewById(R.id.pBar));
		}

		if (myAccountEditAction == MyAccountEditAction.EDIT_NICKNAME) { // edit nickname
			userDao.updateNicknameInDb(loggedInUser, newValue, this, (s) -> {
				onSuccessNicknameChanged(s);
			}, (error) -> {
				onErrorNicknameChanged(error);
			}, findViewById(R.id.pBar));
		}

		if (myAccountEditAction == MyAccountEditAction.EDIT_PROMO) { // edit promo code
			userDao.updatePromoCodeInDb(loggedInUser, newValue, this, (s) -> {
				onSuccessPromoCodeChanged(s);
			}, (error) -> {
				onErrorPromoCodeChanged(error);
			}, findViewById(R.id.pBar));
		}
	}

	private void onErrorPromoCodeChanged(VolleyError error) {
		pBar.setVisibility(View.GONE);
		isKeyboardHidden = true;
		Utils.hideKeyboard(this);

		snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.cannot_update_promo_code);

		// The edited text is rolled back to the stored promo code only while the row is open. A
		// closed row already shows what the user typed.
		if (isSelected(promoCodeLayout)) {
			promoCodeValue.setText(loggedInUser.getPromoCode());
			promoCodeEdit.setText(loggedInUser.getPromoCode());
			promoCodeEdit.setSelection(loggedInUser.getPromoCode().length());
		}
	}

	private void onSuccessPromoCodeChanged(String s) {
		pBar.setVisibility(View.GONE);
		Utils.hideKeyboard(this);

		// A rejection message comes back in a successful response. It is detected by substring
		// before any JSON parsing, and the old promo code is restored.
		if (s.contains(INCORRECT_PROMO_CODE_FOR_USER)) {
			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.incorrect_promo_code_for_user);

			promoCodeEdit.setText(loggedInUser.getPromoCode());
			promoCodeValue.setText(loggedInUser.getPromoCode());
			promoCodeEdit.setSelection(loggedInUser.getPromoCode().length());
			return; // break here
		}

		UserData userData = GsonUtils.getUserFromJson(s);

		if (userData != null) {
			// commit writes synchronously, so "currentUser" holds the new user before loggedInUser
			// is swapped in.
			userPreferences.edit().putString("currentUser", GsonUtils.getJsonFromUser(userData)).commit();
			loggedInUser = userData;

			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.promo_code_is_saved_message);
			promoCodeEdit.setText(loggedInUser.getPromoCode());
			promoCodeValue.setText(loggedInUser.getPromoCode());
			promoCodeEdit.setSelection(loggedInUser.getPromoCode().length());
		} else {
			// A response that GsonUtils cannot turn into a user ends up here, and the fields keep
			// the typed value.
			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.no_such_user_to_change_promocode);
		}
	}

	private void onErrorNicknameChanged(VolleyError error) {
		pBar.setVisibility(View.GONE);
		isKeyboardHidden = true;
		Utils.hideKeyboard(this);

		snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.cannot_update_nickname);

		if (isSelected(nicknameLayout)) {
			nicknameValue.setText(loggedInUser.getNickname());
			editNickname.setText(loggedInUser.getNickname());
			editNickname.setSelection(loggedInUser.getNickname().length());
		}
	}

	private void onSuccessNicknameChanged(String s) {
		pBar.setVisibility(View.GONE);
		Utils.hideKeyboard(this);

		// A nickname that is already taken is reported inside a successful response, so it is
		// checked by substring before parsing.
		if (s.contains(USER_EXISTS_RESPONSE_MSG)) {
			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.such_nickname_exists);
			editNickname.setText(loggedInUser.getNickname());
			nicknameValue.setText(loggedInUser.getNickname());
			editNickname.setSelection(loggedInUser.getNickname().length());
			return; // break here
		}

		UserData userData = GsonUtils.getUserFromJson(s);

		if (userData != null) {
			// Replacing loggedInUser means a later focus loss on this row compares against the
			// saved nickname, so it does not send the same value again.
			userPreferences.edit().putString("currentUser", GsonUtils.getJsonFromUser(userData)).commit();
			loggedInUser = userData;

			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.nickname_is_saved_message);
			editNickname.setText(loggedInUser.getNickname());
			nicknameValue.setText(loggedInUser.getNickname());
			editNickname.setSelection(loggedInUser.getNickname().length());
		} else {
			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.no_such_user_to_change_nickname);

		}
	}

	private void onErrorPasswordChanged(VolleyError error) {
		pBar.setVisibility(View.GONE);
		isKeyboardHidden = true;
		Utils.hideKeyboard(this);

		snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.cannot_update_password);

		if (isSelected(passwordLayout)) {
			passwordValue.setText(loggedInUser.getPassword());
			editPassword.setText(loggedInUser.getPassword());
			editPassword.setSelection(loggedInUser.getPassword().length());
		}
	}

	private void onSuccessPasswordChanged(String s) {
		pBar.setVisibility(View.GONE);
		Utils.hideKeyboard(this);

		UserData userData = GsonUtils.getUserFromJson(s);

		if (userData != null) {
			loggedInUser = userData;
			userPreferences.edit().putString("currentUser", GsonUtils.getJsonFromUser(userData)).commit();

			// keeping the password of the fingerprint login account in sync with the new one
			userForFingerprintLogin = GsonUtils
					.getUserFromJson(appSharedPreferences.getString("fingerPrintLoginAccount", ""));
			userForFingerprintLogin.setPassword(loggedInUser.getPassword());
			appSharedPreferences.edit()
					.putString("fingerPrintLoginAccount", GsonUtils.getJsonFromUser(userForFingerprintLogin))
					.commit();

			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.password_is_saved_message);
			// passwordValue is not set here directly. The watcher on editPassword updates it, or
			// shows the placeholder if the row is closed.
			editPassword.setText(loggedInUser.getPassword());
			editPassword.setSelection(loggedInUser.getPassword().length());
		} else {
			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.no_such_user_to_change_password);
		}
	}

	private boolean isSelected(View settingLayout) {
		final Object tag = settingLayout.getTag();
		// Untagged views have a null tag, so they report as not selected.
		return tag instanceof String && tag.equals(SELECTED_TAG);
	}

	private void configureCollapsingToolbar() {
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
		collapsingToolbarLayout.setTitleEnabled(true);
		collapsingToolbarLayout.setTitle(getString(R.string.my_account_title_menu));
		collapsingToolbarLayout.setExpandedTitleTextAppearance(R.style.ExpandedAppBar);
		// 34 dp is converted to pixels for the current screen, for example 102 px at 480 dpi.
		collapsingToolbarLayout.setExpandedTitleMarginStart(convertDpToPx(34));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		final AppBarLayout appBarLayout = findViewById(R.id.app_bar);
		toolbarSubline = findViewById(R.id.testText);
		appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			boolean isShow = false;
			int scrollRange = -1;

			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
				if (scrollRange == -1) {
					scrollRange = appBarLayout.getTotalScrollRange();
				}
				// verticalOffset is 0 when the bar is fully expanded and goes negative as it
				// collapses. Collapsing by more than 2 px fades the subtitle out over 400 ms.
				if (verticalOffset < -2) { // hide toolbar sub-header
					isShow = true;
					// The alpha checks stop each scroll event from restarting an animation that is
					// already at its target.
					if (toolbarSubline.getAlpha() != 0) {
						toolbarSubline.animate().alpha(0).setDuration(400).start();
					}
				} else if (isShow) { // show toolbar sub-header
					isShow = false;
					if (toolbarSubline.getAlpha() != 1) {
						toolbarSubline.animate().alpha(1).setDuration(400).start();
					}
				}
			}
		});
	}

	private int convertDpToPx(int dp) {
		// DENSITY_DEFAULT is 160 dpi, so the factor is densityDpi / 160. For example, 10 dp at 320
		// dpi gives 20 px.
		return Math.round(dp * (getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	private int convertPxToDp(int px) {
		// This is the inverse of the dp-to-pixel factor and reads the system display metrics. For
		// example, 20 px at 320 dpi gives 10 dp.
		return Math.round(px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	public float convertPixelsToDp(float px) {
		return Math
				.round(px / (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT));
	}

	public float convertDpToPixel(float dp) {
		return Math
				.round((dp * (Resources.getSystem().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT)));
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Makes the toolbar up arrow behave like the back button.
		onBackPressed();
		return true;
	}

	private void configureBiometricLoginSwitcher() {
		editIconBiometricLoginSwitch = findViewById(R.id.editIconBiometricLogin);
		biometricLoginValue = findViewById(R.id.biometricLoginValue);
		// This text comes from the switch's default checked state. configureBiometricLoginState
		// then replaces it with the stored setting.
		biometricLoginValue.setText(getTextBasedOnSwitchState(editIconBiometricLoginSwitch.isChecked()));
		// This runs before the listener is attached, so restoring the stored state with setChecked
		// does not write preferences again.
		configureBiometricLoginState();

		editIconBiometricLoginSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			biometricLoginValue.setText(getTextBasedOnSwitchState(isChecked));

			// Each toggle writes the whole fingerprint-login user back as JSON, with only the flag
			// changed.
			if (isChecked) { // ON
				biometricLoginValue.setText(getString(R.string.enabled_state));
				userForFingerprintLogin.setFingerprintLoginTurnedOn(true);
				appSharedPreferences.edit()
						.putString("fingerPrintLoginAccount", GsonUtils.getJsonFromUser(userForFingerprintLogin))
						.commit();
			} else { // OFF
				biometricLoginValue.setText(getString(R.string.disabled_state));
				userForFingerprintLogin.setFingerprintLoginTurnedOn(false);
				appSharedPreferences.edit()
						.putString("fingerPrintLoginAccount", GsonUtils.getJsonFromUser(userForFingerprintLogin))
						.commit();
			}
		});
	}

	private void configureBiometricLoginState() {
		if (userForFingerprintLogin.isFingerprintLoginTurnedOn()) {
			biometricLoginValue.setText(getString(R.string.enabled_state));
			editIconBiometricLoginSwitch.setChecked(true);
		} else {
			biometricLoginValue.setText(getString(R.string.disabled_state));
			editIconBiometricLoginSwitch.setChecked(false);
		}
	}

	private String getTextBasedOnSwitchState(boolean isChecked) {
		return isChecked ? getString(R.string.enabled_state) : getString(R.string.disabled_state);
	}

	private TextWatcher configureTextWatcher(TextView counterText, int limit) {
		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the count as "current/limit", for example "7/10", and turns it red once
				// the length reaches the limit.
				counterText.setText(String.valueOf(s.length()) + "/" + String.valueOf(limit));
				if (s.length()>=limit) {
					counterText.setTextColor(getResources().getColor(R.color.red));
				} else {
					counterText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				String value = s.toString();
				if (value.length() >= limit) {
					s.replace(0, value.length(), value.substring(0, limit - 1));
					counterText.setText(String.valueOf(limit) + "/" + String.valueOf(limit));
					counterText.setTextColor(getResources().getColor(R.color.red));
				}
			}
		};
	}

	private void onLanguageChangeClicked(View view) {
		// The saved locale is reapplied before the dialog is built, so the dialog's text follows
		// the current language setting.
		languageService.setSavedLocale();
		SelectLanguageDialog selectLanguageDialog = SelectLanguageDialog.newInstance(24, 1.5F, this);
		selectLanguageDialog.setContext(this);
		selectLanguageDialog.setLanguageService(languageService);
		selectLanguageDialog.show(getFragmentManager(), "select_language_dialog");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tick, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The toolbar tick item has the id action_settings and triggers the same save path as
			// the keyboard Done key.
			saveFieldAction();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void saveFieldAction() {
		// The flag is set only for the duration of the synchronous isSaveNeeded call. The network
		// callbacks run after it has been cleared.
		isSaveOrOkClicked = true;
		String newValue = getEditableFieldValueBasedOnAction(editActionSelected);

		// The row stays open after an explicit save. Once the success callback updates
		// loggedInUser, a later focus loss sees an unchanged value and does not send it again.
		if (isSaveNeeded(editActionSelected, newValue)) {
			saveFieldInDb(editActionSelected, newValue);
		}

		// newValue is null only when no row has been opened yet. In that case isSaveNeeded returns
		// true, saveFieldInDb matches no action, and only this message appears.
		if (newValue == null) {
			Utils.hideKeyboard(this);

			snackBarService.showSnackBarWithMessage(myAccountLayout, R.string.nothing_to_save);
		}

		isSaveOrOkClicked = false;
	}

	private String getEditableFieldValueBasedOnAction(MyAccountEditAction myAccountEditAction) {
		// The value is read from the EditText, which holds the live input, not from the mirrored
		// TextView.
		if (myAccountEditAction == MyAccountEditAction.EDIT_NICKNAME) {
			return editNickname.getText().toString();
		} else if (myAccountEditAction == MyAccountEditAction.EDIT_PASSWORD) {
			return editPassword.getText().toString();
		} else if (myAccountEditAction == MyAccountEditAction.EDIT_PROMO) {
			return promoCodeEdit.getText().toString();
		}
		return null;
	}

	public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
		// noinspection SimplifiableIfStatement
		if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN
				|| actionId == EditorInfo.IME_ACTION_DONE) {
			saveFieldAction();
		}
		// Returning false leaves the event unconsumed, so the editor's default handling of the
		// action still runs.
		return false;
	}
}
