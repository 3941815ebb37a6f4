package com.galmerel.adaptivecalc;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds mappings between button key names and one or more tokens which are evaluated and added to the expression
 * Follows Singleton pattern to keep track of all the buttons
 *
 */
public class ButtonMap {

    /*
     * the only instance of this class
     */
    private static ButtonMap instance;

    /*
     * map of token sequences sequences
     */
    private final Map<String, Calculator.Token[]> sequences = new HashMap<String, Calculator.Token[]>();

    /*
     * Constructor - add all the token sequences
     */
    private ButtonMap() {
        addSequence("00", "0", "0");
        addSequence("cos", "cos(", "(");
        addSequence("floor", "floor(");
        addSequence("ceil", "ceil(");
        addSequence("abs", "abs(");
        addSequence("exp", "exp(");
        addSequence("ln", "log(");
        addSequence("cbrt", "cbrt(");
        addSequence("sqrt", "sqrt(");
        addSequence("asin", "asin(");
        addSequence("acos", "acos(");
        addSequence("atan", "atan(");
        addSequence("sinh", "sinh(");
        addSequence("cosh", "cosh(");
        addSequence("tanh", "tanh(");
        addSequence("sin", "sin(");
        addSequence("cos", "cos(");
        addSequence("tan", "tan(");
        // One key expands into two tokens, e.g. "^2" appends "^" and then the digit "2".
        addSequence("^2", "^", "2");
        addSequence("^3", "^", "3");

        addAlias("π", "pi", true);
        addAlias("\u03C6", "phi", true);
        addAlias("\u221A2", "sqrttwo", true);
        addAlias("\u2014", "-", false);
        addAlias("x", "*", true);
        // Resource strings are read through App.instance, so this map can only be built once
        // App.instance is set.
        addAlias(App.instance.getString(R.string.saved), "M", false);
        addAlias(App.instance.getString(R.string.alt), "[alt]", true);
        addAlias(App.instance.getString(R.string.help), "[help]", true);
        addAlias(App.instance.getString(R.string.clear), "[clear]", true);
        addAlias(App.instance.getString(R.string.prefs), "[prefs]", true);
    }

    /**
     * Adds a single special token e.g. for key [clear]
     *
     * @param key       the key
     * @param value     the value
     * @param valueUsed use the key for the display text (true) or the value (false)
     */
    private void addAlias(String key, String value, boolean valueUsed) {
        Calculator.Token[] t = new Calculator.Token[1];
        String displayText = valueUsed ? key : value;
        t[0] = new Calculator.Token(displayText, value);
        sequences.put(key, t);
    }

    /**
     * Adds a token sequence
     *
     * @param key    input key
     * @param tokens the set of tokens to which this key expands
     */
    private void addSequence(String key, String... tokens) {
        // Each token in a sequence shows the same text it evaluates.
        Calculator.Token[] t = new Calculator.Token[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            t[i] = new Calculator.Token(tokens[i], tokens[i]);
        }
        sequences.put(key, t);
    }

    /**
     * Get the unique instance
     *
     * @return button map
     */
    public static ButtonMap getInstance() {
        // Created on first call; building it needs App.instance for the string lookups.
        if (instance == null) {
            instance = new ButtonMap();
        }
        return instance;
    }

    /**
     * Gets the token sequence for the give key button
     *
     * @param key the key
     * @return array of tokens
     */
    public Calculator.Token[] getSequence(String key) {
        if (sequences.containsKey(key)) {
            // The stored array itself is returned, so changing its elements changes the mapping
            // for later calls.
            return sequences.get(key);
        }
        // Unknown keys, such as single digits, become one token whose display and value are the
        // key, e.g. "7" gives Token("7", "7").
        return new Calculator.Token[]{new Calculator.Token(key, key)};
    }
}
