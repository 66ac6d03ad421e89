/*
 * Evaluates BeanShell expressions against one PLC packet at a time. A single Interpreter holds the
 * variable "plc", bound to a UnitValueRetriever. Each evaluation first points that retriever at
 * the given packet, so plc.analog(n) and plc.digital(n) read that packet. The packet is stored in
 * state shared by all calls, so calls on one instance must not overlap.
 */
package com.solmedor.smartship.service;

import bsh.EvalError;
import bsh.Interpreter;

import com.solmedor.smartship.configs.AnalogValue;
import com.solmedor.smartship.parsers.ParsedPLCPacket;

/**
 * 对表达式求值。表达式中可用 plc.analog(n) 和 plc.digital(n) 取PLC单元的值。
 */

public class ExprEvaluator {

    private Interpreter mInterpreter;
    private UnitValueRetriever mUnitValueRetriever;

    public ExprEvaluator() {
        mInterpreter = new Interpreter();
        mUnitValueRetriever = new UnitValueRetriever();
        try {
            mInterpreter.set("plc", mUnitValueRetriever);
        } catch (EvalError e) {
            // ignore
        }
    }

    /**
     * A script error propagates as EvalError. A result that is not Boolean throws a
     * RuntimeException: for example "plc.digital(3) == 1" gives true.
     */
    public boolean evalBool(String expr, ParsedPLCPacket packet) throws EvalError {
        mUnitValueRetriever.setPacket(packet);
        Object r = mInterpreter.eval(expr);
        if (r instanceof Boolean) {
            return (Boolean) r;
        }
        throw new RuntimeException("求值结果非boolean");
    }

    /**
     * Only an Integer result passes: "plc.analog(1)" yields a Double from the double return type
     * and throws.
     */
    public int evalInt(String expr, ParsedPLCPacket packet) throws EvalError {
        mUnitValueRetriever.setPacket(packet);
        Object r = mInterpreter.eval(expr);
        if (r instanceof Integer) {
            return (Integer) r;
        }
        throw new RuntimeException("求值结果非int");
    }

    public Object eval(String expr, ParsedPLCPacket packet) throws EvalError {
        mUnitValueRetriever.setPacket(packet);
        return mInterpreter.eval(expr);
    }

    public static class UnitValueRetriever {

        private ParsedPLCPacket mPacket;

        public void setPacket(ParsedPLCPacket packet) {
            mPacket = packet;
        }

        public double analog(int unit) {
            AnalogValue v = mPacket.getAnalogValues().get(unit);
            // A unit absent from the packet reads as 0.
            if (v == null) {
                return 0;
            }
            return v.doubleValue();
        }

        public int digital(int unit) {
            return mPacket.getDigitalValues().get(unit);
        }
    }
}
