/*
 * Builds styled text. One helper styles every case-insensitive match of a search term. Another
 * converts HTML to Spanned text and swaps each BulletSpan for a CircleBulletSpan sized in dp. The
 * HTML path uses the framework's legacy mode on Android N and later, and ListTagHandler for list
 * items on older versions. The platform line separator is also kept here for code that joins lines
 * elsewhere.
 */
package com.galmerel.mbscommon

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BulletSpan
import android.text.style.CharacterStyle
import kotlin.math.roundToInt

fun CharSequence.applySpansToSubString(
    /* Inputs */
    searchString: String,
    /* Styles */
    vararg spans: CharacterStyle
): CharSequence {
    var index = 0
    val inputString = this
    val spannable = SpannableString(inputString)

    // Short circuit
    if (searchString.isEmpty())
        // An empty term would match at the same index forever without advancing, so the text is
        // returned unstyled.
        return inputString

    // Matches never overlap because scanning resumes at the end of each match; e.g. "aa" in "aaaa"
    // styles 0–2 and 2–4.
    while (index >= 0 && inputString.length > index) {
        index = inputString.indexOf(searchString, startIndex = index, ignoreCase = true)

        if (index >= 0) {
            val end = index + searchString.length

            // apply all spans
            for (span in spans)
                // CharacterStyle.wrap gives each range its own span object, since setting the same
                // object again would move it instead of adding a second range.
                spannable.setSpan(
                    CharacterStyle.wrap(span)
                    , index
                    , end
                    , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )

            index = end
        }
    }

    return spannable
}

fun String?.toSpannedHtml(context: Context?, addBreaks: Boolean): Spanned {
    val result: Spanned

    if (this == null)
        return SpannableString("")

    // With addBreaks, platform line breaks become <br /> so they survive HTML parsing, which
    // otherwise collapses them to spaces.
    val input = if (addBreaks) this.replace(LINE_SEPARATOR, "<br />") else this

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        result = Html.fromHtml(
            input,
            Html.FROM_HTML_MODE_LEGACY
        )
    } else {
        result = Html.fromHtml(input, null, ListTagHandler())
    }


    val builder = SpannableStringBuilder(result)

    /* Replace standard bullets with circle bullets */
    val spans = builder.getSpans(
        0
        , builder.length
        , BulletSpan::class.java
    )

    for (span in spans) {
        val start: Int = builder.getSpanStart(span)
        val end: Int = builder.getSpanEnd(span)
        builder.removeSpan(span)

        // Without a context, both radius and gap are 0; at density 2.0 they are 6 and 16 pixels.
        val circleRadiusPx = context?.resources?.dpToPx(3F)?.roundToInt() ?: 0
        val gapWidthPx: Int = context?.resources?.dpToPx(8F)?.roundToInt() ?: 0

        builder.setSpan(
            CircleBulletSpan(circleRadiusPx, gapWidthPx)
            , start
            , end
            , Spanned.SPAN_MARK_MARK
        )
    }

    return builder
}

private val LINE_SEPARATOR =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        System.lineSeparator()
    else
        "\n"

fun getLineSeparator(): String = LINE_SEPARATOR
