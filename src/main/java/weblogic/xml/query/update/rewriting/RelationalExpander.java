/*
 * Expands one create, update or delete call on a relational table into update-VM instructions,
 * which next() returns one at a time. A state machine first emits an MSet that sets a result
 * variable to the empty sequence. For each argument item it builds a SQL statement and emits two
 * MSets: one that runs the statement into a fresh variable, and one that appends that result to
 * the result variable. For inserts on keyed tables, the appended value is a constructed key
 * element instead. Finally it emits a Return of the result variable. Column values are collected
 * into changed and checked lists, and the locking strategy decides which columns are checked.
 */
package weblogic.xml.query.update.rewriting;

import com.bea.dsp.wrappers.rdb.adapter.ColumnsMetadata;
import com.bea.dsp.wrappers.rdb.adapter.KeySpecification;
import com.bea.dsp.wrappers.rdb.adapter.RelationalDataService;
import com.bea.dsp.wrappers.rdb.adapter.UpdateLockingStrategy;
import com.bea.dsp.wrappers.rdb.compiler.SQLModificationBuilder;
import com.bea.dsp.wrappers.rdb.compiler.SQLTools;
import com.bea.dsp.wrappers.rdb.compiler.SQLTreeSearch;
import com.bea.dsp.wrappers.rdb.config.SQLSubstitution;
import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLPrinter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLParameter;
import com.bea.dsp.wrappers.rdb.sql.tree.SQLStatement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.NodeConstructor;
import weblogic.xml.query.compiler.TypeChecker;
import weblogic.xml.query.compiler.normalizer.NormalizeAnnotation;
import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.operators.OperatorAnnotation;
import weblogic.xml.query.runtime.node.InflateRec;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.FullNodeToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.update.compiler.ExpressionHandle;
import weblogic.xml.query.update.compiler.Instruction;
import weblogic.xml.query.update.compiler.MSet;
import weblogic.xml.query.update.compiler.MutableVariable;
import weblogic.xml.query.update.compiler.Return;
import weblogic.xml.query.update.compiler.UVMIterator;
import weblogic.xml.query.update.runtime.xxdm.PromoteToXXDM;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.util.Pair;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.ItemIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Expands create, update and delete operations on relational tables into
 * instructions executing the corresponding SQL statements.
 */
public class RelationalExpander implements UVMIterator {
  /**
   * Receives the base, substituted and final SQL text of each generated statement through
   * SQLTools.logSQL.
   */
  private static final Logger m_debugLogger =
      Logger.getLogger(RelationalExpander.class.getName());

  /**
   * States move INIT, then alternate between EMIT_ESQL and EMIT_ESQL_ON_HOLD once per argument
   * item, then EMIT_RETURN, then DONE.
   */
  private static final int ST_DONE = 0;
  private static final int ST_INIT = 1;
  private static final int ST_EMIT_ESQL = 2;
  private static final int ST_EMIT_ESQL_ON_HOLD = 3;
  private static final int ST_EMIT_RETURN = 4;

  //region State

  private final Context m_ctx;
  private final Operator m_op;
  /**
   * Items to modify. It is closed once hasNext reports no more items.
   */
  private final TokenIterator m_arg;
  private final XQuerySourceLocation m_sourceLoc;

  /**
   * Accumulates the results of all statements and is the value of the final Return.
   */
  private MutableVariable m_resultVar;
  /**
   * Holds the result of the current statement only; a new variable replaces it for each item.
   */
  private MutableVariable m_execSQLResultVar;

  private int m_state;
  /**
   * Incremented for every generated variable so names stay distinct, e.g. relres with 0, then
   * relsql with 1, relsql with 2.
   */
  private int m_varCounter;

  /**
   * Reused for every create or delete item; it is rebound to m_arg so that one item can be read
   * from it.
   */
  private ItemIterator m_ii;
  private RelationalDataService m_dataservice;

  /**
   * Second instruction of a pair. next returns only one instruction per call, so the append waits
   * here until the following call.
   */
  private Instruction m_instOnHold;

  //endregion

  //region Construction

  public RelationalExpander(final Context ctx, final Operator op,
                            final TokenIterator arg,
                            final XQuerySourceLocation sourceLoc)
  {
    m_ctx = ctx;
    m_op = op;
    m_arg = arg;
    m_sourceLoc = sourceLoc;

    m_state = ST_INIT;
    m_ii = new ItemIterator();
  }

