package com.melnovex.model;

import java.util.ArrayList;

/**
 * questions and names start as null, unlike trainingId and correctAnswers.
 */
public class SearchResults {

    public String trainingId = "";
    public int correctAnswers = 0;
    public ArrayList<TransactionStatus> questions;
    public ArrayList<String> names;

}
