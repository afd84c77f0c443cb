/*
 * Provides a form for submitting a new multiple-choice test question with four answer options and
 * a single-letter correct answer. The host supplies the activity, preferences and language service
 * through the InitableFragment setters. onViewCreated depends on the activity and preferences, so
 * these must be set before it runs. onViewCreated binds the fields, hides the shared progress bar
 * and reads the logged-in user from the preferences. The click handler validates the input, builds
 * a QuestionData and passes it to TestService, whose callbacks report the result and navigate back
 * on success. The banner ad is hidden while this screen is resumed.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.android.volley.VolleyError;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.SnackBarService;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class AddNewQuestionFragment extends Fragment implements InitableFragment {
    public static final int MAX_QUESTION_LENGTH = 500;
    public static final int MAX_EXPLANATION_LENGHT = 500;
    public static final int MAX_ANSWER_OPTION_LENGHT = 100;
    public static final int MAX_CORRECT_ANSWER_LENGHT = 1;
    /**
     * Expected count of distinct answer options, checked against the set built from the four
     * options.
     */
    public static final int AMOUNT_OF_ANSWERS = 4;
    /**
     * Letters accepted as the correct answer, matched after lowercasing the input.
     */
    public static final String[] COORECT_ANSWER_OPTIONS = {"a","b","c","d"}; 

	private AppCompatActivity activity;
	private SnackBarService snackBarService;
	private TestService testService;
    private LanguageService languageService;
    private SharedPreferences sp;
    private View pBar;

	// View components
    private EditText questionEditText;
    private EditText questionCodeEditText;
    private EditText explanationEditText;
    private EditText optionAEditText;
    private EditText optionBEditText;
    private EditText optionCEditText;
    private EditText optionDEditText;
    private EditText correctAnswerEditText;
    private View addQuestion;
    private View mainContentLayout;
    private View currentFragmentView;

	// Logged in user
	private UserData loggedInUser;
		
	@Override
   	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Runs before the view exists; onViewCreated relies on activity and sp, which are assigned
		// through the setters below.
		Utils.initFragment(this);
       	// Inflate the layout for this fragment
       	return inflater.inflate(R.layout.fragment_add_question, container, false);
   	}

	@Override
   	public void onViewCreated(View view, Bundle savedInstanceState) {
		activity.setTitle(R.string.add_question_title);
		
        this.currentFragmentView = view;
        // The coordinator layout and progress bar belong to the host activity's layout, not this
        // fragment's, so they are looked up through activity.
        mainContentLayout = activity.findViewById(R.id.mainCoordinatorLayout);
        pBar = activity.findViewById(R.id.pBar);
        // The bar stays hidden until saveQuestion is given it; both save callbacks hide it again.
        pBar.bringToFront();
        pBar.setVisibility(View.GONE);

		questionEditText = view.findViewById(R.id.questionEditText);
		questionCodeEditText = view.findViewById(R.id.questionCodeEditText);
		explanationEditText = view.findViewById(R.id.explanationEditText);
		optionAEditText = view.findViewById(R.id.optionAEditText);
		optionBEditText = view.findViewById(R.id.optionBEditText);
		optionCEditText = view.findViewById(R.id.optionCEditText);
		optionDEditText = view.findViewById(R.id.optionDEditText);
		correctAnswerEditText = view.findViewById(R.id.correctAnswerEditText);
		addQuestion = view.findViewById(R.id.addQuestionButton);
		addQuestion.setOnClickListener((v) -> onAddQuestionClicked(v));
		snackBarService = SnackBarService.getInstance();
		testService  = TestService.getInstance();
		// Getting logged in user
        loggedInUser = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));
   	}

	private void onAddQuestionClicked(View view) {
		// Validation
		String optionA = optionAEditText.getText().toString();
		String optionB = optionBEditText.getText().toString();
		String optionC = optionCEditText.getText().toString();
		String optionD = optionDEditText.getText().toString();
		// The code block field is optional and is not checked here.
		if (questionEditText.getText().toString().isEmpty() ||
				explanationEditText.getText().toString().isEmpty() ||
				optionA.isEmpty() ||
				optionB.isEmpty() ||
				optionC.isEmpty() ||
				optionD.isEmpty() ||
				correctAnswerEditText.getText().toString().isEmpty()) {
			Utils.hideKeyboard(activity);
			snackBarService.showSnackBarWithMessage(mainContentLayout, R.string.fill_all_required_fields_msg);
			return;
		}
		// The check ignores case, so "B" passes and is stored as "b" on the correct-answer line
		// below.
		if(!Arrays.asList(COORECT_ANSWER_OPTIONS).contains((correctAnswerEditText.getText().toString()).toLowerCase())){
		    snackBarService.showSnackBarWithMessage(mainContentLayout, R.string.incorrect_correct_answer_msg);
            return;
        }
		String[] answers = {optionA,optionB,optionC,optionD};
		// Duplicates collapse in the set. For example, options "1", "2", "2", "3" give size 3
		// instead of 4 and are rejected. The comparison is exact, so "Yes" and "yes" count as
		// different.
		Set<String> set = new HashSet<>(Arrays.asList(answers));
		if(set.size() != AMOUNT_OF_ANSWERS){
            snackBarService.showSnackBarWithMessage(mainContentLayout, R.string.non_unique_answers);
            return;
        }
		QuestionData question = new QuestionData();
		question.setQuestion(questionEditText.getText().toString());
		question.setCodeBlock(questionCodeEditText.getText().toString());
		question.setExplanation(explanationEditText.getText().toString());
		question.setOptionA(optionA);
		question.setOptionB(optionB);
		question.setOptionC(optionC);
		question.setOptionD(optionD);
		question.setCorrectAnswer(correctAnswerEditText.getText().toString().toLowerCase());
		question.setAuthorId(loggedInUser.getId());
		testService.saveQuestion(question, (s) -> onQuestionSaved(s), (e) -> onQuestionNotSavedError(e), pBar, activity);
	}

	private void onQuestionNotSavedError(VolleyError error) {
		View view = activity.findViewById(R.id.mainCoordinatorLayout);
        snackBarService.showSnackBarWithMessage(view, R.string.error_msg);
        pBar.setVisibility(View.GONE);
    }

    private void onQuestionSaved(JSONObject jObj) {
		pBar.setVisibility(View.GONE);
        // An empty JSON object in the response is treated as a failure and routed to the error
        // handler with a null error, which that handler never reads.
        if(jObj.length() == 0) {
            onQuestionNotSavedError(null);
            return;
        }
        // The flag is committed before navigating back, so the previous screen can read it.
        sp.edit().putBoolean("isNavigatedAfterQuestionCreated", true).commit();
        View view = activity.findViewById(R.id.mainCoordinatorLayout);
        snackBarService.showSnackBarWithMessage(view, R.string.question_successfully_saved);
		activity.onBackPressed();
    }

    @Override
	public void setActivity(AppCompatActivity activity) {
		this.activity = activity;
	}

	@Override
	public void setSharedPreferences(SharedPreferences sp) {
		this.sp = sp;
	}

	@Override
	public void setLanguageService(LanguageService languageService) {
		this.languageService = languageService;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The ad is shown again only in onDestroy, not on pause, so it stays hidden the whole time
		// this fragment is alive.
		activity.findViewById(R.id.adView).setVisibility(View.GONE);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.findViewById(R.id.adView).setVisibility(View.VISIBLE);
	}
}
