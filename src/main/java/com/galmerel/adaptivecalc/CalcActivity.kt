/*
 * Runs a calculator screen: each button press turns the button's text into a token sequence
 * through ButtonMap, feeds it to the Calculator singleton, shows the expression, and evaluates the
 * result on a background AsyncTask. In adaptive mode every press also rewrites the button grid,
 * based on the expression's last token, so that only fitting keys are enabled. The state shared by
 * the listeners is the ButtonInfo map, the alt and help flags and the lazily cached views. initUi
 * runs from both onCreate and onStart and resets all of that state, so it must call setContentView
 * before any view lookup or button setup.
 */
package com.galmerel.adaptivecalc

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import com.galmerel.adaptivecalc.Calculator.EvalResult
import com.galmerel.adaptivecalc.Calculator.TokenType
import com.galmerel.mbscommon.BaseActivity
import com.galmerel.mbscommon.startActivity

import java.util.HashMap

/**
 * layoutId reports layoutResId, which this class leaves at 0; the content view is chosen in initUi
 * through setContentView instead.
 */
class CalcActivity : BaseActivity() {
    private var layoutResId = 0
    /**
     * Toggled by the [alt] token and cleared by any ordinary token; showDefaultLayout reads it to
     * swap in the alternate functions, such as asin for sin.
     */
    private var altMode = false
    /**
     * Set by the [help] token, so the next short click shows that button's help toast instead of
     * entering input, and then clears the flag.
     */
    private var helpMode = false
    /**
     * Keyed by layout key (for example "log" or "*"), not by the shown label; initUi sets it to
     * null so it is rebuilt from the current resources.
     */
    private var map: MutableMap<String, ButtonInfo>? = null
    /**
     * The three view fields are looked up on first use and are reset by initUi after every
     * setContentView.
     */
    private var expressionView: TextView? = null
    private var resultView: TextView? = null
    private var tableLayout: ViewGroup? = null
    var scrollView: MyHorizontalScrollView? = null
        private set
    override val layoutId: Int
        get() = layoutResId

    /**
     * Callback for forEachButton, called once per button in the grid.
     */
    private interface ButtonVisitor {
        fun visit(button: Button)
    }

    /**
     * Evaluates the Calculator singleton off the main thread and writes the text into the given
     * result view, but only if no newer task has started.
     */
    private class CalcTask(private val resultView: TextView?) : AsyncTask<Void, Void, EvalResult>() {
        private val taskId: Int

        /**
         * Each new task takes the next counter value, so the task created last has taskId equal to
         * taskCount.
         */
        init {
            taskCount += 1
            this.taskId = taskCount
        }

        override fun onPreExecute() {}
        override fun doInBackground(vararg params: Void): EvalResult? {
            var evalResult: EvalResult? = null
            try {
                // Any exception is swallowed and yields null, which onPostExecute shows as the
                // invalid-expression text.
                evalResult = Calculator.getInstance().evaluate()
            } catch (e: Exception) {
            }
            return evalResult
        }

        override fun onPostExecute(result: EvalResult?) {
            var text: String
            // only the most recently started task may show its result
            if (this.taskId == taskCount) {
                // Example: presses start tasks 3 and 4; if task 3 finishes after task 4, taskCount
                // is 4, so task 3 shows nothing.
                if (result == null) {
                    text = App.getInstance().getText(R.string.invalidexpr).toString()
                } else {
                    val value = result.value
                    if (value != null) {
                        // Non-null values are shown through Double's toString, so 2.5 gives "=
                        // 2.5" and 3 gives "= 3.0"; NaN counts as invalid and infinity gets the
                        // infinity text.
                        val doubleValue = value.toDouble()
                        text = if (doubleValue.isNaN()) {
                            App.getInstance().getText(R.string.invalidexpr).toString()
                        } else if (doubleValue.isInfinite()) {
                            "= " + App.getInstance().getText(R.string.infinity)
                        } else {
                            "= $doubleValue"
                        }
                    } else {
                        // With no value, overflow wins over error; if neither is set, the
                        // expression is treated as invalid.
                        text = if (result.overflow) {
                            "= " + App.getInstance().getText(R.string.infinity)
                        } else if (result.error) {
                            "= " + App.getInstance().getText(R.string.errorexpr)
                        } else {
                            App.getInstance().getText(R.string.invalidexpr).toString()
                        }
                    }
                }
                this.resultView!!.text = text
            }
        }

