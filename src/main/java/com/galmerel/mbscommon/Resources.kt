/*
 * Converts density-independent pixels to pixels for this display; e.g. 3dp at density 2.0 gives
 * 6.0.
 */
package com.galmerel.mbscommon

import android.content.res.Resources
import android.util.TypedValue

fun Resources.dpToPx(dp: Float): Float =
    TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        dp,
        this.displayMetrics
    )
