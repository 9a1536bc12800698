package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A variable. The same object stands for the variable where it is bound and wherever it is
 * referenced. A copy of its binder binds a fresh variable; other copies keep it unless a
 * Substitution maps it. Each reference compiled by codeGen gets its own run-time variable, which
 * the binder of the variable fills.
 */
public abstract class Variable extends Expression {
    /**
     * Variable kinds, see getVariableKind.
     */
    public static final char FOR = '\0', LET = '\1', COUNT = '\2', PARAMETER = '\3',
        EXTERNAL = '\4', GROUP = '\5', PARTITION = '\6', DUMMY = '\7';

    private final QNameToken m_name;
    private final char m_varkind;
    private XQuerySourceLocation m_startScope;
    private XQuerySourceLocation m_endScope;
    /** The run-time variables of the references compiled since createRTVariables. */
    private List<RTVariable> m_rtVariables;

    protected Variable(Context ctx, QNameToken name, char varkind) {
        super(ctx, VARIABLE);
        m_name = name;
        m_varkind = varkind;
    }

    public QNameToken getName() {
        return m_name;
    }

    public char getVariableKind() {
        return m_varkind;
    }

    /**
     * The first and last places of the query where the variable is in scope (null if unknown).
     */
    public XQuerySourceLocation getStartScopeLocation() {
        return m_startScope;
    }

    public XQuerySourceLocation getEndScopeLocation() {
        return m_endScope;
    }

    public void setScope(XQuerySourceLocation start, XQuerySourceLocation end) {
        m_startScope = start;
        m_endScope = end;
    }

    public void setType(XQueryType type) {
        super.setType(type);
    }

    public boolean isLeafExpression() {
        return true;
    }

    public List<Expression> getChildren() {
        return Collections.emptyList();
    }

    public void replaceChild(Expression oldChild, Expression newChild) {
    }

    public int computeOccurences(Variable variable, int max) {
        return variable == this ? 1 : 0;
    }

    public boolean usesVariable(Variable variable) {
        return variable == this;
    }

    public boolean usesInsideLoop(Variable variable) {
        return false;
    }

    public void getFreeVariables(Set<Variable> vars) {
        vars.add(this);
    }

    public void getAllVariables(Set<Variable> vars) {
        vars.add(this);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return XQueryType.ITEM_STAR;
    }

    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic)
        throws XQueryException {
        return returnTypeNoCache(structural);
    }

    public void toString(StringBuffer buffer, int level) {
        ChildListExpression.indent(buffer, level).append('$').append(m_name.serialize());
    }

    protected Expression copyImpl() {
        return this;
    }

    /**
     * Returns the replacement the substitution holds for this variable (a copy of it, unless it
     * is a variable), or this variable.
     */
    protected Expression copyImpl(Substitution substitution) {
        Expression e = substitution.get(this);
        if (e == null) {
            return this;
        }
        return e.getExpressionKind() == VARIABLE ? e : e.copy();
    }

    /**
     * Returns a new variable of the same kind and name, for a copy of the expression binding
     * this one; its own parts are copied under the substitution. Kinds that are not copied
     * return this variable.
     */
    protected Variable copyVariable(Substitution substitution) {
        return this;
    }

    //-------------------------------------------------------------------------
    // Run time variables
    //-------------------------------------------------------------------------

    /**
     * Starts collecting the run-time variables of this variable's references.
     */
    public void createRTVariables(CodeGenData codeGenData) throws XQueryException {
        m_rtVariables = new ArrayList<RTVariable>();
    }

    /**
     * Ends the collection: the run-time variables are handed to codeGenData, where
     * getRTVariables finds them after code generation.
     */
    public void resetRTVariables(CodeGenData codeGenData) {
        codeGenData.setRTVariables(this, getRTVariables(codeGenData));
        m_rtVariables = null;
    }

    /**
     * The run-time variables of the references compiled for codeGenData, one per reference.
     */
    public RTVariable[] getRTVariables(CodeGenData codeGenData) {
        if (m_rtVariables != null) {
            return m_rtVariables.toArray(new RTVariable[m_rtVariables.size()]);
        }
        RTVariable[] result = codeGenData.getRTVariables(this);
        return result != null ? result : new RTVariable[0];
    }

    /**
     * A reference reads a new run-time variable, bound later to the variable's value.
     */
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
        if (m_rtVariables == null) {
            return super.codeGenImpl(codeGenData);
        }
        RTVariable result = new RTVariable(m_name.serialize() + '#' + m_rtVariables.size());
        m_rtVariables.add(result);
        return result;
    }
}
