package com.pb.sawdust.calculator;

import java.util.List;
import java.util.Map;

/**
 * A {@code ParameterizedNumericFunction} is a numeric function of named arguments.
 */
public interface ParameterizedNumericFunction {
    List<String> getArgumentNames();

    /**
     * Apply the function.
     *
     * @param arguments the value of each argument, by name
     * @return the function's value
     */
    double applyDouble(Map<String,Object> arguments);
}