        companion object {
            /**
             * Shared by all CalcTask instances and only ever increases; it is also the id of the
             * newest task.
             */
            private var taskCount = 0
        }
    }

    /**
     * Describes how one layout key looks on a button; token holds the resolved help text, which
     * setButton copies into the ButtonTag that showButtonHelp displays.
     */
    private class ButtonInfo {
        var background: Drawable? = null
        var label: String? = null
        var isConstant = false
        var token: String? = null
    }

    /**
     * Tag object put on each button; showButtonHelp casts the tag to this type and shows its
     * token.
     */
    private class ButtonTag(val token: String?, isConstant: Boolean)

    /**
     * Looks up the button's shown text in ButtonMap and handles each token in order: special
     * tokens act on the activity or calculator, and all others are appended. The clear flag comes
     * from a long press and turns [clear] into a full clear; a short press deletes only the last
     * token.
     */
    private fun processButton(button: Button, clear: Boolean) {
        val sequence = ButtonMap.getInstance().getSequence(button.text.toString())
        for (i in sequence.indices) {
            if (sequence[i] != null) {
                when (sequence[i]!!.type) {
                    // tokens without a type are ignored
                    null -> {}
                    TokenType.Special -> {
                        if (sequence[i]!!.value == "[clear]") {
                            if (clear) {
                                Calculator.getInstance().clear()
                            } else {
                                Calculator.getInstance().deleteLast()
                            }
                        } else if (sequence[i]!!.value == "[help]") {
                            // The help button's own help is shown right away, while helpMode waits
                            // for the next click.
                            this.helpMode = true
                            showButtonHelp(button)
                        } else if (sequence[i]!!.value == "[alt]") {
                            // The swapped keys appear when the post-press callback reruns
                            // updateAdaptiveLayout.
                            this.altMode = !this.altMode
                        } else if (sequence[i]!!.value == "[prefs]") {
                            startActivity(Intent(this, CalcPreferencesActivity::class.java))
                        }
                    }
                    else -> {
                        // Resetting alt here means an alternate function applies to one entry
                        // only.
                        this.altMode = false
                        Calculator.getInstance().append(sequence[i])
                    }
                }
            }
        }
    }

    /**
     * Wraps a plain String tag in a ButtonTag so the cast in showButtonHelp succeeds for buttons
     * that setButton has not yet rewritten; tags of any other type are left as they are.
     */
    private fun wrapButtonTag(view: View) {
        val tag = view.tag
        if (tag is String) {
            view.tag = ButtonTag(tag, false)
        }
    }

    /**
     * token and background are resource ids; the help string and drawable are resolved once here,
     * with no theme, and reused on every later setButton.
     */
    private fun createButtonInfo(label: String, token: Int, background: Int, isConstant: Boolean): ButtonInfo {
        val buttonInfo = ButtonInfo()
        buttonInfo.label = label
        buttonInfo.token = getString(token)
        buttonInfo.background = ResourcesCompat.getDrawable(resources, background, null)
        buttonInfo.isConstant = isConstant
        return buttonInfo
    }

