package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;

import java.util.LinkedHashMap;
import java.util.Map;

import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.types.XQueryType;

/**
 * A result column of a query: its value expression, the XQuery type of its values and the
 * XQuery variables that take them, each with the type it needs.
 */
public final class SQLProject extends SQLElement {
    private final XQueryType m_type;
    private final Map<Variable, XQueryType> m_variables = new LinkedHashMap<Variable, XQueryType>();

    public SQLProject(SQLExpression value, XQueryType type) {
        super(value.getContext());
        m_children.add(value);
        m_type = type;
    }

    public XQueryType getXQueryType() {
        return m_type;
    }

    /** The variables bound to the column's value, in the order they were added. */
    public Map<Variable, XQueryType> getVariables() {
        return m_variables;
    }

    public void print(SQLPrinter p) {
        p.print(m_children.get(0));
    }
}
