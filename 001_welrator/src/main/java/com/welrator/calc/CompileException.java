/*
 * Reports a compilation error tied to an expression, with a "Compiler: " prefix and, when known,
 * the source position.
 */
package com.welrator.calc;

public class CompileException extends CalcExceptionBase {

    public CompileException(Expr expr, String message) {
        super(expr, message);
    }

    @Override
    public String describeError() {
        StringBuilder sb = new StringBuilder("Compiler: ");
        sb.append(super.getMessage());
        if (getSourceLine() > 0) {
            sb.append(" at line ");
            sb.append(getSourceLine());
            sb.append(", column ");
            sb.append(getSourceCol());
            String line = getSourceLineStr();
            if (line != null) {
                sb.append("\n");
                sb.append(getSourceLine());
                sb.append(':');
                sb.append(line);
            }
        }
        return sb.toString();
    }
}