    /**
     * Builds the map only once per initUi. Keys and labels differ for some entries, for example
     * "log" shows "ln" and "*" shows "x"; setButton is always passed the key.
     */
    private fun initButtonInfo() {
        if (map == null) {
            map = HashMap()
            map!!["1"] = createButtonInfo("1", R.string.help_one, R.drawable.button_numbers, false)
            map!!["2"] = createButtonInfo("2", R.string.help_two, R.drawable.button_numbers, false)
            map!!["3"] = createButtonInfo("3", R.string.help_three, R.drawable.button_numbers, false)
            map!!["4"] = createButtonInfo("4", R.string.help_four, R.drawable.button_numbers, false)
            map!!["5"] = createButtonInfo("5", R.string.help_five, R.drawable.button_numbers, false)
            map!!["6"] = createButtonInfo("6", R.string.help_six, R.drawable.button_numbers, false)
            map!!["7"] = createButtonInfo("7", R.string.help_seven, R.drawable.button_numbers, false)
            map!!["8"] = createButtonInfo("8", R.string.help_eight, R.drawable.button_numbers, false)
            map!!["9"] = createButtonInfo("9", R.string.help_nine, R.drawable.button_numbers, false)
            map!!["0"] = createButtonInfo("0", R.string.help_zero, R.drawable.button_numbers, false)
            map!!["."] = createButtonInfo(".", R.string.help_dot, R.drawable.button_other, false)
            map!!["00"] = createButtonInfo("00", R.string.help_doublezero, R.drawable.button_numbers, false)
            map!!["floor"] = createButtonInfo("floor", R.string.help_floor, R.drawable.button_fns, false)
            map!!["ceil"] = createButtonInfo("ceil", R.string.help_ceil, R.drawable.button_fns2, false)
            map!!["abs"] = createButtonInfo("abs", R.string.help_abs, R.drawable.button_fns, false)
            map!!["exp"] = createButtonInfo("exp", R.string.help_exp, R.drawable.button_fns2, false)
            map!!["log"] = createButtonInfo("ln", R.string.help_log, R.drawable.button_fns, false)
            map!!["cbrt"] = createButtonInfo("cbrt", R.string.help_cbrt, R.drawable.button_fns2, false)
            map!!["sqrt"] = createButtonInfo("sqrt", R.string.help_sqrt, R.drawable.button_fns, false)
            map!!["asin"] = createButtonInfo("asin", R.string.help_asin, R.drawable.button_fns2, false)
            map!!["acos"] = createButtonInfo("acos", R.string.help_acos, R.drawable.button_fns2, false)
            map!!["atan"] = createButtonInfo("atan", R.string.help_atan, R.drawable.button_fns2, false)
            map!!["sinh"] = createButtonInfo("sinh", R.string.help_sinh, R.drawable.button_fns, false)
            map!!["cosh"] = createButtonInfo("cosh", R.string.help_cosh, R.drawable.button_fns, false)
            map!!["tanh"] = createButtonInfo("tanh", R.string.help_tanh, R.drawable.button_fns, false)
            map!!["sin"] = createButtonInfo("sin", R.string.help_sin, R.drawable.button_fns, false)
            map!!["cos"] = createButtonInfo("cos", R.string.help_cos, R.drawable.button_fns, false)
            map!!["tan"] = createButtonInfo("tan", R.string.help_tan, R.drawable.button_fns, false)
            map!!["e"] = createButtonInfo("e", R.string.help_e, R.drawable.button_consts, true)
            map!!["sqrttwo"] = createButtonInfo("\u221a2", R.string.help_sqrttwo, R.drawable.button_consts, true)
            map!!["pi"] = createButtonInfo("\u03c0", R.string.help_pi, R.drawable.button_consts, false)
            map!!["phi"] = createButtonInfo("\u03c6", R.string.help_phi, R.drawable.button_consts, true)
            map!!["%"] = createButtonInfo("%", R.string.help_mod, R.drawable.button_ops, true)
            map!!["/"] = createButtonInfo("/", R.string.help_divide, R.drawable.button_ops, false)
            map!!["^2"] = createButtonInfo("^2", R.string.help_powertwo, R.drawable.button_ops, false)
            map!!["^3"] = createButtonInfo("^3", R.string.help_powerthree, R.drawable.button_ops, true)
            map!!["^"] = createButtonInfo("^", R.string.help_power, R.drawable.button_ops, false)
            map!!["("] = createButtonInfo("(", R.string.help_openingparenthesis, R.drawable.button_other, false)
            map!![")"] = createButtonInfo(")", R.string.help_closingparentesis, R.drawable.button_other, false)
            map!!["*"] = createButtonInfo("x", R.string.help_multiply, R.drawable.button_ops, false)
            map!!["-"] = createButtonInfo("\u2014", R.string.help_subtract, R.drawable.button_ops, false)
            map!!["+"] = createButtonInfo("+", R.string.help_add, R.drawable.button_ops, false)
            // These labels come from string resources, and processButton looks buttons up in
            // ButtonMap by this shown text.
            map!!["prefs"] = createButtonInfo(getString(R.string.prefs), R.string.help_prefs, R.drawable.button_other, false)
            map!!["help"] = createButtonInfo(getString(R.string.help), R.string.help_help, R.drawable.button_other, false)
            map!!["clear"] = createButtonInfo(getString(R.string.clear), R.string.help_clear, R.drawable.button_other, false)
            map!!["alt"] = createButtonInfo(getString(R.string.alt), R.string.help_alt, R.drawable.button_other, false)
            // The label is the saved string, which showButtonHelp matches to add the current
            // memory value to the help toast.
            map!!["M"] = createButtonInfo(getString(R.string.saved), R.string.help_saved, R.drawable.button_consts, true)
        }
    }

