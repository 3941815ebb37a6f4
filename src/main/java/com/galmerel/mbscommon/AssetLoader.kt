package com.galmerel.mbscommon

import android.content.Context
import android.text.Spanned
import java.io.IOException
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private val assetKeyRegex = Regex("\\{(.{1,255}?)\\}")

suspend fun Context.loadAssetAsString(name: String): String? {
    return withContext(Dispatchers.IO) {
        try {
            assets.open(name)
        }
        catch (e: IOException) {
            null
        }?.let {
            InputStreamReader(it, Charsets.UTF_8).buffered().use { reader -> reader.readText() }
        }
    }
}

suspend fun Context.loadLocalizedAssetAsString(name: String, placeholder: String = "default"): String? {
    val locale = LocaleHelper.getPrimaryLocale(this)
    val finalName = name.replace(placeholder, locale.language)
    return withContext(Dispatchers.IO) {
        try {
            assets.open(finalName)
        }
        catch (e: IOException) {
            // If not found, retry with default name
            try {
                assets.open(name)
            }
            catch (e: IOException) {
                null
            }
        }?.let {
            InputStreamReader(it, Charsets.UTF_8).buffered().use { reader -> reader.readText() }
        }
    }
}

suspend fun Context.loadLocalizedHtmlAssetAsSpannable(name: String, placeholder: String = "default", replacements: Map<Regex, String> = emptyMap()): Spanned {
    var html = (loadLocalizedAssetAsString(name, placeholder) ?: "").let {
        replacements.asSequence().fold(it) { acc, entry -> acc.replace(entry.key, entry.value) }
    }

    // Replace each {key} with the content of the asset named by the trimmed key
    while (true) {
        val key = assetKeyRegex.find(html)?.groups?.get(1)?.value ?: break
        html = html.replace("{$key}", loadAssetAsString(key.trim()) ?: "X".repeat(15))
    }

    return html.toSpannedHtml(this, addBreaks = false)
}
