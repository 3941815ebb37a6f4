package de.congrace.exp4j;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.operator.Operator;

/**
 * Stand-in for the app's modified exp4j evaluator, which no registry serves: de.congrace:exp4j
 * itself takes and returns doubles. It keeps the calls Calculator makes (new
 * ExpressionBuilder(expression), withVariable(name, value), build().calculate()) and hands the
 * work on to net.objecthunter:exp4j: its functions (log is the natural logarithm), + - * / % ^,
 * the bound variables, and "//", the implicit multiplication Calculator inserts. The double result
 * becomes a BigDecimal by its shortest decimal form; one that a BigDecimal cannot hold (NaN,
 * infinity) throws NumberFormatException, as BigDecimal does.
 */
public class ExpressionBuilder {
    private static final Operator IMPLICIT_MULTIPLY =
            new Operator("//", 2, true, Operator.PRECEDENCE_MULTIPLICATION) {
                @Override
                public double apply(double... args) {
                    return args[0] * args[1];
                }
            };

    private final String expression;
    private final Map<String, Double> variables = new HashMap<>();

    public ExpressionBuilder(String expression) {
        this.expression = expression;
    }

    /** Binds a variable. */
    public ExpressionBuilder withVariable(String name, BigDecimal value) {
        variables.put(name, value.doubleValue());
        return this;
    }

    /** Builds the expression; exp4j throws for an expression it cannot parse. */
    public Calculable build() {
        Expression built = new net.objecthunter.exp4j.ExpressionBuilder(expression)
                .variables(variables.keySet())
                .operator(IMPLICIT_MULTIPLY)
                .build()
                .setVariables(variables);
        return new Calculable(built);
    }

    public static class Calculable {
        private final Expression expression;

        Calculable(Expression expression) {
            this.expression = expression;
        }

        /** Evaluates the expression. */
        public BigDecimal calculate() {
            return BigDecimal.valueOf(expression.evaluate());
        }
    }
}
