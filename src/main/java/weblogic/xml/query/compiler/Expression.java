package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.runtime.querycide.QueryTerminator;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.util.Grapher;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Base of the compiler's expression tree. Traversals go through getChildren, and the inferred type
 * is cached per structural flag.
 */
public abstract class Expression extends TreeNode {
    /**
     * This block of char values describes the kinds of expressions.
     */
    public static final char CONSTANT = 1, FIRSTORDER = 2,
    FLWR = 3, IF = 4, LET = 5, MAP = 6, MATCH = 7,
    NODECONSTR = 8, QUANTIFIER = 9, SORT = 10, VARIABLE = 11,
    CAST = 12, TREAT = 13, COMPLEXCONSTANT = 14,
    INSTANCEOF=15, TYPESWITCH = 16, FILTER = 17,
    INDEX = 18;

    public static final char FLWGDOR = 20, GROUPBY = 21, DISTINCTBY = 22;
    public static final char CONVERTSIMPLEOPERAND = 23, PROMOTE = 24, TYPEMATCH = 25;

    public static final char JOIN = 26;

    public static final char QUERYASSASSIN = 28;

    public static final char MULTIPATH = 29;

    public static final char XEXPRESSION = 30;

    public static final char MATCHCHILDPATH = 31;

    protected Context m_ctx;
    protected Context m_localCtx;

    /**
     * Fixed by the constructor for the life of the node.
     */
    protected final char m_exprkind;

    protected XQueryType m_type = null;
    /**
     * The structural flag the cached m_type was computed for. A call with the other flag
     * recomputes and replaces the cache.
     */
    protected boolean m_cachedStructuralFlag;
    
    protected QueryTerminator m_queryTerminator;

    //-----------------------------------------------------------------
    // Methods on Expressions
    //-----------------------------------------------------------------

    public final byte getTreeNodeKind() {
        return TreeNode.EXPRESSION;
    }

    public final char getExpressionKind() {
        return m_exprkind;
    }

    public final Context getContext() {
        return m_ctx;
    }

    public void setContext(Context ctx) {
        m_ctx = ctx;
    }

    public Context getLocalContext() {
        return m_localCtx;
    }

    public void setLocalContext(Context localCtx) {
        m_localCtx = localCtx;
    }

    public boolean isSecondOrder() {
        return false;
    }

    public boolean isLeafExpression() {
        return false;
    }

    /**
     * Return the list of child expressions.
     */
    public abstract List<Expression> getChildren();

    /**
     * Returns true if this expression is a child of <code>parent</code>.
     */
    public final boolean isChildOf(Expression parent) {
        return parent.getChildren().contains(this);
    }

    /**
     * Returns true if this expression is a descendant of <code>ancestor</code>.
     */
    public final boolean isDescendantOf(Expression ancestor) {
        return ancestor.getDescendants().contains(this);
    }

    /**
     * Return ALL child expressions of this expression.
     */
    public final List<Expression> getDescendants() {
        // Breadth-first. The list grows while the index walks it, so each level is appended after
        // the one above. For example, children A and B, where A has child C, give [A, B, C]. A
        // node reached by two paths is listed twice.
        List<Expression> result = new ArrayList<Expression>();

        result.addAll(getChildren());
        for (int n = 0; n < result.size(); n++) {
            Expression nth = result.get(n);
            result.addAll(nth.getChildren());
        }

        return result;
    }

    /**
     * Return ALL non-leaf descendant expressions of this expression.
     */
    public List<Expression> getNonTrivialDescendants() {
        List<Expression> result = new ArrayList<Expression>();

        // A leaf is neither listed nor descended into, so children of a leaf child never appear.
        for (Expression child : getChildren()) {
            if (!child.isLeafExpression()) {
                result.add(child);
            }
        }

        for (int n = 0; n < result.size(); n++) {
            Expression nth = result.get(n);
            for (Expression nthChild : nth.getChildren()) {
                if (!nthChild.isLeafExpression()  ) {
                    result.add(nthChild);
                }
            }
        }

        return result;
    }

    /**
     * Replaces the child <code>oldChild</code> of this expression by <code>newChild</code>.
     */
    public abstract void replaceChild(Expression oldChild,
        Expression newChild);

