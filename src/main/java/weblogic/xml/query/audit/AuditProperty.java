/*
 * Pairs an audit property descriptor with a recorded value and writes it as an XML property
 * element. The value's string form is written with ampersands and less-than signs escaped.
 */
package weblogic.xml.query.audit;

/**
 * A value recorded under an AuditPropertyDescriptor.
 */
public class AuditProperty
{
  private final AuditPropertyDescriptor _descriptor;
  private final Object _value;

  public AuditProperty(AuditPropertyDescriptor descriptor, Object value)
  {
    _descriptor = descriptor;
    _value = value;
  }

  public AuditPropertyDescriptor getDescriptor() { return _descriptor; }
  public Object getValue() { return _value; }

  /*
   * Append this property as <property name="...">value</property>.
   */
  public void write(StringBuffer sb)
  {
    // A null value is written as the text null. The & replacement runs first so that the &lt;
    // added next is not escaped again.
    sb.append("<property name=\"").append(_descriptor.getName())
      .append("\">")
      .append(String.valueOf(_value).replace("&", "&amp;").replace("<", "&lt;"))
      .append("</property>");
  }
}
