package com.melnovex.views;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.melnovex.AppState;
import com.melnovex.util.CommonUtils;

/**
 * The member id field: draws the brand's member id prefix ahead of the typed text. The prefix is
 * only drawn, so getText() gives what was typed.
 */
public class PrefixEditText extends AppCompatEditText {

    private String prefix = "";
    private int basePaddingLeft;

    public PrefixEditText(Context context) {
        super(context);
        init();
    }

    public PrefixEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PrefixEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The layout's own left padding is kept. The prefix is drawn at it, and typed text starts
        // past the prefix width.
        basePaddingLeft = getPaddingLeft();
        // Read once, at construction; a brand set afterwards does not change the prefix.
        prefix = CommonUtils.getMemberIdPrefix(AppState.brand);
        // The width is rounded up so typed text does not start inside the prefix.
        setPadding(basePaddingLeft + (int) Math.ceil(getPaint().measureText(prefix)),
                getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint is shared with the text, so the prefix takes the current text colour.
        getPaint().setColor(getCurrentTextColor());
        canvas.drawText(prefix, basePaddingLeft + getScrollX(), getLineBounds(0, null), getPaint());
    }
}
