/*
 * Lists the questions written by the logged-in user, fetched one page of PAGINATION_PAGE_SIZE at a
 * time, with buttons to add a question and to watch a rewarded video ad. onViewCreated wires the
 * views and then either fetches from the start or rebuilds the list from the items it still holds.
 * TestService sends each request and calls back to a success or failure handler. Scrolling to the
 * end of a list that holds at least a full page fetches the next page, guarded by isLoading and
 * isLastPage. An empty result shows a placeholder image and text, and tapping that image opens
 * AddNewQuestionFragment.
 */
package com.lanmebex.itbullsjava.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.adapters.QuestionRequestListAdapter;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.SnackBarService;
import com.lanmebex.itbullsjava.services.TestService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MyQuestionsListFragment extends Fragment implements InitableFragment {


    /**
     * Daily cap checked against the user's watch-video attempts before an ad is shown.
     */
    public static final int MAX_VIDEO_AD_PER_DAY = 5;
    /**
     * Preference key; when it is true, onViewCreated reloads the list from the start and resets it
     * to false.
     */
    public static final String IS_NAVIGATED_AFTER_QUESTION_CREATED = "isNavigatedAfterQuestionCreated";
    public static final int PAGINATION_PAGE_SIZE = 10;
    private TextView addQuestionButton;
    private View watchVideoButton;
    private ImageView noRequestsImage;
    private TextView noRequestsText;
    private RecyclerView requestsList;
    private QuestionRequestListAdapter adapter;
    /**
     * Items loaded so far. The field outlives the view, so when onViewCreated runs again with
     * items still here they are shown without a new request. A first-page response replaces it and
     * may set it to null.
     */
    private List<QuestionData> questionRequests = new ArrayList<>();
    private View pBar;
    private TestService testService;
    private UserData loggedInUser;
    /**
     * Holds this fragment; navigateToAddQuestion gets its FragmentManager from it.
     */
    private Fragment currentFragment;
    /**
     * True while a next-page request is pending, which blocks further requests started by
     * scrolling.
     */
    private boolean isLoading;
    /**
     * Set when a next-page request returns nothing, which stops loading on scroll until
     * onViewCreated resets it.
     */
    private boolean isLastPage;
    private View mainContentLayout;
    private SnackBarService snackBarService;

    private SharedPreferences sp;
    private AppCompatActivity activity;
    private LanguageService languageService;

    public MyQuestionsListFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_myquestion_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.addQuestionButton = view.findViewById(R.id.addQuestionButton);
        this.watchVideoButton = view.findViewById(R.id.watchVideoButton);
        this.noRequestsImage = view.findViewById(R.id.noQuestionsImage);
        this.noRequestsText = view.findViewById(R.id.noQuestionsText);
        this.hideNoRequestsInfo();
        // The snackbar anchor and the progress bar live in the activity layout, so activity must
        // be set before this runs.
        this.mainContentLayout = activity.findViewById(R.id.mainCoordinatorLayout);

        this.snackBarService = SnackBarService.getInstance();

        this.loggedInUser = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));
        this.pBar = activity.findViewById(R.id.pBar);
        this.testService = TestService.getInstance();

        this.currentFragment = this;

        requestsList  = view.findViewById(R.id.requestsList);
        // Hidden until showListWithRequests has data to bind.
        requestsList.setVisibility(View.GONE);

        noRequestsImage.setOnClickListener(v -> {
            this.navigateToAddQuestion();
        });

        addQuestionButton.setOnClickListener(v -> {
            this.navigateToAddQuestion();
        });

        // The cast requires the host to be MainActivity, which supplies the rewarded video ad.
        MainActivity parentActivity = (MainActivity)activity;
        watchVideoButton.setOnClickListener(v -> {
            RewardedVideoAd mRewardedVideoAd = parentActivity.getmRewardedVideoAd();
            UserData userFromJson = GsonUtils.getUserFromJson(sp.getString("currentUser", ""));
            // When no ad is loaded, the user is told to try later and a new ad is requested; the
            // early return skips the second load request at the end.
            if(!mRewardedVideoAd.isLoaded()) {
                this.snackBarService.showSnackBarWithMessage(this.mainContentLayout, R.string.no_video_try_later);
                parentActivity.getmRewardedVideoAd().loadAd("ca-app-pub-0000000000000000/0000000000",
                        new AdRequest.Builder().build());
                return;
            } else {
                // An ad is shown only while today's attempt count is below the cap. For example,
                // at 5 attempts the no-more-videos message appears instead.
                if(userFromJson.getWatchVideoAttemptsToday() < MAX_VIDEO_AD_PER_DAY) {
                    mRewardedVideoAd.show();
                }else{
                    this.snackBarService.showSnackBarWithMessage(this.mainContentLayout, R.string.no_video_for_today);
                }
            }
            // After an ad is shown or refused, another ad is requested so one may be ready for the
            // next tap.
            parentActivity.getmRewardedVideoAd().loadAd("ca-app-pub-0000000000000000/0000000000",
                    new AdRequest.Builder().build());
        });

        // Reload from the start when nothing is held or a question was just created. Otherwise
        // redraw the held items and reset the paging flags so scrolling can load more.
        boolean sessionIsFinished = sp.getBoolean(IS_NAVIGATED_AFTER_QUESTION_CREATED, false);
        if(questionRequests == null || questionRequests.size() <= 0 || sessionIsFinished) {
            //set default value again
            sp.edit().putBoolean(IS_NAVIGATED_AFTER_QUESTION_CREATED, false).commit();

            //reload the list from the start
            if(this.questionRequests != null)
                this.questionRequests.clear();
            this.populateQuestionList();
        } else if(questionRequests.size() > 0) {
            isLoading = false;
            isLastPage = false;
            this.showListWithRequests(questionRequests);
        }
    }

    private void hideNoRequestsInfo() {
        this.noRequestsText.setVisibility(View.GONE);
        this.noRequestsImage.setVisibility(View.GONE);
    }

    private void showNoRequestsInfo() {
        this.noRequestsText.setVisibility(View.VISIBLE);
        this.noRequestsImage.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the first page. The number of items already held is passed as the page argument,
     * which is 0 after the clear in onViewCreated. Results go to onQuestionsFetchedSuccess and
     * errors go to onQuestionFetchedFailed.
     */
    private void populateQuestionList() {
        int page = 0;
        if(questionRequests != null) {
            page = questionRequests.size();
        }
        testService.fetchQuestionsForCurrentAuthor(
                this.loggedInUser, page, PAGINATION_PAGE_SIZE, this::onQuestionsFetchedSuccess,
                this::onQuestionFetchedFailed,
                pBar, activity);
    }

    /**
     * Shared by first-page and next-page requests. It hides the progress bar, releases isLoading
     * so scrolling can try again, and shows the placeholder only when nothing is listed.
     */
    private void onQuestionFetchedFailed(VolleyError error) {
        this.pBar.setVisibility(View.GONE);
        isLoading = false;
        snackBarService.showSnackBarWithMessage(this.mainContentLayout, R.string.error_msg);
        if(questionRequests == null || questionRequests.size() == 0) {
            showNoRequestsInfo();
        }
    }

    /**
     * Handles the first page by replacing the held list rather than adding to it.
     */
    private void onQuestionsFetchedSuccess(String response) {
        this.pBar.setVisibility(View.GONE);

        List<QuestionData> questionList = GsonUtils.getQuestionListFromJson(response);
        // This may be null if parsing yields null, which is why populateQuestionList,
        // onViewCreated and onQuestionFetchedFailed check for null.
        this.questionRequests = questionList;
        if(questionList != null && questionList.size() > 0) {
            hideNoRequestsInfo();
            showListWithRequests(questionList);
        } else {
            showNoRequestsInfo();
        }
    }

    /**
     * Appends a later page to the held list and refreshes the adapter. A null or empty page marks
     * the end, so no further page is requested while isLastPage stays true.
     */
    private void onQuestionsFetchedForTheNextPages(String response) {
        pBar.setVisibility(View.GONE);
        isLoading = false;
        List<QuestionData> questionList = GsonUtils.getQuestionListFromJson(response);
        if(questionList != null && questionList.size() > 0) {
            questionRequests.addAll(questionList);
            adapter.setVerticalList(questionRequests);
            adapter.notifyDataSetChanged();
        } else {
            isLastPage = true;
        }
    }

    /**
     * Builds a new adapter and layout manager for the given list and adds a scroll listener that
     * drives paging.
     */
    private void showListWithRequests(List<QuestionData> questionList) {
        requestsList.setVisibility(View.VISIBLE);
        adapter = new QuestionRequestListAdapter(questionList, activity, this);

        LinearLayoutManager verticalLayoutManager
                = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        requestsList.setLayoutManager(verticalLayoutManager);
        requestsList.setAdapter(adapter);

        requestsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = verticalLayoutManager.getChildCount();
                int totalItemCount = verticalLayoutManager.getItemCount();
                int firstVisibleItemPosition = verticalLayoutManager.findFirstVisibleItemPosition();

                // Loads more when the last visible row reaches the end of the data and the list
                // holds at least a full page. For example, with 4 visible rows starting at
                // position 6 out of 10 items, 4 + 6 = 10 reaches 10 and 10 is at least 10, so the
                // next page loads. With only 7 items the list is shorter than a page and no
                // request is made.
                if (!isLoading && !isLastPage) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0
                            && totalItemCount >= PAGINATION_PAGE_SIZE) {
                        loadMoreItems();
                    }
                }
            }
        });
    }

    /**
     * Marks a request as pending before sending it, so further scroll events do not start a second
     * one. The current item count is passed as the page argument, and the response goes to
     * onQuestionsFetchedForTheNextPages.
     */
    private void loadMoreItems() {
        isLoading = true;

        testService.fetchQuestionsForCurrentAuthor(this.loggedInUser,
                        questionRequests.size(), PAGINATION_PAGE_SIZE,
                        this::onQuestionsFetchedForTheNextPages, this::onQuestionFetchedFailed,
                        pBar, activity);
    }

    /**
     * Replaces the content of frame_placeholder with a new AddNewQuestionFragment and adds the
     * transaction to the back stack, so Back returns to this list.
     */
    private void navigateToAddQuestion() {
        FragmentManager fragmentManager = currentFragment.getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment addNewQuestionFragment = new AddNewQuestionFragment();
        transaction.setCustomAnimations( R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
        transaction.replace(R.id.frame_placeholder, addNewQuestionFragment, AddNewQuestionFragment.class.toString());
        transaction.addToBackStack(addNewQuestionFragment.getClass().getName());
        transaction.commit();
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
        // Sets the screen title each time the fragment returns to the foreground.
        activity.setTitle(R.string.myquestions_title);
    }
}
