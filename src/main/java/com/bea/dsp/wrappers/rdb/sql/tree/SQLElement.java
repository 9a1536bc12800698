package com.bea.dsp.wrappers.rdb.sql.tree;

import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLStatementContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of an SQL tree. The children are kept in the order in which they print.
 */
public abstract class SQLElement {
    protected final SQLStatementContext m_context;
    protected final List<SQLElement> m_children = new ArrayList<SQLElement>();
    private Object m_xqueryNode;

    protected SQLElement(SQLStatementContext context) {
        m_context = context;
    }

    public SQLStatementContext getContext() {
        return m_context;
    }

    /**
     * Returns a new list of the children, or with recursive true of all descendants in preorder.
     */
    public List<SQLElement> getChildren(boolean recursive) {
        if (!recursive)
            return new ArrayList<SQLElement>(m_children);
        List<SQLElement> result = new ArrayList<SQLElement>();
        for (SQLElement child : m_children) {
            result.add(child);
            result.addAll(child.getChildren(true));
        }
        return result;
    }

    /**
     * Puts newChild in the place of oldChild (found by identity).
     */
    public void replaceChild(SQLElement oldChild, SQLElement newChild) {
        for (int i = 0; i < m_children.size(); i++) {
            if (m_children.get(i) == oldChild) {
                m_children.set(i, newChild);
                return;
            }
        }
        throw new IllegalArgumentException("Not a child: " + oldChild);
    }

    /**
     * The XQuery expression this element stands for, if any.
     */
    public Object getXQueryNode() {
        return m_xqueryNode;
    }

    public void setXQueryNode(Object xqueryNode) {
        m_xqueryNode = xqueryNode;
    }

    public abstract void print(SQLPrinter p);

    public String toString() {
        return new SQLPrinter(SQLPrinter.Config.BASE_SQL).print(this).toString();
    }
}
