package com.pb.sawdust.util;

/**
 * The {@code JavaType} enum lists the kinds of java numbers: the primitive number types, and other objects.
 */
public enum JavaType {
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    OBJECT;

    /**
     * Get the java type of a class: the primitive type of a primitive or boxed number class, and {@code OBJECT} for
     * any other class.
     *
     * @param c the class
     * @return the java type of {@code c}
     */
    public static JavaType getPrimitiveJavaType(Class<?> c) {
        if (c == Byte.class || c == byte.class)
            return BYTE;
        if (c == Short.class || c == short.class)
            return SHORT;
        if (c == Integer.class || c == int.class)
            return INT;
        if (c == Long.class || c == long.class)
            return LONG;
        if (c == Float.class || c == float.class)
            return FLOAT;
        if (c == Double.class || c == double.class)
            return DOUBLE;
        return OBJECT;
    }
}
