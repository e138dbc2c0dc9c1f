/*
 * Callback that receives the selected item as an Object; TrainingListAdapter passes the tapped
 * TrainingItem.
 */
package com.melnovex.ui;

public interface ItemSelectListener {
    void onItemSelected(Object object);
}
