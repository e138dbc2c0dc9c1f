package com.melnovex.model;

/**
 * chosenAnswer is initialised to 0 explicitly; correctAnswer also defaults to 0.
 */
public class QuizQuestion {

    public String text;
    public String answer3;
    public String code;
    public String answer1;
    public String answer2;
    public String answer4;

    /**
     * Both this and chosenAnswer start at 0, so an unanswered question compares equal to an unset
     * correctAnswer.
     */
    public int correctAnswer;
    public int chosenAnswer = 0;

}
