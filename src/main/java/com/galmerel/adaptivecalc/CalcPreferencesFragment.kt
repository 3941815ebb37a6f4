/*
 * Builds the settings screen from the prefs XML resource and replaces the changelog entry's
 * summary with a fixed string.
 */
package com.galmerel.adaptivecalc

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

class CalcPreferencesFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.prefs)

        // If the resource has no "changelog" key, the lookup gives null and the summary is not
        // set.
        findPreference<Preference>("changelog")?.summary = "3.0g (23)"
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        return false
    }
}
