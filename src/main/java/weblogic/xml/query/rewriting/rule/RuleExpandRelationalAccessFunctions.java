package weblogic.xml.query.rewriting.rule;

import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.annotations.SQLAnnotation;
import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;

import java.util.ArrayList;
import java.util.List;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.GeneralFLWGDORExpression;
import weblogic.xml.query.compiler.MatchExpression;
import weblogic.xml.query.compiler.NameTest;
import weblogic.xml.query.compiler.NodeConstructor;
import weblogic.xml.query.compiler.NodeTest;
import weblogic.xml.query.compiler.NodeTypeTest;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.rewriting.framework.AbstractTopDownRule;
import weblogic.xml.query.rewriting.framework.OptimizerData;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;

/**
 * This rule expands a relational access function call into a FLWGDOR
 * expression that iterates over the rows and rebuilds each row element
 * from its columns.
 */
public class RuleExpandRelationalAccessFunctions extends AbstractTopDownRule {
    public RuleExpandRelationalAccessFunctions() { }

    @Override
    public Expression rewritePre(OptimizerData opt, Expression ex)
            throws XQueryException {
        // only first order expressions
        if (ex.getExpressionKind() != Expression.FIRSTORDER) {
            return fail(0);
        }

        FirstOrderExpression foExpr = (FirstOrderExpression) ex;

        if (Boolean.TRUE.equals( foExpr.getAnnotation("alreadyExpandedRelAccess") )) {
            // we don't want to replace something we've already replaced
            // even if some of these Rules are run over this repeatedly
            return fail(1);
        }

        Operator operator = foExpr.getOperator();
        if ( ! CompilerTools.isRelationalAccessFunction(operator)) {
            return fail(2);
        }
        OperatorAnnotation opAnn = operator.getAnnotation();
        if (opAnn.getDataSourceKind() == OperatorAnnotation.DataSourceKind.SQL_QUERY) {
            boolean isSubqueryEnabled = ((SQLAnnotation)opAnn).isSubquery();
            if ( ! isSubqueryEnabled) {
                return fail(3);
            }
        }

        XQueryType tableType = opt.getTypeChecker().returnType( foExpr );
        QNameToken tableName = tableType.primeType().nameTest().asQName();
        RelationalDataService relationalDataService =
                RelationalDataService.lookup(operator, foExpr.getContext());
        // Update AST to indicate once we've done expansion to avoid "infinite loop"
        foExpr.replaceAnnotation("alreadyExpandedRelAccess", Boolean.TRUE);

        // generate subquery
        ForLetVariable forVar =
        	new ForLetVariable(foExpr.getContext(), foExpr, Variable.FOR);
        forVar.setSourceLocation(ex.getSourceLocation());
        GeneralFLWGDORExpression.ForClause forClause = new GeneralFLWGDORExpression.ForClause(forVar, null);
        List<Expression> nodeConstructorArgs = new ArrayList<Expression>();
        Expression nodeName = new ConstantExpression(foExpr.getContext(), tableName);
        nodeName.setSourceLocation(ex.getSourceLocation());
        nodeConstructorArgs.add(nodeName);
        for (ColumnDescription desc : relationalDataService.getColumnsMetadata()) {
            QNameToken colName = desc.getName();
            Expression concatNodeName = new ConstantExpression(foExpr.getContext(), colName);
            concatNodeName.setSourceLocation(ex.getSourceLocation());

            Expression childExpression =
                FirstOrderExpression.createNewFunctionCall(foExpr.getContext(),
                    CompilerConstants.CHILDREN,
                    CompilerTools.createArrayListFromArray(
                           new Expression[] { forVar } )
                );
            childExpression.setSourceLocation(ex.getSourceLocation());
            Expression matchExpression =
                new MatchExpression(foExpr.getContext(), childExpression,
                  new NodeTest(NodeTypeTest.ELEMENT_TEST,
                               new NameTest(colName)) );
            matchExpression.setSourceLocation(ex.getSourceLocation());
            Operator contentOp = desc.getXQueryType().primeType().isAtomicSimple() ?
                CompilerConstants.DATA : CompilerConstants.CHILDREN;
            Expression concatNodeData =
                FirstOrderExpression.createNewFunctionCall(foExpr.getContext(), contentOp,
                    CompilerTools.createArrayListFromArray(
                           new Expression[] { matchExpression } )
                );
            concatNodeData.setSourceLocation(ex.getSourceLocation());
            Expression concatArg = new NodeConstructor(foExpr.getContext(),
                CompilerTools.createArrayListFromArray(
                        new Object[] {
                        concatNodeName,
                        concatNodeData
                    } ),
                NodeConstructor.ELEMENT, true
                );
            concatArg.setSourceLocation(ex.getSourceLocation());
            nodeConstructorArgs.add( concatArg );
        }

        Expression returnExpr =
            new NodeConstructor(foExpr.getContext(), nodeConstructorArgs, NodeConstructor.ELEMENT);
        returnExpr.setSourceLocation(ex.getSourceLocation());
        List<Object> clauseList = new ArrayList<Object>();
        clauseList.add(forClause);
        Expression result =
            new GeneralFLWGDORExpression(foExpr.getContext(), clauseList, returnExpr);
        result.setSourceLocation(ex.getSourceLocation());

        return pass( 0, result );
    }
}
