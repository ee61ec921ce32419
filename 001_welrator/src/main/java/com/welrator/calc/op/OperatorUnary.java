package com.welrator.calc.op;

import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;

/**
 * An operator on one value, e.g. the unary minus.
 */
public abstract class OperatorUnary {

    /**
     * The operand is null when the operator was found for a null operand class.
     */
    public abstract Object evaluate(CompEnv env, Object operand) throws CalcException;
}
