package com.welrator.calc.op;

import com.welrator.calc.CalcException;
import com.welrator.calc.CompEnv;

/**
 * An operator on two values. For "cast" and "convert" the second value is the target Class.
 */
public abstract class OperatorBinary {

    /**
     * The environment gives the conversions between value types. A fault is thrown as a
     * CalcException without an expression; the calling expression adds its source position.
     */
    public abstract Object evaluate(CompEnv env, Object operand1, Object operand2) throws CalcException;
}
