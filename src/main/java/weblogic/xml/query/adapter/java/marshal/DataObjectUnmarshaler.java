package weblogic.xml.query.adapter.java.marshal;

import com.bea.dsp.DSPExtensionProvider;
import com.bea.sdo.SDOContext;

import commonj.sdo.helper.HelperContext;
import commonj.sdo.impl.HelperProvider;

import weblogic.xml.query.adapter.java.exceptions.JavaAdapterException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Turns an element into an SDO DataObject, loaded by the XMLHelper of the context's SDO context
 * (its DSPExtensionProvider's), or of the SDO implementation's default helper context when the
 * context carries none. Types defined in that helper context give typed data objects; other
 * elements load as open data objects. A result that is not an instance of the requested class
 * raises JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH.
 */
public class DataObjectUnmarshaler extends UnmarshalBase {
  private final XQueryType _xqType;

  public DataObjectUnmarshaler(XQueryType xqType,
                               Class clazz,
                               ClassLoader classLoader,
                               XQuerySourceLocation loc) {
    super(clazz, loc);
    _xqType = xqType;
  }

  protected Object unmarshalSingle(Context _context,
                                   TokenIterator tokenIterator)
    throws XQueryException
  {
    HelperContext helper = HelperProvider.getDefaultContext();
    Object ext = _context.getProductExtension();
    if (ext instanceof DSPExtensionProvider) {
      SDOContext sdoContext = ((DSPExtensionProvider) ext).getSDOContext();
      if (sdoContext != null)
        helper = sdoContext.getHelperContext();
    }
    String xml = DOMElementUnmarshaler.toXML(tokenIterator);
    Object value;
    try {
      value = helper.getXMLHelper().load(xml).getRootObject();
    }
    catch (RuntimeException e) {
      throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(xml, XQueryType.ANYELEMENT, e, _loc);
    }
    Class comp = _clazz.isArray() ? _clazz.getComponentType() : _clazz;
    if (!comp.isInstance(value))
      throw JavaAdapterException.JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH.create(
        new Object[] { _xqType, comp.getName() },
        _loc);
    return value;
  }
} /* endOf - class DataObjectUnmarshaler */
