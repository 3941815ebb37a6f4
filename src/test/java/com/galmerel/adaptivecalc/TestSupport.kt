package com.galmerel.adaptivecalc

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.preference.PreferenceManager
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask

/**
 * Robolectric makes a new App for each test, while the app's singletons live on: the calculator
 * is dropped and AppSettings pointed at this test's preferences. Background tasks run in place.
 */
fun resetApp() {
    ShadowPausedAsyncTask.overrideExecutor(Runnable::run)
    Calculator::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    val prefsLazy = AppSettings::class.java.getDeclaredField("prefs\$delegate").apply { isAccessible = true }.get(AppSettings)
    if ((prefsLazy as Lazy<*>).isInitialized()) {
        prefsLazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
            .set(prefsLazy, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()))
    }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds, for work that coroutines finish elsewhere. */
fun waitUntil(condition: () -> Boolean) {
    repeat(500) {
        idle()
        if (condition()) return
        Thread.sleep(10)
    }
    throw AssertionError("condition never held")
}

fun startCalculator(accepted: Boolean = true): CalcActivity {
    AppSettings.isPrivacyPolicyAccepted = accepted
    return Robolectric.buildActivity(CalcActivity::class.java).setup().get()
}

fun CalcActivity.keys(): List<Button> {
    val root = findViewById<ViewGroup>(R.id.tableLayoutButtonRoot)
    return (0 until root.childCount).flatMap { row ->
        (root.getChildAt(row) as ViewGroup).let { r -> (0 until r.childCount).map { r.getChildAt(it) as Button } }
    }
}

/** The keys a user can press now: visible, enabled, with a label. */
fun CalcActivity.shown() = keys().filter { it.isShown && it.isEnabled && it.text.isNotEmpty() }.map { it.text.toString() }

fun CalcActivity.key(label: String) = keys().single { it.text == label && it.isShown && it.isEnabled }

fun CalcActivity.press(vararg labels: String) = labels.forEach { key(it).tap() }

fun CalcActivity.expression() = findViewById<TextView>(R.id.textViewExpression).text.toString()

fun CalcActivity.result() = findViewById<TextView>(R.id.textViewResult).text.toString()

fun View.tap() {
    performClick()
    idle()
}
