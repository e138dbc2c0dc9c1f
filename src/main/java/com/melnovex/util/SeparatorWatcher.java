package com.melnovex.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Inserts a separator into an EditText as the user types, then forwards each callback to the
 * optional delegate.
 */
public class SeparatorWatcher implements TextWatcher {
    private TextWatcher delegate;
    private EditText editText;
    private int[] positions;
    private String separator;
    private CharSequence previousText;

    public SeparatorWatcher(EditText editText, String separator, TextWatcher delegate, int... positions) {
        this(editText, separator, positions);
        this.delegate = delegate;
    }

    /**
     * Constructor
     * @param editText the field being watched
     * @param separator - the separator you want the positions to be separated by
     * @param positions - list the indices within a string where you want the separator to appear
     */
    public SeparatorWatcher(EditText editText, String separator, int... positions) {
        this.editText = editText;
        this.separator = separator;
        // Cloned so later changes to the caller's array don't move separators. Positions count
        // characters without separators and should ascend, since entry i assumes i separators
        // already precede it.
        this.positions = positions.clone();
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (delegate != null) delegate.afterTextChanged(s);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Kept for onTextChanged, which compares the old and new lengths.
        previousText = s.toString();
        if (delegate != null) delegate.beforeTextChanged(s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Edits made here re-enter this watcher, so each case breaks after a single edit. With "-"
        // at {3, 6}, typing the third digit turns "12" into "123-", and the sixth turns "123-45"
        // into "123-456-".
        for (int i = 0; i < positions.length; i++) {//loop through the positions that need to be separated by separator
            if ((previousText.length() - (separator.length() * i)) == (positions[i] - 1) &&
                    (s.length() - (separator.length() * i)) == (positions[i])) {//if previous text was one less than position and
                                                                    //    current length is equal to the position, then add separator
                editText.append(separator);
                break;
            } else if (previousText.length() - (separator.length() * i) == positions[i] &&//if previous string is the same length as position and current
                                                                                         //  string length is one more than position, then add a separator in between the two strings
                    s.length() - (separator.length() * i) == positions[i] + 1) {

                // Example: "123" becoming "1234" has no "-" at index 3, so one is inserted before
                // the last character, giving "123-4".
                int start2 = positions[i] + (separator.length() * i);//the start index of where separator may have already been placed
                int end = start2 + separator.length();//the end index of where the separator may have already been placed
                end = end > s.length() ? s.length() : end;//simple check to make sure the end index is inbounds
                //make sure the separator is not already in place, if not add it
                if (!editText.getText().toString().substring(start2, end).equals(separator))
                    editText.getText().insert(s.length() - 1, separator);
                break;
            } else if (separator.length() > 1 &&
                            previousText.length() - (separator.length() * i) == positions[i] + separator.length() &&
                            (s.length() - (separator.length() * i)) == positions[i] + separator.length() - 1) {//this is the case where someone goes in the middle of the separator
                                                                                                //  and deletes a character.  We need to just delete the rest of the separator characters

                int start2 = positions[i] + (separator.length() * i);
                int end = start2 + separator.length();
                end = end > s.length() ? s.length() : end;
                // Example with "--" at position 3: "123--" losing one dash is "123-", and
                // delete(3, 4) leaves "123".
                editText.getText().delete(start2, end);
                break;
            }
        }

        // The delegate is called after any separator edit made above.
        if (delegate != null) delegate.onTextChanged(s, start, before, count);
    }
}