    /**
     * @return the expression which oldExpr was replaced by.
     */
    public final Expression replaceDescendant(Expression oldExpr,
        Expression newExpr) {
        // When this node is the one replaced, nothing is changed, and the caller must put the
        // returned expression in place itself.
        if (this == oldExpr) {
            return newExpr;
        }

        // Direct children are swapped here, so the results of the recursive calls below are not
        // needed. The loop then walks the updated children but not newExpr, which may wrap
        // oldExpr (X replaced by cast(X)).
        replaceChild(oldExpr, newExpr);

        for (Expression child : this.getChildren()) {
            if (child != newExpr) {
                child.replaceDescendant(oldExpr, newExpr);
            }
        }

        return this;
    }

    public final Expression copy() {
        final Expression result = copyImpl();

        // copyImpl may return this node itself. In that case nothing is copied onto it.
        if (result != this) {
            result.setLocalContext(m_localCtx);
            result.setType(m_type);
            result.m_cachedStructuralFlag = m_cachedStructuralFlag;
            copyAnnotationsInto(result);
            result.setSourceLocation(m_sourceLocation);
        }

        return result;
    }

    public Expression copy(Substitution substitution) {
        final Expression result = copyImpl(substitution);

        if (!substitution.isEmpty()) {
            //A substitution can change the result type, so the cached
            //type must not be kept.
            resetType();
        }

        // Unlike copy(), the cached type is not carried over. A VARIABLE result keeps the source
        // location copyImpl gave it.
        if (result != this) {
            result.setLocalContext(m_localCtx);
            copyAnnotationsInto(result);
            if (m_exprkind != VARIABLE) {
                result.setSourceLocation(m_sourceLocation);
            }
        }

        return result;
    }

    /**
     * Returns the number of occurrences of the variable in the expression
     * tree. The local context of the expression is not considered.
     */
    public final int computeOccurences(Variable variable) {
        return computeOccurences(variable, Integer.MAX_VALUE);
    }

    /**
     * Returns total number of occurences of the given variable in this expression (including descendants).
     * But stops counting beyond the specified maximum.
     */
    public int computeOccurences(Variable variable, int max) {
        int result = 0;

        for (Expression child : getChildren()) {
            result += child.computeOccurences(variable, max);
            // Stops early, but the count can pass max. For example, with max 2 and children
            // counting 1 and then 3, it returns 4. Callers should test >= max.
            if (result >= max) {
                return result;
            }
        }

        return result;
    }

    /**
     * Returns <code>true</code> if the expression references the specified variable.
     */
    public boolean usesVariable(Variable variable) {
        for (Expression child : getChildren()) 
            if (child.usesVariable(variable)) {
                return true;
            }

        return false;
    }

    /**
     * Does this fragment reference the specified operator?
     */
    public boolean usesOperator(Operator operator) {
        for (Expression child : getChildren()) {
            if (child.usesOperator(operator)) {
                return true;
            }
        }

        return false;
    }

    /**
     * @return the free variables in the Expression.
     */
    public final Set<Variable> getFreeVariables() {
        Set<Variable> vars = new HashSet<Variable>();

        getFreeVariables(vars);

        return vars;
    }

    /**
     * Add all (Free) <b>Variable</b>s (not Expressions) occuring in the subtree
     * of this expression to the set passed in.
     */

    public void getFreeVariables(Set<Variable> vars) {
        for (Expression child : this.getChildren()) {
            child.getFreeVariables(vars);
        }
    }

    /**
     * @return all variables in the Expression.
     */
    public final Set<Variable> getAllVariables() {
        Set<Variable> result = new HashSet<Variable>();

        getAllVariables(result);

        return result;
    }

    /**
     * Add all <b>all</b> <b>Variables</b> occuring in the subtree
     * of this expression to the set passed in.
     * @param vars The set passed in.
     */
    public void getAllVariables(Set<Variable> vars) {
        for (Expression child : this.getChildren()) {
            child.getAllVariables(vars);
        }
    }

    /**
     * Return the set of all Operators containd in the this Expression.
     */
    public final Set<Operator> getOperators() {
        Set<Operator> result = new HashSet<Operator>();

        getOperators(result);

        return result;
    }

    /**
     * Add the operators that are found in members of the subtree of this
     * Expression to the passed in Set.
     * @param operators The passed in Set.
     */
    public void getOperators(Set<Operator> operators) {
        for (Expression child : this.getChildren()) {
            child.getOperators(operators);
        }
    }

    /**
     * Returns <code>true</code> if the expression references the specified variable
     * inside a loop.
     */
    public boolean usesInsideLoop(Variable variable) {
        for (Expression child : getChildren()) 
            if (child.usesInsideLoop(variable)) {
                return true;
            }

        return false;
    }

