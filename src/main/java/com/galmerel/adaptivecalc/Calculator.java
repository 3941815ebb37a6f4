package com.galmerel.adaptivecalc;

import de.congrace.exp4j.ExpressionBuilder;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EmptyStackException;
import java.util.List;

/**
 * Calculator class, singleton. Handles the parsing of the expression -> result
 *
 */
public class Calculator {

    /**
     * Collection of complete functions
     */
    public static final String[] FUNCTIONS = new String[]{"sin(", "asin(", "sinh(", "cos(",
            "acos(", "cosh(", "tan(", "atan(", "tanh(",
            "sqrt(", "cbrt(", "log(", "exp(",
            "abs(", "floor(", "ceil("};
    /**
     * Collection of constant values
     */
    public static final String[] CONSTANTS = {"pi", "sqrttwo", "e", "phi", "M"};
    /**
     * Collection of operators
     */
    public static final String[] OPERATORS = {"+", "*", "/", "%", "^"};
    /**
     * Collection of special tokens
     */
    public static final String[] SPECIAL_KEYS = {"[clear]", "[help]", "[alt]", "[prefs]"};
    /**
     * The only instance of this class
     */
    private static Calculator instance;
    /**
     * The memory value
     */
    private BigDecimal memoryValue = new BigDecimal(0);
    /**
     * Indicates whether or not memory has a value
     */
    private boolean hasMemory = false;
    /**
     * The current result as determined by the last call to evaluate
     */
    private BigDecimal currentResult = new BigDecimal(0);
    /**
     * Indicates whether expression modified
     */
    boolean modified = false;

    /**
     * List of tokens which can be evaluated/combined to give a final expression
     */
    private List<Token> tokens = new ArrayList<Token>();

    /**
     * Private so that getInstance is the only way to obtain a Calculator.
     */
    private Calculator() {
    }

    /**
     * Get the only instance of this class
     *
     * @return the instance
     */
    public static Calculator getInstance() {
        if (instance == null) {
            instance = new Calculator();
        }
        return instance;
    }

    /**
     * Sets the value of the result of the last evaluation
     *
     * @param result new value
     */
    private void setCurrentResult(BigDecimal result) {
        this.currentResult = result;
    }

    /**
     * Returns the current expression in a form that can be evaluated
     *
     * @return the expression
     */
    private String getExpression() {
        return buildExpression(true);
    }

    /**
     * Produces string representation of the expression. If evalForm is true, then the string
     * expression will be evaluable, if not, it will be human-readable
     *
     * @param evalForm return evaluable expression
     * @return string representing the expression
     */
    private String buildExpression(boolean evalForm) {
        StringBuilder expression = new StringBuilder();
        TokenType currentToken;
        Token lastToken = null;
        for (Token token : tokens) {
            if (evalForm) {
                currentToken = token.getType();
                if (lastToken != null) {
                    TokenType lastType = lastToken.getType();
                    // A marker is inserted after a digit or constant before "(", a function or a
                    // constant, and after ")" before a function, constant or digit, e.g. tokens 2,
                    // pi give "2//pi". Digit after digit gets none, so multi-digit numbers stay
                    // joined, and ")(" gets none either.
                    if ((lastType.equals(TokenType.Digit) || lastType.equals(TokenType.Constant))
                            && (currentToken.equals(TokenType.OpeningParentheses)
                            || currentToken.equals(TokenType.Function) || currentToken.equals(TokenType.Constant))) {
                        expression.append("//"); // implicit multiply
                    } else if (lastType.equals(TokenType.ClosingParentheses)
                            && (currentToken.equals(TokenType.Function)
                            || currentToken.equals(TokenType.Constant) || currentToken.equals(TokenType.Digit))) {
                        expression.append("//"); // implicit multiply
                    }
                }
                expression.append(token.getValue());
            } else {
                // Display form uses Token.toString, so "log(" shows as "ln(".
                expression.append(token);
            }
            lastToken = token;
        }
        return expression.toString();
    }

    /**
     * Adds a token to the list of tokens
     *
     * @param token the token - either single or multi-char
     */
    public void append(Token token) {
        // Appending clears the flag that deleteLast sets.
        modified = false;
        tokens.add(token);
    }

