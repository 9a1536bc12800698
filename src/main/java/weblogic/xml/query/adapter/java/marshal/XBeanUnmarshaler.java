package weblogic.xml.query.adapter.java.marshal;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;

import weblogic.xml.query.adapter.java.exceptions.JavaAdapterException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Turns an element into an XMLBeans XmlObject of the requested class. A generated class is
 * parsed as its schema type (static field <code>type</code>), through the type loader of the
 * given class loader; XmlObject itself becomes the element's own object. A result that is not an
 * instance of the class (e.g. of the older XML-bean API, which XMLBeans does not build) raises
 * JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH.
 */
public class XBeanUnmarshaler extends UnmarshalBase {
  private final XQueryType _xqType;
  private final ClassLoader _classLoader;

  public XBeanUnmarshaler(XQueryType xqType,
                          Class clazz,
                          ClassLoader classLoader,
                          XQuerySourceLocation loc) {
    super(clazz, loc);
    _xqType = xqType;
    _classLoader = classLoader;
  }

  protected Object unmarshalSingle(Context _context,
                                   TokenIterator tokenIterator)
    throws XQueryException
  {
    Class comp = _clazz.isArray() ? _clazz.getComponentType() : _clazz;
    SchemaType type = null;
    try {
      type = (SchemaType) comp.getField("type").get(null);
    }
    catch (Exception e) {
      // not a generated XMLBeans class: read as any element
    }
    if (type == XmlObject.type)
      type = null;
    String xml = DOMElementUnmarshaler.toXML(tokenIterator);
    Object value;
    try {
      ClassLoader loader = _classLoader != null ? _classLoader : XmlObject.class.getClassLoader();
      XmlObject parsed = XmlBeans.typeLoaderForClassLoader(loader).parse(xml, type, null);
      value = parsed;
      if (type == null) {
        // a document: its element
        try (XmlCursor cursor = parsed.newCursor()) {
          cursor.toFirstChild();
          value = cursor.getObject();
        }
      }
    }
    catch (XmlException e) {
      throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(xml, XQueryType.ANYELEMENT, e, _loc);
    }
    if (!comp.isInstance(value))
      throw JavaAdapterException.JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH.create(
        new Object[] { _xqType, comp.getName() },
        _loc);
    return value;
  }
} /* endOf - class XBeanUnmarshaler */
