package com.melnovex.model;

import java.util.ArrayList;

/**
 * questions and names start as null, unlike trainingId and correctAnswers.
 */
public class TrainingQuiz {

    public String trainingId = "";
    public int correctAnswers = 0;
    /**
     * Neither list is created here, so assign both before adding to them.
     */
    public ArrayList<QuizQuestion> questions;
    public ArrayList<String> names;

}