  //endregion

  //region implements UVMIterator

  @Override
  public Instruction next() throws XQueryException {
    // The loop lets a state move on without returning. EMIT_ESQL breaks to EMIT_RETURN when items
    // run out, and UPDATE uses continue to skip unchanged tokens.
    do {
      switch (m_state) {
        case ST_DONE:
          return null;

        case ST_INIT:
          // The data service is resolved on the first call and reused for every item.
          m_dataservice = RelationalDataService.lookup(m_op, m_ctx);
          m_state = ST_EMIT_ESQL;

          m_resultVar = new MutableVariable(m_ctx, CompilerTools.newVariableName(
              "relres", m_varCounter++));
          m_resultVar.setType(XQueryType.ITEM_STAR);

          // Starts the result as the empty sequence, a concatenation of no arguments, so an empty
          // argument stream yields an empty Return.
          return new MSet(new ExpressionHandle(new FirstOrderExpression(m_ctx,
              CompilerConstants.CONCATENATE, new ArrayList<Expression>())),
              m_resultVar, true);

        case ST_EMIT_ESQL: {
          if (!m_arg.hasNext()) {
            m_arg.close();
            m_state = ST_EMIT_RETURN;
            break;
          }
          OperatorAnnotation opAnnot = m_op.getAnnotation();

          int updateKind;
          Operator executeSQLOperator;
          boolean returnKey;

          List<XElementToken> changed = new ArrayList<XElementToken>();
          List<XElementToken> checked = new ArrayList<XElementToken>();

          // The update kind codes are 1 for create, 2 for update and 3 for delete. They are passed
          // both to the SQL builder and to the locking strategy.
          switch (opAnnot.getModelingKind()) {
            case CREATE:
              updateKind = 1;
              executeSQLOperator = CompilerConstants.EXECUTE_SQL_INSERT_INTERNAL;
              // A key is returned only for inserts, and only when the table metadata has a key.
              returnKey = m_dataservice.getColumnsMetadata().hasKey();
              m_ii.bind(m_arg);
              m_ii.open();
              populateCheckedAndChanged(m_ii, updateKind, changed, checked);
              m_ii.close();
              break;
            case UPDATE: {
              updateKind = 2;
              executeSQLOperator = CompilerConstants.EXECUTE_SQL_UPDATE_INTERNAL;
              returnKey = false;
              // Update items arrive as XElementTokens. Kind 0 marks an unchanged row, which emits
              // nothing; the loop moves on to the next item.
              XElementToken xtok = (XElementToken) m_arg.next();
              if (xtok.getUpdateKind() == 0)
                continue;
              analyzeXToken(xtok, changed, checked);
              break;
            }
            case DELETE:
              updateKind = 3;
              executeSQLOperator = CompilerConstants.EXECUTE_SQL_DELETE_INTERNAL;
              returnKey = false;
              m_ii.bind(m_arg);
              m_ii.open();
              populateCheckedAndChanged(m_ii, updateKind, changed, checked);
              m_ii.close();
              break;
            default:
              throw new IllegalStateException("Unexpected kind = " +
                  opAnnot.getModelingKind() + " encountered");
          }
      
          SQLModificationBuilder builder = new SQLModificationBuilder(m_ctx);
          SQLStatement sqlStatement = builder.buildModificationStatement(
              m_op, updateKind, changed, checked);

          // The base SQL is looked up in the substitution configuration. On a match, the final SQL
          // comes from the substitute text; otherwise the statement is printed with the FINAL_SQL
          // config.
          String baseSQL = SQLTools.print(sqlStatement,
              SQLPrinter.Config.BASE_SQL);
          Pair<String, String> substResult =
              SQLSubstitution.getSubstitutedSQL(
                  sqlStatement.getContext(), baseSQL);
          String substName;
          String substSQL;
          String finalSQL;
          if (substResult != null) {
            substName = substResult.first();
            substSQL = substResult.second();
            finalSQL = SQLSubstitution.createFinalQuery(sqlStatement, substSQL);
          } else { // no substitution found
            substName = null;
            substSQL = null;
            finalSQL = SQLTools.print(sqlStatement, SQLPrinter.Config.FINAL_SQL);
          }
          SQLTools.logSQL(m_debugLogger, m_op.getName(), baseSQL, substSQL, finalSQL);

          String finalDatasourceName =
              sqlStatement.getContext().getFinalDatasourceName();

          TokenFactory tokenFactory = m_ctx.getTokenFactory();
          List<Expression> optionsExprs = new ArrayList<Expression>();
          List<Expression> paramExprs = new ArrayList<Expression>();
          // Parameters + options
          Iterator<SQLParameter> i = SQLTreeSearch.Queries.findParameters(sqlStatement);
          // Each SQL parameter adds its XQuery expression to paramExprs and an option to
          // optionsExprs at the same index. The option is the bound column's position in the
          // schema, or -1 when the parameter is bound to no column.
          while (i.hasNext()) {
            SQLParameter param = i.next();
            paramExprs.add((Expression)param.getXQueryNode());
            ColumnDescription parameterBoundColumn = builder.getParameterBoundColumn(param);
            optionsExprs.add(new ConstantExpression(m_ctx, tokenFactory.
                createInteger(parameterBoundColumn != null ?
                    parameterBoundColumn.getPositionInSchema() : -1L)));
          }
          // Argument order: datasource, options sequence, final SQL, the parameters, operator
          // name, arity, substitution name or empty sequence, base SQL, then an empty sequence.
          // With two parameters that makes ten arguments.
          List<Expression> args = new ArrayList<Expression>();
          args.add(new ConstantExpression(m_ctx,
              tokenFactory.createString(finalDatasourceName)));
          args.add(new FirstOrderExpression(m_ctx, CompilerConstants.CONCATENATE, optionsExprs));
          args.add(new ConstantExpression(m_ctx,
              tokenFactory.createString(finalSQL)));
          args.addAll(paramExprs);
          args.add(new ConstantExpression(m_ctx, m_op.getName()));
          args.add(new ConstantExpression(m_ctx, tokenFactory.
              createInteger(m_op.getArity())));
          Expression substNameExpr = substName != null ?
              new ConstantExpression(m_ctx, tokenFactory.createString(substName)) :
              CompilerTools.generateEmptySeqExpr(m_ctx);
          args.add(substNameExpr);
          args.add(new ConstantExpression(m_ctx,
              tokenFactory.createString(baseSQL)));
          args.add(CompilerTools.generateEmptySeqExpr(m_ctx));
          
          FirstOrderExpression foExpr = new FirstOrderExpression(
              m_ctx, executeSQLOperator, args);
          foExpr.setSourceLocation(m_sourceLoc);
          NormalizeAnnotation.disable(foExpr);
          
          m_execSQLResultVar = new MutableVariable(m_ctx,
              CompilerTools.newVariableName("relsql", m_varCounter++));
          // The variable takes the return type the type checker computes for this execute-SQL
          // call.
          m_execSQLResultVar.setType(TypeChecker.LD.returnType(foExpr));

          MSet execSQL = new MSet(new ExpressionHandle(foExpr),
              m_execSQLResultVar, true);

          args = new ArrayList<Expression>();
          args.add(m_resultVar);
          // For keyed inserts the appended value is the constructed key element; otherwise it is
          // the raw statement result.
          args.add(returnKey ? createKeyConstructorExpression(m_execSQLResultVar) : m_execSQLResultVar);

          Expression resultExpr = new FirstOrderExpression(m_ctx,
              CompilerConstants.CONCATENATE, args);
          resultExpr.setSourceLocation(m_sourceLoc);
          NormalizeAnnotation.disable(resultExpr);
          
          // Assigns the concatenation of the old result and the new value back to the result
          // variable. After items A and B it holds (resA, resB).
          m_instOnHold = new MSet(new ExpressionHandle(resultExpr), m_resultVar, true);

          m_state = ST_EMIT_ESQL_ON_HOLD;
          // The execute MSet must run before the held append, because the append reads
          // m_execSQLResultVar.
          return execSQL;
        }
        case ST_EMIT_ESQL_ON_HOLD:
          if (m_instOnHold == null) {
            throw new IllegalStateException();
          }
          m_state = ST_EMIT_ESQL;
          return m_instOnHold;

        case ST_EMIT_RETURN:
          m_state = ST_DONE;
          return new Return(m_resultVar);
        default:
          throw new IllegalStateException();
      }
    } while (true);
  }

