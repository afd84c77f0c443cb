/*
 * Shows a finished test for review, one question at a time. It reads the question list as JSON
 * from shared preferences, paints the chosen option red and the correct option green, and shows a
 * tick or cross plus any explanation. onViewCreated binds the views through initFields, draws the
 * first question without animation, then clears isFirstLoad so later arrow taps go through
 * changeQuestion's fade-out and fade-in. Each redraw rebuilds shared view state in a fixed order:
 * clear the backgrounds, fill the text, mark the selection, mark the correct answer, then set the
 * status image. Stepping past either end of the list, or the result button, returns through the
 * activity's back action, while the main-page button clears the back stack and shows MainFragment.
 */
package com.lanmebex.itbullsjava.fragments;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.lanmebex.itbullsjava.R;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.LanguageService;
import com.lanmebex.itbullsjava.services.QuestionService;
import com.lanmebex.itbullsjava.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Reuses the test screen's layout. initFields and onViewCreated read activity, so setActivity must
 * have run before the view is created.
 */
public class TestReviewFragment extends Fragment implements InitableFragment {
    private LinearLayout mainContainer;
    private View currentFragmentView;
    private TextView questionText;
    private TextView optionA;
    private View optionAContainer;
    private TextView optionB;
    private View optionBContainer;
    private TextView optionC;
    private View optionCContainer;
    private TextView optionD;
    private View optionDContainer;
    private TextView completeTestButton;
    private TextView abortTestButton;
    /**
     * Questions of the reviewed test, decoded from the "questionsForCurrentTest" preference; each
     * entry carries its shuffled options, the selected answer and the correct answer.
     */
    private List<QuestionData> questions;
    /**
     * Starts at 0, so the review opens on the first question. Only the arrow handlers change it,
     * and their end checks keep it within 0..size-1.
     */
    private int currentQuestionIndex;
    private SharedPreferences sp;
    private ImageView previousQuestionArrow;
    private ImageView nextQuestionArrow;
    private LanguageService languageService;
    private AppCompatActivity activity;
    /**
     * True only between initFields and the first drawQuestion, so the first question is filled in
     * directly and every later one is animated.
     */
    private boolean isFirstLoad;
    private ConstraintLayout questionBlock;
    private TextView questionCounter;
    /**
     * Split limit for "prefix: text" labels, so only the first colon separates: "B: a:b" yields
     * "B" and " a:b", which keeps colons inside the answer text.
     */
    public static final int PARTS_TO_SPLIT_SELECTION = 2;
    /**
     * codeBlock and explanationBlock hold the views added for the current question, so
     * changeQuestion can remove them before drawing the next one.
     */
    private TextView codeBlock;
    private TextView explanationBlock;
    private QuestionService questionService;
    private ImageView statusPicture;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.initFragment(this);

        return inflater.inflate(R.layout.fragment_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // initFields must run first, because it binds every view and loads sp, which the following
        // lines read.
        initFields(view);
        questionService = QuestionService.getInstance();
        mainContainer = view.findViewById(R.id.mainScrollContainer);
        // The test screen's two buttons are relabelled for review. The listeners set at the end of
        // this method replace the ones initFields attached.
        abortTestButton.setText(activity.getString(R.string.result_page_button));
        completeTestButton.setText(activity.getString(R.string.main_page_button));
        questions = GsonUtils.getQuestionListFromJson(sp.getString("questionsForCurrentTest", ""));

        // The stored list is expected to hold at least one question, since the current index is
        // read directly.
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        drawQuestion(currentQuestion);
        updateQuestionsIndicator();

        // Cleared before any navigation, so later drawQuestion calls animate through
        // changeQuestion.
        isFirstLoad = false;
        // The selection is marked red before the correct option is marked green, so a right answer
        // ends up green.
        selectSelectedAnswer();
        selectCorrectAnswer();
        // The status image is created once here and reused by setStatusPictureByResult for every
        // later question.
        drawStatusPicture(view, currentQuestion);

        if (currentQuestion.getExplanation() != null && !currentQuestion.getExplanation().isEmpty()) {
            addQuestionExplanation(view, questions.get(currentQuestionIndex));
        }

        CountdownView timer = view.findViewById(R.id.countDownTimer);
        // The countdown belongs to a running test and has no role in review.
        timer.setVisibility(View.GONE);

        abortTestButton.setOnClickListener((v) -> onBackToResultButtonClicked(v));
        completeTestButton.setOnClickListener((v) -> onBackToMenuButtonClicked(v));
    }

