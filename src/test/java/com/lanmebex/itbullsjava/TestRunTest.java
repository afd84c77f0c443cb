/*
 * Runs tests, practice runs and certifications end to end on MainActivity. A run is started from
 * the main page's menu list, and questions are answered by tapping the option container whose text
 * matches, or misses, the correct answer. The result, review and history screens are then checked.
 * The current run's questions are read back from the JSON in userPrefs, so what the screen stored
 * can be compared with what the server saved under id 1. The main field holds the activity for the
 * whole test: startRun fills it on first use, and tests that build the activity themselves set it
 * first.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.fragments.HistoryFragment;
import com.lanmebex.itbullsjava.fragments.MainFragment;
import com.lanmebex.itbullsjava.fragments.ResultFragment;
import com.lanmebex.itbullsjava.fragments.TestFragment;
import com.lanmebex.itbullsjava.fragments.TestReviewFragment;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.QuestionService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test, practice and certification runs, the result page, the review and the history.
 */
public class TestRunTest extends AppTestBase {
    /**
     * Click targets of options A to D; index i here and in OPTION_TEXTS is the same option.
     */
    private static final int[] OPTIONS = {R.id.optionARippleContainer, R.id.optionBRippleContainer,
            R.id.optionCRippleContainer, R.id.optionDRippleContainer};
    /**
     * Text views whose content is the label, a colon and the option text.
     */
    private static final int[] OPTION_TEXTS = {R.id.optionA, R.id.optionB, R.id.optionC, R.id.optionD};

    /**
     * The activity under test, shared by every helper and replaced when the activity is recreated.
     */
    private MainActivity main;

    @Test
    public void testRunAnswersMovesBetweenQuestionsAndCompletesThroughTheAd() throws Exception {
        startRun(0);
        assertTrue(shownFragment() instanceof TestFragment);
        // A test run holds ten stored questions.
        assertEquals(10, storedQuestions().size());
        assertEquals("1 / 10", text(R.id.questionCounter));
        // The timer starts at ten minutes and has ticked once during the one-second settle in
        // startRun.
        assertEquals("09:59", text(R.id.countDownTimer));

        answer(false);
        assertEquals("2 / 10", text(R.id.questionCounter));
        // The stored answer is the label plus the option text, as in "B: text".
        assertTrue(storedQuestions().get(0).getSelectedAnswer().matches("[ABCD]: .+"));
        main.findViewById(R.id.previousQuestionArrow).performClick();
        settle();
        assertEquals("1 / 10", text(R.id.questionCounter));
        main.findViewById(R.id.nextQuestionArrow).performClick();
        settle();
        assertEquals("2 / 10", text(R.id.questionCounter));
        // A second tap while the answered question fades out is not taken as the next one's answer.
        main.findViewById(OPTIONS[0]).performClick();
        main.findViewById(OPTIONS[1]).performClick();
        settle();
        assertEquals("3 / 10", text(R.id.questionCounter));
        // The third question stays unanswered, so the second tap was dropped rather than stored on
        // it.
        assertEquals(null, storedQuestions().get(2).getSelectedAnswer());

        // Completing with one wrong answer and the rest unanswered gives a failed result.
        main.findViewById(R.id.completeTestButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof ResultFragment);
        assertEquals(context.getString(R.string.result_failed), text(R.id.resultStatus));
    }

