/*
 * Tests the Calculator singleton directly, feeding it tokens the way the keypad does: ButtonMap
 * expands each key label into tokens, which are appended in order. value clears the expression,
 * enters keys and returns the evaluated number as a double, or null when there is no value. The
 * tests cover token expansion, implicit multiplication, the overflow, error and invalid outcomes
 * of evaluate, memory, decimal point rules, parentheses and deletion.
 */
package com.galmerel.adaptivecalc

import com.galmerel.adaptivecalc.Calculator.Token
import com.galmerel.adaptivecalc.Calculator.TokenType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CalculatorTest {
    private lateinit var calc: Calculator

    @Before
    fun setUp() {
        resetApp()
        // resetApp drops the previous singleton first, so getInstance returns a fresh calculator
        // for each test.
        calc = Calculator.getInstance()
    }

    /** Enters keys as the keypad does, through ButtonMap. */
    private fun enter(vararg keys: String) = keys.forEach { key -> ButtonMap.getInstance().getSequence(key).forEach { calc.append(it) } }

    private fun value(vararg keys: String): Double? {
        calc.clear()
        enter(*keys)
        return calc.evaluate().value?.toDouble()
    }

    @Test
    fun keysExpandToTokens() {
        val map = ButtonMap.getInstance()
        assertEquals(listOf("0", "0"), map.getSequence("00").map { it.value })
        assertEquals(listOf("^", "2"), map.getSequence("^2").map { it.value })
        // Each pair holds a token's value, used in evaluation, and its display text; for example,
        // the key x evaluates as * but is shown as x.
        assertEquals(listOf("*" to "x", "-" to "-", "log(" to "ln(", "M" to "M", "[help]" to "?"),
            listOf("x", "\u2014", "ln", "M", "?").map { map.getSequence(it).single().let { t -> t.value to t.toString() } })
        assertEquals(TokenType.Special, map.getSequence("C").single().type)
    }

    @Test
    fun implicitMultiplicationJoinsNumbersConstantsAndParentheses() {
        // 1 followed by 2 forms 12 rather than an implicit product, so 12+3 gives 15.
        assertEquals(12.0 + 3, value("1", "2", "+", "3")!!, 0.0)
        assertEquals(6.0, value("2", "(", "3", ")")!!, 1e-9)
        assertEquals(6.0, value("(", "2", ")", "3")!!, 1e-9)
        assertEquals(6.0, value("2", "sqrt", "9", ")")!!, 1e-9)
        assertEquals(Math.PI * Math.E, value("\u03c0", "e")!!, 1e-9)
        // The square applies to √2 alone, and 2 multiplies it implicitly: 2·(√2)² = 2·2 = 4.
        assertEquals(4.0, value("2", "\u221a2", "^2")!!, 1e-9)
        assertEquals(-8.0, value("\u2014", "2", "^3")!!, 1e-9)
    }

    @Test
    fun evaluationSortsOverflowErrorsAndInvalidInput() {
        // 10^16 still evaluates, while 10^17 of either sign overflows. An overflow has no value,
        // yet it can still be saved to memory.
        assertEquals(1e16, value("1", "0", "^", "1", "6")!!, 0.0)
        for (keys in listOf(arrayOf("1", "0", "^", "1", "7"), arrayOf("\u2014", "1", "0", "^", "1", "7"))) {
            calc.clear()
            enter(*keys)
            val result = calc.evaluate()
            assertTrue(result.overflow && result.value == null)
            assertTrue(calc.saveToMemory())
        }
        calc.clear()
        enter("sin", "(")
        // An unfinished function evaluates to an error, and an error cannot be saved.
        assertTrue(calc.evaluate().error)
        assertFalse(calc.saveToMemory())
        calc.clear()
        enter("5", "/", "0")
        val invalid = calc.evaluate()
        // Division by zero is a third case: no error, no overflow and no value, and currentResult
        // stays null.
        assertFalse(invalid.error || invalid.overflow || invalid.value != null)
        assertNull(calc.currentResult)
    }

    @Test
    fun memoryIsSavedAndUsedAsM() {
        assertFalse(calc.hasMemoryValue())
        // Saving with an empty expression stores 0.
        assertTrue(calc.saveToMemory())
        assertEquals(BigDecimal(0), calc.memoryValue)
        value("6", "x", "7")
        assertTrue(calc.saveToMemory())
        calc.clear()
        assertTrue(calc.hasMemoryValue())
        // 6x7 = 42 is saved; clear keeps memory, and 2M multiplies implicitly to 84.
        assertEquals(84.0, value("2", "M")!!, 0.0)
    }

    @Test
    fun decimalPointRules() {
        fun state(vararg keys: String): Pair<Boolean, Boolean> {
            calc.clear()
            enter(*keys)
            // hasDecimal tells whether the number being typed has a point. canAddDecimal tells
            // whether one may be added now: true after a number with no point, false on empty
            // input or after an operator.
            return calc.hasDecimal() to calc.canAddDecimal()
        }
        assertEquals(true to false, state("3", ".", "1", "4"))
        assertEquals(false to true, state("3", "+", "1", "4"))
        assertEquals(false to true, state("1", "2"))
        assertEquals(false to false, state())
        assertEquals(false to false, state("1", "+"))
    }

    @Test
    fun parenthesesAndDeletion() {
        enter("sin", "2")
        assertTrue(calc.hasUnclosedParentheses())
        enter(")", ")", "(")
        assertFalse(calc.hasUnclosedParentheses())
        assertTrue(calc.lastTokenIs(TokenType.OpeningParentheses))
        // Here deleteLast removes the trailing ( and returns false; on an empty expression it
        // returns true.
        assertFalse(calc.deleteLast())
        assertEquals("sin(2))", calc.toString())
        calc.clear()
        assertTrue(calc.isEmpty)
        assertTrue(calc.deleteLast())
        // A token value that matches no type leaves the type null.
        assertNull(Token("?", "q").type)
    }
}
