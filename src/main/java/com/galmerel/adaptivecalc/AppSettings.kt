/*
 * Exposes typed flags and a counter kept in the App instance's default shared preferences; each
 * getter reads the stored value and each setter writes it straight back.
 */
package com.galmerel.adaptivecalc

import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.preference.PreferenceManager

object AppSettings {

    /**
     * This is created on first access, so App.onCreate must have set the instance before any
     * setting is read.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(App.getInstance())
    }

    var isAutoUi: Boolean
        get() = prefs.getBoolean("aui", true)
        set(value) {
            prefs.edit { putBoolean("aui", value) }
        }

    val isHidden: Boolean
        get() = prefs.getBoolean("hide", true)

    var isPrivacyPolicyAccepted: Boolean
        get() = prefs.getBoolean("ppa", false)
        set(value) {
            prefs.edit { putBoolean("ppa", value) }
        }

    var sessionCount: Int
        get() = prefs.getInt("sess", 0)
        set(value) {
            prefs.edit { putInt("sess", value) }
        }
}
