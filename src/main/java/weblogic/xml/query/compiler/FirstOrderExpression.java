/*
 * Represents a call as a fixed name, an operator that may still be unresolved and the arguments
 * held as children. Tree queries (operators used, node creation, being a function) combine the
 * operator's own answer with the inherited answer over the arguments. Type checking matches
 * arguments to the signature by position, and code generation builds iterators for every argument
 * before choosing among user defined function, SQL, field-access, validate and concatenation
 * iterators; two private iterators implement the last two.
 */
package weblogic.xml.query.compiler;

import com.bea.dsp.wrappers.rdb.runtime.ExecuteSQLFunction;
import com.bea.dsp.wrappers.rdb.runtime.ExecuteSQLInternal;

import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.UserDefinedFunction;
import weblogic.xml.query.runtime.core.UserDefinedFunctionIterator;
import weblogic.xml.query.tokens.ArrayTupleToken;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * A call of an operator on its arguments, the children. A parsed call may hold only the
 * operator's name until the operator is resolved.
 */
public class FirstOrderExpression extends ChildListExpression {
    private final QNameToken m_name;
    /**
     * Null until the call is resolved; setOperator may set it later while the name stays the same.
     */
    private Operator m_operator;

    public FirstOrderExpression(Context ctx, Operator operator, List<Expression> arguments) {
        this(ctx, operator.getName(), operator, arguments);
    }

    /**
     * A call whose operator is not resolved yet.
     */
    public FirstOrderExpression(Context ctx, QNameToken name, List<Expression> arguments) {
        this(ctx, name, null, arguments);
    }

    private FirstOrderExpression(Context ctx, QNameToken name, Operator operator,
        List<Expression> arguments) {
        super(ctx, FIRSTORDER, arguments);
        m_name = name;
        m_operator = operator;
    }

    /**
     * Returns a new call of <code>operator</code> on the given arguments.
     */
    public static FirstOrderExpression createNewFunctionCall(Context ctx, Operator operator,
        List arguments) {
        return new FirstOrderExpression(ctx, operator, arguments);
    }

    public Operator getOperator() {
        return m_operator;
    }

    public void setOperator(Operator operator) {
        m_operator = operator;
    }

    public QNameToken getOperatorName() {
        return m_name;
    }

    public List<Expression> getArguments() {
        return m_children;
    }

    public boolean usesOperator(Operator operator) {
        return m_operator == operator || super.usesOperator(operator);
    }

    public void getOperators(Set<Operator> operators) {
        if (m_operator != null) {
            operators.add(m_operator);
        }
        super.getOperators(operators);
    }

    public boolean createsNewNodes(Set<UserDefinedFunction> seenUDFs) {
        // A user defined function answers through its own check, handed the set of functions
        // already seen; an unresolved operator counts as creating no nodes.
        boolean op = m_operator instanceof UserDefinedFunction
            ? ((UserDefinedFunction)m_operator).createsNewNodes(seenUDFs)
            : m_operator != null && m_operator.createsNewNodes();
        return op || super.createsNewNodes(seenUDFs);
    }

    public boolean isFunction(Set<UserDefinedFunction> seenUDFs) {
        // Unlike createsNewNodes, an unresolved operator counts as a function here; the inherited
        // check over the arguments must hold as well.
        boolean op = m_operator instanceof UserDefinedFunction
            ? ((UserDefinedFunction)m_operator).isFunction(seenUDFs)
            : m_operator == null || m_operator.isFunction();
        return op && super.isFunction(seenUDFs);
    }

    protected XQueryType returnTypeNoCache(boolean structural) {
        return m_operator != null ? m_operator.getReturnType() : XQueryType.ITEM_STAR;
    }

    /**
     * Checks each argument against the operator's parameter type: optimistically an argument
     * fails only when its item type and the parameter's have no value in common, otherwise when
     * its type is not a subtype of the parameter's.
     */
    protected XQueryType typeCheckNoCache(boolean structural, boolean optimistic)
        throws XQueryException {
        // Without a resolved operator or a signature, arguments are still type checked but matched
        // against nothing.
        List<XQueryType> params = m_operator == null || m_operator.getSignature() == null
            ? null : m_operator.getSignature().getInputTypes();
        for (int i = 0; i < m_children.size(); i++) {
            XQueryType t = m_children.get(i).typeCheck(structural, optimistic);
            // Arguments past the parameter list go unmatched, so an operator whose signature lists
            // no parameters, such as concatenate, accepts any number of arguments of any type.
            if (params != null && i < params.size()) {
                XQueryType p = params.get(i);
                // Optimistically an integer argument for a decimal parameter passes, and so does a
                // decimal for an integer, since one prime type is a subtype of the other; a string
                // for an integer fails both ways. The strict branch compares the full types
                // instead of their prime types.
                boolean ok = optimistic
                    ? t.primeType().isSubtypeOf(p.primeType())
                        || p.primeType().isSubtypeOf(t.primeType())
                    : t.isSubtypeOf(p);
                if (!ok) {
                    throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(t, p,
                        m_children.get(i).getSourceLocation());
                }
            }
        }
        return returnTypeNoCache(structural);
    }