    /**
     * Shows the Calculator's text form and then scrolls the expression to its end.
     */
    private fun updateExpression() {
        if (expressionView == null) {
            expressionView = findViewById<TextView>(R.id.textViewExpression)
        }
        val text = Calculator.getInstance().toString()
        expressionView!!.text = text
        if (scrollView != null) {
            // scroll once the new text has been laid out
            scrollView!!.post(object : Thread() {
                override fun run() {
                    scrollView!!.scrollToEnd()
                }
            })
        }
    }

    /**
     * An empty expression shows "= 0.0" at once without a task; otherwise each call starts a new
     * CalcTask, which outdates any that are still running.
     */
    private fun updateResult() {
        if (resultView == null) {
            resultView = findViewById<TextView>(R.id.textViewResult)
        }
        if (Calculator.getInstance().isEmpty) {
            resultView!!.text = "= 0.0"
        } else {
            CalcTask(resultView).execute()
        }
    }

    /**
     * Every child of tableLayout must be a row ViewGroup and every row child a Button, or the
     * casts throw; tableLayout must already be set, as setupButtons ensures.
     */
    private fun forEachButton(visitor: ButtonVisitor) {
        val rowCount = tableLayout!!.childCount
        for (i in 0 until rowCount) {
            val row = tableLayout!!.getChildAt(i) as ViewGroup
            val columnCount = row.childCount
            for (j in 0 until columnCount) {
                visitor.visit(row.getChildAt(j) as Button)
            }
        }
    }

