package com.welrator.calc;

/**
 * The result of Calc.compile: evaluates the expression in a CalcEnv, once or many times.
 */
public class CompiledExpr {

    private final String source;
    private final Expr root;

    CompiledExpr(String source, Expr root) {
        this.source = source;
        this.root = root;
    }

    public Object eval(CalcEnv env) throws CalcException {
        // Every call walks the tree again, so unbound names are looked up anew in the given env.
        return root.eval(env);
    }

    @Override
    public String toString() {
        return source;
    }
}
