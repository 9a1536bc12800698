/*
 * Turns a stream of query result tokens into a Java value of a target class. create picks the
 * subclass from the query type and the class. A primitive unmarshaler is used when PrimitiveMapper
 * returns a type code. Otherwise the array component type is checked against XmlObject, SDO
 * DataObject and DOM Element. unmarshal splits the stream into items and has the subclass's
 * unmarshalSingle convert each one. It then packs the results into an array for array classes, or
 * returns the first result, or null when there are none.
 */
package weblogic.xml.query.adapter.java.marshal;

import commonj.sdo.DataObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.xmlbeans.XmlObject;
import org.w3c.dom.Element;

import weblogic.xml.query.adapter.java.exceptions.JavaAdapterException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.ItemIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public abstract class UnmarshalBase {
  private static Logger logger =
    Logger.getLogger(UnmarshalBase.class.getName());

  /**
   * When this is an array class, unmarshal returns an array of its component type instead of a
   * single object.
   */
  protected final Class _clazz;          // java
  protected final XQuerySourceLocation _loc;

  public Object unmarshal(Context _context,
                          TokenIterator tokenIterator)
    throws XQueryException
  {
    // The iterator is opened only if the caller has not already opened it, and only then closed at
    // the end, so a stream already open stays open for its owner.
    boolean  openAndClose = false;
    if (!tokenIterator.isOpen()) {
      tokenIterator.open();
      openAndClose = true;
    }

    ArrayList list = new ArrayList();
    try {
      while (tokenIterator.hasNext()) {
        // Each item is read through its own ItemIterator over the shared stream. That iterator is
        // closed before the next hasNext check, also when reading the item fails.
        ItemIterator item = new ItemIterator(tokenIterator);
        item.open();
        try {
          Object o = unmarshalSingle(_context, item);
          list.add(o);
        } finally {
          item.close();
        }
      }
    } finally {
      if (openAndClose)
        tokenIterator.close();
    }

    // Example: for String[] and three items, a String array of length 3 is filled in stream order;
    // Array.set also unboxes the items when the component type is primitive.
    if (_clazz.isArray()) {
      Object array = Array.newInstance(
        _clazz.getComponentType(),
        list.size());
      int i = 0;
      for (Object o : list) {
        Array.set(
          array,
          i,
          list.get(i));
        i++;
      }
      return array;
    }
    else if(list.size() == 0) {
      return null;
    }

    // For a non-array class, any items after the first are still read but then discarded.
    return list.get(0);
  } /* endOf - unmarshal */

  public static UnmarshalBase create(XQueryType xqType,
                                     Class clazz,
                                     ClassLoader classLoader,
                                     XQuerySourceLocation loc)
    throws XQueryException
  {
    // Logging only; none of these checks affects which unmarshaler is returned.
    if (logger.isLoggable(Level.FINE)) {
      if ((xqType != null) && xqType.isAtomic()) {
        logger.fine("UMUMFactory:CanUnMarshal: Simple type "+xqType.name().toString());
      }
      if ((xqType != null) && xqType.isStar()) {
        logger.fine("UMUMFactory:CanUnMarshal: Array type "+xqType.name().toString());
      }
      if (clazz.isArray()) {
        logger.fine("UMUMFactory:CanUnMarshal: is Array ");
      }
      if ((xqType != null) && xqType.isElement()) {
        logger.fine("UMUMFactory:CanUnMarshal: Array type "+xqType.name().toString());
      }
    }
    int classType = PrimitiveMapper.getTypeCode(xqType, clazz);
    // -2: native type mismatch, -1: complex (non-primitive) type
    if (classType == -2) {
      throw JavaAdapterException.JAVA_ADAPTER_PARAMETER_TYPE_NATIVE_TYPE_MISMATCH.create(
        new Object[] { xqType, clazz.getName()},
        loc);
    }
    else if (classType != -1) {
      // Any other code selects a primitive mapping and is passed on to the unmarshaler.
      return new PrimitiveUnmarshaler(xqType, clazz, classType, loc);
    }
    else {
      // Complex type.
      Class comp = clazz.isArray() ? clazz.getComponentType() : clazz;

      // Both XmlObject hierarchies are accepted, and the class loader is passed on for the bean
      // and SDO cases.
      if (XmlObject.class.isAssignableFrom(comp) || com.bea.xml.XmlObject.class.isAssignableFrom(comp)) {
        return new XBeanUnmarshaler(xqType, clazz, classLoader, loc);
      }
      else if (DataObject.class.isAssignableFrom(comp)) {
        return new DataObjectUnmarshaler(xqType, clazz, classLoader, loc);
      }
      else if (Element.class.isAssignableFrom(comp)) {
        return new DOMElementUnmarshaler(xqType, clazz, loc);
      }
      else {
        // A class of no recognised kind fails with an unchecked exception rather than an
        // XQueryException.
        throw new IllegalArgumentException();
      }
    }
  } /* endOf - create */

  /**
   * Receives an ItemIterator that unmarshal opens before this call and closes after it, covering
   * one item of the shared stream.
   */
  protected abstract Object unmarshalSingle(Context _context,
                                            TokenIterator tokenIterator)
    throws XQueryException;

  protected UnmarshalBase(Class clazz,
                          XQuerySourceLocation loc) {
    _clazz = clazz;
    _loc = loc;
  } /* endOf - ctor */
} /* endOf - class UnmarshalBase */
