package com.welrator.calc;

/**
 * A declared variable: its name, declared class, array dimension (0 for a plain value) and value.
 */
public class VariableSlot extends Expr {

    private final String name;
    private final Class clazz;
    private final int dimension;
    private final Object value;

    public VariableSlot(String name, Class clazz, int dimension, Object value) {
        this.name = name;
        this.clazz = clazz;
        this.dimension = dimension;
        this.value = value;
    }

    @Override
    public Object eval(CalcEnv env) {
        // Returns the stored value as it is; clazz and dimension are not checked against it.
        return value;
    }

    @Override
    public String toString() {
        // Dimension 2 prints as e.g. "xs:Integer[][]"; a negative dimension prints no brackets.
        return name + ":" + ((clazz != null) ? clazz.getSimpleName() : "?") + "[]".repeat(Math.max(dimension, 0));
    }
}
