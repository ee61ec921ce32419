package com.welrator.calc;

/**
 * Anything that resolves names for expressions at run time (CalcEnv.addNamespace), e.g. a
 * SimpleNamespace or a project's variable namespaces. Null means the name is not known here.
 */
public interface NamespaceIface {

    /**
     * Return null to let CalcEnv ask the next namespace.
     */
    Expr lookup(ExprName name);
}