    /**
     * Evaluates the value of the expression;
     *
     * @return the result of the evaluation wrapped in a evaluation result
     */
    public EvalResult evaluate() {
        String expression = getExpression();
        EvalResult result = new EvalResult();
        BigDecimal answer = null;

        if (expression != null) {
            try {
                ExpressionBuilder evaluator = new ExpressionBuilder(expression);
                // Constants are rebound on every evaluation; M takes memoryValue, which stays 0
                // until saveToMemory succeeds.
                evaluator.withVariable("pi", new BigDecimal(Math.PI));
                evaluator.withVariable("e", new BigDecimal(Math.E));
                evaluator.withVariable("phi", new BigDecimal((1 + Math.sqrt(5)) / 2));
                evaluator.withVariable("sqrttwo", new BigDecimal(Math.sqrt(2)));
                evaluator.withVariable("M", memoryValue);
                answer = evaluator.build().calculate();
                if (answer != null) {
                    // Results whose magnitude exceeds seventeen nines are flagged as overflow and
                    // leave value null, e.g. 1E+17 overflows while 99999999999999999 is kept.
                    if (answer.compareTo(new BigDecimal("99999999999999999")) > 0
                            || answer.compareTo(new BigDecimal("-99999999999999999")) < 0) {
                        result.overflow = true;
                    } else {
                        result.value = answer;
                    }
                }
            } catch (EmptyStackException ignore) { /* no action */
            } catch (ClassCastException ignore) { /* no action */
            } catch (ArithmeticException ignore) { /* no action */
            } catch (NumberFormatException ignore) { /* no action */
            } catch (Exception t) {
                result.error = true;
            }
        }
        // currentResult takes the raw answer, including one flagged as overflow, and null when
        // evaluation threw.
        setCurrentResult(answer);
        return result;
    }

    /**
     * Clears the expression, sets all tokens to blank
     */
    public void clear() {
        // Memory and the last result are left as they are.
        tokens.clear();
    }

    /**
     * Returns true if ast evaluated token is type {@param tokenType}
     *
     * @param tokenType the type
     * @return true if positive
     */
    public boolean lastTokenIs(TokenType tokenType) {
        Token last = getLastToken();
        return last != null && last.getType().equals(tokenType);
    }

    /**
     * Returns true if the current value for which the decimal has been added
     * already has a decimal point
     *
     * @return true if decimal point added
     */
    public boolean hasDecimal() {
        try {
            if (lastTokenIs(Calculator.TokenType.Digit)) {
                // Walks back from the token before the last over digits; the first non-digit
                // decides, e.g. "3.14" gives true and "3+14" false. Reaching the start with only
                // digits gives false.
                for (int i = tokens.size() - 2; i >= 0; i--) {
                    Calculator.TokenType t = tokens.get(i).getType();
                    if (t.equals(Calculator.TokenType.Digit)) {
                        continue;
                    }
                    return (t.equals(Calculator.TokenType.Dot));
                }
            }
        } catch (Exception ignore) { /* no action */ }
        return false;
    }

    /**
     * Returns true if the current value is allowed to have a decimal point
     *
     * @return true if decimal point allowed
     */
    public boolean canAddDecimal() {
        try {
            // Only a number being typed can take a point, e.g. "12" allows one, while "1.5", an
            // empty expression or a trailing operator do not.
            if (lastTokenIs(Calculator.TokenType.Digit)) {
                for (int i = tokens.size() - 2; i >= 0; i--) {
                    Calculator.TokenType t = tokens.get(i).getType();
                    if (t.equals(Calculator.TokenType.Digit)) {
                        continue;
                    }
                    return !t.equals(Calculator.TokenType.Dot);
                }
                return true; // The first one is a DIGIT so allowed
            }
        } catch (Exception ignore) { /* no action */ }
        return false;
    }

    /**
     * Gets the last token in the expression
     *
     * @return the last token (or null if the expression is blank)
     */
    public Token getLastToken() {
        if (tokens.size() > 0) {
            return tokens.get(tokens.size() - 1);
        }
        return null;
    }