  /**
   * Returns an expression constructing the key element
   *
   * @param executeSQLResultVar variable holding the result of the executed SQL
   * @return key element constructor
   * @throws XQueryException if something goes wrong
   */
  private Expression createKeyConstructorExpression(MutableVariable executeSQLResultVar) throws XQueryException {
    // Builds a key element whose children are named after the key columns. The child for key
    // column i holds getFieldValue of the result at index i; e.g. key columns ID and CODE read
    // fields 0 and 1.
    KeySpecification keySpecification = m_dataservice.getColumnsMetadata().getKeySpecification();
    QNameToken keyElementName = keySpecification.getKeyElementName();
    List<ColumnDescription> keyColumns = keySpecification.getKeyColumns();
    int keyColumnCount = keyColumns.size();
    List<Expression> keyElementContent = new ArrayList<Expression>(1 + keyColumnCount);
    keyElementContent.add(new ConstantExpression(m_ctx, keyElementName));
    TokenFactory tokenFactory = m_ctx.getTokenFactory();
    for (int i = 0; i < keyColumnCount; i++) {
      ColumnDescription keyColumnDesc = keyColumns.get(i);
      // Use getFieldValue to compute each key value
      FirstOrderExpression keyValueExpr = new FirstOrderExpression(m_ctx, CompilerConstants.GET_FIELD_VALUE,
        CompilerTools.newList(executeSQLResultVar,
          new ConstantExpression(m_ctx, tokenFactory.createInteger(i))));
      keyValueExpr.setSourceLocation(m_sourceLoc);
      NormalizeAnnotation.disable(keyValueExpr);
      // Compose key content element
      NodeConstructor nc = new NodeConstructor(m_ctx,
        CompilerTools.newList(new ConstantExpression(m_ctx, keyColumnDesc.getName()),
          keyValueExpr), NodeConstructor.ELEMENT, true);
      nc.setSourceLocation(m_sourceLoc);
      NormalizeAnnotation.disable(nc);
      keyElementContent.add(nc);
    }
    // Create key element
    NodeConstructor keyElementConstructor = new NodeConstructor(m_ctx, keyElementContent, NodeConstructor.ELEMENT);
    keyElementConstructor.setSourceLocation(m_sourceLoc);
    NormalizeAnnotation.disable(keyElementConstructor);
    // Wrap key element constructor with validate expression for pre-validating newly constructed key
    FirstOrderExpression resultExpr = new FirstOrderExpression(m_ctx, CompilerConstants.VALIDATE,
      CompilerTools.newList(keyElementConstructor));
    resultExpr.setSourceLocation(m_sourceLoc);
    NormalizeAnnotation.disable(resultExpr);
    return resultExpr;
  }

