/*
 * Tests the settings screen. openSettings builds the activity and takes its single preference
 * fragment, and tapRow finds a preference's row in the list adapter by key, clicks that row's view
 * and returns any activity the tap started. One test changes settings while a calculator is in the
 * background and checks its keypad after it resumes; the others follow the changelog and privacy
 * rows to the screens they open.
 */
package com.galmerel.adaptivecalc

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreferenceCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    @Before
    fun setUp() = resetApp()

    private fun openSettings(): Pair<CalcPreferencesActivity, PreferenceFragmentCompat> {
        val settings = Robolectric.buildActivity(CalcPreferencesActivity::class.java).setup().get()
        return settings to settings.supportFragmentManager.fragments.single() as PreferenceFragmentCompat
    }

    /** Taps the preference's row in the list, as a user does, and returns the screen it starts. */
    private fun tapRow(settings: AppCompatActivity, fragment: PreferenceFragmentCompat, key: String): Intent? {
        // single fails unless exactly one adapter item has the key.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the row
        // must be on screen or the !! fails.
        val position = (0 until fragment.listView.adapter!!.itemCount).single {
            (fragment.listView.adapter as androidx.preference.PreferenceGroupAdapter).getItem(it).key == key
        }
        fragment.listView.findViewHolderForAdapterPosition(position)!!.itemView.tap()
        // Null when the tap started no activity.
        return shadowOf(settings).nextStartedActivity
    }

    @Test
    fun settingsChangeTheKeypadWhenTheCalculatorShowsAgain() {
        AppSettings.isPrivacyPolicyAccepted = true
        val controller = Robolectric.buildActivity(CalcActivity::class.java).setup()
        val calc = controller.get()
        calc.press("e")
        val (settings, fragment) = openSettings()
        assertEquals("3.0g (23)", fragment.findPreference<Preference>("changelog")!!.summary)
        assertTrue(fragment.findPreference<SwitchPreferenceCompat>("aui")!!.isChecked)
        // Tapping hide toggles its switch. The calculator picks up settings only when it comes
        // back, so the controller runs it through stop and restart.
        tapRow(settings, fragment, "hide")
        controller.pause().stop().restart().start().resume()
        // With hide toggled, disabled keys stay VISIBLE, unlike the default, where they are
        // INVISIBLE.
        assertTrue(calc.keys().filter { !it.isEnabled }.all { it.visibility == View.VISIBLE })

        tapRow(settings, fragment, "aui")
        assertFalse(AppSettings.isAutoUi)
        controller.pause().stop().restart().start().resume()
        // With auto UI off, the next resume gives the fixed keypad of 47 keys.
        assertEquals(47, calc.shown().size)

        // Up is handled by navigating to the parent named in the manifest.
        assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home))
        assertEquals(CalcActivity::class.java.name, settings.supportParentActivityIntent!!.component!!.className)
    }

    @Test
    fun changelogOpensTheInfoScreen() {
        val (settings, fragment) = openSettings()
        // The changelog row starts InfoActivity with an intent that sets its title and content.
        val intent = tapRow(settings, fragment, "changelog")!!
        val info = Robolectric.buildActivity(InfoActivity::class.java, intent).setup().get()
        assertEquals("Changelog", info.title.toString())
        val webView = shadowOf(info.findViewById<WebView>(R.id.webview))
        // The page loads in the background, so the looper is pumped until loadDataWithBaseURL has
        // been called.
        waitUntil { webView.lastLoadDataWithBaseURL != null }
        assertTrue(webView.lastLoadDataWithBaseURL.data.contains("3.0g (23)"))

        // Started without extras, InfoActivity falls back to the app name as its title and to
        // empty content.
        val plain = Robolectric.buildActivity(InfoActivity::class.java).setup().get()
        val plainView = shadowOf(plain.findViewById<WebView>(R.id.webview))
        waitUntil { plainView.lastLoadDataWithBaseURL != null }
        assertEquals("Adaptive Calculator", plain.title.toString())
        assertEquals("", plainView.lastLoadDataWithBaseURL.data)
    }

    @Test
    fun privacyPolicyEntryShowsThePolicyInViewMode() {
        val (settings, fragment) = openSettings()
        val intent = tapRow(settings, fragment, "privacy")!!
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        // Opened from settings, the policy is view-only: there is no accept box, and the continue
        // button reads Close and only finishes the screen.
        assertEquals(View.GONE, policy.findViewById<View>(R.id.checkBoxAccept).visibility)
        val close = policy.findViewById<Button>(R.id.buttonContinue)
        assertEquals("Close", close.text.toString())
        close.tap()
        assertTrue(policy.isFinishing)
    }
}
