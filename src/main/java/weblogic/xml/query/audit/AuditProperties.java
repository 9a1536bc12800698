package weblogic.xml.query.audit;

/**
 * The audit properties common to every event.
 */
public final class AuditProperties
{
  private static final AuditGroup COMMON_TIME = new AuditGroup("common/time");

  /** The time the event was created, a java.util.Date. */
  public static final AuditPropertyDescriptor COMMON_TIME_TIMESTAMP =
    new AuditPropertyDescriptor(COMMON_TIME, "timestamp", AuditSeverity.LOWEST);

  /** Milliseconds from the event's creation to its close, an Integer. */
  public static final AuditPropertyDescriptor COMMON_TIME_DURATION =
    new AuditPropertyDescriptor(COMMON_TIME, "duration", AuditSeverity.LOWEST);

  private AuditProperties() { }
}