  /**
   * Returns true only for a relational-table data source with CREATE, UPDATE or DELETE modeling;
   * any other combination returns false.
   */
  public static boolean isApplicable(OperatorAnnotation annotation) {
    OperatorAnnotation.DataSourceKind datasourceKind = annotation.getDataSourceKind();
    if (datasourceKind != OperatorAnnotation.DataSourceKind.RELATIONAL_TABLE)
      return false;
    OperatorAnnotation.ModelingKind modelingKind = annotation.getModelingKind();
    return modelingKind == OperatorAnnotation.ModelingKind.CREATE
        || modelingKind == OperatorAnnotation.ModelingKind.UPDATE
        || modelingKind == OperatorAnnotation.ModelingKind.DELETE;
  }

  /**
   * Inflates one row item from iter and walks its child elements as columns. Each column that has
   * a value goes into changed; it also goes into checked when the locking strategy says so. A
   * column name missing from the metadata throws.
   */
  private void populateCheckedAndChanged(TokenIterator iter,
                                         int updateKind,
                                         List<XElementToken> changed,
                                         List<XElementToken> checked)
      throws XQueryException
  {
    ColumnsMetadata columnsMetadata = m_dataservice.getColumnsMetadata();
    UpdateLockingStrategy lockingStrategy = m_dataservice.getUpdateLockingStrategy();

    FullNodeToken fnt = InflateRec.inflate(iter, m_ctx.getTokenFactory());
    TokenIterator children = fnt.getSource();
    children.open();
    // Skips the row element's own begin token so the loop sees only its children.
    children.next();

    Token col;
    // Runs until the row's end token. Children that are not full nodes, such as text, are ignored.
    while (!Token.Kind.isEnd((col = children.next()).getKind())) {
      if (col.getKind() != Token.Kind.FULL_NODE)
        continue;

      FullNodeToken columnFnt = (FullNodeToken) col;
      QNameToken columnXmlName = columnFnt.getQName();
      ColumnDescription columnDesc = columnsMetadata.getColumnByXQueryName(columnXmlName);
      if (columnDesc == null)
        throw XQueryDynamicException.TBD.create("Cannot find column: " + columnXmlName);
      TokenIterator src = columnFnt.getSource();
      src.open();
      Token nextTok;
      short nextKind;
      // Skip ahead to the column value or the end of the column
      do {
        src.next();
        nextTok = src.peekNext();
        nextKind = nextTok.getKind();
      } while (!Token.Kind.isSimple(nextKind)
          && !Token.Kind.isEnd(nextKind)
          && !SQLTools.isFullNodeOfKind(nextTok, Token.Kind.BEGIN_ELEMENT));

      // A column that ends before any value, e.g. an empty element, adds nothing to either list.
      if (!Token.Kind.isEnd(nextKind)) {
        nextTok = src.next();
        XElementToken xeTok = createChangedToken(columnXmlName, nextTok, updateKind);
        // materialize is called separately for each list the token is added to.
        changed.add((XElementToken) xeTok.materialize());
        if (lockingStrategy.isChecked(columnDesc, updateKind))
          checked.add((XElementToken) xeTok.materialize());
      }

      src.close();
    }

    children.close();
  }

