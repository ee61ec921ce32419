package com.welrator.calc;

import java.util.HashMap;
import java.util.Map;

/**
 * Names mapped to values; declaring a name again replaces its value.
 */
public class SimpleNamespace implements NamespaceIface {

    private final Map<String, Expr> vars = new HashMap<String, Expr>();

    public void declareVar(String name, Expr expr) {
        // A name declared with a null Expr looks up as null, the same as an undeclared name.
        vars.put(name, expr);
    }

    public Expr lookup(String name) {
        return vars.get(name);
    }

    @Override
    public Expr lookup(ExprName name) {
        // Only the text of the name counts, including any dots.
        return lookup(name.getName());
    }
}
