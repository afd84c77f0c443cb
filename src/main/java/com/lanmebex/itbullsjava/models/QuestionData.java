/*
 * Holds one question with its four options, the letter of the right one, an explanation and the
 * author id, plus state kept only while a test runs: the option the user chose and the four
 * options in display order. Gson reads and writes these fields by name, so the field names are
 * also the JSON keys.
 */
package com.lanmebex.itbullsjava.models;

/**
 * A four-option question as the server sends it. The correct answer is a letter from a to d; the
 * selected answer and the shuffled options are filled in on the device while a test runs.
 */
public class QuestionData {
    private String question;
    private String codeBlock;
    private String optionA;
    private String optionB;
    private String optionC;
    private String optionD;
    /**
     * A single letter naming which of optionA to optionD is right; QuestionService looks the text
     * up by this letter, so it refers to the unshuffled option fields, never to the shuffled ones.
     */
    private String correctAnswer;
    private String explanation;
    /**
     * There is no getter, yet Gson still writes this field whenever the question is turned into
     * JSON for saving.
     */
    private int authorId;
    /**
     * Holds the label of the chosen option, compared after its first colon by QuestionService;
     * null or empty means the question was not answered.
     */
    private String selectedAnswer;
    /**
     * Set only by setShuffledOptions; until then all four stay null.
     */
    private String shuffledOption1;
    private String shuffledOption2;
    private String shuffledOption3;
    private String shuffledOption4;

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getCodeBlock() {
        return codeBlock;
    }

    public void setCodeBlock(String codeBlock) {
        this.codeBlock = codeBlock;
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getCorrectAnswer() {
        return correctAnswer;
    }

    public void setCorrectAnswer(String correctAnswer) {
        this.correctAnswer = correctAnswer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getSelectedAnswer() {
        return selectedAnswer;
    }

    public void setSelectedAnswer(String selectedAnswer) {
        this.selectedAnswer = selectedAnswer;
    }

    public String getShuffledOption1() {
        return shuffledOption1;
    }

    public String getShuffledOption2() {
        return shuffledOption2;
    }

    public String getShuffledOption3() {
        return shuffledOption3;
    }

    public String getShuffledOption4() {
        return shuffledOption4;
    }

    /**
     * The array needs at least four entries: a shorter one throws ArrayIndexOutOfBoundsException,
     * and entries past the fourth are ignored.
     */
    public void setShuffledOptions(String[] options) {
        shuffledOption1 = options[0];
        shuffledOption2 = options[1];
        shuffledOption3 = options[2];
        shuffledOption4 = options[3];
    }
}
