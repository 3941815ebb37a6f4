/*
 * Tests the library's follow-and-share screen and its log viewer. followAndShare builds the
 * activity from an intent whose extras come from the given pairs, so each test chooses which rows
 * appear. The log tests fill the shared LogBuffer directly and clear it first, because the buffer
 * is a shared object.
 */
package com.galmerel.mbscommon

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.CharacterStyle
import android.text.style.StyleSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.galmerel.adaptivecalc.tap
import com.galmerel.mbscommon.log.LogActivity
import com.galmerel.mbscommon.log.LogBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LibraryScreensTest {
    private fun followAndShare(vararg extras: Pair<String, Any>) = Robolectric.buildActivity(
        FollowAndShareActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FollowAndShareActivity::class.java).putExtras(bundleOf(*extras))
    ).setup()

    @Test
    fun followAndShareMailsSharesAndCloses() {
        val activity = followAndShare(
            "share_text" to "Hi", "contact_email" to "me@mail.example", "email_subject" to "Hello there",
            "share_chooser_title" to "Share with"
        ).get()
        // The share text is shown in quotes. Without the app extras, the row for another app stays
        // hidden.
        assertEquals("\"Hi\"", activity.findViewById<TextView>(R.id.shareText).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.moreItemsWrapper).visibility)

        activity.findViewById<View>(R.id.emailButton).tap()
        val mail = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, mail.action)
        // Mail goes out through a mailto view intent, with the address and subject percent-encoded
        // and an empty body.
        assertEquals("mailto:me%40mail.example?subject=Hello%20there&body=", mail.dataString)

        activity.findViewById<View>(R.id.shareButton).tap()
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals("Share with", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps a plain-text send intent that carries the raw share text.
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT))

        activity.findViewById<View>(R.id.websiteLink).tap()
        assertEquals("https://www.developer.example/", shadowOf(activity).nextStartedActivity.dataString)

        activity.findViewById<View>(R.id.closeButton).tap()
        // Closing removes the share fragment before the activity finishes.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun visitAppRowShowsOnlyWithUrlTextAndImage() {
        val controller = followAndShare(
            "app_url" to "https://app.example/", "app_text" to "Try it", "app_image_res_id" to R.drawable.button_fns
        )
        val activity = controller.get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.moreItemsWrapper).visibility)
        val text = activity.findViewById<TextView>(R.id.visitAppText)
        assertEquals("Try it", text.text.toString())
        text.tap()
        assertEquals("https://app.example/", shadowOf(activity).nextStartedActivity.dataString)

        // Recreating keeps the one restored share fragment instead of adding a second
        assertEquals(1, controller.recreate().get().supportFragmentManager.fragments.size)
    }

    @Test
    fun logViewerListsFiltersAndBoldsMatches() {
        // The buffer is cleared first so that lines from other tests do not appear.
        LogBuffer.buffer.clear()
        listOf("alpha one", "beta two", "Alpha three").forEach { LogBuffer.buffer.add(it) }
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        val log = activity.findViewById<TextView>(R.id.logTextView)
        val nl = getLineSeparator()
        // Each line is prefixed with >>>> and the lines are joined with the platform line
        // separator.
        assertEquals(">>>> alpha one$nl>>>> beta two$nl>>>> Alpha three", log.text.toString())

        // Setting the filter text refilters the log at once and ignores case, and the matched
        // words are set in bold.
        activity.findViewById<EditText>(R.id.filterEditText).setText("alpha")
        assertEquals(">>>> alpha one$nl>>>> Alpha three", log.text.toString())
        // Spans are fetched as CharacterStyle and read through getUnderlying, which yields the
        // StyleSpan whether or not it is wrapped.
        val bold = (log.text as Spanned).let { text ->
            text.getSpans(0, text.length, CharacterStyle::class.java).filter { (it.underlying as StyleSpan).style == Typeface.BOLD }
                .map { text.subSequence(text.getSpanStart(it), text.getSpanEnd(it)).toString() }
        }
        assertEquals(listOf("alpha", "Alpha"), bold)

        activity.findViewById<View>(R.id.actionButton).tap()
        // The action button asks for confirmation in a dialog.
        assertEquals("Crash?", shadowOf(ShadowAlertDialog.getLatestDialog() as AlertDialog).message)
    }

    @Test
    fun logBufferKeepsTheNewest300Lines() {
        LogBuffer.buffer.clear()
        (1..301).forEach { LogBuffer.buffer.add("line $it") }
        assertEquals(300, LogBuffer.buffer.size)
        assertEquals("line 2", LogBuffer.buffer.first)
        assertEquals("line 301", LogBuffer.buffer.last)
    }
}
