package com.pb.sawdust.tabledata.metadata;

import java.math.BigDecimal;

/**
 * The {@code DataType} enum lists the types of data table columns.
 */
public enum DataType {
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    STRING;

    /**
     * Convert a value to this type. Text is parsed as a number (empty text is 0) for the number types; {@code true}
     * is 1 and {@code false} 0; any value is text through its {@code toString}.
     *
     * @param value the value
     * @return the value as this type
     * @throws NumberFormatException if a number type is asked of text which is not a number
     */
    public Object coerce(Object value) {
        if (this == STRING)
            return value.toString();
        Number number;
        if (value instanceof Number)
            number = (Number) value;
        else if (value instanceof Boolean)
            number = (Boolean) value ? 1 : 0;
        else
            number = value.toString().trim().isEmpty() ? BigDecimal.ZERO : new BigDecimal(value.toString().trim());
        switch (this) {
            case BYTE:
                return number.byteValue();
            case SHORT:
                return number.shortValue();
            case INT:
                return number.intValue();
            case LONG:
                return number.longValue();
            case FLOAT:
                return number.floatValue();
            default:
                return number.doubleValue();
        }
    }
}
