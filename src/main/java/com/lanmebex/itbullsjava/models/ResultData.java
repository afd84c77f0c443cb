/*
 * Carries one finished run, with the action it was, the score out of the total, whether it passed
 * and the answered questions, so that it can be turned into JSON, saved and read back.
 */
package com.lanmebex.itbullsjava.models;

import java.util.List;

/**
 * The result of one test run with its answered questions, as saved on the server.
 */
public class ResultData {
    private String action;
    private int correctAnswers;
    private int totalQuestions;
    private boolean passed;
    /**
     * The constructor does not set it, so it stays 0 on a result built on the device and only
     * holds a value when Gson reads it from JSON that has one.
     */
    private long date;
    private List<QuestionData> questions;

    public ResultData(String action, int correctAnswers, int totalQuestions, boolean passed,
                      List<QuestionData> questions) {
        this.action = action;
        this.correctAnswers = correctAnswers;
        this.totalQuestions = totalQuestions;
        this.passed = passed;
        this.questions = questions;
    }

    public String getAction() {
        return action;
    }

    public int getCorrectAnswers() {
        return correctAnswers;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public boolean isPassed() {
        return passed;
    }

    public long getDate() {
        return date;
    }

    public List<QuestionData> getQuestions() {
        return questions;
    }
}