    /**
     * @return subset of the free variables of this expression.
     * which have the kind specified by varkind.
     */
    public final Set<Variable> getFreeVariables(char varkind) {
        Set<Variable> result = new HashSet<Variable>();

        for (Variable var : getFreeVariables()) {
            if (var.getVariableKind() == varkind) {
                result.add(var);
            }
        }

        return result;
    }

    protected abstract XQueryType returnTypeNoCache(boolean structural);
    
    /**
     * Calls returnTypeNoCache if the cached structural flag and the cached
     * type is inconsistent; returns the cached type otherwise.
     */
    public final synchronized XQueryType returnType(boolean structural) {
        // There is one cache slot shared with typeCheck. Alternating the structural flag forces a
        // recomputation on every call. The method is synchronized so the type and the flag change
        // together.
        if (m_type == null || m_cachedStructuralFlag != structural) {
            // This flag is read once when the class loads, so a later change of log level has no
            // effect here. typeCheck asks the logger on each call.
            if (m_typeInferenceFinestLoggable) {
                m_typeInferenceLogger.finest("Cache Miss");
            }

            m_type = returnTypeNoCache(structural);
            m_cachedStructuralFlag = structural;
        }

        if (m_typeInferenceFinestLoggable) {
            m_typeInferenceLogger.finest("structural = " + structural);
            m_typeInferenceLogger.finest("Expression: " + this.toString());
            m_typeInferenceLogger.finest(String.valueOf(m_type));
        }

        return m_type;
    }

    /**
     * Determines and returns the type of this expression.
     */
    protected abstract XQueryType typeCheckNoCache(boolean structural, boolean optimistic)
        throws XQueryException;

    /**
     * Returns the inferred type of this expression. For performance, the type is only determined the first time it is called,
     * and cached for future calls. All subexpressions are also type checked.<br>
     * 
     * @param structural indicates whether this QueryEngine operates in a structural or schema-driven compilation mode
     * @return the type of this expression.
     */
    public final XQueryType typeCheck(boolean structural, boolean optimistic)
        throws XQueryException {
        // A type already cached by returnType for the same flag is returned without calling
        // typeCheckNoCache, so subexpressions are not checked then. The optimistic argument is not
        // part of the cache key.
        if (m_type == null || m_cachedStructuralFlag != structural) {
            if (m_typeInferenceLogger.isLoggable(Level.FINEST)) {
                m_typeInferenceLogger.finest("Cache Miss");
            }

            try {
                m_type = typeCheckNoCache(structural, optimistic);
            } catch (XQueryException e) {
                // The error goes to the context's listener, and NONE is cached. Later calls with
                // the same flag neither retry nor report again. m_ctx must be set.
                m_ctx.getExceptionListener().giveException(e);
                m_type = XQueryType.NONE;
            }

            m_cachedStructuralFlag = structural;
        }

        if (m_typeInferenceLogger.isLoggable(Level.FINEST)) {
            m_typeInferenceLogger.finest("Expression: " + this.toString());
            m_typeInferenceLogger.finest(String.valueOf(m_type));
        }

        return m_type;
    }

    /**
     * Resets the cached type
     */
    public void resetType() {
        // Clears only this node. Descendants keep their cached types.
        m_type = null;
    }

    /**
     * Checks access for this expression; failures are passed to the
     * context's exception listener.
     */
    public final void accessCheck() throws XQueryException {
        // A failure is handed to the listener and not rethrown. Each child runs through this
        // method too, so one failing subtree does not stop checks of its siblings.
        try {
            accessCheckImpl();
        } catch (XQueryException e) {
            m_ctx.getExceptionListener().giveException(e);
        }
    }

    protected void accessCheckImpl() throws XQueryException {
        for (Expression child : this.getChildren()) {
            child.accessCheck();
        }
    }

    /**
     * @return true if this expression returns nodes on the same tree level
     */

    public boolean returnsNodesOnSameLevel(TypeChecker typeChecker) {
        XQueryType returnType = typeChecker.returnType(this);
        int returnQuant = returnType.quantifier();

        //quantifiers other than star must correspond to nodes on same level
        if (returnQuant == XQueryType.QUANT_OPTIONAL
            || returnQuant == XQueryType.QUANT_ONE) {
            return true;
        }

        if (returnType.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return true;
        }

        return false;
    }

    /**
     * @return the number of nodes that this node is removed from var
     * on the same path to root.  returns -1 if this node IS from the var.
     */

