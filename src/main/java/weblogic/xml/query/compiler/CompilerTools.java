package weblogic.xml.query.compiler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.xdbc.Context;

/**
 * Static helpers the compiler and the rewrite rules use to build expression trees.
 */
public final class CompilerTools {
    private CompilerTools() {
    }

    /**
     * Returns a new modifiable list holding the given items in order.
     */
    public static <T> List<T> newList(T... items) {
        return createArrayListFromArray(items);
    }

    /**
     * Returns a new modifiable list holding the array's items in order.
     */
    public static <T> ArrayList<T> createArrayListFromArray(T[] items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * Returns the empty sequence: a call of concatenate without arguments.
     */
    public static Expression generateEmptySeqExpr(Context ctx) {
        return new FirstOrderExpression(ctx, CompilerConstants.CONCATENATE,
            new ArrayList<Expression>());
    }

    /**
     * Returns the expression reading the field at <code>index</code> (an integer token) of the
     * tuple bound to <code>var</code>.
     */
    public static Expression buildGetFieldValueExpression(Context ctx, Token index, Variable var) {
        return new FirstOrderExpression(ctx, CompilerConstants.GET_FIELD_VALUE,
            newList(var, new ConstantExpression(ctx, index)));
    }

    /**
     * Whether the operator reads a relational source: a read function of a table, view or SQL
     * query data service.
     */
    public static boolean isRelationalAccessFunction(Operator operator) {
        OperatorAnnotation a = operator == null ? null : operator.getAnnotation();
        if (a == null || a.getModelingKind() != OperatorAnnotation.ModelingKind.READ) {
            return false;
        }
        return a.getDataSourceKind() == OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE
            || a.getDataSourceKind() == OperatorAnnotation.DataSourceKind.SQL_QUERY;
    }

    /**
     * Returns a generated variable name, <code>prefix</code> followed by <code>counter</code>, in
     * the engine's own namespace so that it cannot clash with a name of the query.
     */
    public static QNameToken newVariableName(String prefix, int counter) {
        return BasicTokenFactory.INSTANCE.createQName(prefix + counter,
            CompilerConstants.INTERNAL_URI);
    }

    /**
     * A variable with the path steps taken from it; sets of these are the graph vertices that
     * KIEdgeSorter orders edges by. No steps stands for the variable's own node.
     */
    public static class VariablePathStepMapping {
        private Variable m_var;
        private List m_step;

        public VariablePathStepMapping(Variable var, List step) {
            m_var = var;
            m_step = step;
        }

        public Variable getVar() {
            return m_var;
        }

        public List getStep() {
            return m_step;
        }

        public boolean equals(Object o) {
            if (!(o instanceof VariablePathStepMapping))
                return false;
            VariablePathStepMapping m = (VariablePathStepMapping)o;
            return m_var == m.m_var && m_step.equals(m.m_step);
        }

        public int hashCode() {
            return System.identityHashCode(m_var) * 31 + m_step.hashCode();
        }
    }
}
