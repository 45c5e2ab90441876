// Stand-in for HTextView's TyperTextView: a TextView that types its text out one character at a time.
package com.hanks.htextview.typer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TyperTextView extends TextView {
    /**
     * Fixed here; the library's TyperTextView reads its typing speed from the typerSpeed XML
     * attribute.
     */
    private static final long CHAR_DELAY_MS = 30;
    private CharSequence fullText;
    private int typed;

    private final Runnable typeNext = new Runnable() {
        @Override
        public void run() {
            typed++;
            TyperTextView.super.setText(fullText.subSequence(0, typed), BufferType.NORMAL);
            if (typed < fullText.length()) postDelayed(this, CHAR_DELAY_MS);
        }
    };

    public TyperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        fullText = getText();
        typed = 0;
        if (fullText.length() > 0) {
            super.setText("", BufferType.NORMAL);
            postDelayed(typeNext, CHAR_DELAY_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(typeNext);
        super.onDetachedFromWindow();
    }
}
