package weblogic.xml.query.audit;

/**
 * Describes an audit property: its name, its group and the severity that a
 * record holding it takes at least.
 */
public class AuditPropertyDescriptor
{
  private final AuditGroup _group;
  private final String _name;
  private final AuditSeverity _severity;

  public AuditPropertyDescriptor(AuditGroup group, String name,
    AuditSeverity intrinsicSeverity)
  {
    _group = group;
    _name = name;
    _severity = intrinsicSeverity;
  }

  public AuditGroup getGroup() { return _group; }
  public String getName() { return _name; }
  public AuditSeverity getIntrinsicSeverity() { return _severity; }
}
