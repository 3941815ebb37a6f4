package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    /**
     * Order matters: index 0 is read as the theme and index 1 as the fallback overlay in
     * a(Context, AttributeSet).
     */
    private static final int[] a = {android.R.attr.theme, R.attr.theme};
    private static final int[] b = {R.attr.materialThemeOverlay};

    private static int a(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, a);
        int themeId = typedArray.getResourceId(0, 0);
        int themeOverlayId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        // An explicit android:theme wins; the second attribute is used only when no theme is set,
        // and 0 means neither was given.
        return themeId == 0 ? themeOverlayId : themeId;
    }

    private static int b(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, b, defStyleAttr, defStyleRes);
        int appearanceStyleId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return appearanceStyleId;
    }

    // Wraps the context in the style read from the attributes, unless it is already wrapped with that style
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int appearanceStyleId = b(context, attrs, defStyleAttr, defStyleRes);
        boolean isAlreadyWrapped = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == appearanceStyleId;
        // A zero style id means nothing to apply, so the original context is returned unchanged.
        if (appearanceStyleId != 0 && !isAlreadyWrapped) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, appearanceStyleId);
            // The overlay comes from the original attrs and is applied with force true, so its
            // values replace those from the style.
            int themeOverlayId = a(context, attrs);
            if (themeOverlayId != 0) {
                contextThemeWrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return contextThemeWrapper;
        }
        return context;
    }
}
