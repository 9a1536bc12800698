package weblogic.xml.query.audit.engine;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import weblogic.xml.query.audit.AuditConfiguration;
import weblogic.xml.query.audit.AuditEvent;
import weblogic.xml.query.audit.AuditProperties;
import weblogic.xml.query.audit.AuditProperty;
import weblogic.xml.query.audit.AuditPropertyDescriptor;
import weblogic.xml.query.audit.AuditRecord;
import weblogic.xml.query.audit.AuditSeverity;

/**
 * A simple, reusable implementation of AuditEvent. It audits every
 * property and collects everything as AuditRecord objects.
 */
public class SimpleAuditEvent implements AuditEvent  {
  //=========================================================================
  // PROTECTED MEMBERS
  //=========================================================================

  /**
   * The list of AuditRecords in this AuditEvent.
   */
  protected final ArrayList<AuditRecord> _records
    = new ArrayList<AuditRecord>();

  /**
   * The Date encapsulating the time this object was created.
   */
  protected final Date _date
    = new Date(System.currentTimeMillis());

  /**
   * A boolean determining whether or not this object is open or
   * closed. This determines whether events are ignored or added to
   * the internal collection.
   */
  protected boolean open = true;

  /**
   * The current severity of this object. Initially set to the lowest
   * value but only increased with additions. Never decreases after
   * that, allowing it to represent the maximum severity added to the
   * AuditEvent.
   */
  protected AuditSeverity _severity = AuditSeverity.LOWEST;
  
  protected Exception _exception;

  //=========================================================================
  // ADDITION METHODS
  //=========================================================================

  /**
   * Add an AuditRecord to the set of Records in this AuditEvent.
   */
  public void add(AuditRecord ar) {
    // A null record or one with no properties is dropped, so it neither appears in getRecords nor
    // counts towards the severity.
    if (ar != null && !ar.isEmpty()) {
      // One lock covers the list, the open flag and the severity, so an add cannot interleave with
      // close. After close, adds are ignored silently.
      synchronized (_records) {
        if (open) {
          _records.add(ar);
          AuditSeverity as = ar.getSeverity();
          // Keeps _severity at the highest record severity seen. It never goes down.
          if (as.greaterOrEqual(_severity)) {
            _severity = as;
          } 
        }  
      }
    }
    return;
  }

  /**
   * Add a List of AuditRecords to this AuditEvent. The List is
   * walked, adding each element in turn, so no further work is done
   * beyond the simple iteration.
   */
  public void add(List<AuditRecord> records) {
    // Each element goes through add(AuditRecord), so null and empty elements are skipped, and
    // nothing is added once the event is closed. The list itself must not be null.
    for (AuditRecord ar : records) {
      add(ar);
    } 
  }

  /**
   * Return an array of AuditRecords managed by this AuditEvent.
   */
  public AuditRecord[] getRecords() {
    // Returns a new array, so later adds do not change what the caller holds.
    synchronized (_records) {
      return _records.toArray(new AuditRecord[0]);
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer("<AuditEvent time=\"");
    sb.append(_date.toString()).append("\" severity=\"")
      .append(_severity.toString())
      .append("\">\n");
    synchronized (_records) {
      for (AuditRecord record : _records) {
        record.write(sb);
      }
    }
    sb.append("\n</AuditEvent>");
    return sb.toString();
  }

  /**
   * Offer the property descriptor and value pair to this AuditEvent and,
   * if the property is audited, add a simple AuditRecord including just
   * the AuditProperty which has the passed in descriptor and value.
   * Otherwise return false and ignore the property/value pair.
   */
  public boolean offer(AuditPropertyDescriptor descriptor, Object value) {
    // isAudited always returns true here, so offer always adds the record and returns true.
    if (isAudited(descriptor)) {
      add(new AuditRecord(new AuditProperty(descriptor, value)));
      return true;
    } 
    else
      return false;
  }

  /**
   * Unconditionally add an AuditProperty descriptor and value from
   * outside the AuditEvent class.
   */
  public void add(AuditPropertyDescriptor descriptor, Object value) {
      add(new AuditRecord(new AuditProperty(descriptor, value)));
  }

  public void setException(Exception e) {
    _exception = e;
  } 

  /**
   * Close the AuditEvent, adding in the time and duration records
   * before closing the collection for receiving updates.
   */
  public void close() {
    synchronized (_records) {
      if (open) {
        // A single record carries both the timestamp and the duration.
        AuditRecord ar = new AuditRecord();
        if (isAudited(AuditProperties.COMMON_TIME_TIMESTAMP)) {
          ar.add(AuditProperties.COMMON_TIME_TIMESTAMP, _date);
        } 

        if (isAudited(AuditProperties.COMMON_TIME_DURATION)) {
          long now = System.currentTimeMillis();
          // Milliseconds since construction. The cast to int keeps the low 32 bits, so any span
          // above Integer.MAX_VALUE ms (about 24.8 days) wraps. For example, 1500 ms stays 1500.
          long duration = now - _date.getTime();
          ar.add(AuditProperties.COMMON_TIME_DURATION,
            Integer.valueOf((int)duration));
        } 
        // Must run while open is still true, or add would ignore it. If neither property is
        // audited, the record is empty and add drops it. The lock is reentrant, so this nested add
        // does not block.
        add(ar);
      } 
      // Set after the timing record is in. A second close finds open false and adds nothing.
      open = false;
    }
  } 

  /**
   * Dispatch this event. This implementation only closes the event
   * and returns false.
   */
  public boolean dispatch() {
    close();
    return false;      
  } 

  public AuditSeverity auditSeverity() {
    return _severity;
  }
  public boolean isAudited(AuditPropertyDescriptor apd) {
    return true;
  } 
  public AuditConfiguration getConfiguration() {
    return SimpleAuditConfiguration.INSTANCE;
  }
}
