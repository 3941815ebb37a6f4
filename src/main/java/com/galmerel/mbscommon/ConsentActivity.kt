package com.galmerel.mbscommon

import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.CheckBox

abstract class ConsentActivity : BaseActivity() {
    override val layoutId: Int = R.layout.activity_consent
    protected val isViewMode: Boolean
        get() = intent.getBooleanExtra("view_mode", false)

    abstract fun onAccept()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val buttonContinue = findViewById<Button>(R.id.buttonContinue)
        val checkBoxAccept = findViewById<CheckBox>(R.id.checkBoxAccept)
        buttonContinue.isEnabled = checkBoxAccept.isChecked
        checkBoxAccept.setOnCheckedChangeListener { _, checked ->
            buttonContinue.isEnabled = checked
        }
        if (isViewMode) {
            checkBoxAccept.isChecked = true
            checkBoxAccept.hide()
            buttonContinue.setText(R.string.close)
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(isViewMode)
        buttonContinue.setOnClickListener {
            if (checkBoxAccept.isChecked) {
                onAccept()
                finish()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == android.R.id.home) {
            finish()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
