/*
 * Gives a view a context themed by the Material overlay found in its attributes or default style,
 * with any theme-attribute overlay layered over it. c reads the overlay ID through
 * obtainMaterialThemeOverlayId. It wraps the context in a ContextThemeWrapper only when that ID is
 * nonzero and is not already the wrapper's theme. It then applies the ID from
 * obtainAndroidThemeOverlayId on top. Both helpers recycle their TypedArray once they have read
 * it.
 */
package com.google.android.material.theme.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R;

public class a {
    /**
     * Order matters: index 0 is read as the theme and index 1 as the fallback overlay in
     * obtainAndroidThemeOverlayId(Context, AttributeSet).
     */
    private static final int[] ANDROID_THEME_OVERLAY_ATTRS = {android.R.attr.theme, R.attr.theme};
    private static final int[] MATERIAL_THEME_OVERLAY_ATTR = {R.attr.materialThemeOverlay};

    private static int obtainAndroidThemeOverlayId(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ANDROID_THEME_OVERLAY_ATTRS);
        int themeId = typedArray.getResourceId(0, 0);
        int themeOverlayId = typedArray.getResourceId(1, 0);
        typedArray.recycle();
        return themeId == 0 ? themeOverlayId : themeId;
    }

    private static int obtainMaterialThemeOverlayId(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, MATERIAL_THEME_OVERLAY_ATTR, defStyleAttr, defStyleRes);
        int materialThemeOverlayId = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return materialThemeOverlayId;
    }

    // Wraps the context in the style read from the attributes, unless it is already wrapped with that style
    public static Context c(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int materialThemeOverlayId = obtainMaterialThemeOverlayId(context, attrs, defStyleAttr, defStyleRes);
        boolean isAlreadyWrapped = (context instanceof ContextThemeWrapper)
                && ((ContextThemeWrapper) context).getThemeResId() == materialThemeOverlayId;
        // With a zero ID or a context already wrapped in this overlay, the incoming context passes
        // through unchanged.
        if (materialThemeOverlayId != 0 && !isAlreadyWrapped) {
            ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, materialThemeOverlayId);
            int themeOverlayId = obtainAndroidThemeOverlayId(context, attrs);
            // Zero means neither theme attribute was set, so only the Material overlay applies.
            if (themeOverlayId != 0) {
                // Passing force true lets these values override ones the Material overlay already
                // defined.
                contextThemeWrapper.getTheme().applyStyle(themeOverlayId, true);
            }
            return contextThemeWrapper;
        }
        return context;
    }
}
