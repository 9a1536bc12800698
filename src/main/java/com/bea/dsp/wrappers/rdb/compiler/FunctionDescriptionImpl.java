/*
 * Holds an operator and its SQL argument expressions for a FunctionDescription; bind2 overwrites
 * both, so one instance serves call after call, and the getters return null until the first bind2.
 */
package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.sql.generation.FunctionDescription;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;

import java.util.List;

import weblogic.xml.query.operators.Operator;

/**
 * A reusable function description: bind2 rebinds it to another call.
 */
final class FunctionDescriptionImpl implements FunctionDescription {
    private Operator m_operator;
    private List<SQLExpression> m_args;

    /**
     * Keeps the given list itself, so later changes to it show through getArguments.
     */
    void bind2(Operator operator, List<SQLExpression> args) {
        m_operator = operator;
        m_args = args;
    }

    public Operator getOperator() {
        return m_operator;
    }

    public List<SQLExpression> getArguments() {
        return m_args;
    }
}
