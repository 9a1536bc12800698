package com.bea.dsp.wrappers.rdb.compiler;

import com.bea.dsp.wrappers.rdb.adapter.ColumnsMetadata;
import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLName;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLNameFactory;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLClauseKind;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLColumnRef;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLNamedSource;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLProject;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLQueryStatement;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLTableRef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.compiler.MatchExpression;
import weblogic.xml.query.compiler.NameTest;
import weblogic.xml.query.compiler.NodeTypeTest;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;

/**
 * Translates the relational reads of a FLWGDOR into SQL, in the simplest form only: a for clause
 * at the head of the clause list over a call of a table's read function, followed by let clauses
 * each taking the data of one column element of the for variable, becomes one SELECT of those
 * columns FROM the table, whose projects carry the let variables. The for variable must have no
 * other use. Anything else is not translated. The translated clause is the last one of the
 * group, the point up to which the clauses are replaced.
 */
public class SQLGenerator {
    /** The query of the last clause of each translated group, in translation order. */
    private final Map<GeneralFLWGDORExpression.Clause, SQLQueryStatement> m_queries =
        new LinkedHashMap<GeneralFLWGDORExpression.Clause, SQLQueryStatement>();

    /**
     * Returns whether anything was translated.
     *
     * @param enableSQLGenDetails whether to keep details of the generation; this translation has
     * none beyond the notes of the statements
     */
    public boolean generateSQL(GeneralFLWGDORExpression flwgdor, boolean enableSQLGenDetails)
        throws XQueryException {
        List<GeneralFLWGDORExpression.Clause> clauses = flwgdor.getClauses();
        if (clauses.isEmpty() || clauses.get(0).getKind() != GeneralFLWGDORExpression.FOR_CLAUSE
            || !SQLProbe.isRelationalReadForClause((GeneralFLWGDORExpression.ForClause)clauses.get(0)))
            return false;
        ForLetVariable forVar = ((GeneralFLWGDORExpression.ForClause)clauses.get(0)).getForVariable();
        FirstOrderExpression call = (FirstOrderExpression)forVar.getSequence();
        Operator op = call.getOperator();
        RelationalDataService rds = RelationalDataService.lookup(op, call.getContext());

        SQLSourceLocation baseLoc = SQLSourceLocation.createFromBaseNames(op, rds);
        SQLSourceLocation finalLoc =
            SQLSourceLocation.createFromFinalNames(op, rds, baseLoc, call.getContext());
        SQLStatementContextImpl context = new SQLStatementContextImpl(baseLoc.getDatasourceName(),
            finalLoc.getDatasourceName(), rds.getSQLProvider(), call.getContext());
        context.setSQLNameFactory(new SQLNameFactory(context, SQLNameFactory.newNameCounter()));
        SQLName[] names = SQLSourceLocation.createNames(context, baseLoc, finalLoc);
        SQLTableRef table = new SQLTableRef(context, names[0], names[1], names[2]);
        // the only table: its columns need no qualifier
        table.setHideSourceName(true);

        Map<ColumnDescription, SQLProject> projects = new LinkedHashMap<ColumnDescription, SQLProject>();
        int last = 0;
        while (last + 1 < clauses.size()
               && clauses.get(last + 1).getKind() == GeneralFLWGDORExpression.LET_CLAUSE) {
            ForLetVariable var =
                ((GeneralFLWGDORExpression.LetClause)clauses.get(last + 1)).getLetVariable();
            ColumnDescription column = readColumn(var.getSequence(), forVar, rds.getColumnsMetadata());
            if (column == null)
                break;
            SQLProject project = projects.get(column);
            if (project == null) {
                project = new SQLProject(new SQLColumnRef(table, column), column.getXQueryType());
                projects.put(column, project);
            }
            project.getVariables().put(var, var.getExpectedType() != null
                ? var.getExpectedType().primeType() : column.getXQueryType());
            last++;
        }
        if (last == 0 || flwgdor.getReturn().usesVariable(forVar))
            return false;
        for (GeneralFLWGDORExpression.Clause c : clauses.subList(last + 1, clauses.size())) {
            for (Expression e : c.getExpressions()) {
                if (e.usesVariable(forVar))
                    return false;
            }
        }

        SQLNamedSource source = new SQLNamedSource(table);
        source.setXQueryNode(call);
        SQLQueryStatement query = new SQLQueryStatement(context);
        query.addClause(SQLClauseKind.SELECT, new SQLQueryStatement.SelectClause(context,
            new ArrayList<SQLProject>(projects.values())));
        query.addClause(SQLClauseKind.FROM, new SQLQueryStatement.FromClause(context,
            Collections.singletonList(source)));
        m_queries.put(clauses.get(last), query);
        return true;
    }

    /** The last clause of each translated group. */
    public List<GeneralFLWGDORExpression.Clause> getTranslatedClauses() {
        return new ArrayList<GeneralFLWGDORExpression.Clause>(m_queries.keySet());
    }

    /** The query of a translated clause. */
    public SQLQueryStatement getSQLQuery(GeneralFLWGDORExpression.Clause clause) {
        return m_queries.get(clause);
    }

    /**
     * The column whose element <code>expr</code> takes the data of, data(children($var) matching
     * element(name)), or null.
     */
    private static ColumnDescription readColumn(Expression expr, ForLetVariable var,
                                                ColumnsMetadata columns) {
        if (expr.getExpressionKind() != Expression.FIRSTORDER
            || ((FirstOrderExpression)expr).getOperator() != CompilerConstants.DATA
            || expr.getChildren().size() != 1)
            return null;
        Expression arg = expr.getChildren().get(0);
        if (arg.getExpressionKind() != Expression.MATCH)
            return null;
        MatchExpression match = (MatchExpression)arg;
        NameTest name = match.getNodeTest().getNameTest();
        Expression input = match.getChildren().get(0);
        if (match.getNodeTest().getTypeTest() != NodeTypeTest.ELEMENT_TEST || name == null
            || input.getExpressionKind() != Expression.FIRSTORDER
            || ((FirstOrderExpression)input).getOperator() != CompilerConstants.CHILDREN
            || input.getChildren().size() != 1 || input.getChildren().get(0) != var)
            return null;
        return columns.getColumnByXQueryName(name.asQName());
    }
}
