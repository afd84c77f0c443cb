/*
 * Shows the logged-in user's test history. onCreateView first lets Utils.initFragment hand in the
 * activity and preferences through the InitableFragment setters. onViewCreated then uses them to
 * fetch the results of the user stored under "currentUser". A successful reply becomes one text
 * row per result in a plain ListView, a failed or empty one shows the no-results text, and tapping
 * a row opens ResultFragment in its history mode with that result as JSON.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.ResultData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.SnackBarService;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's saved results from the server, newest first; tapping one opens its result page.
 */
public class HistoryFragment extends Fragment implements InitableFragment {
    private AppCompatActivity activity;
    private SharedPreferences sp;
    private LanguageService languageService;
    private View pBar;
    private ListView historyList;
    private View noResultsText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This must run before onViewCreated, which reads activity and sp.
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity.setTitle(R.string.menu_history);
        historyList = view.findViewById(R.id.historyList);
        noResultsText = view.findViewById(R.id.noResultsText);
        // Kept hidden until a reply is known to have no rows.
        noResultsText.setVisibility(View.GONE);
        pBar = activity.findViewById(R.id.pBar);
        TestService.getInstance().fetchTestResults(GsonUtils.getUserFromJson(sp.getString("currentUser", "")),
                this::onResultsFetched, this::onResultsFetchFailed, pBar, activity);
    }

    private void onResultsFetched(String response) {
        pBar.setVisibility(View.GONE);
        List<ResultData> results = GsonUtils.getResultListFromJson(response);
        // getString needs the fragment attached, so a reply arriving after the user has left stops
        // here, before any rows are built.
        if (!isAdded() || results == null || results.isEmpty()) {
            noResultsText.setVisibility(View.VISIBLE);
            return;
        }
        List<String> rows = new ArrayList<>();
        for (ResultData result : results) {
            // The template takes, in order, the date, the run kind, the correct answers, the total
            // questions, and passed or failed; the date is read as epoch milliseconds and
            // formatted in the default locale's date style.
            rows.add(getString(R.string.history_item_template,
                    DateFormat.getDateInstance().format(new Date(result.getDate())),
                    getString(getActionTitle(result.getAction())), result.getCorrectAnswers(),
                    result.getTotalQuestions(), getString(result.isPassed() ? R.string.result_passed : R.string.result_failed)));
        }
        historyList.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // Rows are built in the same order as the results, one each, so the clicked position
        // indexes the result directly.
        historyList.setOnItemClickListener((parent, row, position, id) -> openResult(results.get(position)));
    }

    /**
     * Maps a stored action name to its menu title: "CERTIFICATION" and "PRACTICE" get their own
     * titles, and anything else, such as "TEST", gets the tests title.
     */
    private int getActionTitle(String action) {
        switch (action) {
            case "CERTIFICATION":
                return R.string.certification_menu_string;
            case "PRACTICE":
                return R.string.training_menu_string;
            default:
                return R.string.tests_menu_string;
        }
    }

    private void onResultsFetchFailed(VolleyError error) {
        pBar.setVisibility(View.GONE);
        noResultsText.setVisibility(View.VISIBLE);
        SnackBarService.getInstance().showSnackBarWithMessage(activity.findViewById(R.id.mainCoordinatorLayout),
                R.string.error_msg);
    }

    private void openResult(ResultData result) {
        ResultFragment resultFragment = new ResultFragment();
        Bundle arguments = new Bundle();
        // The flag makes ResultFragment show this result as given, without recomputing or saving
        // it.
        arguments.putBoolean(ResultFragment.IS_NAVIGATED_FROM_HISTORY, true);
        arguments.putString(TestService.RESULT_DATA_JSON, GsonUtils.getJsonFromResult(result));
        resultFragment.setArguments(arguments);
        Utils.openFragment(getFragmentManager(), resultFragment);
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