    /**
     * Code is generated for the built-in concatenate, getFieldValue and validate, the
     * executeSQL functions, user defined XQuery functions and functions that run an SQL query;
     * other operators are left to rewriting.
     */
    protected TokenIterator codeGenImpl(CodeGenData codeGenData) throws XQueryException {
        // Any operator outside this set is handed to the inherited code generation.
        if (m_operator != CompilerConstants.CONCATENATE && !ExecuteSQLInternal.isExecuteSQL(m_operator)
            && m_operator != CompilerConstants.GET_FIELD_VALUE
            && m_operator != CompilerConstants.VALIDATE
            && !(m_operator instanceof UserDefinedFunction)
            && !ExecuteSQLFunction.isSQLQueryFunction(m_operator)) {
            return super.codeGenImpl(codeGenData);
        }
        // Every argument is generated in order before the operator is dispatched on, so each
        // branch below gets the full array.
        TokenIterator[] args = new TokenIterator[m_children.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = m_children.get(i).codeGenCommonImpl(codeGenData);
        }
        // Tested first, so a user defined function gets its own iterator even if it would also
        // pass the SQL query function test.
        if (m_operator instanceof UserDefinedFunction) {
            return new UserDefinedFunctionIterator(
                ((UserDefinedFunction)m_operator).codeGen(codeGenData.getContext()), args);
        }
        if (ExecuteSQLFunction.isSQLQueryFunction(m_operator)) {
            return new ExecuteSQLFunction(codeGenData.getContext(), m_operator, args);
        }
        if (m_operator == CompilerConstants.GET_FIELD_VALUE) {
            return new FieldValue(args[0], args[1]);
        }
        if (m_operator == CompilerConstants.VALIDATE) {
            // the type model has no schema types to give the element: it passes as it is
            return args[0];
        }
        // What remains is concatenate or one of the executeSQL operators, whose iterator
        // ExecuteSQLInternal creates.
        return m_operator == CompilerConstants.CONCATENATE ? new Concatenation(args)
            : ExecuteSQLInternal.create(codeGenData.getContext(), m_operator, args);
    }

    public void accept(ExpressionVisitor visitor) {
        visitor.visitFirstOrderExpression(this);
    }

    public void toString(StringBuffer buffer, int level) {
        // Prints the stored name rather than the operator, so an unresolved call prints too; the
        // argument list is closed with a parenthesis.
        indent(buffer, level).append(m_name.serialize()).append('(');
        for (Expression child : m_children) {
            buffer.append('\n');
            child.toString(buffer, level + 1);
        }
        buffer.append(')');
    }

    protected Expression copyImpl(Substitution substitution) {
        // The copy shares the name and operator, resolved or not, and copies only the arguments.
        return new FirstOrderExpression(m_ctx, m_name, m_operator, copyChildren(substitution));
    }

    /**
     * The tokens of each argument in turn.
     */
    private static final class Concatenation extends DefaultTokenIterator {
        private final TokenIterator[] m_args;
        private int m_current;

        Concatenation(TokenIterator[] args) {
            m_args = args;
        }

        protected void onOpen() throws XQueryException {
            // Minus one means no argument is open yet; each open starts again from the first
            // argument.
            m_current = -1;
        }

        protected Token fetchNext() throws XQueryException {
            while (true) {
                // With two arguments, the first empty: the first call moves to 0 and opens it, its
                // next gives null so it is closed, then 1 is opened and its tokens follow; once
                // the last is drained and closed, the index equals the length and null is
                // returned.
                if (m_current >= 0) {
                    Token t = m_args[m_current].next();
                    if (t != null) {
                        return t;
                    }
                    m_args[m_current].close();
                }
                if (++m_current >= m_args.length) {
                    return null;
                }
                m_args[m_current].open();
            }
        }

        protected void onClose() throws XQueryException {
            // Only the argument still open is closed: before the first fetch the index is minus
            // one and none is open, and after a full drain it equals the length with all closed
            // already.
            if (m_current >= 0 && m_current < m_args.length) {
                m_args[m_current].close();
            }
        }
    }

    /**
     * The field at a position (from 0) of each array tuple of the input; empty fields give nothing.
     */
    private static final class FieldValue extends DefaultTokenIterator {
        private final TokenIterator m_tuples;
        private final TokenIterator m_index;
        private int m_position;

        FieldValue(TokenIterator tuples, TokenIterator index) {
            m_tuples = tuples;
            m_index = index;
        }

        protected void onOpen() throws XQueryException {
            // The position is read once per open from the first token of the index argument
            // through its serialized text: a token "2" takes the third field of each tuple.
            m_index.open();
            m_position = Integer.parseInt(((AtomicToken)m_index.next()).serialize());
            m_index.close();
            m_tuples.open();
        }

        protected Token fetchNext() throws XQueryException {
            for (Token t = m_tuples.next(); t != null; t = m_tuples.next()) {
                // Tokens that are not array tuples, and empty fields, are skipped instead of
                // ending the iteration.
                Token v = t instanceof ArrayTupleToken ? ((ArrayTupleToken)t).getValues()[m_position]
                    : null;
                if (v != null) {
                    return v;
                }
            }
            return null;
        }

        protected void onClose() throws XQueryException {
            m_tuples.close();
        }
    }
}
