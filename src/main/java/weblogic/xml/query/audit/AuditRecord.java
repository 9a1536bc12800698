package weblogic.xml.query.audit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A class describing a record from within an audit event. It is not
 * strictly immutable because that would require that AuditRecords
 * always be copied. Properties are only added through the add and
 * offer methods.
 */
public class AuditRecord
    implements Comparable
{
  //==========================================
  // PRIVATE MEMBERS
  //==========================================

  private AuditGroup _group;
  /**
   * Stays null until the first property is added, and nothing ever removes one. isEmpty,
   * getProperties, getMap and getPropertyValue all test for null rather than for size.
   */
  private ArrayList<AuditProperty> _list;
  private AuditSeverity _severity;

  //==========================================
  // CONSTRUCTOR
  //==========================================

  /*
   * General constructor. Set the severity to the lowest value so that
   * any added property can raise it.
   */
  public AuditRecord()
  {
    // The list and the group stay null until the first add, which sets the group.
    _severity = AuditSeverity.LOWEST;
  }

  /*
   * Single AuditProperty constructor. The group and severity are taken
   * from the property's descriptor.
   */
  public AuditRecord(AuditProperty ap)
  {
    _group = ap.getDescriptor()
      .getGroup();
    _list = new ArrayList<AuditProperty>(1);
    _list.add(ap);
    _severity = ap.getDescriptor()
      .getIntrinsicSeverity();
  }

  /*
   * Copy constructor. Each AuditProperty is copied as well.
   */
  public AuditRecord(AuditRecord other)
  {
    _group = other._group;
    _severity = other._severity;
    // A new list, so later adds to either record do not show in the other. An empty record
    // has no list yet, and its copy stays empty.
    if (other._list != null)  {
      _list = new ArrayList<AuditProperty>(other._list.size());
      for (AuditProperty p : other._list)  {
        AuditProperty n = new AuditProperty(p.getDescriptor(),
          p.getValue());
        _list.add(n);
      }
    }
  }

  /*
   * Add an AuditProperty to the set of Properties in this record.
   */
  public void add(AuditProperty ap)
  {
    // Only the first property decides the group. Later properties from another group leave it
    // unchanged.
    if (_list == null)  {
      _list = new ArrayList<AuditProperty>();
      _group = ap.getDescriptor().getGroup();
    }
    _list.add(ap);
    AuditSeverity severity = ap.getDescriptor()
      .getIntrinsicSeverity();
    // Because the severity is only ever raised, it is the highest intrinsic severity added so far.
    // For example, adding LOWEST and then a higher one keeps the higher one.
    if (severity.greaterOrEqual(_severity))
      _severity = severity;
  }

  /*
   * Allow for inserting an AuditProperty just by passing in the
   * component parts.
   */
  public void add(
    AuditPropertyDescriptor ad,
    Object value)
  {
    add(new AuditProperty(ad, value));
  }

  /*
   * Add this property/value to the list if the property is audited
   * by the given AuditEvent.
   */
  public boolean offer(
    AuditEvent ae,
    AuditPropertyDescriptor ad,
    Object value)
  {
    if (ae.isAudited(ad))  {
      add(new AuditProperty(ad, value));
      return true;
    }
    return false;
  }
     
  /*
   * Return the value of the first property with the given name, or
   * null if there is none.
   */
  public Object getPropertyValue(String id)
  {
    if (_list == null)
      return null;
    // The first match wins. A later property with the same name is reachable only through
    // getProperties or getMap.
    for (AuditProperty ap : _list) {
      if (ap.getDescriptor()
        .getName()
        .equals(id)) {
        return ap.getValue();
      }
    }
    return null;
  }

  /*
   * Return an array of AuditProperties, allowing for probing every
   * property.
   */
  public AuditProperty[] getProperties()
  {
    if (_list == null)
      return new AuditProperty[0];
    return _list.toArray(new AuditProperty[0]);
  }

  public AuditGroup getGroup() { return _group; }
  public AuditSeverity getSeverity() { return _severity; }

  /*
   * Return a Map object with AuditProperty names as the map keys and
   * AuditProperty values as the map values.
   */
  public Map<String,Object> getMap()
  {
    // If names repeat, put overwrites, so the last property with a name wins. getPropertyValue
    // returns the first one instead.
    Map<String,Object> m = new HashMap<String,Object>();
    if (_list == null)
      return m;
    for (AuditProperty ap : _list)  {
      m.put(ap.getDescriptor()
        .getName(), ap.getValue());
    }
    return m;
  }

  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    write(sb);
    return sb.toString();
  }
    
  public void write(StringBuffer sb)
  {
    sb.append("\n<record type=\"");
    // An empty record has no group yet.
    sb.append(_group != null ? _group.getName() : "");
    sb.append("\">");
    if (_list != null)  {
      for (AuditProperty prop : _list)  {
        sb.append('\n')
          .append(' ');
        prop.write(sb);
      }
    }
    sb.append("\n</record>");
  }

  /*
   * Sort by group.
   */
  public int compareTo(Object object)
  {
    // Ordering looks only at the group, so two records of the same group compare as 0. Any other
    // object sorts after this record.
    if (object instanceof AuditRecord)  {
      return _group.compareTo(((AuditRecord)object)._group);
    }
    else  {
      return -1;
    }
  }

  /*
   * Return true if this AuditRecord has no elements, possibly due to
   * the use of the offer method with an AuditEvent that does not
   * audit the offered properties.
   */
  public boolean isEmpty()
  {
    // True only while no property has ever been added, because the list is created on the first
    // add and never emptied.
    return _list == null;
  }
    
}
