package weblogic.xml.query.audit;

/**
 * An audit event collecting AuditRecords. Records offer it their properties,
 * and only the properties it audits are kept.
 */
public interface AuditEvent
{
  public boolean isAudited(AuditPropertyDescriptor apd);
}