    /**
     * Gets the current result. This value is set after a call to evaluate
     *
     * @return result
     */
    public BigDecimal getCurrentResult() {
        return currentResult;
    }

    /**
     * Gets the value stored in memory
     *
     * @return memory value
     */
    public BigDecimal getMemoryValue() {
        return memoryValue;
    }

    /**
     * Returns true if the calculator currently has a saved value in memory
     *
     * @return true is in memory
     */
    public boolean hasMemoryValue() {
        return hasMemory;
    }

    /**
     * Returns true when expression is empty (no tokens)
     *
     * @return blank status
     */
    public boolean isEmpty() {
        return tokens.size() == 0;
    }

    /**
     * Returns true if expression has at least one unmatching opening parenteses
     *
     * @return true if unclosed parentheses
     */
    public boolean hasUnclosedParentheses() {
        int parentheses = 0;
        for (Token token : tokens) {
            TokenType t = token.getType();
            // Function tokens count as openings because their values end with "(", e.g. "sin(2"
            // leaves one unclosed. Surplus closings drive the count negative and give false.
            if (t.equals(TokenType.OpeningParentheses) || t.equals(TokenType.Function)) {
                parentheses++;
            } else if (t.equals(TokenType.ClosingParentheses)) {
                parentheses--;
            }
        }
        return parentheses > 0;
    }

    /**
     * Deletes the last token
     *
     * @return new blank state
     */
    public boolean deleteLast() {
        int nTokens = tokens.size();
        if (nTokens > 0) {
            tokens.remove(nTokens - 1);
            modified = true;
        }
        // Returns true once the list is empty; on an already empty list it returns the current
        // modified flag.
        return tokens.isEmpty() ? modified : false;
    }

    /**
     * Stores the current result to be used in later expressions. Value can be referenced M
     *
     * @return result
     */
    public boolean saveToMemory() {
        // currentResult is null only after an evaluation that threw; before any evaluation it is
        // 0, which is what gets saved.
        if (getCurrentResult() == null) {
            return false;
        }
        memoryValue = getCurrentResult();
        hasMemory = true;
        return true;
    }

    @Override
    public String toString() {
        return buildExpression(false);
    }

    /**
     * Different token types
     */
    public enum TokenType {
        Digit, Function, Constant, Operator, Minus, Dot, OpeningParentheses, ClosingParentheses,
        Special
    }

    /**
     * Container class which represents the expression text and value
     */
    public static class Token {
        /*
         * Text to be displayed on calculator display
         */ private String displayText;
        /*
         * Text to be evaluated
         */
        private String value;

        public Token(String display, String value) {
            this.displayText = display;
            this.value = value;
        }

        public TokenType getType() {
            // Constants are matched first and "-" has its own type, since OPERATORS does not
            // contain it.
            if (Arrays.asList(CONSTANTS).contains(value)) {
                return TokenType.Constant;
            } else if (value.equals("-")) {
                return TokenType.Minus;
            } else if (Arrays.asList(SPECIAL_KEYS).contains(value)) {
                return TokenType.Special;
            } else if (Arrays.asList(FUNCTIONS).contains(value)) {
                return TokenType.Function;
            } else if (Arrays.asList(OPERATORS).contains(value)) {
                return TokenType.Operator;
            } else if (value.matches("^\\d$")) {
                return TokenType.Digit;
            } else if (value.equals("(")) {
                return TokenType.OpeningParentheses;
            } else if (value.equals(")")) {
                return TokenType.ClosingParentheses;
            } else if (value.equals(".")) {
                return TokenType.Dot;
            }
            // Any value not listed above has a null type.
            return null;
        }

        public String getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Each log displayed only gets used as ln()
            return displayText.equals("log(") ? "ln(" : displayText;
        }
    }

    /**
     * Contains the result of the evaluation of the expression. If there are no errors, then
     * the value will be set.
     */
    public static class EvalResult {
        /**
         * Null when the result overflowed or evaluation failed.
         */
        BigDecimal value;
        boolean overflow;
        boolean error;
    }
}
