/*
 * Shows the in-memory log lines, filtered as the user types. Each edit rebuilds the text from the
 * lines that contain the filter, ignoring case. Each line gets a ">>>> " prefix, the lines are
 * joined with the platform line separator, and every match is bolded. The action button asks for
 * confirmation and then throws an exception.
 */
package com.galmerel.mbscommon.log

import android.app.AlertDialog
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import com.galmerel.mbscommon.BaseBindingActivity
import com.galmerel.mbscommon.applySpansToSubString
import com.galmerel.mbscommon.databinding.ActivityLogBinding
import com.galmerel.mbscommon.getLineSeparator

class LogActivity: BaseBindingActivity<ActivityLogBinding>() {
    override fun createBindingInflater(): (LayoutInflater) -> ActivityLogBinding = ActivityLogBinding::inflate

    /**
     * Recomputed on every read, so each access scans the whole buffer; an empty filter keeps all
     * lines.
     */
    private val filteredLog: CharSequence
        get() {
            val filterList = LogBuffer.buffer.filter {
                line -> line.contains(binding.filterEditText.text.toString(), ignoreCase = true)
            }

            // The prefix is added after filtering, so a filter such as ">>" also bolds text inside
            // the prefix.
            return filterList.joinToString(
                separator = getLineSeparator(),
                transform = { ">>>> ${it}" })
                .applySpansToSubString(binding.filterEditText.text.toString(), StyleSpan(Typeface.BOLD))
        }

    override fun setupViews(savedInstanceState: Bundle?) {
        // Filled once during setup so the log shows before any typing.
        binding.logTextView.text = filteredLog

        binding.filterEditText.addTextChangedListener(object : TextWatcher {
            // Refreshing here updates the view after every single edit to the filter.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                binding.logTextView.text = filteredLog
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })


        binding.actionButton.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                // Yes throws from the dialog's click callback on the main thread, so the exception
                // goes uncaught and brings the app down; No only closes the dialog.
                AlertDialog
                    .Builder(this@LogActivity)
                    .setMessage("Crash?")
                    .setPositiveButton("Yes") { dialog, which -> throw Exception("Test Crash") }
                    .setNegativeButton("No") { dialog, which -> }
                    .show()
            }
        })
    }
}
