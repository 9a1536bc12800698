/*
 * Tests audit records and a simple audit event. An AuditRecord takes its severity from its most
 * severe property and its group from the first property added. SimpleAuditEvent gathers properties
 * and records; close() appends one timing record and then ignores later adds. Its toString() gives
 * XML, which is parsed back with DOM to check severity, grouping and escaping.
 */
package weblogic.xml.query.audit;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import weblogic.xml.query.audit.engine.SimpleAuditEvent;

public class AuditTest
{
  /**
   * WARN outranks INFO, as recordTakesHighestSeverityAndFirstGroup shows.
   */
  private static final AuditSeverity INFO = new AuditSeverity("info", 1);
  private static final AuditSeverity WARN = new AuditSeverity("warning", 2);
  private static final AuditGroup QUERY = new AuditGroup("query");
  private static final AuditPropertyDescriptor TEXT =
    new AuditPropertyDescriptor(QUERY, "text", INFO);
  /**
   * SLOW sits in a different group and at a higher severity than TEXT, so group and severity come
   * from different properties.
   */
  private static final AuditPropertyDescriptor SLOW =
    new AuditPropertyDescriptor(new AuditGroup("other"), "slow", WARN);

  @Test
  public void recordTakesHighestSeverityAndFirstGroup()
  {
    AuditRecord r = new AuditRecord();
    r.add(TEXT, "a");
    r.add(SLOW, Boolean.TRUE);
    r.add(TEXT, "b");
    // WARN comes from SLOW although SLOW was added second; QUERY comes from TEXT, the first
    // property added.
    assertSame(WARN, r.getSeverity());
    assertSame(QUERY, r.getGroup());
    // For the duplicate name, getPropertyValue gives the first value, a, while the map keeps the
    // last one, b.
    assertEquals("a", r.getPropertyValue("text"));
    assertEquals("b", r.getMap().get("text"));

    // The copy is independent: adding c to it leaves r with three properties.
    AuditRecord copy = new AuditRecord(r);
    copy.add(TEXT, "c");
    assertEquals(3, r.getProperties().length);
    assertTrue(new AuditRecord(new AuditRecord()).isEmpty());
    // An empty record prints with an empty type attribute.
    assertEquals("\n<record type=\"\">\n</record>", new AuditRecord().toString());

    // An event that audits nothing leaves an offering record empty.
    assertFalse(r.offer(ad -> false, TEXT, "d"));
    assertEquals(3, r.getProperties().length);
  }

  @Test
  public void closedEventAddsOneTimingRecordAndIgnoresLaterAdds() throws Exception
  {
    SimpleAuditEvent e = new SimpleAuditEvent();
    // The value holds XML special characters, so the serialized event must escape them.
    assertTrue(e.offer(TEXT, "x<y & z"));
    e.add(SLOW, Boolean.TRUE);
    e.add(new AuditRecord());
    // Here records[0] holds TEXT and SLOW, records[1] is the empty record, and close adds the
    // timing record as records[2]. The late add and the second close change nothing.
    e.close();
    e.add(TEXT, "late");
    e.close();

    AuditRecord[] records = e.getRecords();
    assertEquals(3, records.length);
    assertSame(WARN, e.auditSeverity());
    AuditRecord timing = records[2];
    assertTrue(timing.getPropertyValue("timestamp") instanceof Date);
    assertTrue(timing.getPropertyValue("duration") instanceof Integer);

    // Parsing toString() with a standard DOM parser proves it is well-formed XML.
    Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
      .parse(new InputSource(new StringReader(e.toString()))).getDocumentElement();
    assertEquals("AuditEvent", root.getTagName());
    assertEquals("warning", root.getAttribute("severity"));
    Element first = (Element) root.getElementsByTagName("record").item(0);
    assertEquals("query", first.getAttribute("type"));
    Element prop = (Element) first.getElementsByTagName("property").item(0);
    assertEquals("text", prop.getAttribute("name"));
    // The text comes back unescaped as x<y & z.
    assertEquals("x<y & z", prop.getTextContent());
    // Four properties in all: text, slow, timestamp and duration; the late text was dropped.
    assertEquals(4, root.getElementsByTagName("property").getLength());
  }
}