    @Test
    public void backStepsToThePreviousQuestionAndCancelReturnsToTheMainPage() throws Exception {
        startRun(1);
        // Back on the second question returns to the first one instead of leaving the run.
        answer(true);
        main.onBackPressed();
        settle();
        assertEquals("1 / 10", text(R.id.questionCounter));
        // Back on the first question asks whether to cancel the run, and Yes returns to the main
        // page.
        main.onBackPressed();
        Dialog cancel = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.cancel_test_title), dialogText(cancel, R.id.dialogLabel));
        cancel.findViewById(R.id.yesButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof MainFragment);
    }

    @Test
    public void timeOutOffersOnlyToComplete() throws Exception {
        startRun(0);
        // Idling for ten minutes runs the whole timer down, which raises the time-out dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        Dialog timeOut = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.time_is_out_title), dialogText(timeOut, R.id.dialogLabel));
        // The No button is hidden and back doesn't dismiss the dialog, so completing is the only
        // way out.
        assertEquals(View.GONE, timeOut.findViewById(R.id.noButton).getVisibility());
        timeOut.onBackPressed();
        assertTrue(timeOut.isShowing());
        timeOut.findViewById(R.id.yesButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof ResultFragment);
    }

    @Test
    public void passedRunIsSavedCountedAndReviewedAnswerByAnswer() throws Exception {
        startRun(0);
        for (int i = 0; i < 9; i++) {
            // Of the first nine answers, only the first is wrong.
            answer(i != 0);
        }
        // Answering the tenth question raises the completion dialog without the complete button
        // being pressed.
        answer(true);
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        settle();
        // Nine correct out of ten passes.
        assertEquals(context.getString(R.string.result_score_template, 9, 10), text(R.id.resultScore));
        assertEquals(context.getString(R.string.result_passed), text(R.id.resultStatus));
        // The result reaches the server in the background, so the test waits until the server
        // holds it.
        waitFor(() -> server.resultsOf(1).size() == 1);
        assertEquals(1, server.findUser("johnny").get("totalTestsPassed").getAsInt());
        assertEquals(9, server.resultsOf(1).get(0).get("correctAnswers").getAsInt());

        main.findViewById(R.id.reviewButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof TestReviewFragment);
        QuestionData first = storedQuestions().get(0);
        // In review, the option picked on the wrongly answered first question is red and the
        // correct option is green.
        assertEquals(R.drawable.bgwithshadowred, backgroundOf(optionShowing(first.getSelectedAnswer())));
        String correct = QuestionService.getInstance().getTextOfSpecificOption(first.getCorrectAnswer(), first);
        assertEquals(R.drawable.bgwithshadowgreen, backgroundOf(optionShowing(correct)));
        ViewGroup review = main.findViewById(R.id.mainScrollContainer);
        // The status icon is the review container's second-to-last child, and for a wrong answer
        // it is the cross.
        ImageView status = (ImageView) review.getChildAt(review.getChildCount() - 2);
        assertEquals(R.drawable.cross, shadowOf(status.getDrawable()).getCreatedFromResId());
        ArrayList<View> explanation = new ArrayList<>();
        review.findViewsWithText(explanation, first.getExplanation(),
                View.FIND_VIEWS_WITH_TEXT);
        // The question's explanation is shown exactly once.
        assertEquals(1, explanation.size());
        // Abort in review returns to the result page, while complete in review goes on to the main
        // page.
        main.findViewById(R.id.abortTestButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof ResultFragment);
        main.findViewById(R.id.reviewButton).performClick();
        settle();
        main.findViewById(R.id.completeTestButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof MainFragment);
    }

    @Test
    public void passedCertificationGivesACertificate() throws Exception {
        startRun(2);
        // A certification holds twenty questions, all answered correctly below.
        assertEquals(20, storedQuestions().size());
        for (int i = 0; i < 20; i++) {
            answer(true);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        settle();
        // Waits until the stored current user holds a certificate path, then checks that the
        // server record has pathToCertificate.
        waitFor(() -> prefs("userPrefs").getString("currentUser", "").contains("certificates/1-"));
        assertTrue(server.findUser("johnny").has("pathToCertificate"));
    }

    @Test
    public void failedSaveIsRetriedByTheMainPage() throws Exception {
        startRun(1);
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Takes the device offline, keeping the old network info so it can be restored later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.completeTestButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        settle();
        // A save that can't reach the server leaves isSavingIsRequired set in userPrefs.
        assertTrue(prefs("userPrefs").getBoolean("isSavingIsRequired", false));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        // Once back online, returning to the main page sends the pending result, stored with this
        // run's PRACTICE action.
        main.onBackPressed();
        waitFor(() -> server.resultsOf(1).size() == 1);
        assertTrue(shownFragment() instanceof MainFragment);
        assertEquals("PRACTICE", server.resultsOf(1).get(0).get("action").getAsString());
    }

    @Test
    public void runIsSavedOnceWhenTheUserGoesBackWhileItSaves() throws Exception {
        startRun(0);
        // Holding the server's lock keeps the save unanswered while the user leaves the result page.
        synchronized (server) {
            main.findViewById(R.id.completeTestButton).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
            settle();
            main.onBackPressed();
            settle();
        }
        waitFor(() -> server.resultsOf(1).size() > 0);
        // Half a second gives any duplicate save time to arrive before the count is read.
        Thread.sleep(500);
        idle();
        assertEquals(1, server.resultsOf(1).size());
        // Exactly one failed test is counted, so the user record was updated only once.
        assertEquals(1, server.findUser("johnny").get("totalTestsFailed").getAsInt());
    }

    @Test
    public void mainPageIsBuiltOnceAndRecreatingDuringARunKeepsTheRun() throws Exception {
        logIn("johnny");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        AtomicInteger built = new AtomicInteger();
        // Counts each MainFragment creation in this manager; false limits the callbacks to
        // fragments placed directly in it, not nested ones.
        controller.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentCreated(FragmentManager manager, Fragment fragment, Bundle state) {
                        if (fragment instanceof MainFragment) {
                            built.incrementAndGet();
                        }
                    }
                }, false);
        // The callback is registered before setup, so the first creation is counted.
        main = controller.setup().get();
        idle();
        assertEquals(1, built.get());
        startRun(0);
        answer(true);
        // Recreating mid-run keeps the test fragment shown and visible and keeps the stored
        // answer.
        main = controller.recreate().get();
        idle();
        assertTrue(shownFragment() instanceof TestFragment);
        assertTrue(shownFragment().getView().isShown());
        assertTrue(storedQuestions().get(0).getSelectedAnswer() != null);
        main.onBackPressed();
        // Back during a run asks to cancel; Yes returns home, and the creation count must stay at
        // one.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        settle();
        assertTrue(shownFragment() instanceof MainFragment);
        assertEquals(1, built.get());
    }

    @Test
    public void historyListsSavedResultsNewestFirstAndOpensOne() throws Exception {
        startRun(0);
        main.findViewById(R.id.completeTestButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        // Waits for the first save before leaving, so the two results are stored in the order of
        // the runs.
        waitFor(() -> server.resultsOf(1).size() == 1);
        main.onBackPressed();
        settle();
        startRun(1);
        answer(true);
        main.findViewById(R.id.completeTestButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        waitFor(() -> server.resultsOf(1).size() == 2);

        // Opens history through the activity's own menu handler instead of the drawer.
        main.processMenuClickByItemId(MainActivity.POS_HISTORY, false);
        settle();
        ListView history = main.findViewById(R.id.historyList);
        waitFor(() -> history.getAdapter() != null);
        assertEquals(2, history.getAdapter().getCount());
        // Newest first, so row 0 is the later practice run.
        assertTrue(history.getAdapter().getItem(0).toString().contains(context.getString(R.string.training_menu_string)));
        // Row 1 is the older test run, which was answered 0 of 10.
        history.performItemClick(null, 1, 1);
        settle();
        ResultFragment result = (ResultFragment) shownFragment();
        // A result opened from history leads back to history, not to the main page.
        assertTrue(result.isNavigatedFromHistory());
        assertEquals(context.getString(R.string.result_score_template, 0, 10), text(R.id.resultScore));
        main.onBackPressed();
        settle();
        assertTrue(shownFragment() instanceof HistoryFragment);
    }

    /** Logs in and starts the main menu's row: 0 test, 1 practice, 2 certification. */
    private void startRun(int row) throws Exception {
        // Only the first call logs in and launches; later runs reuse the main page already shown.
        if (main == null) {
            logIn("johnny");
            main = next(launchApp());
        }
        RecyclerView menu = main.findViewById(R.id.listView);
        // The layout pass binds the rows, so a view holder exists for the asked row.
        menu.measure(0, 0);
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        // Waits for the test fragment, then settles so that the first question has faded in.
        waitFor(() -> shownFragment() instanceof TestFragment);
        settle();
    }

    /** Taps the correct option of the shown question, or another one. */
    private void answer(boolean correctly) {
        // The counter text, such as "3 / 10", gives the shown question's 1-based number, so 3
        // reads stored question index 2.
        QuestionData question = storedQuestions().get(Integer.parseInt(text(R.id.questionCounter).split(" ")[0]) - 1);
        String correct = QuestionService.getInstance().getTextOfSpecificOption(question.getCorrectAnswer(), question);
        for (int i = 0; i < OPTIONS.length; i++) {
            // With correctly false this takes the first option whose text isn't the correct one;
            // if no option qualifies, nothing is tapped.
            if (text(OPTION_TEXTS[i]).endsWith(": " + correct) == correctly) {
                main.findViewById(OPTIONS[i]).performClick();
                settle();
                return;
            }
        }
    }

    private View optionShowing(String answer) {
        for (int i = 0; i < OPTION_TEXTS.length; i++) {
            // Accepts either the bare text or the labelled form, because stored answers carry a
            // label.
            if (text(OPTION_TEXTS[i]).equals(answer) || text(OPTION_TEXTS[i]).endsWith(": " + answer)) {
                // Returns the text's parent, the container whose background the review colours.
                return (View) main.findViewById(OPTION_TEXTS[i]).getParent();
            }
        }
        throw new AssertionError("no option shows " + answer);
    }

    private static int backgroundOf(View view) {
        // The drawable resource the background was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** Lets the question fades and the interstitial end. */
    private void settle() {
        // Moves the main looper clock on by one second and runs the delayed tasks due in that
        // time, including one timer tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<QuestionData> storedQuestions() {
        // The current run's questions, with the answers picked so far.
        return GsonUtils.getQuestionListFromJson(prefs("userPrefs").getString("questionsForCurrentTest", ""));
    }

    private Fragment shownFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static String dialogText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