    private void onBackToMenuButtonClicked(View v) {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        MainFragment fragment = new MainFragment();

        transaction.setCustomAnimations(R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in,
                R.animator.fragment_adnimation_fade_out, R.animator.fragment_adnimation_fade_in);
        transaction.replace(R.id.frame_placeholder, fragment, MainFragment.class.toString());
        // Pops every back-stack entry, the bottom one included, before the replace is committed,
        // so MainFragment is shown with no fragment entries to go back to.
        activity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.commit();
    }

    private void onBackToResultButtonClicked(View v) {
        // Leaves the review through the activity's normal back handling; the arrow handlers also
        // use this at the ends of the list.
        activity.onBackPressed();
    }

    private void drawStatusPicture(View view, QuestionData currentQuestion) {
        // Converts dp to pixels with rounding: 35dp at density 2.0 gives 35*2+0.5 = 70.5, which is
        // cast to 70.
        final float scale = getResources().getDisplayMetrics().density;

        LinearLayout mainContainer = view.findViewById(R.id.mainScrollContainer);
        statusPicture = new ImageView(activity);
        statusPicture.setId(ViewCompat.generateViewId());
        setStatusPictureByResult(currentQuestion);
        int imagePixelDimensions = (int) (35 * scale + 0.5f);
        LinearLayout.LayoutParams statusPictureParams = new LinearLayout.LayoutParams(imagePixelDimensions, imagePixelDimensions);
        statusPictureParams.gravity = Gravity.CENTER_HORIZONTAL;
        statusPicture.setLayoutParams(statusPictureParams);
        // Appended to the end of the scroll container. Any explanation is added after it.
        mainContainer.addView(statusPicture);
    }

    private void setStatusPictureByResult(QuestionData currentQuestion) {
        // Shows a cross when nothing was selected, or when the selection's text after its first
        // colon differs from the correct option's text, ignoring case and outer spaces. For
        // example, "A: 42" against correct text "42" gives a tick. Non-empty selections are read
        // as "prefix: text".
        if (currentQuestion.getSelectedAnswer() == null || currentQuestion.getSelectedAnswer().isEmpty() ||
                !currentQuestion.getSelectedAnswer().split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim()
                        .equalsIgnoreCase(questionService.getTextOfSpecificOption(currentQuestion.getCorrectAnswer(), currentQuestion).trim())) {
            statusPicture.setImageResource(R.drawable.cross);
        } else {
            statusPicture.setImageResource(R.drawable.tick);
        }
    }

