package com.welrator.calc;

/**
 * A fault of an expression, placed at the source position of the expression node that caused it.
 * Line and column count from 1; both are 0 when the position is unknown.
 */
public abstract class CalcExceptionBase extends Exception {

    private final Expr expr;

    public CalcExceptionBase(Expr expr, String message) {
        super(message);
        this.expr = expr;
    }

    public int getSourceLine() {
        // Only nodes made by the compiler carry source text; for any other node the line is 0.
        if (expr == null || expr.source == null) {
            return 0;
        }
        int line = 1;
        for (int i = 0; i < expr.pos; i++) {
            if (expr.source.charAt(i) == '\n') {
                line++;
            }
        }
        return line;
    }

    public int getSourceCol() {
        if (getSourceLine() == 0) {
            return 0;
        }
        // For "a\nb+" at pos 3, the line starts at 2, so the column is 3 - 2 + 1 = 2.
        return expr.pos - lineStart() + 1;
    }

    /**
     * The whole source line holding the fault, without its line break; null when unknown.
     */
    public String getSourceLineStr() {
        if (getSourceLine() == 0) {
            return null;
        }
        int end = expr.source.indexOf('\n', lineStart());
        String line = expr.source.substring(lineStart(), (end < 0) ? expr.source.length() : end);
        // A CRLF break leaves a '\r' before the '\n', which is dropped here.
        return line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
    }

    private int lineStart() {
        // At pos 0 the search starts at -1 and finds nothing, so the line starts at 0.
        return expr.source.lastIndexOf('\n', expr.pos - 1) + 1;
    }

    public String describeError() {
        if (getSourceLine() <= 0) {
            return getMessage();
        }
        return getMessage() + " at line " + getSourceLine() + ", column " + getSourceCol();
    }
}
