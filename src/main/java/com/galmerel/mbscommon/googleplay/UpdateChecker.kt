/*
 * Holds an activity set from within this module and offers a dispose hook.
 */
package com.galmerel.mbscommon.googleplay

import androidx.appcompat.app.AppCompatActivity

class UpdateChecker {

    internal lateinit var activity: AppCompatActivity

    fun dispose() {
    }
}