    public int computeDescendantLevelOffset(Variable var) {
        // The default for expressions that do not derive from var.
        return -1;
    }

    /**
     * @return true if this expression returns duplicate nodes
     */
    public boolean returnsDuplicateNodes(TypeChecker typeChecker) {
        XQueryType returnType = typeChecker.returnType(this);
        int returnQuant = returnType.quantifier();

        //quantifiers other than star cannot return duplicates
        if (returnQuant == XQueryType.QUANT_OPTIONAL
            || returnQuant == XQueryType.QUANT_ONE) {
            return false;
        }

        if (returnType.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return false;
        }

        return true;
    }

    /**
     * Returns true if nodes that are returned by this expression are in
     * document order, judged by the return type.
     */
    public boolean returnsNodesInDocumentOrder(TypeChecker typeChecker) {
        XQueryType returnType = typeChecker.returnType(this);
        int returnQuant = returnType.quantifier();

        //quantifiers other than star return at most one item
        if (returnQuant == XQueryType.QUANT_OPTIONAL
            || returnQuant == XQueryType.QUANT_ONE) {
            return true;
        }

        if (returnType.isSubtypeOf(XQueryType.ANYATOMICTYPE_STAR)) {
            return true;
        }

        return false;
    }

    /**
     * Returns true if a map edge leaves our scope for the given variable.
     * @param var the persistent variable to test against
     * @return true if a map edge exits the scope of the variable,
     * false otherwise
     */
    public boolean isMap(Variable var) {
        return false;
    }

    /**
     * Returns true if this Expression is functional, i.e. every child
     * expression is functional.
     * @return true if this Expression is functional.
     */
    public final boolean isFunction() {
        // The same set is passed down the whole tree, so every visit shares what was already seen.
        return isFunction(new HashSet());
    }

