/*
 * Exercises the shared library helpers under Robolectric, using the calculator app as host: view
 * binding of the input row, removal of the update checker's lifecycle observer on destroy, HTML
 * turned into spanned text with custom bullets and list tag handling, case-insensitive span
 * matching, loading localized assets with includes, the startActivity extension and small view
 * helpers. Each test builds its own inputs from the application context.
 */
package com.galmerel.mbscommon

import android.content.res.Configuration
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.appcompat.view.ContextThemeWrapper
import com.galmerel.adaptivecalc.CalcPreferencesActivity
import com.galmerel.adaptivecalc.InfoActivity
import com.galmerel.mbscommon.databinding.InputRowBinding
import com.galmerel.mbscommon.googleplay.UpdateChecker
import com.galmerel.mbscommon.googleplay.UpdateCheckerObserver
import com.google.android.material.theme.a.a
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class LibraryHelpersTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun inputRowBindingInflatesTheRowAndNamesAMissingView() {
        val binding = InputRowBinding.inflate(LayoutInflater.from(context))
        assertTrue(binding.root is LinearLayout)
        // Each of the three views is a direct child of the root.
        assertSame(binding.root, binding.inputField.parent)
        assertSame(binding.root, binding.actionButton.parent)
        assertSame(binding.root, binding.valueLabel.parent)
        // Binding a bare FrameLayout fails at the first lookup, so the message names actionButton,
        // with the app's package, as getResourceName returns it.
        val error = runCatching { InputRowBinding.bind(FrameLayout(context)) }.exceptionOrNull()
        assertEquals("Missing required view with ID: com.galmerel.adaptivecalc:id/actionButton", error!!.message)
    }

    @Test
    fun updateCheckerObserverLeavesTheLifecycleOnDestroy() {
        val controller = Robolectric.buildActivity(CalcPreferencesActivity::class.java).setup()
        // The cast gives access to observerCount, which the plain Lifecycle type lacks.
        val lifecycle = controller.get().lifecycle as androidx.lifecycle.LifecycleRegistry
        val before = lifecycle.observerCount
        lifecycle.addObserver(UpdateCheckerObserver().apply {
            owner = UpdateChecker().apply { activity = controller.get() }
        })
        assertEquals(before + 1, lifecycle.observerCount)
        // Destroying the activity must remove the added observer and bring the count back.
        controller.pause().stop().destroy()
        assertEquals(before, lifecycle.observerCount)
    }

    @Test
    fun themeOverlayWrapsTheContextOnlyWhenTheAttributesGiveOne() {
        val overlay = com.google.android.material.R.style.ThemeOverlay_MaterialComponents_Dark
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(com.google.android.material.R.attr.materialThemeOverlay, "@style/ThemeOverlay.MaterialComponents.Dark")
            .build()
        val wrapped = a.c(context, attrs, 0, 0)
        assertEquals(overlay, (wrapped as ContextThemeWrapper).themeResId)
        assertSame(wrapped, a.c(wrapped, attrs, 0, 0))
        assertSame(context, a.c(context, Robolectric.buildAttributeSet().build(), 0, 0))
    }

    @Test
    fun htmlListsGetCircleBullets() {
        // Both list items get a CircleBulletSpan, and no plain BulletSpan is left.
        val spanned = "<p>Hi</p><ul><li>one</li><li>two</li></ul>".toSpannedHtml(context, addBreaks = false)
        assertEquals(2, spanned.getSpans(0, spanned.length, CircleBulletSpan::class.java).size)
        assertEquals(0, spanned.getSpans(0, spanned.length, BulletSpan::class.java).size)
        // A null string gives empty text. With addBreaks, the newline in plain text survives as a
        // line break, even with a null context.
        assertEquals("", (null as String?).toSpannedHtml(context, addBreaks = true).toString())
        assertEquals(2, "a\nb".toSpannedHtml(null, addBreaks = true).toString().lines().size)
    }

    @Test
    fun listTagHandlerTurnsAListItemIntoABullet() {
        val output = SpannableStringBuilder("x")
        val handler = ListTagHandler()
        // The tagsoup Parser fills only the XMLReader argument. The opening tag marks where the
        // item starts, at offset 1.
        handler.handleTag(true, "li", output, org.ccil.cowan.tagsoup.Parser())
        output.append("item")
        handler.handleTag(false, "li", output, org.ccil.cowan.tagsoup.Parser())
        val bullet = output.getSpans(0, output.length, BulletSpan::class.java).single()
        assertEquals(1, output.getSpanStart(bullet))
        // On closing, the handler appends two newlines, and the bullet runs from offset 1 to the
        // new end, 7, covering the item and its line breaks.
        assertEquals("xitem\n\n".length, output.getSpanEnd(bullet))
    }

    @Test
    fun spansGoOnEveryMatchIgnoringCase() {
        // Matching ignores case, so Abc at 0, abc at 4 and ABX at 8 each get a span; StyleSpan(1)
        // is bold.
        val styled = "Abc abc ABX".applySpansToSubString("ab", StyleSpan(1)) as Spanned
        val spans = styled.getSpans(0, styled.length, Any::class.java)
        assertEquals(listOf(0, 4, 8), spans.map { styled.getSpanStart(it) }.sorted())
        // An empty substring leaves the result without spans.
        assertFalse("abc".applySpansToSubString("") is Spanned)
    }

    @Test
    fun assetsLoadLocalizedWithFallbackAndIncludes() = runBlocking {
        // A missing asset yields null rather than throwing.
        assertNull(context.loadAssetAsString("missing.html"))
        val fallback = context.loadLocalizedAssetAsString("changelog_default.html")
        assertTrue(fallback!!.contains("3.0g (23)"))
        // The placeholder becomes the locale's language; a file of that name wins over the given one.
        val localized = context.createConfigurationContext(Configuration().apply { setLocale(Locale("default")) })
        // Under the app's own locale, the substituted name finds no asset, so the second call
        // returns null.
        assertEquals(fallback, localized.loadLocalizedAssetAsString("changelog_xx.html", placeholder = "xx"))
        assertNull(context.loadLocalizedAssetAsString("changelog_xx.html", placeholder = "xx"))

        // The replacement turns a phrase of the changelog into two brace includes, one of them
        // with spaces inside the braces.
        val included = context.loadLocalizedHtmlAssetAsSpannable(
            "changelog_default.html", replacements = mapOf(Regex("the current version") to "{ tos_default.html } and {privpol_default.html}")
        ).toString()
        // Two includes on one line are each replaced by their own asset.
        assertTrue(included.contains("Terms of use") && included.contains("Privacy policy"))
        assertTrue(included.contains("X".repeat(15)))
    }

    @Test
    fun startActivityAsksForAResultOnlyWithARequestCode() {
        val activity = Robolectric.buildActivity(CalcPreferencesActivity::class.java).setup().get()
        activity.startActivity(InfoActivity::class.java, 0, "title" to "T")
        val started = shadowOf(activity).nextStartedActivityForResult
        // A request code of 0 counts as none, so the shadow records -1, and the pair becomes a
        // string extra.
        assertEquals(-1, started.requestCode)
        assertEquals("T", started.intent.getStringExtra("title"))
        activity.startActivity(InfoActivity::class.java, 7)
        // A non-zero code is passed through as the request code.
        assertEquals(7, shadowOf(activity).nextStartedActivityForResult.requestCode)
    }

    @Test
    fun smallHelpers() {
        assertEquals("Hi there", "SGkgdGhlcmU=".decodeFromBase64())
        val view = FrameLayout(context).apply { alpha = 0.5f }
        view.hide()
        assertEquals(android.view.View.GONE, view.visibility)
        view.show(true)
        // show(true) makes the view visible and restores full alpha from 0.5.
        assertEquals(android.view.View.VISIBLE to 1f, view.visibility to view.alpha)
    }
}