  /**
   * Wraps a column value in an XElement named after the column, carrying updateKind. An atomic
   * value is typed anySimpleType; a nested element is typed anyType and promoted through
   * PromoteToXXDM. Any other token throws IllegalArgumentException.
   */
  private XElementToken createChangedToken(QNameToken elementName, Token token, int updateKind) throws XQueryException {
    QNameToken elementValueType;
    Token elementValueToken;
    if (Token.Kind.isSimple(token)) {
      elementValueType = XMLSchemaType.ANYSIMPLETYPE;
      elementValueToken = BasicXTokenFactory.INSTANCE.createXAtomic((AtomicToken) token, updateKind);
    } else if (SQLTools.isFullNodeOfKind(token, Token.Kind.BEGIN_ELEMENT)) {
      elementValueType = XMLSchemaType.ANYTYPE;
      TokenIterator srcIter = ((FullNodeToken) token).getSource();
      srcIter.open();
      try {
        elementValueToken = PromoteToXXDM.convert(srcIter, updateKind);
      } finally {
        // Closed in finally, so the source is released even if conversion throws.
        srcIter.close();
      }
    } else {
      throw new IllegalArgumentException(Token.Kind.toString(token.getKind()));
    }
    TokenBuffer valueBuffer = new TokenBuffer();
    valueBuffer.add(elementValueToken);
    return BasicXTokenFactory.INSTANCE.createXElement(elementName, elementValueType, null, null,
        valueBuffer, updateKind);
  }

  /**
   * Walks the child XTokens of an updated row. For row kinds 1 and 2, a child with a nonzero
   * update kind goes into changed. For row kinds 2 and 3, the child's column is looked up, and the
   * locking strategy, given the child's own update kind, decides whether it goes into checked.
   */
  private void analyzeXToken(XElementToken xtok,
                             List<XElementToken> changed,
                             List<XElementToken> checked)
      throws XQueryException
  {
    ColumnsMetadata columnsMetadata = m_dataservice.getColumnsMetadata();
    UpdateLockingStrategy lockingStrategy = m_dataservice.getUpdateLockingStrategy();

    TokenIterator children = xtok.getChildren();
    children.open();

    XToken col;
    int updateKind = xtok.getUpdateKind();
    // The children iterator signals its end by returning null.
    while ((col = (XToken) children.next()) != null) {
      assert (col.getXKind() == XToken.XKind.ELEMENT);

      if ((updateKind == 1 ||
          updateKind == 2)
          && col.getUpdateKind() != 0) {
        changed.add((XElementToken) col.materialize());
      }

      // Get corresponding cdesc
      if (updateKind != 2 && updateKind != 3)
        continue;

      QNameToken columnName = ((XElementToken) col).getQName();
      ColumnDescription columnDesc = columnsMetadata.getColumnByXQueryName(columnName);
      if (columnDesc == null)
        throw XQueryDynamicException.TBD.create("Cannot find column: " + columnName.serialize());
      // Unlike the create and delete path, the check uses the column's own update kind, not the
      // row's.
      if (lockingStrategy.isChecked(columnDesc, col.getUpdateKind()))
        checked.add((XElementToken) col.materialize());
    }

    children.close();
  }

  //endregion
}
