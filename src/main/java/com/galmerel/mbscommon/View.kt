package com.galmerel.mbscommon

import android.view.View

/*
 * Set of view extension functions to help setting visibility,
 * show also resets the alpha when making the view visible
 */
fun View.hide() {
    visibility = View.GONE
}

/**
 * show(false) matches hide(); alpha is left unchanged when hiding.
 */
fun View.show(visible: Boolean) {
    if (visible)
        alpha = 1f

    visibility = if (visible) View.VISIBLE else View.GONE
}
