package com.bea.dsp.wrappers.rdb.compiler;

import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;

/**
 * Tells which parts of a query SQL generation can take on.
 */
public final class SQLProbe {
    private SQLProbe() {}

    /**
     * Whether the for clause, without a position variable, iterates over a call of a table's read
     * function.
     */
    public static boolean isRelationalReadForClause(GeneralFLWGDORExpression.ForClause clause) {
        Expression seq = clause.getForVariable().getSequence();
        if (clause.getCountVariable() != null || seq.getExpressionKind() != Expression.FIRSTORDER)
            return false;
        Operator op = ((FirstOrderExpression)seq).getOperator();
        return CompilerTools.isRelationalAccessFunction(op)
            && op.getAnnotation().getDataSourceKind() == OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE;
    }
}
