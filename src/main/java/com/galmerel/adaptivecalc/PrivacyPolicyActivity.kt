/*
 * Consent screen that fills two text views with the localized privacy policy and terms of use, and
 * hides the privacy settings block. When the base class reports acceptance, the flag is saved in
 * AppSettings and result code 5 is set for the caller.
 */
package com.galmerel.adaptivecalc

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.galmerel.mbscommon.ConsentActivity
import com.galmerel.mbscommon.hide
import com.galmerel.mbscommon.loadLocalizedHtmlAssetAsSpannable
import kotlinx.coroutines.launch

class PrivacyPolicyActivity : ConsentActivity() {

    override fun onAccept() {
        AppSettings.isPrivacyPolicyAccepted = true
        setResult(5)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<TextView>(R.id.textBoxAppTitle).setText(R.string.app_name)

        launch {
            // Each literal {app_name} placeholder in both documents is replaced with the app's
            // name.
            val replacements = mapOf(Regex("\\{app_name\\}") to getString(R.string.app_name))
            findViewById<TextView>(R.id.privacyPolicyText).apply {
                text = loadLocalizedHtmlAssetAsSpannable("privpol_default.html", replacements = replacements)
            }
            findViewById<TextView>(R.id.termsOfUseText).apply {
                text = loadLocalizedHtmlAssetAsSpannable("tos_default.html", replacements = replacements)
            }
        }

        val privacySettingsWrapper = findViewById<View>(R.id.privacySettingsWrapper)
        privacySettingsWrapper.hide()
    }
}
