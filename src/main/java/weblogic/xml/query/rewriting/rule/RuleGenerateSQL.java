package weblogic.xml.query.rewriting.rule;

import com.bea.dsp.wrappers.rdb.compiler.SQLGenerationNotes;
import com.bea.dsp.wrappers.rdb.compiler.SQLGenerator;
import com.bea.dsp.wrappers.rdb.compiler.SQLProbe;
import com.bea.dsp.wrappers.rdb.compiler.SQLTools;
import com.bea.dsp.wrappers.rdb.compiler.SQLTreeSearch;
import com.bea.dsp.wrappers.rdb.config.SQLSubstitution;
import com.bea.dsp.wrappers.rdb.runtime.ExecuteSQLInternal;
import com.bea.dsp.wrappers.rdb.sql.generation.SQLGenerationNote;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLClauseKind;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLNamedSource;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLProject;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLQueryStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.xml.query.compiler.CastExpression;
import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.ComplexConstantExpression;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.compiler.Substitution;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.rewriting.framework.AbstractBottomUpRule;
import weblogic.xml.query.rewriting.framework.OptimizerData;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.util.Pair;
import weblogic.xml.query.xdbc.Context;

public class RuleGenerateSQL extends AbstractBottomUpRule
{
    private static final Logger m_debugLogger =
        Logger.getLogger(RuleGenerateSQL.class.getName());

