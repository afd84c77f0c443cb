/*
 * Shows a run's score and pass state and lets the user open the review or go back. onViewCreated
 * takes the result from one of three sources: the arguments in history mode, a fresh computation
 * when the "isNavigatedFromTest" preference is set, or else the result JSON last saved in the
 * preferences. A freshly computed result is saved to the preferences and then sent through
 * TestService. openReview puts the shown result's questions back under "questionsForCurrentTest"
 * before opening TestReviewFragment.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.ResultData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.QuestionService;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.List;

/**
 * The result of a run: how many answers were right of how many, and whether it passed. Straight
 * after a test ("isNavigatedFromTest") it computes the result from the stored questions and saves
 * it; from the history it shows the result it is given; back from the review it shows the stored
 * one again.
 */
public class ResultFragment extends Fragment implements InitableFragment {
    /**
     * A run passes when at least this percent of its answers are right.
     */
    public static final int PASS_PERCENTAGE = 70;
    public static final String IS_NAVIGATED_FROM_HISTORY = "isNavigatedFromHistory";
    public static final String IS_NAVIGATED_FROM_TEST = "isNavigatedFromTest";

    private AppCompatActivity activity;
    private SharedPreferences sp;
    private LanguageService languageService;
    private ResultData result;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets activity and sp before onViewCreated uses them.
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (isNavigatedFromHistory()) {
            result = GsonUtils.getResultFromJson(getArguments().getString(TestService.RESULT_DATA_JSON));
        } else if (sp.getBoolean(IS_NAVIGATED_FROM_TEST, false)) {
            result = computeResult();
            // The result is written and the flag cleared in one commit, so coming back to this
            // fragment later, for example from the review, takes the last branch and shows the
            // stored result instead of computing and saving it again.
            sp.edit().putString(TestService.RESULT_DATA_JSON, GsonUtils.getJsonFromResult(result))
                    .putBoolean(IS_NAVIGATED_FROM_TEST, false).commit();
            TestService.getInstance().saveTestResults(sp, activity.findViewById(R.id.pBar), activity, this);
        } else {
            result = GsonUtils.getResultFromJson(sp.getString(TestService.RESULT_DATA_JSON, ""));
        }

        TextView score = view.findViewById(R.id.resultScore);
        score.setText(getString(R.string.result_score_template, result.getCorrectAnswers(), result.getTotalQuestions()));
        TextView status = view.findViewById(R.id.resultStatus);
        status.setText(result.isPassed() ? R.string.result_passed : R.string.result_failed);
        status.setTextColor(getResources().getColor(result.isPassed() ? R.color.green : R.color.red));

        view.findViewById(R.id.reviewButton).setOnClickListener(v -> openReview());
        TextView backButton = view.findViewById(R.id.backButton);
        // From the history, the back button leads back to the history list; otherwise its label
        // names the main page. Both cases just call onBackPressed.
        backButton.setText(isNavigatedFromHistory() ? R.string.menu_history : R.string.main_page_button);
        backButton.setOnClickListener(v -> activity.onBackPressed());
    }

    private ResultData computeResult() {
        List<QuestionData> questions = GsonUtils.getQuestionListFromJson(sp.getString("questionsForCurrentTest", ""));
        int correctAnswers = 0;
        for (QuestionData question : questions) {
            if (QuestionService.getInstance().isAnsweredCorrectly(question)) {
                correctAnswers++;
            }
        }
        // Whole-number check with no division: 7 right of 10 gives 700 >= 700 and passes, and 6 of
        // 10 gives 600 < 700 and fails; with no questions, 0 >= 0, so the run counts as passed.
        boolean isPassed = correctAnswers * 100 >= PASS_PERCENTAGE * questions.size();
        return new ResultData(sp.getString("action", ""), correctAnswers, questions.size(), isPassed, questions);
    }

    private void openReview() {
        // The review reads the questions of the result shown here.
        sp.edit().putString("questionsForCurrentTest", GsonUtils.getJsonFromQuestionList(result.getQuestions())).commit();
        Utils.openFragment(getFragmentManager(), new TestReviewFragment());
    }

    public boolean isNavigatedFromHistory() {
        // With no arguments, or without the flag, the fragment is not in history mode.
        return getArguments() != null && getArguments().getBoolean(IS_NAVIGATED_FROM_HISTORY);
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
}
