/*
 * Drives the calculator screen under Robolectric through the shared test helpers: each test resets
 * the app, starts the activity, taps keys by their labels and reads the expression and result
 * views. The consent tests follow the privacy screen that the calculator starts for a result on
 * first launch, and they hand its result code back to the calculator by hand. The other tests
 * check the result messages, which keys the adaptive keypad offers after each entry, the fixed
 * portrait keypad, clearing, help mode, memory and the ways into settings.
 */
package com.galmerel.adaptivecalc

import android.app.Activity
import android.content.pm.ActivityInfo
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CalcActivityTest {
    @Before
    fun setUp() = resetApp()

    /**
     * Takes the activity the calculator started for a result and checks that it is the privacy
     * screen. It then builds that screen from the same intent, so the result can later be
     * delivered back against it.
     */
    private fun openPolicy(calc: CalcActivity): Pair<android.content.Intent, PrivacyPolicyActivity> {
        val request = shadowOf(calc).nextStartedActivityForResult
        assertEquals(PrivacyPolicyActivity::class.java.name, request.intent.component!!.className)
        return request.intent to Robolectric.buildActivity(PrivacyPolicyActivity::class.java, request.intent).setup().get()
    }

    @Test
    fun firstStartAsksForConsentAndContinueKeepsTheCalculator() {
        val calc = startCalculator(accepted = false)
        val (intent, policy) = openPolicy(calc)
        val terms = policy.findViewById<TextView>(R.id.termsOfUseText)
        // The terms text is filled in by background work, so the looper is pumped until the text
        // is non-empty before any other text is read.
        waitUntil { terms.text.isNotEmpty() }
        assertEquals("Adaptive Calculator", policy.findViewById<TextView>(R.id.textBoxAppTitle).text.toString())
        val privacy = policy.findViewById<TextView>(R.id.privacyPolicyText).text.toString()
        assertTrue(privacy.contains("Adaptive Calculator collects no personal data"))
        // No brace may remain in either text, which shows that every placeholder was substituted.
        assertFalse(privacy.contains("{") || terms.text.contains("{"))
        assertEquals(View.GONE, policy.findViewById<View>(R.id.privacySettingsWrapper).visibility)

        val continueButton = policy.findViewById<Button>(R.id.buttonContinue)
        // Continue stays disabled until the accept box is ticked.
        assertFalse(continueButton.isEnabled)
        policy.findViewById<CheckBox>(R.id.checkBoxAccept).tap()
        assertTrue(continueButton.isEnabled)
        continueButton.tap()
        assertEquals(5, shadowOf(policy).resultCode)
        assertTrue(policy.isFinishing && AppSettings.isPrivacyPolicyAccepted)
        // The result is delivered by hand; with consent now stored, the calculator must stay open.
        shadowOf(calc).receiveResult(intent, shadowOf(policy).resultCode, null)
        assertFalse(calc.isFinishing)

        // startCalculator sets the flag back to accepted, so a fresh calculator asks for no
        // activity result.
        assertNull(shadowOf(startCalculator()).nextStartedActivityForResult)
    }

    @Test
    fun backingOutOfThePolicyClosesTheCalculator() {
        val calc = startCalculator(accepted = false)
        val (intent, policy) = openPolicy(calc)
        // The result code that back leaves on the policy screen makes the calculator finish.
        policy.onBackPressed()
        shadowOf(calc).receiveResult(intent, shadowOf(policy).resultCode, null)
        assertTrue(calc.isFinishing)
    }

    @Test
    fun keysShowTheExpressionAndItsValue() {
        val calc = startCalculator()
        // An empty expression shows zero.
        assertEquals("= 0.0", calc.result())
        calc.press("2", "x", "3", "+", "4")
        assertEquals("2x3+4", calc.expression())
        assertEquals("= 10.0", calc.result())
        // ln(e) is 1, so multiplying by it leaves 10.0. The closing parenthesis is typed
        // explicitly, because ln opens one.
        calc.press("x", "ln", "e", ")")
        assertEquals("2x3+4xln(e)", calc.expression())
        assertEquals("= 10.0", calc.result())
    }

    @Test
    fun resultShowsInvalidErrorAndInfinity() {
        val calc = startCalculator()
        // A long press on C clears the whole expression between cases.
        val clear = { calc.key("C").performLongClick() }
        calc.press("5", "/", "0")
        // Division by zero is reported as an invalid expression, not as an error or infinity.
        assertEquals("Invalid expression", calc.result())
        clear()
        calc.press("2", "^")
        assertEquals("= Error", calc.result())
        clear()
        // Seventeen nines plus one is 10^17, one power past the 10^16 that CalculatorTest still
        // evaluates, so the result reads Infinity.
        calc.press("9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "9", "+", "1")
        assertEquals("= Infinity", calc.result())
    }

    @Test
    fun adaptiveKeypadOffersOnlyKeysThatMayFollow() {
        val calc = startCalculator()
        // The adaptive keypad follows the sensor orientation, while the fixed keypad in the next
        // test locks to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, calc.requestedOrientation)
        assertTrue(calc.shown().containsAll(listOf("7", "—", "(", "sin", ".")))
        // On an empty expression no operator, closing parenthesis or memory key can follow.
        assertFalse(calc.shown().any { it in listOf("+", "x", ")", "M") })
        calc.press("(", "1")
        assertTrue(calc.shown().containsAll(listOf("+", "x", "/", "^", ".", ")", "—", "7")))
        calc.press(".")
        // After a decimal point only the ten digits remain. drop(3) skips the first three shown
        // labels, which this check leaves out.
        assertEquals(listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "0"), calc.shown().drop(3))
        calc.press("5")
        assertFalse("." in calc.shown())
        calc.press(")")
        // After a closing parenthesis, the keys past the first three are the powers, percent and
        // the four operators, in keypad order.
        assertEquals(listOf("^3", "^2", "^", "%", "/", "x", "—", "+"), calc.shown().drop(3))
        calc.press("—")
        assertFalse("—" in calc.shown())
        // alt swaps the function keys for their alternates.
        calc.press("alt")
        assertTrue(calc.shown().containsAll(listOf("asin", "exp", "ceil", "acos", "atan", "cbrt")))
        assertFalse(calc.shown().any { it in listOf("sin", "ln", "floor", "cos", "tan", "sqrt") })
        // Disabled keys are hidden but keep their place: they are INVISIBLE, not GONE.
        assertTrue(calc.keys().filter { !it.isEnabled }.all { it.visibility == View.INVISIBLE })
    }

    @Test
    fun fixedKeypadShowsEveryKeyInPortrait() {
        // Both settings are set before the start, so the activity builds the fixed keypad.
        AppSettings.sessionCount = 1
        AppSettings.isAutoUi = false
        val calc = startCalculator()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, calc.requestedOrientation)
        // All 47 labelled keys stay shown, and they still do after an operator is entered.
        assertEquals(47, calc.shown().size)
        calc.press("2", "π")
        assertEquals("2π", calc.expression())
        // 2π is about 6.2832. The message argument prints the actual text if the check fails.
        assertTrue(calc.result(), calc.result().startsWith("= 6.283"))
        calc.press("+")
        assertEquals(47, calc.shown().size)
    }

    @Test
    fun clearTapRemovesTheLastTokenAndLongPressClearsAll() {
        val calc = startCalculator()
        calc.press("1", "2", "+", "3")
        // A single tap removes only the last token, here the 3.
        calc.press("C")
        assertEquals("12+", calc.expression())
        calc.key("C").performLongClick()
        // Unlike tap, performLongClick does not pump the main looper, so idle runs the queued
        // updates before the views are read.
        idle()
        assertEquals("", calc.expression())
        assertEquals("= 0.0", calc.result())
    }

    @Test
    fun helpShowsTheNextKeysHelpAndEntersNothing() {
        AppSettings.sessionCount = 1
        AppSettings.isAutoUi = false
        val calc = startCalculator()
        // A long press on ? turns on help mode: the next key shows its help as a toast and is not
        // entered.
        calc.key("?").performLongClick()
        assertEquals("Help: press a key to learn what it does", ShadowToast.getTextOfLatestToast())
        calc.press("7")
        assertEquals("Digit 7", ShadowToast.getTextOfLatestToast())
        assertEquals("", calc.expression())
        // Help on M appends the memory state to the key's description.
        calc.press("?", "M")
        assertEquals("Memory: the saved result Nothing is saved yet.", ShadowToast.getTextOfLatestToast())
        calc.press("4", "+", "1")
        // Tapping the result saves 5.0, which help on M then reports; the expression itself is
        // kept.
        calc.findViewById<TextView>(R.id.textViewResult).tap()
        calc.press("?", "M")
        assertEquals("Memory: the saved result Saved value: 5.0", ShadowToast.getTextOfLatestToast())
        assertEquals("4+1", calc.expression())
    }

    @Test
    fun tappingTheResultSavesItForTheMemoryKey() {
        val calc = startCalculator()
        val result = calc.findViewById<TextView>(R.id.textViewResult)
        calc.press("5", "/", "0")
        // An invalid result leaves nothing to save.
        result.tap()
        assertEquals("Nothing to save", ShadowToast.getTextOfLatestToast())
        calc.key("C").performLongClick()
        calc.press("2", "+", "3")
        result.tap()
        assertEquals("Result saved to memory", ShadowToast.getTextOfLatestToast())
        // M is not offered right after a number, but it is offered once + is entered.
        assertFalse("M" in calc.shown())
        calc.press("+")
        calc.press("M")
        assertEquals("2+3+M", calc.expression())
        // M holds the saved 5, so 2+3+M is 10.
        assertEquals("= 10.0", calc.result())
    }

    @Test
    fun menuItemAndPrefsKeyOpenTheSettings() {
        val calc = startCalculator()
        // Both the options menu item and the prefs key start the settings screen, and the prefs
        // key adds nothing to the expression.
        shadowOf(calc).clickMenuItem(R.id.ombtn_settings)
        assertEquals(CalcPreferencesActivity::class.java.name, shadowOf(calc).nextStartedActivity.component!!.className)
        calc.press("prefs")
        assertEquals(CalcPreferencesActivity::class.java.name, shadowOf(calc).nextStartedActivity.component!!.className)
        assertEquals("", calc.expression())
    }
}