    private void addQuestionExplanation(View view, QuestionData currentQuestion) {
        // dp values below use the same density rounding as the status image: 10dp at density 1.5
        // is 15.5, stored as 15.
        final float scale = getResources().getDisplayMetrics().density;

        explanationBlock = new TextView(activity);
        explanationBlock.setText(currentQuestion.getExplanation());
        explanationBlock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        explanationBlock.setId(ViewCompat.generateViewId());
        explanationBlock.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto));
        explanationBlock.setBackgroundResource(R.drawable.bgwithshadowlightgreen);
        LinearLayout.LayoutParams explanationBlockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int pixelSpacing = (int) (10 * scale + 0.5f);
        explanationBlockParams.setMargins(pixelSpacing, pixelSpacing, pixelSpacing, pixelSpacing);
        explanationBlockParams.gravity = Gravity.CENTER_HORIZONTAL;
        explanationBlock.setLayoutParams(explanationBlockParams);
        int explanationLayoutPixelPadding = (int) (15 * scale + 0.5f);
        explanationBlock.setPadding(explanationLayoutPixelPadding, explanationLayoutPixelPadding, explanationLayoutPixelPadding, explanationLayoutPixelPadding);
        // Added to the scroll container after the status image; changeQuestion removes it again
        // before the next question is drawn.
        mainContainer.addView(explanationBlock);
    }

    private void showCancelTestDialog() {
    }

    private void showCompleteTestDialog() {
    }

    private void selectCorrectAnswer() {
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        // Text of the correct option as questionService resolves it from the question's
        // correct-answer value. It is trimmed so it compares cleanly with the option labels.
        String correctAnswer = questionService.getTextOfSpecificOption(currentQuestion.getCorrectAnswer(), currentQuestion).trim();

        // Only the part of each label after its first colon is compared, case-insensitively.
        // Checking stops at the first match, so at most one container turns green.
        if (optionA.getText().toString().split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim().equalsIgnoreCase(correctAnswer)) {
            optionAContainer.setBackgroundResource(R.drawable.bgwithshadowgreen);
        } else if (optionB.getText().toString().split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim().equalsIgnoreCase(correctAnswer)) {
            optionBContainer.setBackgroundResource(R.drawable.bgwithshadowgreen);
        } else if (optionC.getText().toString().split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim().equalsIgnoreCase(correctAnswer)) {
            optionCContainer.setBackgroundResource(R.drawable.bgwithshadowgreen);
        } else if (optionD.getText().toString().split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim().equalsIgnoreCase(correctAnswer)) {
            optionDContainer.setBackgroundResource(R.drawable.bgwithshadowgreen);
        }

    }

    private void selectSelectedAnswer() {
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        String selectedAnswer = currentQuestion.getSelectedAnswer();

        // No selection means the question was left unanswered, so no option is marked red.
        if (selectedAnswer == null || selectedAnswer.isEmpty()) {
            return;
        } else {
            // Compares the whole label, prefix included, so the stored selection must equal the
            // formatted option text exactly, apart from case.
            if (selectedAnswer.equalsIgnoreCase(optionA.getText().toString())) {
                optionAContainer.setBackgroundResource(R.drawable.bgwithshadowred);
            } else if (selectedAnswer.equalsIgnoreCase(optionB.getText().toString())) {
                optionBContainer.setBackgroundResource(R.drawable.bgwithshadowred);
            } else if (selectedAnswer.equalsIgnoreCase(optionC.getText().toString())) {
                optionCContainer.setBackgroundResource(R.drawable.bgwithshadowred);
            } else if (selectedAnswer.equalsIgnoreCase(optionD.getText().toString())) {
                optionDContainer.setBackgroundResource(R.drawable.bgwithshadowred);
            }

        }
    }

    /**
     * Resets all four containers to the neutral background. changeQuestion calls it before
     * re-marking, so colours from the previous question do not remain.
     */
    public void clearAnswerSelection() {
        optionAContainer.setBackgroundResource(R.drawable.bgwithshadowblue);
        optionBContainer.setBackgroundResource(R.drawable.bgwithshadowblue);
        optionCContainer.setBackgroundResource(R.drawable.bgwithshadowblue);
        optionDContainer.setBackgroundResource(R.drawable.bgwithshadowblue);
    }

    /**
     * Only the first question skips the fade; each later one goes through changeQuestion.
     */
    private void drawQuestion(QuestionData currentQuestion) {
        if (isFirstLoad) {
            populateQuestionDetails(currentQuestion);
        } else {
            changeQuestion(currentQuestion);
        }
    }

    /**
     * Fades the question, options and status image back in over 300ms after changeQuestion has
     * refilled them. The parameter is not read.
     */
    private void fadeInQuestion(QuestionData currentQuestion) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(questionBlock, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(optionAContainer, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(optionBContainer, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(optionCContainer, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(optionDContainer, View.ALPHA, 0, 1),
                ObjectAnimator.ofFloat(statusPicture, View.ALPHA, 0, 1)
        );
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void changeQuestion(QuestionData currentQuestion) {
        AnimatorSet animatorSet = new AnimatorSet();

        // Wrapped in an ArrayList because Arrays.asList is fixed-size and the explanation animator
        // may need to be added.
        Collection<Animator> animatorCollection = new ArrayList<>(Arrays.asList(
                ObjectAnimator.ofFloat(questionBlock, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(optionAContainer, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(optionBContainer, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(optionCContainer, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(optionDContainer, View.ALPHA, 1, 0),
                ObjectAnimator.ofFloat(statusPicture, View.ALPHA, 1, 0)

        ));
        // Only faded when an explanation view exists; questions without an explanation never
        // create one.
        if (explanationBlock != null) {
            animatorCollection.add(ObjectAnimator.ofFloat(explanationBlock, View.ALPHA, 1, 0));
        }
        animatorSet.playTogether(animatorCollection.toArray(new Animator[animatorCollection.size()]));

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Content is swapped only once the fade-out ends, so the old question is never
                // visible with the new text. The old code and explanation views are removed first
                // so they do not pile up.
                questionBlock.removeView(codeBlock);
                mainContainer.removeView(explanationBlock);
                // Order matters: backgrounds are reset, text is refilled, the selection is marked
                // red and then the correct answer green, so green wins when they coincide.
                clearAnswerSelection();
                populateQuestionDetails(currentQuestion);
                fadeInQuestion(currentQuestion);
                selectSelectedAnswer();
                selectCorrectAnswer();
                setStatusPictureByResult(currentQuestion);

                if (currentQuestion.getExplanation() != null && !currentQuestion.getExplanation().isEmpty()) {
                    // Reads the question at the current index, which is the one being drawn,
                    // because the arrow handlers update the index before calling drawQuestion.
                    addQuestionExplanation(currentFragmentView, questions.get(currentQuestionIndex));
                }

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void populateQuestionDetails(QuestionData currentQuestion) {
        questionText.setText(currentQuestion.getQuestion());
        // Options that are already shuffled are reused, so revisiting a question keeps its order.
        // Otherwise questionService shuffles them first.
        if (currentQuestion.getShuffledOption1() != null) {
            fillOutAnswerOptions(currentQuestion);
        } else {
            questionService.shuffleQuestions(currentQuestion);
            fillOutAnswerOptions(currentQuestion);
        }

        // A code snippet is added only when the codeBlock value is non-empty.
        if (currentQuestion.getCodeBlock() != null && !currentQuestion.getCodeBlock().isEmpty()) {
            addCodeBlock(currentFragmentView, currentQuestion.getCodeBlock());
        }
    }

    private void fillOutAnswerOptions(QuestionData currentQuestion) {
        // The colon-based comparisons elsewhere read these labels back, so each template's output
        // is expected to put the option text after a colon.
        optionA.setText(String.format(activity.getString(R.string.option_a_template), currentQuestion.getShuffledOption1()));
        optionB.setText(String.format(activity.getString(R.string.option_b_template), currentQuestion.getShuffledOption2()));
        optionC.setText(String.format(activity.getString(R.string.option_c_template), currentQuestion.getShuffledOption3()));
        optionD.setText(String.format(activity.getString(R.string.option_d_template), currentQuestion.getShuffledOption4()));
    }

    private void addCodeBlock(View view, String codeString) {
        final float scale = getResources().getDisplayMetrics().density;
        // Looked up only for its id, which anchors the top of the code block.
        TextView questionText = view.findViewById(R.id.questionText);

        codeBlock = new TextView(activity);
        codeBlock.setText(codeString);
        codeBlock.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A generated id is needed because ConstraintSet addresses views by id.
        codeBlock.setId(ViewCompat.generateViewId());
        codeBlock.setTypeface(ResourcesCompat.getFont(activity, R.font.roboto));
        codeBlock.setBackgroundResource(R.drawable.bgwithshadowgrey);
        LinearLayout.LayoutParams codeBlockParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Sets 100dp of margin on every side; at density 2.0 that is 200.5, cast to 200 pixels.
        int marginValue = (int) (100 * scale + 0.5f);
        codeBlockParams.setMargins(marginValue, marginValue, marginValue, marginValue);
        codeBlockParams.gravity = Gravity.CENTER_HORIZONTAL;
        codeBlock.setLayoutParams(codeBlockParams);
        int pixelPadding = (int) (15 * scale + 0.5f);
        codeBlock.setPadding(pixelPadding, pixelPadding, pixelPadding, pixelPadding);
        ConstraintSet constraintSet = new ConstraintSet();
        // The view is added before clone and applyTo, so the set includes it and applyTo finds it
        // among questionBlock's children.
        questionBlock.addView(codeBlock);
        constraintSet.clone(questionBlock);
        // Places the code block just under the question text and anchors its left and right sides
        // to both edges of questionBlock.
        constraintSet.connect(codeBlock.getId(), ConstraintSet.TOP, questionText.getId(), ConstraintSet.BOTTOM);
        constraintSet.connect(codeBlock.getId(), ConstraintSet.LEFT, questionBlock.getId(), ConstraintSet.LEFT);
        constraintSet.connect(codeBlock.getId(), ConstraintSet.RIGHT, questionBlock.getId(), ConstraintSet.RIGHT);
        constraintSet.applyTo(questionBlock);
    }

    private void updateQuestionsIndicator() {
        // The index is shown 1-based: index 2 of 10 questions passes 3 and 10 to the template.
        questionCounter.setText(String.format(activity.getString(R.string.question_indicator_template), currentQuestionIndex + 1, questions.size()));
    }

    private void initFields(View currentFragmentView) {
        // Set here so the first drawQuestion after binding takes the non-animated path.
        isFirstLoad = true;
        previousQuestionArrow = currentFragmentView.findViewById(R.id.previousQuestionArrow);
        nextQuestionArrow = currentFragmentView.findViewById(R.id.nextQuestionArrow);
        this.currentFragmentView = currentFragmentView;
        questionCounter = currentFragmentView.findViewById(R.id.questionCounter);
        questionText = this.currentFragmentView.findViewById(R.id.questionText);
        optionA = this.currentFragmentView.findViewById(R.id.optionA);
        optionAContainer = this.currentFragmentView.findViewById(R.id.optionAContainer);
        optionB = this.currentFragmentView.findViewById(R.id.optionB);
        optionBContainer = this.currentFragmentView.findViewById(R.id.optionBContainer);
        optionC = this.currentFragmentView.findViewById(R.id.optionC);
        optionCContainer = this.currentFragmentView.findViewById(R.id.optionCContainer);
        optionD = this.currentFragmentView.findViewById(R.id.optionD);
        optionDContainer = this.currentFragmentView.findViewById(R.id.optionDContainer);
        questionBlock = currentFragmentView.findViewById(R.id.questionBlock);
        abortTestButton = currentFragmentView.findViewById(R.id.abortTestButton);
        completeTestButton = currentFragmentView.findViewById(R.id.completeTestButton);
        // Reloads sp from the activity's "userPrefs" file, which replaces any value given through
        // setSharedPreferences.
        sp = activity.getSharedPreferences("userPrefs", Context.MODE_PRIVATE);
        questions = GsonUtils.getQuestionListFromJson(sp.getString("questionsForCurrentTest", ""));

        // Both arrows pass the fragment's root view, which the handlers do not read.
        previousQuestionArrow.setOnClickListener((view) -> onPreviousQuestionClicked(currentFragmentView));
        nextQuestionArrow.setOnClickListener((view) -> onNextQuestionClicked(currentFragmentView));
        // onViewCreated replaces both of these listeners after this method returns.
        abortTestButton.setOnClickListener(v -> showCancelTestDialog());
        completeTestButton.setOnClickListener(v -> showCompleteTestDialog());
    }

    private void onNextQuestionClicked(View view) {
        // On the last question, for example index 4 of 5, the next arrow leaves the review instead
        // of advancing.
        if (currentQuestionIndex == (questions.size() - 1)) {
            onBackToResultButtonClicked(null);
            return;
        }
        currentQuestionIndex++;
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        // The counter updates at once, while the animated swap of content finishes about 300ms
        // later.
        drawQuestion(currentQuestion);
        updateQuestionsIndicator();
    }

    private void onPreviousQuestionClicked(View view) {
        // Mirrors the next arrow: on the first question, the previous arrow leaves the review.
        if (currentQuestionIndex == 0) {
            onBackToResultButtonClicked(null);
            return;
        }

        currentQuestionIndex--;
        QuestionData currentQuestion = questions.get(currentQuestionIndex);
        drawQuestion(currentQuestion);
        updateQuestionsIndicator();
    }

    @Override
    public void setActivity(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void setSharedPreferences(SharedPreferences sharedPreferences) {
        // initFields replaces this with the activity's "userPrefs" when the view is created.
        sp = sharedPreferences;
    }

    @Override
    public void setLanguageService(LanguageService languageService) {
        this.languageService = languageService;
    }
}
