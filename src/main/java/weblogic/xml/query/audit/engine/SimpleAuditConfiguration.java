package weblogic.xml.query.audit.engine;

import weblogic.xml.query.audit.AuditConfiguration;

/**
 * The configuration of SimpleAuditEvent, which audits every property.
 */
public final class SimpleAuditConfiguration implements AuditConfiguration  {
  public static final SimpleAuditConfiguration INSTANCE =
    new SimpleAuditConfiguration();

  private SimpleAuditConfiguration() { }
}
