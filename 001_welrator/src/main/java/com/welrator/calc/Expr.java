package com.welrator.calc;

/**
 * A node of a compiled expression, or a named value in a namespace. Nodes made by the compiler
 * know where they start in the source text, so faults can name the line and column.
 */
public abstract class Expr {

    /**
     * Source text and offset of the node; null and -1 for values made outside the compiler.
     */
    String source = null;
    /**
     * A character offset into source, counted from 0.
     */
    int pos = -1;

    public abstract Object eval(CalcEnv env) throws CalcException;

    /**
     * Returns this, so a node can be positioned where it is constructed.
     */
    Expr at(String source, int pos) {
        this.source = source;
        this.pos = pos;
        return this;
    }
}
