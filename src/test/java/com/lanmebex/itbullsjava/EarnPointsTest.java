/*
 * Drives the main screen's question section and menu under Robolectric against the back-end from
 * AppTestBase. openMain stores a logged-in user and starts the main activity from the intent the
 * launcher screen asks for, and sections open by clicking rows of the main menu list. The tests
 * cover the empty state, the order in which the add-question form reports problems, paging of the
 * question list, the daily limit on rewarded videos measured by the server's clock, and the about
 * dialog. The main field carries the activity between helpers until it is cleared.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanmebex.itbullsjava.activities.MainActivity;
import com.lanmebex.itbullsjava.fragments.AddNewQuestionFragment;
import com.lanmebex.itbullsjava.fragments.MyQuestionsListFragment;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.services.TestService;

import java.time.Clock;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Earning points: the user's questions, adding a question, rewarded videos; and about author.
 */
public class EarnPointsTest extends AppTestBase {
    /**
     * Starts null in each test, because JUnit makes a new instance per test method;
     * openMyQuestions opens the main screen only while it is null, so clearing it forces a fresh
     * launch.
     */
    private MainActivity main;

    @Test
    public void noQuestionsShowTheEmptyStateWhichOpensTheForm() throws Exception {
        openMyQuestions();
        View emptyImage = main.findViewById(R.id.noQuestionsImage);
        // The empty state shows only after the server's answer arrives, so this waits instead of
        // asserting at once.
        waitFor(() -> emptyImage.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.noQuestionsText).getVisibility());
        emptyImage.performClick();
        idle();
        assertTrue(shownFragment() instanceof AddNewQuestionFragment);
    }

    @Test
    public void addQuestionRefusesIncompleteOrInvalidInputAndSavesAValidOne() throws Exception {
        openMyQuestions();
        waitFor(() -> main.findViewById(R.id.noQuestionsImage).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.addQuestionButton).performClick();
        idle();
        type(main, R.id.questionEditText, "Which keyword declares a constant?");
        type(main, R.id.explanationEditText, "A final variable cannot be reassigned.");
        type(main, R.id.optionAEditText, "static");
        type(main, R.id.optionBEditText, "final");
        type(main, R.id.optionCEditText, "const");
        // Each save fixes one problem and expects the next message: option D missing gives the
        // required-fields message, answer "e" gives the incorrect-answer message, and "B" with D
        // equal to A gives the non-unique message.
        save(R.string.fill_all_required_fields_msg);
        type(main, R.id.optionDEditText, "static");
        type(main, R.id.correctAnswerEditText, "e");
        save(R.string.incorrect_correct_answer_msg);
        type(main, R.id.correctAnswerEditText, "B");
        save(R.string.non_unique_answers);
        type(main, R.id.optionDEditText, "volatile");
        // Clicked directly rather than through save, because a valid form leaves the form fragment
        // and the message check differs.
        main.findViewById(R.id.addQuestionButton).performClick();
        waitFor(() -> shownFragment() instanceof MyQuestionsListFragment);
        assertEquals(context.getString(R.string.question_successfully_saved), snackbarText(main));

        RecyclerView list = main.findViewById(R.id.requestsList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        // The list has no size until it is measured and laid out by hand, and before that
        // getChildAt(0) returns null.
        list.measure(0, 0);
        list.layout(0, 0, 600, 1000);
        // The saved correct answer is B, so the item shows option B's text.
        assertEquals("final", ((TextView) list.getChildAt(0).findViewById(R.id.itemAnswerText)).getText().toString());
    }

    @Test
    public void myQuestionsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        openMain();
        // A lambda can only capture an effectively final variable, so the counter of answered
        // saves is an AtomicInteger.
        AtomicInteger saved = new AtomicInteger();
        for (int i = 0; i < 12; i++) {
            QuestionData question = new QuestionData();
            question.setQuestion("Question " + i);
            question.setOptionA("a" + i);
            question.setOptionB("b");
            question.setOptionC("c");
            question.setOptionD("d");
            question.setCorrectAnswer("a");
            question.setAuthorId(1);
            // Saves go straight through the service, so the list finds twelve questions on the
            // server when it first loads.
            TestService.getInstance().saveQuestion(question, response -> saved.incrementAndGet(), null,
                    main.findViewById(R.id.pBar), main);
        }
        waitFor(() -> saved.get() == 12);
        openMyQuestions();
        RecyclerView list = main.findViewById(R.id.requestsList);
        waitFor(() -> list.getAdapter() != null);
        // The first load must hold exactly one page.
        assertEquals(MyQuestionsListFragment.PAGINATION_PAGE_SIZE, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 600, 400);
        list.scrollToPosition(9);
        // The second layout applies the pending scroll, which brings the list near its end so that
        // it asks for the next page and the count grows to all twelve.
        list.layout(0, 0, 600, 400);
        waitFor(() -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void rewardedVideoAddsCoinsUntilTheDailyLimit() throws Exception {
        openMyQuestions();
        watchVideos(MyQuestionsListFragment.MAX_VIDEO_AD_PER_DAY);
        // Starting from the same seeded user, the next day's single video brings the total from 15
        // to 18, so each video is worth 3 coins here.
        assertEquals(15, server.findUser("johnny").get("coins").getAsInt());
        // The cached user in preferences must show the new total, not only the server.
        assertTrue(prefs("userPrefs").getString("currentUser", "").contains("\"coins\":15"));
        // One click past the limit must be refused with a message and leave the coins unchanged.
        main.findViewById(R.id.watchVideoButton).performClick();
        idle();
        assertEquals(context.getString(R.string.no_video_for_today), snackbarText(main));
        assertEquals(15, server.findUser("johnny").get("coins").getAsInt());
    }

    @Test
    public void dailyVideoLimitStartsAgainOnTheServersNextDay() throws Exception {
        Instant today = Instant.parse("2026-12-17T10:00:00Z");
        // A fixed server clock makes "today" the same on every run, so the next-day step below is
        // exact.
        server.setClock(Clock.fixed(today, ZoneOffset.UTC));
        openMyQuestions();
        watchVideos(MyQuestionsListFragment.MAX_VIDEO_AD_PER_DAY);

        server.setClock(Clock.fixed(today.plus(Duration.ofDays(1)), ZoneOffset.UTC));
        // Clearing main makes openMyQuestions launch the app again, which fetches the user anew
        // from the server.
        main = null;
        openMyQuestions();
        // Waits until the stored user shows the reset attempt count, since the refreshed user
        // arrives asynchronously.
        waitFor(() -> prefs("userPrefs").getString("currentUser", "").contains("\"watchVideoAttemptsToday\":0"));
        watchVideos(1);
        assertEquals(18, server.findUser("johnny").get("coins").getAsInt());
    }

    @Test
    public void aboutAuthorShowsADialog() throws Exception {
        openMain();
        // Menu rows are counted by adapter position from zero: row 4 opens the about dialog and
        // row 3 the question section.
        clickMainMenuRow(4);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(visibleTexts(dialog.getWindow().getDecorView()).contains(context.getString(R.string.about_author_text)));
    }

    private void watchVideos(int count) {
        for (int i = 0; i < count; i++) {
            // Clears earlier toasts so that the previous video's reward message cannot satisfy the
            // wait below.
            ShadowToast.reset();
            main.findViewById(R.id.watchVideoButton).performClick();
            waitFor(() -> context.getString(R.string.reward_message).equals(ShadowToast.getTextOfLatestToast()));
        }
    }

    private void save(int expectedMessageId) {
        main.findViewById(R.id.addQuestionButton).performClick();
        idle();
        assertEquals(context.getString(expectedMessageId), snackbarText(main));
    }

    private void openMain() throws Exception {
        logIn("johnny");
        // The launcher screen sees the stored login and asks for the main activity, which next
        // then starts.
        main = next(launchApp());
    }

    private void openMyQuestions() throws Exception {
        if (main == null) {
            openMain();
        }
        clickMainMenuRow(3);
        assertTrue(shownFragment() instanceof MyQuestionsListFragment);
    }

    private void clickMainMenuRow(int row) {
        RecyclerView menu = main.findViewById(R.id.listView);
        menu.measure(0, 0);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // menu is laid out tall enough to hold the clicked rows.
        menu.layout(0, 0, 600, 2000);
        menu.findViewHolderForAdapterPosition(row).itemView.performClick();
        idle();
    }

    private Fragment shownFragment() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_placeholder);
    }
}
