package weblogic.xml.query.audit;

/**
 * The severity of an audit property, record or event, ordered by level.
 */
public class AuditSeverity
{
  /**
   * The starting severity of records and events; any property can raise it.
   */
  public static final AuditSeverity LOWEST = new AuditSeverity("lowest", 0);

  private final String _name;
  private final int _level;

  public AuditSeverity(String name, int level)
  {
    _name = name;
    _level = level;
  }

  public boolean greaterOrEqual(AuditSeverity other)
  {
    return _level >= other._level;
  }

  public String toString() { return _name; }
}
