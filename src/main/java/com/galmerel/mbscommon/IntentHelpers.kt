/*
 * Helpers that build and start intents for activities, mail, links and plain-text sharing; the
 * Fragment versions delegate to the host activity. openEmail and openUrl report failure by
 * returning false instead of throwing.
 */
package com.galmerel.mbscommon

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.net.URLEncoder

/**
 * A requestCode of 0 starts the activity without expecting a result, and any other value goes
 * through startActivityForResult. Extras are built from the pairs with bundleOf.
 */
fun Activity.startActivity(activityToStart: Class<*>, requestCode: Int, vararg pairs: Pair<String, Any?>) {
    val intent = createIntent(activityToStart, this, *pairs)
    if (requestCode != 0) {
        startActivityForResult(intent, requestCode)
    } else {
        startActivity(intent)
    }
}

fun Activity.openEmail(emailAddress: String, subject: String, body: String = ""): Boolean {
    try {
        startActivity(Intent(Intent.ACTION_VIEW).apply {
            // URLEncoder turns spaces into "+", which a mailto URI keeps as a literal plus, so
            // each one is swapped for %20. For example, "Hi there" becomes Hi%20there.
            val toEncoded = URLEncoder.encode(emailAddress, utf8Charset().name()).replace("+", "%20")
            val subjectEncoded = URLEncoder.encode(subject, utf8Charset().name()).replace("+", "%20")
            val textEncoded = URLEncoder.encode(body, utf8Charset().name()).replace("+", "%20")
            data = Uri.parse("mailto:$toEncoded?subject=$subjectEncoded&body=$textEncoded")
        })
        return true
    } catch (e: Throwable) {
        return false
    }
}

fun Activity.openUrl(uri: Uri): Boolean {
    try {
        startActivity(Intent(Intent.ACTION_VIEW, uri))
        return true
    } catch (e: Throwable) {
        return false
    }
}

fun Activity.openUrl(uriString: String) = openUrl(Uri.parse(uriString))

fun Fragment.openEmail(emailAddress: String, subject: String) = requireActivity().openEmail(emailAddress, subject)

fun Fragment.openUrl(uriString: String) = requireActivity().openUrl(uriString)

/**
 * A null subject or text leaves that extra out instead of storing a null.
 */
private fun createShareIntent(subject: String?, text: String?): Intent = Intent().apply {
    action = Intent.ACTION_SEND
    subject?.let { putExtra(Intent.EXTRA_SUBJECT, it) }
    text?.let { putExtra(Intent.EXTRA_TEXT, it) }
    type = "text/plain"
}

fun Fragment.shareText(chooserTitle: String, subject: String?, text: String?) {
    startActivity(Intent.createChooser(createShareIntent(subject, text), chooserTitle))
}

private fun createIntent(activityToStart: Class<*>, context: Context, vararg params: Pair<String, Any?>) =
    Intent(context, activityToStart).also { it.putExtras(bundleOf(*params)) }
