/*
 * Turns <li> elements into BulletSpan ranges while Html.fromHtml parses markup. An opening tag
 * drops a zero-width marker at the current end. The closing tag replaces the latest marker with a
 * bullet that covers the item's text.
 */
package com.galmerel.mbscommon

import android.text.Editable
import android.text.Html
import android.text.Spannable
import android.text.style.BulletSpan
import org.xml.sax.XMLReader

internal class ListTagHandler : Html.TagHandler {

    override fun handleTag(
        opening: Boolean
        , tag: String
        , output: Editable
        , xmlReader: XMLReader
    ) {
        if (tag == "li" && opening) {
            // A zero-length MARK_MARK span stays put as item text is appended after it, so its
            // start records where the item began.
            output.setSpan(BulletMarker(), output.length, output.length, Spannable.SPAN_MARK_MARK)
        }

        if (tag == "li" && !opening) {
            // Two newlines end the item, so the bullet range includes them and the next item
            // starts on a fresh line.
            output.append("\n\n")

            val spans = output.getSpans(
                0
                , output.length
                , BulletMarker::class.java
            )
            // The last marker returned is treated as the item being closed; if none is found, the
            // closing tag is ignored.
            val lastSpan = spans.lastOrNull()

            lastSpan?.let {
                val start: Int = output.getSpanStart(lastSpan)

                // Removing the marker keeps a later closing tag from matching it again.
                output.removeSpan(lastSpan)

                if (start != output.length) {
                    output.setSpan(
                        BulletSpan()
                        , start
                        , output.length
                        , Spannable.SPAN_MARK_MARK
                    )
                }
            }
        }
    }

    // Marks where an open list item starts
    class BulletMarker
}
