/*
 * A HorizontalScrollView whose scrollToEnd moves to the right edge by requesting an x offset equal
 * to the whole scroll range.
 */
package com.galmerel.adaptivecalc;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {
    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void scrollToEnd() {
        scrollTo(this.computeHorizontalScrollRange(), 0);
    }
}