    /**
     * Compares the screen size bucket, so both large and xlarge screens count as large.
     */
    private fun isLargeScreen(): Boolean {
        return (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    /**
     * Picks a grid from the last token, and the first matching branch wins. Examples: empty, after
     * an operator, "(" or a function gives the default grid with minus at (4,4) for a negative
     * sign; after a minus it is the default grid without minus; after a constant or ")" it is the
     * operator grid; after "3." only digits; after "2.5" the power grid; after "2" the power grid
     * plus "." at (5,1). If no branch matches, the grid is left unchanged.
     */
    private fun updateAdaptiveLayout() {
        if (AppSettings.isAutoUi) {
            initButtonInfo()
            val instance = Calculator.getInstance()
            if (instance.isEmpty) {
                showDefaultLayout()
                setButton("-", 4, 4)
            } else if (instance.lastTokenIs(TokenType.Operator)) {
                showDefaultLayout()
                setButton("-", 4, 4)
            } else if (instance.lastTokenIs(TokenType.Minus)) {
                showDefaultLayout()
            } else if (instance.lastTokenIs(TokenType.Constant)) {
                showOperatorLayout()
            } else if (instance.lastTokenIs(TokenType.ClosingParentheses)) {
                showOperatorLayout()
            } else if (instance.lastTokenIs(TokenType.OpeningParentheses) || instance.lastTokenIs(TokenType.Function)) {
                showDefaultLayout()
                setButton("-", 4, 4)
            } else if (instance.lastTokenIs(TokenType.Dot)) {
                showDecimalLayout()
            } else if (instance.hasDecimal()) {
                showPowerLayout()
            } else if (instance.canAddDecimal()) {
                showPowerLayout()
                setButton(".", 5, 1)
            }
        }
    }


    /**
     * Row and column index into tableLayout's rows. A null label disables and blanks the cell, and
     * hides it when isHidden is set; any other label must be a key in map, or the !! throws.
     */
    private fun setButton(label: String?, row: Int, column: Int) {
        if (tableLayout == null) {
            tableLayout = findViewById<ViewGroup>(R.id.tableLayoutButtonRoot)
        }
        val button = (tableLayout!!.getChildAt(row) as ViewGroup).getChildAt(column) as Button
        if (label == null) {
            button.text = ""
            button.tag = ButtonTag("", false)
            button.background = ResourcesCompat.getDrawable(resources, R.drawable.button_deactivated, null)
            button.isEnabled = false
            if (AppSettings.isHidden) {
                button.visibility = View.INVISIBLE
            }
            return
        }
        // map must already be built by initButtonInfo.
        val buttonInfo = map!![label]
        button.text = buttonInfo!!.label
        button.tag = ButtonTag(buttonInfo.token, buttonInfo.isConstant)
        button.setBackgroundDrawable(buttonInfo.background)
        button.isEnabled = true
        // The cell is made visible again here, because an earlier null call may have hidden it.
        button.visibility = View.VISIBLE
    }

    /**
     * Used right after a decimal point: only digits 0 to 9 stay enabled, so no operator or second
     * point can follow.
     */
    private fun showDecimalLayout() {
        setButton(null, 0, 2)
        setButton(null, 1, 0)
        setButton(null, 1, 1)
        setButton(null, 1, 2)
        setButton(null, 1, 3)
        setButton(null, 1, 4)
        setButton(null, 2, 0)
        setButton("7", 2, 1)
        setButton("8", 2, 2)
        setButton("9", 2, 3)
        setButton(null, 2, 4)
        setButton(null, 3, 0)
        setButton("4", 3, 1)
        setButton("5", 3, 2)
        setButton("6", 3, 3)
        setButton(null, 3, 4)
        setButton(null, 4, 0)
        setButton("1", 4, 1)
        setButton("2", 4, 2)
        setButton("3", 4, 3)
        setButton(null, 4, 4)
        setButton(null, 5, 0)
        setButton(null, 5, 1)
        setButton("0", 5, 2)
        setButton(null, 5, 3)
        setButton(null, 5, 4)
    }

    /**
     * Starting grid with constants, digits, functions and "(". Cell (4,4) is always disabled here,
     * and the callers that allow a negative sign put minus back. Cell (0,2) shows the memory key
     * only when a value is saved.
     */
    private fun showDefaultLayout() {
        if (Calculator.getInstance().hasMemoryValue()) {
            setButton(getString(R.string.saved), 0, 2)
        } else {
            setButton(null, 0, 2)
        }
        setButton("e", 1, 0)
        setButton("sqrttwo", 1, 1)
        setButton("pi", 1, 2)
        setButton("phi", 1, 3)
        setButton(if (this.altMode) "asin" else "sin", 1, 4)
        setButton(if (this.altMode) "exp" else "log", 2, 0)
        setButton("7", 2, 1)
        setButton("8", 2, 2)
        setButton("9", 2, 3)
        setButton(if (this.altMode) "acos" else "cos", 2, 4)
        setButton(if (this.altMode) "ceil" else "floor", 3, 0)
        setButton("4", 3, 1)
        setButton("5", 3, 2)
        setButton("6", 3, 3)
        setButton(if (this.altMode) "atan" else "tan", 3, 4)
        setButton("abs", 4, 0)
        setButton("1", 4, 1)
        setButton("2", 4, 2)
        setButton("3", 4, 3)
        setButton(null, 4, 4)
        setButton("alt", 5, 0)
        setButton(".", 5, 1)
        setButton("0", 5, 2)
        setButton("(", 5, 3)
        setButton(if (this.altMode) "cbrt" else "sqrt", 5, 4)
    }

    /**
     * Used after a number: digits stay so the number can go on, operators are added, and ")"
     * appears only while a parenthesis is still open.
     */
    private fun showPowerLayout() {
        setButton(null, 0, 2)
        setButton(null, 1, 0)
        setButton("^3", 1, 1)
        setButton("^2", 1, 2)
        setButton("^", 1, 3)
        setButton("%", 1, 4)
        setButton(null, 2, 0)
        setButton("7", 2, 1)
        setButton("8", 2, 2)
        setButton("9", 2, 3)
        setButton("/", 2, 4)
        setButton(null, 3, 0)
        setButton("4", 3, 1)
        setButton("5", 3, 2)
        setButton("6", 3, 3)
        setButton("*", 3, 4)
        setButton(null, 4, 0)
        setButton("1", 4, 1)
        setButton("2", 4, 2)
        setButton("3", 4, 3)
        setButton("-", 4, 4)
        setButton(null, 5, 0)
        setButton(null, 5, 1)
        setButton("0", 5, 2)
        if (Calculator.getInstance().hasUnclosedParentheses()) {
            setButton(")", 5, 3)
        } else {
            setButton(null, 5, 3)
        }
        setButton("+", 5, 4)
    }

    /**
     * Used after a constant or ")": all digits are disabled so no number directly follows, leaving
     * only operators and a possible ")".
     */
    private fun showOperatorLayout() {
        setButton(null, 0, 2)
        setButton(null, 1, 0)
        setButton("^3", 1, 1)
        setButton("^2", 1, 2)
        setButton("^", 1, 3)
        setButton("%", 1, 4)
        setButton(null, 2, 0)
        setButton(null, 2, 1)
        setButton(null, 2, 2)
        setButton(null, 2, 3)
        setButton("/", 2, 4)
        setButton(null, 3, 0)
        setButton(null, 3, 1)
        setButton(null, 3, 2)
        setButton(null, 3, 3)
        setButton("*", 3, 4)
        setButton(null, 4, 0)
        setButton(null, 4, 1)
        setButton(null, 4, 2)
        setButton(null, 4, 3)
        setButton("-", 4, 4)
        setButton(null, 5, 0)
        setButton(null, 5, 1)
        setButton(null, 5, 2)
        if (Calculator.getInstance().hasUnclosedParentheses()) {
            setButton(")", 5, 3)
        } else {
            setButton(null, 5, 3)
        }
        setButton("+", 5, 4)
    }

    /**
     * Installs the click handlers on every button. callback runs after each handled press;
     * adaptive mode passes one that rebuilds the grid.
     */
    private fun setupButtons(callback: ActionCallback?) {
        if (tableLayout == null) {
            tableLayout = findViewById<ViewGroup>(R.id.tableLayoutButtonRoot)
        }
        forEachButton(object : ButtonVisitor {
            override fun visit(button: Button) {
                button.setOnClickListener { view ->
                    wrapButtonTag(view)
                    // Help mode takes the whole click: no input is processed and no callback runs.
                    if (helpMode) {
                        showButtonHelp(view)
                        helpMode = false
                        return@setOnClickListener
                    }
                    processButton(view as Button, false)
                    updateExpression()
                    updateResult()
                    if (callback != null) {
                        callback.run()
                    }
                }
                // A long press skips the help check and passes clear=true; returning true consumes
                // the event, so no short click follows.
                button.setOnLongClickListener { view ->
                    wrapButtonTag(view)
                    processButton(view as Button, true)
                    updateExpression()
                    updateResult()
                    if (callback != null) {
                        callback.run()
                    }
                    true
                }
            }
        })
    }

    /**
     * Shows the button's help text from its ButtonTag; for the memory button it appends the saved
     * value or a note that nothing is saved. The tag must be a ButtonTag, as wrapButtonTag or
     * setButton makes sure.
     */
    private fun showButtonHelp(view: View) {
        if (view.tag != null) {
            var text = (view.tag as ButtonTag).token
            if (view is Button && view.text == getString(R.string.saved)) {
                val more: String
                if (Calculator.getInstance().hasMemoryValue()) {
                    more = " " + getString(R.string.help_saved_more) + " " + Calculator.getInstance().memoryValue.toString()
                } else {
                    more = " " + getString(R.string.help_saved_nothing)
                }
                text += more
            }
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Post-press hook used by setupButtons; it is an inner class, so implementations can call the
     * activity's methods.
     */
    abstract inner class ActionCallback {
        abstract fun run()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.options, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only the settings item is handled here and opens the preferences; every other item goes to
     * the base class.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.ombtn_settings) {
            return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, CalcPreferencesActivity::class.java))
        return true
    }

    /**
     * If the privacy policy is not yet accepted, it is opened for a result, and onActivityResult
     * closes this activity if it is then declined; the UI is still built in the meantime.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!AppSettings.isPrivacyPolicyAccepted) {
            startActivity(PrivacyPolicyActivity::class.java, REQUEST_PRIVACY_POLICY)
        }
        initUi()
    }

    /**
     * Resets all cached state, chooses the adaptive or the fixed layout from AppSettings and wires
     * the buttons and the result view. setContentView must come before setupButtons and the view
     * lookups, and updateAdaptiveLayout needs the map and views that the earlier steps prepare.
     */
    private fun initUi() {
        this.map = null
        initButtonInfo()
        this.expressionView = null
        this.resultView = null
        this.tableLayout = null
        this.scrollView = null
        this.helpMode = false
        this.altMode = false
        // Counts initUi runs, which happen in both onCreate and onStart.
        val isFirstSession = AppSettings.sessionCount == 0
        AppSettings.sessionCount = AppSettings.sessionCount + 1
        if (isFirstSession) {
            // Only the first session picks the mode, adaptive on screens below large; later
            // sessions keep the stored setting.
            AppSettings.isAutoUi = !isLargeScreen()
        }
        if (AppSettings.isAutoUi) {
            setContentView(R.layout.adaptive)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
            setupButtons(object : ActionCallback() {
                override fun run() {
                    updateAdaptiveLayout()
                }
            })
        } else {
            setContentView(R.layout.nonadaptive)
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            setupButtons(null)
        }
        // Set before updateExpression so that its scroll-to-end post has a target.
        this.scrollView = findViewById<MyHorizontalScrollView>(R.id.scrollView)
        updateExpression()
        updateResult()
        updateAdaptiveLayout()
        if (this.resultView == null) {
            this.resultView = findViewById<TextView>(R.id.textViewResult)
        }
        if (this.resultView != null) {
            // Tapping the result saves it to memory; on success the grid is rebuilt so the default
            // layout can offer the memory key.
            this.resultView!!.setOnClickListener {
                if (Calculator.getInstance().saveToMemory()) {
                    Toast.makeText(this@CalcActivity, R.string.toast_saved, Toast.LENGTH_SHORT).show()
                    updateResult()
                    updateAdaptiveLayout()
                } else {
                    Toast.makeText(this@CalcActivity, R.string.toast_notsaved, Toast.LENGTH_SHORT).show()
                }
            }
        }
        this.scrollView = findViewById<MyHorizontalScrollView>(R.id.scrollView)
    }

    /**
     * The privacy request ends the activity unless resultCode is 5 and the policy is now marked
     * accepted.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_PRIVACY_POLICY) {
            if (resultCode != 5 || !AppSettings.isPrivacyPolicyAccepted) {
                finish()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Rebuilding on every start lets changes made in the preferences screen, such as auto UI or
     * hidden keys, take effect when returning to this screen.
     */
    override fun onStart() {
        super.onStart()
        initUi()
    }

    companion object {
        /**
         * Request code that matches the privacy policy result in onActivityResult.
         */
        private const val REQUEST_PRIVACY_POLICY = 42
    }
}
