/*
 * Checks the rules behind the app's flows without launching a screen. It calls the validator,
 * QuestionService, GsonUtils and the carousel adapter directly, with Robolectric supplying
 * resources. Each test feeds hand-built data and compares the result with exact values.
 */
package com.lanmebex.itbullsjava;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lanmebex.itbullsjava.adapters.LanguageAdapter;
import com.lanmebex.itbullsjava.models.LanguageData;
import com.lanmebex.itbullsjava.models.QuestionData;
import com.lanmebex.itbullsjava.models.UserData;
import com.lanmebex.itbullsjava.services.GsonUtils;
import com.lanmebex.itbullsjava.services.QuestionService;
import com.lanmebex.itbullsjava.validators.impl.DefaultUserValidator;
import com.lanmebex.itbullsjava.widgets.InfiniteScrollAdapter;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules the jobs rest on: sign-up validation, answer checking, JSON reading, looping carousel.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * The Robolectric application, used for string resources in the expected messages and handed
     * to the validator.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signUpValidationNamesEachInvalidFieldInFormOrder() {
        UserData user = new UserData();
        user.setFirstName("");
        user.setLastName("Lee");
        user.setNickname("n".repeat(31));
        user.setEmail("ann@example.com");
        user.setPassword("");
        // Only first name, nickname and password are reported, in form order; the valid last name
        // and email add nothing.
        assertEquals(Arrays.asList(context.getString(R.string.validation_first_name_message),
                context.getString(R.string.validation_nickname_message),
                context.getString(R.string.validation_password_message)),
                new DefaultUserValidator(context).validate(user));
        user.setFirstName("Ann");
        // Thirty characters is accepted, one under the 31 that failed above, and a one-character
        // password passes.
        user.setNickname("n".repeat(30));
        user.setPassword("p");
        assertTrue(new DefaultUserValidator(context).validate(user).isEmpty());
    }

    @Test
    public void anAnswerIsCorrectWhenTheTextAfterTheLabelMatchesTheCorrectOption() {
        QuestionData question = new QuestionData();
        question.setOptionA("a:b");
        question.setOptionB("Object");
        question.setOptionC("x");
        question.setOptionD("y");
        question.setCorrectAnswer("A");
        QuestionService questionService = QuestionService.getInstance();
        // With no selected answer the question counts as wrong.
        assertFalse(questionService.isAnsweredCorrectly(question));
        question.setSelectedAnswer("C: A:B ");
        // Only the text after the label is compared, ignoring case and surrounding spaces: label C
        // with text A:B matches option A's a:b.
        assertTrue(questionService.isAnsweredCorrectly(question));
        question.setSelectedAnswer("A: Object");
        // The label alone doesn't count: label A with option B's text is wrong.
        assertFalse(questionService.isAnsweredCorrectly(question));

        questionService.shuffleQuestions(question);
        // Shuffling keeps the same four texts; in sorted order Object comes before a:b because
        // capitals sort first.
        assertEquals(Arrays.asList("Object", "a:b", "x", "y"), sorted(question.getShuffledOption1(),
                question.getShuffledOption2(), question.getShuffledOption3(), question.getShuffledOption4()));
    }

    @Test
    public void emptyOrBrokenJsonReadsAsNoUser() {
        assertNull(GsonUtils.getUserFromJson(""));
        assertNull(GsonUtils.getUserFromJson("{\"id\":"));
        // Valid JSON holding one field gives a user with that field read.
        assertEquals("x@y.z", GsonUtils.getUserFromJson("{\"email\":\"x@y.z\"}").getEmail());
    }

    @Test
    public void carouselPositionsNearTheMiddleShowTheAskedItemAndLoopBothWays() {
        InfiniteScrollAdapter<?> adapter = InfiniteScrollAdapter.wrap(new LanguageAdapter(Arrays.asList(
                new LanguageData("en", 0, "English"), new LanguageData("ru", 0, "Russian"),
                new LanguageData("de", 0, "German"))));
        int position = adapter.getClosestPosition(2);
        // The position shows item 2 of 3, because it is 2 modulo 3.
        assertEquals(2, position % 3);
        // More than a million positions on each side let the carousel scroll either way as if it
        // had no end.
        assertTrue(position > 1000000 && adapter.getItemCount() - position > 1000000);
    }

    private static java.util.List<String> sorted(String... values) {
        java.util.List<String> list = Arrays.asList(values);
        // Arrays.asList is backed by the varargs array, so sorting reorders that array in place;
        // sorting is allowed even though the list can't grow.
        Collections.sort(list);
        return list;
    }
}
