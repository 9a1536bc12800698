package weblogic.xml.query.operators;

import java.util.List;

import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;

/**
 * A function known to the compiler: its name, kind, signature and annotation.
 * Kinds (chars): 1 built-in, 2 user defined XQuery function, 3 routine.
 */
public class Operator {
  protected final QNameToken name;
  private final char m_kind;
  private Signature m_signature;
  private OperatorAnnotation m_annotation;
  private XQuerySourceLocation m_sourceLocation;

  protected Operator(QNameToken name, char kind) {
    this.name = name;
    m_kind = kind;
  }

  public Operator(QNameToken name, char kind, Signature signature) {
    this(name, kind);
    m_signature = signature;
  }

  public QNameToken getName() {
    return name;
  }

  public char getKind() {
    return m_kind;
  }

  /** The number of parameters: the signature's, else a user function's parameter count. */
  public int getArity() {
    if (m_signature != null)
      return m_signature.getInputTypes().size();
    return this instanceof UserDefinedFunction ? ((UserDefinedFunction)this).getParameters().size() : 0;
  }

  public Signature getSignature() {
    return m_signature;
  }

  public void setSignature(Signature signature) {
    m_signature = signature;
  }

  public XQueryType getReturnType() {
    return m_signature == null ? XQueryType.ITEM_STAR : m_signature.getOutputType();
  }

  public OperatorAnnotation getAnnotation() {
    return m_annotation;
  }

  public void setAnnotation(OperatorAnnotation annotation) {
    m_annotation = annotation;
  }

  /** Where the operator is declared, or null. */
  public XQuerySourceLocation getSourceLocation() {
    return m_sourceLocation;
  }

  public void setSourceLocation(XQuerySourceLocation location) {
    m_sourceLocation = location;
  }

  /** True if calling this operator changes data: routines may, and the SQL modifications do. */
  public boolean hasSideEffects() {
    return false;
  }

  /** Whether calling this operator may construct new nodes. */
  public boolean createsNewNodes() {
    return false;
  }

  /** Whether this operator is known to yield the same result for the same arguments. */
  public boolean isFunction() {
    return true;
  }

  public String toString() {
    return name.serialize() + "#" + getArity();
  }

  /** The parameter types and the result type of an operator. */
  public static class Signature {
    private final List<XQueryType> m_inputTypes;
    private final XQueryType m_outputType;

    public Signature(List<XQueryType> inputTypes, XQueryType outputType) {
      m_inputTypes = inputTypes;
      m_outputType = outputType;
    }

    public List<XQueryType> getInputTypes() {
      return m_inputTypes;
    }

    public XQueryType getOutputType() {
      return m_outputType;
    }
  }

  /**
   * A reference to an operator by name and arity, as a call names it; the source
   * location tells calls apart, and is null when only distinct operators count.
   */
  public static class Ref {
    private final QNameToken m_name;
    private final int m_arity;
    private final XQuerySourceLocation m_location;

    public Ref(QNameToken name, int arity, XQuerySourceLocation location) {
      m_name = name;
      m_arity = arity;
      m_location = location;
    }

    public boolean equals(Object o) {
      if (!(o instanceof Ref))
        return false;
      Ref r = (Ref)o;
      return m_arity == r.m_arity && m_name.equals(r.m_name)
        && (m_location == null ? r.m_location == null : m_location.equals(r.m_location));
    }

    public int hashCode() {
      return m_name.hashCode() * 31 + m_arity;
    }

    public String toString() {
      return m_name.serialize() + "#" + m_arity;
    }
  }
}
