package com.welrator.calc;

/**
 * A name used in an expression, e.g. arg or a qualified name such as lights.kitchen. A name found
 * at compile time (CompEnv.compLookup) stays bound to that value; any other name is looked up in
 * the CalcEnv on each evaluation.
 */
public class ExprName extends Expr {

    private final String name;
    private Expr bound = null;

    ExprName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Binding null leaves the name to be looked up at run time.
     */
    void bind(Expr expr) {
        bound = expr;
    }

    @Override
    public Object eval(CalcEnv env) throws CalcException {
        // A compile-time binding takes precedence over anything the CalcEnv holds under the same
        // name.
        Expr value = (bound != null) ? bound : env.lookup(this);
        if (value == null) {
            throw new CalcException(this, "Unknown name '" + name + "'");
        }
        // The name's value is itself an Expr and is evaluated with the same env.
        return value.eval(env);
    }

    @Override
    public String toString() {
        return name;
    }
}
