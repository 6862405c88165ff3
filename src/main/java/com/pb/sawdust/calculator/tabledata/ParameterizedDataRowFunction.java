package com.pb.sawdust.calculator.tabledata;

import com.pb.sawdust.calculator.ParameterizedNumericFunction;
import com.pb.sawdust.tabledata.DataRow;
import com.pb.sawdust.tabledata.metadata.DataType;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@code ParameterizedDataRowFunction} applies a function to a data row, taking each of the function's arguments
 * from the row's column of that name.
 */
public class ParameterizedDataRowFunction {
    private final ParameterizedNumericFunction function;
    private final DataType type;

    /**
     * @param function the function
     * @param type the type of the function's results, as given by {@link #apply(DataRow)}
     */
    public ParameterizedDataRowFunction(ParameterizedNumericFunction function, DataType type) {
        this.function = function;
        this.type = type;
    }

    public ParameterizedDataRowFunction(ParameterizedNumericFunction function) {
        this(function,DataType.DOUBLE);
    }

    public double applyDouble(DataRow row) {
        Map<String,Object> arguments = new HashMap<String,Object>();
        for (String name : function.getArgumentNames())
            arguments.put(name,row.getCell(name));
        return function.applyDouble(arguments);
    }

    public int applyInt(DataRow row) {
        return (int) applyDouble(row);
    }

    /**
     * Apply the function to a row.
     *
     * @param row the row
     * @return the function's value, as this function's result type
     */
    public Object apply(DataRow row) {
        return type.coerce(applyDouble(row));
    }
}
