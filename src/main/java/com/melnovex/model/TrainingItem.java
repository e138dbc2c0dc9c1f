/*
 * A Serializable holder whose string fields and questionRequired flag are all public and unset
 * until assigned.
 */
package com.melnovex.model;

import java.io.Serializable;

public class TrainingItem implements Serializable {

    public String id;
    public String name;
    public String detail;
    public String description;
    public boolean questionRequired;

}
