/*
 * Shows the HTML asset named by the "filename" extra in a web view. The screen title is the
 * "title" extra, or the app name when that extra is absent.
 */
package com.galmerel.adaptivecalc

import android.os.Bundle
import android.webkit.WebView
import com.galmerel.mbscommon.BaseActivity
import com.galmerel.mbscommon.loadLocalizedAssetAsString
import kotlinx.coroutines.launch

class InfoActivity : BaseActivity() {

    override val layoutId: Int = R.layout.info

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The asset loads in a coroutine. A missing filename becomes an empty string, and a null
        // result loads an empty page.
        launch {
            val filename = intent.extras?.getString("filename").orEmpty()
            val webView = findViewById<WebView>(R.id.webview)
            val html = loadLocalizedAssetAsString(filename)
            webView.loadDataWithBaseURL(null, html.orEmpty(), "text/html", "utf-8", null)
        }

        val title = intent.extras?.getString("title") ?: getString(R.string.app_name)
        setTitle(title)
    }
}
