package com.pb.sawdust.model.builder.parser;

import com.pb.sawdust.calculator.ParameterizedNumericFunction;
import org.apache.commons.jexl3.JexlBuilder;
import org.apache.commons.jexl3.JexlEngine;
import org.apache.commons.jexl3.JexlScript;
import org.apache.commons.jexl3.MapContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The {@code FunctionBuilder} builds functions from expressions in the syntax of Apache Commons JEXL: arithmetic,
 * comparisons and logic, over identifiers which name the function's arguments. A true result is 1 and a false one 0.
 */
public class FunctionBuilder {
    private final JexlEngine engine = new JexlBuilder().strict(true).silent(false).create();

    /**
     * Build a function.
     *
     * @param expression the expression
     * @return the function evaluating {@code expression}
     * @throws org.apache.commons.jexl3.JexlException if the expression cannot be parsed
     */
    public ParameterizedNumericFunction buildFunction(final String expression) {
        final JexlScript script = engine.createScript(expression);
        final List<String> names = new ArrayList<String>();
        for (List<String> variable : script.getVariables())
            names.add(String.join(".",variable));
        return new ParameterizedNumericFunction() {
            @Override
            public List<String> getArgumentNames() {
                return names;
            }

            @Override
            public double applyDouble(Map<String,Object> arguments) {
                Object result = script.execute(new MapContext(arguments));
                if (result instanceof Boolean)
                    return (Boolean) result ? 1 : 0;
                if (result instanceof Number)
                    return ((Number) result).doubleValue();
                throw new IllegalArgumentException(String.format("Expression %s gives no number: %s",expression,result));
            }
        };
    }
}
