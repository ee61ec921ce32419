/*
 * Tests the expression compiler end to end by compiling source text and evaluating it, against a
 * fresh CompEnv and CalcEnv, or a prepared pair in the packet case. The assertions check operator
 * precedence, numeric promotion and casts, lists built over frame and namespace variables, and the
 * line and column given in compile-time and runtime errors.
 */
package com.welrator.calc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import org.junit.Test;

public class CalcTest {

    private static Object eval(String expr) throws Exception {
        return Calc.compile(new CompEnv(), expr).eval(new CalcEnv());
    }

    @Test
    public void arithmeticFollowsPrecedenceAndPromotion() throws Exception {
        // 1 + 6 - 16/4 gives 1 + 6 - 4 = 3.
        assertEquals(3, eval("1 + 2 * 3 - 0x10 / 4"));
        assertEquals(1, eval("(1 + 2) * 3 % 4"));
        assertEquals(3.5, eval("7 / 2.0"));
        // The hex literal wraps into a 32-bit int, so all ones reads as -1.
        assertEquals(-1, eval("0xFFFFFFFF"));
        assertEquals(true, eval("1 << 4 == 16 && !(2 > 3)"));
    }

    @Test
    public void stringsAndConversions() throws Exception {
        assertEquals("a\t1.5", eval("\"a\\t\" + 1.5"));
        // The cast binds before +, so " 12" becomes 12 and then 13; casting the joined string "
        // 121" would give 121.
        assertEquals(13, eval("(int) \" 12\" + 1"));
        // 200 - 256 = -56.
        assertEquals((byte) -56, eval("(byte) 200"));
    }

    /** As a serial transmitter builds its packet: arg in a frame, other names in namespaces. */
    @Test
    public void packetOverArgAndNamespaces() throws Exception {
        CompEnv comp = new CompEnv();
        comp.declareStaticVar("stx", new VariableSlot("stx", Byte.class, 0, (byte) 2));
        CompiledExpr e = Calc.compile(comp, "{stx, \"T=\" + arg, (byte) (arg >> 8), (byte) arg, unit.cr}");
        SimpleNamespace ns = new SimpleNamespace();
        ns.declareVar("unit.cr", new VariableSlot("unit.cr", Character.class, 0, '\r'));
        CalcEnv env = new CalcEnv();
        env.setStaticNamespace(comp.getStaticNamespace());
        env.addNamespace(ns);
        env.pushFrame().declareVar("arg", Integer.class, 0x1234);
        // arg 0x1234 prints as 4660, arg >> 8 keeps 0x12, and the byte cast keeps the low 0x34.
        assertEquals(Arrays.asList((byte) 2, "T=4660", (byte) 0x12, (byte) 0x34, '\r'), e.eval(env));
    }

    @Test
    public void compileErrorNamesLineAndColumn() {
        try {
            Calc.compile(new CompEnv(), "1 +\n (2 * )");
            fail();
        } catch (CompileException ex) {
            assertEquals(2, ex.getSourceLine());
            // Column 7 of " (2 * )" is the closing parenthesis, where the missing operand was
            // expected.
            assertEquals(7, ex.getSourceCol());
            assertTrue(ex.describeError(), ex.describeError().endsWith("at line 2, column 7\n2: (2 * )"));
        }
    }

    @Test
    public void runtimeFaultsArePlaced() throws Exception {
        // && stops at false, so the unknown name is never looked up.
        assertEquals(false, eval("false && missing"));
        try {
            eval("1 +\n  missing");
            fail();
        } catch (CalcException ex) {
            assertEquals("Unknown name 'missing' at line 2, column 3", ex.describeError());
        }
        try {
            eval("(1 / 0)");
            fail();
        } catch (CalcException ex) {
            // Column 4 is the '/' operator, not the zero.
            assertEquals("Division by zero at line 1, column 4", ex.describeError());
        }
    }
}