    /**
     * Does the hard work.
     */
    public boolean isFunction(Set<UserDefinedFunction> seenUDFs) {
        for (Expression child : this.getChildren()) {
            if (!child.isFunction(seenUDFs)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns true if evaluating this expression may construct new nodes.
     */
    public final boolean createsNewNodes() {
        return createsNewNodes(new HashSet());
    }

    /**
     * Does the hard work.
     */
    public boolean createsNewNodes(Set<UserDefinedFunction> seenUDFs) {
        for (Expression child : this.getChildren()) {
            if (child.createsNewNodes(seenUDFs)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns true if the nodes returned by this expression may have
     * ids different from the input nodes. By default true if any child
     * creates new ids.
     */
    public boolean createsNewIDs() {
        for (Expression child : this.getChildren())
            if (child.createsNewIDs()) {
                return true;
            }
        return false;
    }

    /**
     * Returns true if this expression is equivalent to the identity
     * operation over an empty sequence bound to the given variable.
     */
    public boolean isIdentityOnEmptySeq(Variable var) {
        return false;
    }

    //------------------------------------------------------------------
    // Code Generation
    //------------------------------------------------------------------

    /**
     * Generates code for this Expression by creating the necessary
     * Iterators. The run time variables are created first and reset
     * after code generation.
     * @throws IllegalStateException whenever code generation cannot be
     * performed, such as when it is called without a preceding rewrite phase.
     */
    public final TokenIterator codeGen(CodeGenData codeGenData)
        throws XQueryException {
        // Run-time variables for every variable in the tree are created once here and reset in the
        // finally block, even when generation throws. codeGenCommonImpl does neither.
        Set<Variable> allVariables = getAllVariables();
        createRunTimeVariables(allVariables, codeGenData);

        try {
            return codeGenCommonImpl(codeGenData);
        } finally {
            resetRunTimeVariables(allVariables, codeGenData);
        }
    }

    /**
     *
     * Generates code for this Expression by creating the necessary
     * Iterators.
     */
    protected TokenIterator codeGenImpl(CodeGenData codeGenData)
        throws XQueryException {
        // Reached only by kinds that do not override codeGenImpl.
        throw new IllegalStateException("Rewriting failed.");
    }

    /**
     * Generates code and sets the token factory on token creating iterators.
     */
    public final TokenIterator codeGenCommonImpl(CodeGenData codeGenData)
        throws XQueryException {
        TokenIterator result = codeGenImpl(codeGenData);

        // The token factory comes from codeGenData's context, not from m_ctx.
        if (result instanceof TokenCreatingIterator) {
            ((TokenCreatingIterator)result).setTokenFactory(codeGenData.getContext()
                                                                       .getTokenFactory());
        }

        return result;
    }

    public void setQueryTerminator(QueryTerminator qt) {
        m_queryTerminator = qt;
    }

    //------------------------------------------------------------------
    // Method(s) on Expressions
    //------------------------------------------------------------------

    /**
     * Support for the visitor pattern, calls back to the node specific
     * accept routine.
     */
    public abstract void accept(ExpressionVisitor visitor);

    /**
     * Returns the debug-string form of the expression tree.
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();

        toString(buffer, 0);

        return buffer.toString();
    }

    public abstract void toString(StringBuffer buffer, int level);

    public String getExprName() {
        // The hash code keeps node names apart in the graph. Two nodes of the same kind with equal
        // hash codes would share one node.
        return exprKindToString(m_exprkind) + ' ' + super.hashCode();
    }

    public static String exprKindToString(char exprkind) {
        switch (exprkind) {
        case CONSTANT:
            return "CONSTANT";

        case FIRSTORDER:
            return "FIRSTORDER";

        case FLWR:
            return "FLWR";

        case IF:
            return "IF";

        case LET:
            return "LET";

        case MAP:
            return "MAP";

        case MATCH:
            return "MATCH";

        case NODECONSTR:
            return "NODECONSTR";

        case QUANTIFIER:
            return "QUANTIFIER";

        case SORT:
            return "SORT";

        case VARIABLE:
            return "VARIABLE";

        case CAST:
            return "CAST";

        case TREAT:
            return "TREAT";

        case COMPLEXCONSTANT:
            return "COMPLEXCONSTANT";

        case INSTANCEOF:
            return "INSTANCEOF";

        case TYPESWITCH:
            return "TYPESWITCH";

        case FILTER:
            return "FILTER";

        case INDEX:
            return "INDEX";

        case FLWGDOR:
            return "FLWGDOR";

        case GROUPBY:
            return "GROUPBY";

        case DISTINCTBY:
            return "DISTINCTBY";

        case CONVERTSIMPLEOPERAND:
            return "CONVERTSIMPLEOPERAND";
            
        case PROMOTE:
            return "PROMOTE";

        case TYPEMATCH:
            return "TYPEMATCH";
            
        case JOIN:
            return "JOIN";

        case QUERYASSASSIN:
            return "QUERYASSASSIN";
            
        case MULTIPATH:
            return "MULTIPATH";

        case XEXPRESSION:
            return "XEXPRESSION";
            
        case MATCHCHILDPATH:
            return "MATCHCHILDPATH";

        default:
            return "unknown(" + exprkind + ")";
        }
    }

    public void draw(Grapher g) {
        String name = getExprName();

        g.node(name);

        for (Expression child : this.getChildren()) {
            g.edge(name, child.getExprName(), "", "");
            child.draw(g);
        }
    }

    /**
     * Write out this Expression as XQuery.<br>
     * @param printContext The PrintContext.
     * @param sb The StringBuffer into which we are printing.
     */
    public void toXQuery(PrintContext printContext, StringBuffer sb)
        throws XQueryException {
        // Kinds that can be printed as XQuery override this.
        throw new IllegalArgumentException();
    }

    //-----------------------------------------------------------------
    // Protected Methods/Constructors
    //-----------------------------------------------------------------

    protected Expression(Context ctx, char kind) {
        m_exprkind = kind;
        m_ctx = ctx;
    }

    protected abstract Expression copyImpl();

    protected abstract Expression copyImpl(Substitution substitution);

    protected void setType(XQueryType t) {
        m_type = t;
    }

    //-------------------------------------------------------------------------
    // Run time variables
    //-------------------------------------------------------------------------

    private void createRunTimeVariables(Collection<Variable> allVariables,
        CodeGenData codeGenData) throws XQueryException {
        for (Variable variable : allVariables) {
            variable.createRTVariables(codeGenData);
        }
    }

    private void resetRunTimeVariables(Collection<Variable> allVariables,
        CodeGenData codeGenData) {
        for (Variable variable : allVariables) {
            variable.resetRTVariables(codeGenData);
        }
    }

    //-------------------------------------------------------------------------
    // LOGGING
    //-------------------------------------------------------------------------

    protected static final Logger m_typeInferenceLogger = Logger.getLogger("weblogic.xml.query.compiler.typeinference");

    /**
     * Evaluated once when the class loads.
     */
    protected static final boolean m_typeInferenceFinestLoggable = m_typeInferenceLogger.isLoggable(Level.FINEST);
}