    /**
     * Replaces the sql-able clause found in the given clause list with a for clause
     * over an executeSQL call, and applies the resulting substitutions to the
     * remaining clauses, recursing into join clauses.
     */
    private void replaceClausesWithExecuteSQL(Context ctx, GeneralFLWGDORExpression flwgdor, SQLGenerator sqlGenerator, 
        List currentClauseList, List<GeneralFLWGDORExpression.Clause> sqlableClauseList, Substitution substitution)
    {
        int idx = 0;
        
        // Search for a clause in this clause list that is part of an sql-able clause
        GeneralFLWGDORExpression.Clause clause = findSQLAbleClauseInClauseList(currentClauseList, sqlableClauseList);
        
        // If we found an sql-able clause in the clause list, do the substitution
        if (clause != null)
        {
            sqlableClauseList.remove(clause);
            SQLQueryStatement sqlStatement = sqlGenerator.getSQLQuery(clause);
            
            // Get the displayable SQL, and print the corresponding substituted query, if it applies.
            String baseSQL = SQLTools.print(sqlStatement, SQLPrinter.Config.BASE_SQL);
            Pair<String,String> substResult = SQLSubstitution.getSubstitutedSQL(sqlStatement.getContext(), baseSQL);

            String substName, substSQL, finalSQL;
            if (substResult != null)
            {
                substName = substResult.first();
                substSQL = substResult.second();
                finalSQL = SQLSubstitution.createFinalQuery(sqlStatement, substSQL);
            }
            else
            {
                substName = null;
                substSQL = null;
                finalSQL = SQLTools.print(sqlStatement, SQLPrinter.Config.FINAL_SQL);
            }
            
            // Log some information about the SQL
            SQLTools.logSQL(m_debugLogger, clause, baseSQL, substSQL, finalSQL);
        
            String finalDatasourceName = sqlStatement.getContext().getFinalDatasourceName();
            List<Expression> execSQLArgs = new ArrayList<Expression>();
            ExtendedTokenFactory tf = ctx.getTokenFactory();

            // Datasource name
            execSQLArgs.add( 
                new ConstantExpression(ctx, tf.createString(finalDatasourceName))
                );

            // Encoded result types
            TokenBuffer buffer = new TokenBuffer();
            for (SQLProject project : sqlStatement.getSelectClause().getProjects())
            {
                buffer.add( ExecuteSQLInternal.encodeColumnType( project.getXQueryType() ) );
            }
            execSQLArgs.add(
                new ComplexConstantExpression(ctx, buffer, XQueryType.QNAME_STAR)
                );
            

            // Uncompiled SQL
            execSQLArgs.add(
                new ConstantExpression(ctx, tf.createString(finalSQL))
                );
            
            // Params
            Iterator<SQLParameter> paramIter = SQLTreeSearch.Queries.findParameters(sqlStatement);
            while (paramIter.hasNext())
            {
                SQLParameter param = paramIter.next();
                execSQLArgs.add( ((Expression)param.getXQueryNode()).copy(substitution) );
            }
               
            // DBOpName
            SQLNamedSource source = SQLTreeSearch.Queries.findLeafSources(sqlStatement).next();
            Operator sourceOperator = ((FirstOrderExpression) source.getXQueryNode()).getOperator();
            execSQLArgs.add( 
                new ConstantExpression(ctx, sourceOperator.getName())
                );
            
            // DBOpArity
            execSQLArgs.add( 
                new ConstantExpression(ctx, tf.createInteger(sourceOperator.getArity()))
                );
            
            // SubstitutionName
            Expression substNameExpr = substName != null
                ? new ConstantExpression(ctx, tf.createString(substName))
                : CompilerTools.generateEmptySeqExpr(ctx)
                ;
            execSQLArgs.add(substNameExpr);

            // Base (unsubstituted) query
            execSQLArgs.add(
                new ConstantExpression(ctx, tf.createString(baseSQL))
            );

            // Empty sequence as last argument
            execSQLArgs.add( CompilerTools.generateEmptySeqExpr(ctx) );

            FirstOrderExpression execSQLInternal = 
                FirstOrderExpression.createNewFunctionCall(ctx,
                        CompilerConstants.EXECUTE_SQL_INTERNAL, execSQLArgs);
            execSQLInternal.setSourceLocation(flwgdor.getSourceLocation());

            SQLGenerationNote warning = analyzeQueryForWarnings(sqlStatement);
            if (warning != null)
            {
                execSQLInternal.putAnnotation("sqlGenDetails", Collections.singletonList(warning));
            }
            
            // Replace the sql-ified ForClause with a clause that calls the executeSQL expression
            ForLetVariable forVar = new ForLetVariable(ctx, execSQLInternal, Variable.FOR);
            forVar.setSourceLocation(flwgdor.getSourceLocation());
            currentClauseList.subList(0, currentClauseList.indexOf(clause)+1).clear();
            currentClauseList.add(0, new GeneralFLWGDORExpression.ForClause(forVar, null));
 
            // Do substitutions for the result types created by this sql-ified expression
            int fieldIndex = 0;
            for (SQLProject project : sqlStatement.getSelectClause().getProjects())
            {
                XQueryType projectType = project.getXQueryType();
                Expression pathExpr = CompilerTools.buildGetFieldValueExpression(ctx, tf.createInteger(fieldIndex++), forVar);
                
                for (Map.Entry<Variable, XQueryType> entry : project.getVariables().entrySet())
                {
                    Variable var = entry.getKey();
                    XQueryType varProjectType = entry.getValue();
                    
                    Expression varPathExpr;
                    if (varProjectType.equals(projectType))
                    {
                        varPathExpr = pathExpr;
                    }
                    else
                    // Cast to this required type
                    {
                        varPathExpr = new CastExpression(ctx, pathExpr, XQueryType.of(
                            varProjectType, XQueryType.QUANT_OPTIONAL));
                        varPathExpr.setSourceLocation(var.getSourceLocation());
                    }
                    substitution.putPair(var, varPathExpr);
                }
            }
            
            idx = 1;    // Don't do any more substitutions on the first clause after the ones above.
        }
        
        // Substitute in all other clauses
        for (int i = idx; i < currentClauseList.size(); i++)
        {
            GeneralFLWGDORExpression.Clause tempClause = (GeneralFLWGDORExpression.Clause) currentClauseList.get(i);

            // join clause
            if (tempClause.getKind() == GeneralFLWGDORExpression.JOIN_CLAUSE)
            {
                GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause)tempClause;
                GeneralFLWGDORExpression.JoinClause.JoinImpl joinImpl = joinClause.getImplementation();
                if (GeneralFLWGDORExpression.JoinClause.JoinImpl.NL_CPP == joinImpl
                        || GeneralFLWGDORExpression.JoinClause.JoinImpl.INDEX_CPP == joinImpl)
                {
                    joinClause.setParameters(joinClause.copyParameters(substitution));
                }
                
                // Replace sql-ify clauseLists borrowed from this clause and fix up the join expression.
                replaceClausesWithExecuteSQL(ctx, flwgdor, sqlGenerator, joinClause.getClauses(), sqlableClauseList, substitution);
                joinClause.setJoinExpression(joinClause.getJoinExpression().copy(substitution));
            }
            else
            {
                currentClauseList.set(i, tempClause.copy(substitution, substitution));
            }
        }
    }
    
    /**
     * Find an sql-able clause in the current clause list.
     */
    private GeneralFLWGDORExpression.Clause findSQLAbleClauseInClauseList(List clauseList,
        List<GeneralFLWGDORExpression.Clause> sqlableClauseList)
    {
        for (GeneralFLWGDORExpression.Clause clause : sqlableClauseList)
        {
            if (clauseList.contains(clause))
            {
                return clause;
            }
        }
        
        return null;
    }
    
    
    /** Return true if flwgdor has a relational read anywhere in it.
     * This takes JoinClauses into consideration.  But does not consider
     * functions here.
     */
    private boolean hasRelationalReadClause(List clauseList) {
        int size = clauseList.size();
        for (int i = 0; i < size; ++i) {
            final GeneralFLWGDORExpression.Clause clause = (GeneralFLWGDORExpression.Clause) clauseList.get(i);
            switch (clause.getKind()) {
            case GeneralFLWGDORExpression.FOR_CLAUSE:
                final GeneralFLWGDORExpression.ForClause forClause = (GeneralFLWGDORExpression.ForClause) clause;
                if (SQLProbe.isRelationalReadForClause(forClause)) {
                    return true; // we are done.
                }
                break;
            case GeneralFLWGDORExpression.JOIN_CLAUSE:
                final GeneralFLWGDORExpression.JoinClause joinClause = (GeneralFLWGDORExpression.JoinClause) clause;
                if (hasRelationalReadClause(joinClause.getClauses())) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns a warning note if neither the query nor any nested query has a
     * WHERE or GROUP BY clause, otherwise null.
     */
    private SQLGenerationNote analyzeQueryForWarnings(SQLQueryStatement query) {
        boolean hasWhereOrGroupBy = false;
        for (final Iterator<SQLQueryStatement> sqlQueryIter = 
                SQLTreeSearch.findAll(query,
                        SQLTreeSearch.Scope.SELF_DESCENDANTS, 
                        SQLQueryStatement.class);
                sqlQueryIter.hasNext(); ) {
            final SQLQueryStatement sqlQuery = sqlQueryIter.next();
            if (   sqlQuery.hasClause(SQLClauseKind.WHERE)
                || sqlQuery.hasClause(SQLClauseKind.GROUP_BY)) {
                hasWhereOrGroupBy = true;
                break; // we are done.
            }
        }
        if ( ! hasWhereOrGroupBy) {
            SQLGenerationNote warning = 
                SQLGenerationNotes.createNote(SQLGenerationNote.Kind.WARNING, 
                        1001);
            if (m_debugLogger.isLoggable(Level.FINE)) {
                m_debugLogger.fine(warning.toString());
            }
            return warning;
        }
        return null;
    }

    /**
     * Attempts to generate SQL for a FLWGDOR expression with relational reads.
     * If this succeeds the translated clauses are replaced with executeSQL calls
     * and a pass is returned, otherwise a fail.
     */
    @Override
    public Expression rewritePost(OptimizerData opt, Expression ex)
        throws XQueryException
    {
        // only FLWGDOR expressions
        if (ex.getExpressionKind() != Expression.FLWGDOR) {
            return fail(0);
        }

        final GeneralFLWGDORExpression flwgdorExpr =
                (GeneralFLWGDORExpression) ex;

        // Can we even hope to translate?  Look for a relational read in filter.
        if ( ! hasRelationalReadClause(flwgdorExpr.getClauses())) {
            return fail(1);
        }

        final boolean enableSQLGenDetails = opt.getOptions().getGeneratePlan();
        final SQLGenerator generator = new SQLGenerator();

        // generate SQL
        boolean result = generator.generateSQL(flwgdorExpr, enableSQLGenDetails);

        if ( ! result) {
            // We cannot proceed. 
            return fail(2);
        }

        final Context ctx = flwgdorExpr.getContext();
        Substitution substitution = new Substitution();
        replaceClausesWithExecuteSQL(ctx, flwgdorExpr, generator, flwgdorExpr.getClauses(),
            new ArrayList<GeneralFLWGDORExpression.Clause>(generator.getTranslatedClauses()), substitution);
        flwgdorExpr.setReturn(flwgdorExpr.getReturn().copy(substitution));
        return pass(0, flwgdorExpr);
    }

}
