package com.welrator.calc;

/**
 * Error raised while evaluating an expression. Operators throw it without an expression; the
 * expression node that called them throws it again with its own source position.
 */
public class CalcException extends CalcExceptionBase {

    /**
     * The expr may be null; the position getters then report 0.
     */
    public CalcException(Expr expr, String message) {
        super(expr, message);
    }
}
