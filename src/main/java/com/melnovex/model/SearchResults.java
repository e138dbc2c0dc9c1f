package com.melnovex.model;

import java.util.ArrayList;

/**
 * entries and names start as null, unlike title and count.
 */
public class SearchResults {

    public String title = "";
    public int count = 0;
    public ArrayList<TransactionStatus> entries;
    public ArrayList<String> names;

}
