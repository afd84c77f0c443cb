package com.lanmebex.itbullsjava.services;

import com.lanmebex.itbullsjava.fragments.TestReviewFragment;
import com.lanmebex.itbullsjava.models.QuestionData;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Question helpers: shuffling the options and reading an option by its letter.
 */
public class QuestionService {
    private static QuestionService instance;

    private QuestionService() {
    }

    public static QuestionService getInstance() {
        if (instance == null) {
            instance = new QuestionService();
        }
        return instance;
    }

    /**
     * Puts the four options in random order into the shuffled options.
     */
    public void shuffleQuestions(QuestionData question) {
        List<String> options = Arrays.asList(question.getOptionA(), question.getOptionB(),
                question.getOptionC(), question.getOptionD());
        Collections.shuffle(options);
        question.setShuffledOptions(options.toArray(new String[0]));
    }

    /**
     * Returns the text of the option with the given letter (a to d, any case), or "" for another
     * letter.
     */
    public String getTextOfSpecificOption(String letter, QuestionData question) {
        switch (letter.toLowerCase()) {
            case "a":
                return question.getOptionA();
            case "b":
                return question.getOptionB();
            case "c":
                return question.getOptionC();
            case "d":
                return question.getOptionD();
            default:
                return "";
        }
    }

    /**
     * Compares the text after the first colon of the selected option label ("B: text") with the
     * correct option's text, as the review does; no selection counts as wrong.
     */
    public boolean isAnsweredCorrectly(QuestionData question) {
        String selectedAnswer = question.getSelectedAnswer();
        return selectedAnswer != null && !selectedAnswer.isEmpty()
                && selectedAnswer.split(":", TestReviewFragment.PARTS_TO_SPLIT_SELECTION)[1].trim()
                .equalsIgnoreCase(getTextOfSpecificOption(question.getCorrectAnswer(), question).trim());
    }
}
