/*
 * Runs a timed multiple-choice test. Questions come from a JSON string in shared preferences and
 * are shown one at a time with four shuffled options, and each tapped option is written back into
 * that same preference before the test moves on. A countdown of one minute per question runs
 * alongside; if it ends while a TestFragment still occupies the placeholder, a dialog that cannot
 * be dismissed forces completion. Completing shows an interstitial ad if one has loaded, otherwise
 * it goes straight to the result fragment, and closing the ad also leads there. The activity must
 * be set before the view is created, because initFields and every dialog use it.
 */
package com.lanmebex.itbullsjava.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.iwgang.countdownview.CountdownView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.models.ItemAction;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.QuestionService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestFragment extends Fragment implements InitableFragment {
    private QuestionService questionService;
    private List<QuestionData> questions;

    private TextView questionText;
    private TextView codeBlock;
    private TextView optionA;
    private TextView optionB;
    private TextView optionC;
    private TextView optionD;
    private TextView questionCounter;
    private ImageView previousQuestionArrow;
    private ImageView nextQuestionArrow;
    private TextView completeTestButton;
    private TextView abortTestButton;

    private ConstraintLayout questionBlock;
    private View optionARippleContainer;
    private View optionAContainer;

    private View optionBContainer;
    private View optionBRippleContainer;
    private View optionCContainer;
    private View optionCRippleContainer;
    private View optionDContainer;
    private View optionDRippleContainer;

    private View currentFragmentView;

    /**
     * True from initFields until the first question is drawn, so drawQuestion fills the first
     * question directly and skips the fade-out animation.
     */
    private boolean isFirstLoad;

    /**
     * Set for the whole 300 ms fade-out. By then currentQuestionIndex already points at the next
     * question while the old labels are still shown, so option taps are dropped rather than stored
     * against the wrong index.
     */
    private boolean isQuestionChanging;

    /**
     * Zero-based index into questions. The next and previous handlers open dialogs at the two ends
     * instead of moving, so it stays within 0 to size - 1.
     */
    private int currentQuestionIndex;

    /**
     * The option container currently drawn with the selected background; it is reset to the plain
     * background before the next question is filled in.
     */
    private View selectedAnswerView;

    private InterstitialAd mInterstitialAd;

    private CountdownView mCvCountdownView;

    /**
     * Parsed from the "action" argument and written to preferences as a string on the way to the
     * result page.
     */
    private ItemAction action;

    private SharedPreferences sp;

    private LanguageService languageService;

    private AppCompatActivity activity;

    /**
     * This is the number of minutes given to complete one question
     */
    public static final int MAX_TIME_FOR_ONE_QUESTION = 1;

    public static final String A_ANSWER = "A";
    public static final String B_ANSWER = "B";
    public static final String C_ANSWER = "C";
    public static final String D_ANSWER = "D";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Utils.initFragment(this);
        return inflater.inflate(R.layout.fragment_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        initFields(view);
        // Relies on initFields having already loaded questions. For example, 10 questions times 1
        // minute gives 10 minutes, which is 600000 ms.
        long minutes = questions.size() * MAX_TIME_FOR_ONE_QUESTION;
        long totalTimeInMils = TimeUnit.MINUTES.toMillis(minutes);

        mCvCountdownView = view.findViewById(R.id.countDownTimer);
        // When time runs out, this checks whatever fragment is in frame_placeholder. If it is a
        // TestFragment, the time-out dialog opens; otherwise the timer is just stopped.
        mCvCountdownView.setOnCountdownEndListener(new CountdownView.OnCountdownEndListener() {
            @Override
            public void onEnd(CountdownView cv) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
                if (fragment instanceof TestFragment) {
                    showTimeOutDialog();
                } else {
                    mCvCountdownView.stop();
                }
            }
        });

        mCvCountdownView.start(totalTimeInMils);


        // Parses the same preference a second time, replacing the list built in initFields; the
        // timer above was sized from that earlier list.
        String questionsJson = sp.getString("questionsForCurrentTest", "");
        questions = GsonUtils.getQuestionListFromJson(questionsJson);
        // isFirstLoad is still true here, so the question at index 0 of a new instance is drawn
        // without animation.
        drawQuestion(questions.get(currentQuestionIndex));
        updateQuestionsIndicator();

        // From here on, every drawQuestion call goes through the fade-out and fade-in in
        // changeQuestion.
        isFirstLoad = false;

        configureInterAd();
    }

    /**
     * Starts loading the ad as soon as the view exists, so it may be ready by the time the test is
     * completed. Only onAdClosed does anything.
     */
    private void configureInterAd() {
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Closing the ad is what completes navigation when the ad was shown; afterwards a
                // fresh ad is requested.
                redirectToResultPage();
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }

    /**
     * Reuses a generic two-button dialog layout, relabels its texts, and hides the no button.
     */
    private void showTimeOutDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_for_fingerprint_turn_on);
        TextView dialogLabel = dialog.findViewById(R.id.dialogLabel);
        dialogLabel.setText(R.string.time_is_out_title);
        TextView textContent = dialog.findViewById(R.id.textContent);
        textContent.setText(R.string.text_time_is_out);
        textContent.setLineSpacing(0, 1.5f);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setText(R.string.complete_button);
        yesButton.setOnClickListener(v -> {
            // Goes through the same ad-then-results path as a normal completion.
            showInterstitialAd();
            dialog.dismiss();
        });
        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setVisibility(View.GONE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The dialog cannot be closed by an outside touch or the back key, and the no button is
        // hidden. Completing is the only button left.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Binds every view, then reads the arguments and preferences. The arguments must hold an
     * "action" string naming an ItemAction constant: a missing value makes valueOf throw
     * NullPointerException, and an unknown name makes it throw IllegalArgumentException.
     */
    private void initFields(View view) {
        isFirstLoad = true;
        questionService = QuestionService.getInstance();
        previousQuestionArrow = view.findViewById(R.id.previousQuestionArrow);
        nextQuestionArrow = view.findViewById(R.id.nextQuestionArrow);
        currentFragmentView = view;
        questionCounter = currentFragmentView.findViewById(R.id.questionCounter);
        questionText = currentFragmentView.findViewById(R.id.questionText);
        optionA = currentFragmentView.findViewById(R.id.optionA);
        optionARippleContainer = currentFragmentView.findViewById(R.id.optionARippleContainer);
        optionAContainer = currentFragmentView.findViewById(R.id.optionAContainer);
        optionB = currentFragmentView.findViewById(R.id.optionB);
        optionBContainer = currentFragmentView.findViewById(R.id.optionBContainer);
        optionBRippleContainer = currentFragmentView.findViewById(R.id.optionBRippleContainer);
        optionC = currentFragmentView.findViewById(R.id.optionC);
        optionCContainer = currentFragmentView.findViewById(R.id.optionCContainer);
        optionCRippleContainer = currentFragmentView.findViewById(R.id.optionCRippleContainer);
        optionD = currentFragmentView.findViewById(R.id.optionD);
        optionDContainer = currentFragmentView.findViewById(R.id.optionDContainer);
        optionDRippleContainer = currentFragmentView.findViewById(R.id.optionDRippleContainer);
        questionBlock = view.findViewById(R.id.questionBlock);
        abortTestButton = view.findViewById(R.id.abortTestButton);
        completeTestButton = view.findViewById(R.id.completeTestButton);
        action = ItemAction.valueOf(getArguments().getString("action"));
        // Replaces any SharedPreferences passed in through setSharedPreferences with the
        // activity's "userPrefs" file.
        sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        String questionsJson = sp.getString("questionsForCurrentTest", "");
        questions = GsonUtils.getQuestionListFromJson(questionsJson);

        previousQuestionArrow.setOnClickListener(this::onPreviousQuestionClicked);
        nextQuestionArrow.setOnClickListener(this::onNextQuestionClicked);
        // -1 tells showCancelTestDialog to return to the main fragment rather than forward a menu
        // item.
        abortTestButton.setOnClickListener(v -> showCancelTestDialog(-1));
        completeTestButton.setOnClickListener(v -> showCompleteTestDialog());

        // Saves the tapped option's displayed text as the answer and persists the whole list
        // synchronously before moving on. On the last question this opens the completion dialog
        // instead of advancing. Taps while the previous question fades out are ignored.
        optionARippleContainer.setOnClickListener(v -> {
            if (isQuestionChanging) {
                return;
            }
            QuestionData currentQuestion = questions.get(currentQuestionIndex);
            // Stores the full displayed label, including whatever the option template adds around
            // the answer. selectSelectedAnswer later finds the option by matching against these
            // same labels.
            currentQuestion.setSelectedAnswer(optionA.getText().toString());
            sp.edit().putString("questionsForCurrentTest", GsonUtils.getJsonFromQuestionList(questions)).commit();

            onNextQuestionClicked(null);
        });

        // Same as option A, using option B's label.
        optionBRippleContainer.setOnClickListener(v -> {
            if (isQuestionChanging) {
                return;
            }
            QuestionData currentQuestion = questions.get(currentQuestionIndex);
            currentQuestion.setSelectedAnswer(optionB.getText().toString());
            sp.edit().putString("questionsForCurrentTest", GsonUtils.getJsonFromQuestionList(questions)).commit();

            onNextQuestionClicked(null);
        });

        // Same as option A, using option C's label.
        optionCRippleContainer.setOnClickListener(v -> {
            if (isQuestionChanging) {
                return;
            }
            QuestionData currentQuestion = questions.get(currentQuestionIndex);
            currentQuestion.setSelectedAnswer(optionC.getText().toString());
            sp.edit().putString("questionsForCurrentTest", GsonUtils.getJsonFromQuestionList(questions)).commit();

            onNextQuestionClicked(null);
        });

        // Same as option A, using option D's label.
        optionDRippleContainer.setOnClickListener(v -> {
            if (isQuestionChanging) {
                return;
            }
            QuestionData currentQuestion = questions.get(currentQuestionIndex);
            currentQuestion.setSelectedAnswer(optionD.getText().toString());
            sp.edit().putString("questionsForCurrentTest", GsonUtils.getJsonFromQuestionList(questions)).commit();

            onNextQuestionClicked(null);
        });
    }

    /**
     * On the last index this opens the completion dialog and leaves the index alone. For example,
     * with 5 questions, index 4 opens the dialog and index 3 advances to 4. The view argument is
     * not read, so the option handlers pass null.
     */
    private void onNextQuestionClicked(View view) {
        if (currentQuestionIndex == questions.size() - 1) {
            showCompleteTestDialog();
            return;
        }

        currentQuestionIndex++;
        drawQuestion(questions.get(currentQuestionIndex));
        updateQuestionsIndicator();
    }

    /**
     * Shows a one-based position: index 2 of 10 questions fills the template with 3 and 10.
     */
    private void updateQuestionsIndicator() {
        questionCounter.setText(String.format(activity.getString(R.string.question_indicator_template),
                currentQuestionIndex + 1, questions.size()));
    }

    /**
     * Unlike the time-out dialog, this one can be cancelled. Its no button only dismisses it, and
     * the test continues with the timer still running.
     */
    private void showCompleteTestDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_for_fingerprint_turn_on);
        TextView dialogLabel = dialog.findViewById(R.id.dialogLabel);
        dialogLabel.setText(R.string.complete_test_title);
        TextView textContent = dialog.findViewById(R.id.textContent);
        textContent.setText(R.string.text_test_completion);
        textContent.setLineSpacing(0, 1.5f);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setText(R.string.complete_button);
        yesButton.setOnClickListener(v -> {
            showInterstitialAd();
            dialog.dismiss();
        });
        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setText(R.string.cancel_label);
        noButton.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * If the ad has not loaded yet, another load is requested and results open at once, so no ad
     * is shown for this completion. If it has loaded, navigation waits for onAdClosed.
     */
    private void showInterstitialAd() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
            redirectToResultPage();
        }
    }

    /**
     * Stops the timer first so its end callback cannot open the time-out dialog over the results.
     * The action, the removal of resultDataJson and the navigation flag are each committed
     * synchronously. The result fragment gets an empty bundle, so these preference writes are the
     * only data this method hands over.
     */
    private void redirectToResultPage() {
        mCvCountdownView.stop();
        sp.edit().putString("action", action.toString()).commit();
        sp.edit().remove("resultDataJson").commit();

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ResultFragment resultFragment = new ResultFragment();
        Bundle bundle = new Bundle();
        sp.edit().putBoolean("isNavigatedFromTest", true).commit();
        resultFragment.setArguments(bundle);
        ft.setCustomAnimations(R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
        ft.replace(R.id.frame_placeholder, resultFragment, ResultFragment.class.toString());
        // The back stack entry is named after the result fragment's class.
        ft.addToBackStack(resultFragment.getClass().getName());
        // Allows the commit even after the activity has saved its state, for example when the ad
        // closes late. The transaction may then be lost if the state is restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * At index 0, going back is treated as a request to abort the test.
     */
    public void onPreviousQuestionClicked(View view) {
        if (currentQuestionIndex == 0) {
            showCancelTestDialog(-1);
            return;
        }

        currentQuestionIndex--;
        drawQuestion(questions.get(currentQuestionIndex));
        updateQuestionsIndicator();
    }

    /**
     * With itemId -1, confirming replaces the test with the main fragment. Any other id is passed
     * to MainActivity.processMenuClickByItemId along with true.
     */
    public void showCancelTestDialog(final int itemId) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_for_fingerprint_turn_on);
        TextView dialogLabel = dialog.findViewById(R.id.dialogLabel);
        dialogLabel.setText(R.string.cancel_test_title);
        TextView textContent = dialog.findViewById(R.id.textContent);
        textContent.setText(R.string.text_test_cancelation);
        textContent.setLineSpacing(0, 1.5f);
        TextView yesButton = dialog.findViewById(R.id.yesButton);
        yesButton.setText(R.string.cancel_test_button);
        yesButton.setOnClickListener(v -> {
            // -1 means no menu item: go back to the main screen
            if (itemId == -1) {

                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                MainFragment mainFragment = new MainFragment();
                ft.setCustomAnimations(R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                        R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
                ft.replace(R.id.frame_placeholder, mainFragment, MainFragment.class.toString());
                // Clears the activity's back stack so that back from the main screen does not
                // return to the test.
                activity.getSupportFragmentManager().popBackStack(null,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                ft.commit();
                dialog.dismiss();
            } else {
                // If the host is not a MainActivity, the yes button does nothing and the dialog
                // stays open.
                if (activity instanceof MainActivity) {
                    ((MainActivity) activity).processMenuClickByItemId(itemId, true);
                    // Stops the countdown so that its end callback cannot show the time-out dialog
                    // after leaving the test.
                    mCvCountdownView.stop();
                    dialog.dismiss();
                }
            }
        });
        TextView noButton = dialog.findViewById(R.id.noButton);
        noButton.setText(R.string.cancel_label);
        noButton.setOnClickListener(v -> dialog.dismiss());
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * The first draw fills the views directly; every later draw fades the old question out and the
     * new one in.
     */
    private void drawQuestion(QuestionData question) {
        if (isFirstLoad) {
            populateQuestionDetails(question);
        } else {
            changeQuestion(question);
        }
    }

    /**
     * Compares the stored answer with the labels of A, B, C and D in that order, using contains,
     * and highlights the first label that matches. A null or empty answer highlights nothing, so a
     * new question shows no selection.
     */
    private void selectSelectedAnswer(QuestionData question) {
        String selectedAnswer = question.getSelectedAnswer();
        if (selectedAnswer != null && !selectedAnswer.isEmpty()) {
            if (optionA.getText().toString().contains(selectedAnswer)) {
                optionAContainer.setBackgroundResource(R.drawable.bgwithshadowblue_selected);
                selectedAnswerView = optionAContainer;
            } else if (optionB.getText().toString().contains(selectedAnswer)) {
                optionBContainer.setBackgroundResource(R.drawable.bgwithshadowblue_selected);
                selectedAnswerView = optionBContainer;
            } else if (optionC.getText().toString().contains(selectedAnswer)) {
                optionCContainer.setBackgroundResource(R.drawable.bgwithshadowblue_selected);
                selectedAnswerView = optionCContainer;
            } else if (optionD.getText().toString().contains(selectedAnswer)) {
                optionDContainer.setBackgroundResource(R.drawable.bgwithshadowblue_selected);
                selectedAnswerView = optionDContainer;
            }
        }
    }

    /**
     * The code view sits inside questionBlock, so it fades in with the block. The question
     * argument is not read.
     */
    private void fadeInQuestion(QuestionData question) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(questionBlock, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(optionAContainer, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(optionBContainer, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(optionCContainer, View.ALPHA, 0.0f, 1.0f),
                ObjectAnimator.ofFloat(optionDContainer, View.ALPHA, 0.0f, 1.0f)
        );
        set.setDuration(300);
        set.start();
    }

    /**
     * Fades the old content out over 300 ms and swaps in the new question only when that ends,
     * followed by a 300 ms fade-in. A full change therefore takes about 600 ms.
     */
    private void changeQuestion(QuestionData currentQuestion) {
        AnimatorSet set = new AnimatorSet();
        List<Animator> animationList = new ArrayList<>(
                Arrays.asList(
                        ObjectAnimator.ofFloat(questionBlock, View.ALPHA, 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(optionAContainer, View.ALPHA, 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(optionBContainer, View.ALPHA, 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(optionCContainer, View.ALPHA, 1.0f, 0.0f),
                        ObjectAnimator.ofFloat(optionDContainer, View.ALPHA, 1.0f, 0.0f)
                )
        );

        // codeBlock exists only after some question with code has been shown.
        if (codeBlock != null) {
            animationList.add(ObjectAnimator.ofFloat(codeBlock, View.ALPHA, 1.0f, 0.0f));
        }

        set.playTogether(animationList.toArray(new Animator[animationList.size()]));
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Taps are accepted again as soon as the new content starts fading in.
                isQuestionChanging = false;
                deselectSelectedView();
                // Drops the old code view so that populateQuestionDetails can add a fresh one if
                // the new question has code.
                questionBlock.removeView(codeBlock);
                populateQuestionDetails(currentQuestion);
                fadeInQuestion(currentQuestion);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        set.setDuration(300);
        isQuestionChanging = true;
        set.start();
    }

    private void deselectSelectedView() {
        if (selectedAnswerView != null) {
            selectedAnswerView.setBackgroundResource(R.drawable.bgwithshadowblue);
        }
    }

    /**
     * Fills in the text and the four labels, adds a code view when needed, and then restores any
     * earlier selection.
     */
    private void populateQuestionDetails(QuestionData question) {

        questionText.setText(question.getQuestion());

        // shuffleQuestions is called only while at least one of the four shuffled options is null.
        // A question whose four options are already set keeps the same order each time it is
        // revisited.
        if (question.getShuffledOption1() == null || question.getShuffledOption2() == null ||
                question.getShuffledOption3() == null || question.getShuffledOption4() == null) {
            questionService.shuffleQuestions(question);
        }

        String aAnswer = question.getShuffledOption1();
        String bAnswer = question.getShuffledOption2();
        String cAnswer = question.getShuffledOption3();
        String dAnswer = question.getShuffledOption4();

        optionA.setText(String.format(activity.getString(R.string.option_a_template), aAnswer));
        optionB.setText(String.format(activity.getString(R.string.option_b_template), bAnswer));
        optionC.setText(String.format(activity.getString(R.string.option_c_template), cAnswer));
        optionD.setText(String.format(activity.getString(R.string.option_d_template), dAnswer));

        if (question.getCodeBlock() != null && !question.getCodeBlock().isEmpty()) {
            addCodeBlock(currentFragmentView, question.getCodeBlock());
        }


        // Must run after the labels are set, because the matching reads their current text.
        selectSelectedAnswer(question);

    }

    /**
     * Builds a grey-background code view and pins it inside questionBlock just below the question
     * text.
     */
    private void addCodeBlock(View currentFragmentView, String codeBlockStr) {
        float scale = getResources().getDisplayMetrics().density;
        TextView questionText = currentFragmentView.findViewById(R.id.questionText);
        codeBlock = new TextView(activity);
        codeBlock.setText(codeBlockStr);
        codeBlock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A generated id is required, because ConstraintSet connects views by id.
        codeBlock.setId(ViewCompat.generateViewId());
        codeBlock.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto));
        codeBlock.setBackgroundResource(R.drawable.bgwithshadowgrey);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Converts 100 dp to pixels, with + 0.5 rounding to the nearest pixel. At density 2.0 this
        // gives 200.5, truncated to 200 px. The padding below works the same way: 15 dp at density
        // 2.0 gives 30 px.
        int margins = (int) (100 * scale + 0.5f);
        params.setMargins(margins, margins, margins, margins);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        codeBlock.setLayoutParams(params);
        int paddings = (int) (15 * scale + 0.5f);

        codeBlock.setPadding(paddings, paddings, paddings, paddings);

        // constraints:
        ConstraintSet constraints = new ConstraintSet();
        // The view is added before clone, so the cloned set already includes it and applyTo keeps
        // the connections made below.
        questionBlock.addView(codeBlock);
        constraints.clone(questionBlock);

        // Places the top of the code view against the bottom of the question text, and its left
        // and right sides against questionBlock's edges.
        constraints.connect(codeBlock.getId(), ConstraintSet.TOP, questionText.getId(),
                ConstraintSet.BOTTOM);
        constraints.connect(codeBlock.getId(), ConstraintSet.LEFT, questionBlock.getId(),
                ConstraintSet.LEFT);
        constraints.connect(codeBlock.getId(), ConstraintSet.RIGHT, questionBlock.getId(),
                ConstraintSet.RIGHT);
        constraints.applyTo(questionBlock);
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
