/*
 * Shows the home screen: a menu of five entries, four counters for the logged-in user (tests
 * passed, tests failed, popularity, coins) and a pie chart of passed against failed tests. The
 * user is read as JSON from shared preferences under "currentUser", and the counters are filled
 * from it straight away. A UserService is then built with the counter views, the progress bar, the
 * chart and this fragment so it can refresh them, and onResume asks it to reload the user.
 * configLevelIndicator is public and draws the chart from two totals.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.adapters.MainMenuListAdapter;
import com.lanmebex.itbullsjava.models.ItemAction;
import com.lanmebex.itbullsjava.models.MainListItemData;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.ServerAppInfoService;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.services.UserService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends Fragment implements InitableFragment {
    /**
     * Root view captured in onViewCreated and returned by getCurrentView.
     */
    private View currentView;
    private MainMenuListAdapter listAdapter;
    /**
     * Set in onAttach when the host is MainActivity, or through setActivity; onViewCreated and
     * configureListView use it for strings, colours and services, so it must be present before the
     * view is created.
     */
    private AppCompatActivity activity;
    private RecyclerView listView;
    private PieChart chart;
    private TextView passedContent, failedContent, popularityContent, coinsContent;
    /**
     * Parsed from preferences in onViewCreated; when it is null the counters keep their layout
     * text.
     */
    private UserData loggedInUser;
    /**
     * Created at the end of onViewCreated and used in onResume, which the fragment lifecycle runs
     * afterwards.
     */
    private UserService userService;
    /**
     * Only assigned through setSharedPreferences, and onViewCreated reads it at once, so the
     * setter must run before the view is created.
     */
    private SharedPreferences sp;
    private LanguageService languageService;
    /**
     * Progress bar that lives in the activity layout, not in this fragment's view; it is looked up
     * in onViewCreated and handed to the services.
     */
    private View pBar;

    public MainFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_main, container, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof MainActivity) {
            this.activity = (AppCompatActivity) context;
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.currentView = view;
        // The result can be null, so it is checked below before the counters are filled.
        this.loggedInUser = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));


        chart = this.currentView.findViewById(R.id.chart1);
        // The chart starts hidden and is handed to UserService below, together with the counter
        // views.
        chart.setVisibility(View.GONE);

        configureListView(this.currentView);

        pBar = this.getActivity().findViewById(R.id.pBar);

        ServerAppInfoService.getInstance(activity).getServerAppInfo();

        passedContent = this.currentView.findViewById(R.id.correctNumber);
        failedContent = this.currentView.findViewById(R.id.failedNumber);
        popularityContent = this.currentView.findViewById(R.id.popularityNumber);
        coinsContent = this.currentView.findViewById(R.id.coinsNumber);

        if(loggedInUser != null) {
            passedContent.setText(String.valueOf(this.loggedInUser.getTotalTestsPassed()));
            failedContent.setText(String.valueOf(this.loggedInUser.getTotalTestsFailed()));
            popularityContent.setText(String.valueOf(this.loggedInUser.getPopularity()));
            coinsContent.setText(String.valueOf(this.loggedInUser.getCoins()));
        }
        // The service receives every view it updates plus this fragment, so all of these fields
        // must be looked up before this call.
        userService = new UserService(
                activity,
                pBar,
                passedContent,
                failedContent,
                popularityContent,
                coinsContent, this, chart);
    }


    /**
     * Builds five fixed menu entries, each with an icon, a localized title and the ItemAction the
     * adapter acts on. It binds them to a vertical RecyclerView, and the adapter also receives
     * this fragment.
     */
    private void configureListView(View view) {
        listView = view.findViewById(R.id.listView);

        List<MainListItemData> items = new ArrayList<>();
        items.add(new MainListItemData(R.drawable.cap, activity.getString(R.string.tests_menu_string), ItemAction.TEST));
        items.add(new MainListItemData(R.drawable.practice, activity.getString(R.string.training_menu_string), ItemAction.PRACTICE));
        items.add(new MainListItemData(R.drawable.certification, activity.getString(R.string.certification_menu_string), ItemAction.CERTIFICATION));
        items.add(new MainListItemData(R.drawable.points, activity.getString(R.string.earn_points_menu), ItemAction.EARN_POINTS));
        items.add(new MainListItemData(R.drawable.user, activity.getString(R.string.about_author_menu), ItemAction.ABOUT_AUTHOR));
        listAdapter = new MainMenuListAdapter(items, activity, this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(linearLayoutManager);
        listView.setAdapter(listAdapter);
        listAdapter.notifyDataSetChanged();
        // Runs the RecyclerView's layout animation for the items that were just bound.
        listView.scheduleLayoutAnimation();
    }

    /**
     * Styles the chart as a ring and fills it with the two totals. Because setUsePercentValues is
     * on, each slice shows its share of the sum, so 30 and 10 appear as 75% and 25%.
     */
    public void configLevelIndicator(int successfulPercent, int failedPercent){
        this.chart.setUsePercentValues(true);
        this.chart.getDescription().setEnabled(false);
        this.chart.getLegend().setEnabled(false);

        this.chart.setDrawHoleEnabled(true);
        this.chart.setHoleColor(Color.WHITE);

        this.chart.setTransparentCircleColor(Color.WHITE);
        this.chart.setTransparentCircleAlpha(80);

        this.chart.setHoleRadius(40f);
        this.chart.setTransparentCircleRadius(40f);

        this.chart.setRotationAngle(0);

        this.chart.setRotationEnabled(true);
        this.chart.setHighlightPerTapEnabled(true);
        int emptyVal = 1;

        // With both totals at zero there would be nothing to draw, so success becomes 1 and the
        // chart shows a single green slice reading 100%.
        if(successfulPercent == 0 && failedPercent == 0) {
            successfulPercent = emptyVal;
            failedPercent = 0;
        }

        setData(successfulPercent, failedPercent);

        // Animates the slices in along the Y axis over 2000 ms.
        this.chart.animateY(2000, Easing.EaseOutBounce);
    }

    /**
     * Entry order matters here. The first entry takes the first colour (green) and the second
     * takes the second (red), so success and failure must keep this order in both lists. The data
     * set label is not shown because the legend is disabled in configLevelIndicator.
     */
    private void setData(float success, float fail) {
        ArrayList<PieEntry> values = new ArrayList<>();

        values.add(new PieEntry((success)));
        values.add(new PieEntry((fail)));

        PieDataSet dataSet = new PieDataSet(values, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setIconsOffset(new MPPointF(0, 40));
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<>();

        colors.add(activity.getResources().getColor(R.color.green));
        colors.add(activity.getResources().getColor(R.color.red));

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // The formatter is tied to this chart, so each value is printed as a percentage.
        data.setValueFormatter(new PercentFormatter(chart));
        data.setValueTextSize(8f);
        data.setValueTextColor(Color.WHITE);

        this.chart.setData(data);

        // Clears any slice that was highlighted under the previous data before the redraw.
        this.chart.highlightValues(null);

        this.chart.invalidate();
    }

    /**
     * Marks the home entry as the only checked item in the activity's navigation adapter, then
     * refreshes the user and runs any pending save of test results.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(activity instanceof MainActivity)
        {
            ((MainActivity)activity).getAdapter().uncheckAllItems();
            ((MainActivity)activity).getAdapter().setChecked(MainActivity.POS_HOME);
        }

        UserData userFromJson = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));
        if(userFromJson != null){
            // Reloads the user by the stored email and password through the service created in
            // onViewCreated.
            userService.getUserFromStorageById(userFromJson.getEmail(), userFromJson.getPassword(), activity);
        }
        boolean isSavingIsRequired = sp.getBoolean("isSavingIsRequired", false);
        if(isSavingIsRequired) {
            // The flag is cleared with a synchronous commit before the save starts, so a later
            // resume does not start the same save again.
            sp.edit().putBoolean("isSavingIsRequired", false).commit();
            //saving pending test results
            TestService.getInstance().saveTestResults(sp, pBar, activity, this);
        }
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

    public View getCurrentView() {
        return currentView;
    }
}
