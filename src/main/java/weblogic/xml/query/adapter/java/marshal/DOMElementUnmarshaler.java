package weblogic.xml.query.adapter.java.marshal;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;
import weblogic.xml.query.xdbc.util.Serializer;

/**
 * Turns an element (or a document, by its element) into a DOM org.w3c.dom.Element with its
 * attributes and children, in a document of its own.
 */
public class DOMElementUnmarshaler extends UnmarshalBase {

  public DOMElementUnmarshaler(XQueryType xqType,
                               Class clazz,
                               XQuerySourceLocation loc) {
    super(clazz, loc);
  }

  protected Object unmarshalSingle(Context _context,
                                   TokenIterator tokenIterator)
    throws XQueryException
  {
    String xml = toXML(tokenIterator);
    try {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      dbf.setNamespaceAware(true);
      return dbf.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
        .getDocumentElement();
    }
    catch (Exception e) {
      throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(xml, XQueryType.ANYELEMENT, e, _loc);
    }
  }

  /** The item's tokens as XML text. */
  static String toXML(TokenIterator item)
    throws XQueryException
  {
    StringWriter sw = new StringWriter();
    new Serializer(sw).process(item);
    return sw.toString();
  }
} /* endOf - class DOMElementUnmarshaler */
