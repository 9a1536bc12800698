package weblogic.xml.query.update.compiler;

import weblogic.xml.query.compiler.ExpressionVisitor;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * A variable of an update routine that instructions set (MSet) and read.
 */
public class MutableVariable extends Variable {
  /** The variable kind of mutable variables, after the compiler's kinds. */
  public static final char MUTABLE = '\u0008';

  private XQueryType m_varType = XQueryType.ITEM_STAR;

  public MutableVariable(Context ctx, QNameToken name) {
    super(ctx, name, MUTABLE);
  }

  /** Sets the type of the values the variable holds. */
  public void setType(XQueryType type) {
    m_varType = type;
    super.setType(type);
  }

  protected XQueryType returnTypeNoCache(boolean structural) {
    return m_varType;
  }

  public void accept(ExpressionVisitor visitor) {
    // Expression visitors have no method for the variables of update routines.
  }
}
