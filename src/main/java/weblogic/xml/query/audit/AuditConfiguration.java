package weblogic.xml.query.audit;

/**
 * The configuration an AuditEvent audits under.
 */
public interface AuditConfiguration
{
}
