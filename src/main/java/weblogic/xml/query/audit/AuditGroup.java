package weblogic.xml.query.audit;

/**
 * A named group of audit properties. A record takes the group of its first
 * property, and records sort by group name.
 */
public class AuditGroup
  implements Comparable<AuditGroup>
{
  private final String _name;

  public AuditGroup(String name)
  {
    _name = name;
  }

  public String getName() { return _name; }

  public int compareTo(AuditGroup other)
  {
    return _name.compareTo(other._name);
  }

  public String toString() { return _name; }
}
