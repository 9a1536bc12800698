package com.bea.dsp.wrappers.rdb.sql.generation;

import com.bea.dsp.wrappers.rdb.sql.tree.SQLExpression;

import java.util.List;

import weblogic.xml.query.operators.Operator;

/**
 * An XQuery function call whose SQL translation is asked of a provider: the operator and the
 * SQL translations of its arguments.
 */
public interface FunctionDescription {
    public Operator getOperator();

    public List<SQLExpression> getArguments();
}
