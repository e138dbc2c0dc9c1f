package com.melnovex.model;

public class TrainingItem {

    public String id;
    public String name;
    public String detail;
    public String description;
    public boolean questionRequired;

}
