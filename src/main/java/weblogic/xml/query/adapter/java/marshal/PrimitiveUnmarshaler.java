/*
 * Converts atomic XQuery values to the Java class chosen by a PrimitiveMapper type code. Each
 * value's lexical text is parsed directly, or through an XML Schema calendar for date and time
 * types. Parse errors become BAD_VAL_FOR_TYPE. A byte[] holding a binary value bypasses the base
 * class's unmarshal and reads only the first item.
 */
package weblogic.xml.query.adapter.java.marshal;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Base64;
import java.util.GregorianCalendar;
import java.util.HexFormat;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.namespace.QName;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.util.JavaType;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.ItemIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Turns atomic values into the Java class of a {@link PrimitiveMapper} code: the primitives and
 * their boxes, String, CharSequence, Character, BigDecimal, BigInteger, the java.sql and
 * java.util date and time types, Calendar, QName, URI and byte[] (hexBinary or base64Binary).
 * Each value is read from its lexical form.
 */
public class PrimitiveUnmarshaler extends UnmarshalBase {
  private final XQueryType _xqType;
  private final JavaType _javaType;

  public PrimitiveUnmarshaler(XQueryType xqType,
                              Class clazz,
                              int typeCode,
                              XQuerySourceLocation loc) {
    super(clazz, loc);
    _xqType = xqType;
    // typeCode must be a JavaType ordinal from PrimitiveMapper.getTypeCode; its -1 or -2 would
    // throw ArrayIndexOutOfBoundsException here.
    _javaType = JavaType.values()[typeCode];
  }

  /** A byte[] that holds a binary value is one value, made from the first item. */
  public Object unmarshal(Context _context,
                          TokenIterator tokenIterator)
    throws XQueryException
  {
    // Every other case, including byte[][] with BYTEARR, goes through the base class's unmarshal.
    if (_javaType != JavaType.BYTEARR || _clazz != byte[].class)
      return super.unmarshal(_context, tokenIterator);
    // The iterator is opened and closed only when the caller has not opened it, so an iterator the
    // caller opened stays open.
    boolean openAndClose = !tokenIterator.isOpen();
    if (openAndClose)
      tokenIterator.open();
    Object value = null;
    // An empty sequence gives null, and any items after the first are not read.
    if (tokenIterator.hasNext()) {
      ItemIterator item = new ItemIterator(tokenIterator);
      item.open();
      value = unmarshalSingle(_context, item);
      item.close();
    }
    if (openAndClose)
      tokenIterator.close();
    return value;
  }

  protected Object unmarshalSingle(Context _context,
                                   TokenIterator tokenIterator)
    throws XQueryException
  {
    Token token = tokenIterator.next();
    // Tokens that are not atomic, such as element tokens, fail here.
    if (!(token instanceof AtomicToken))
      throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(token, _javaType.getXQueryType(), _loc);
    String s = ((AtomicToken) token).serialize();
    // Numbers, booleans and date and time values are parsed from the trimmed text; strings and
    // characters keep the text as written.
    String v = s.trim();
    try {
      switch (_javaType) {
      case STRING:
      case CHARSEQUENCE:
        return s;
      case CHARACTER:
        // A Character needs exactly one char, so "" and "ab" fail, and so does a supplementary
        // code point, which takes two chars.
        if (s.length() != 1)
          throw new IllegalArgumentException(s);
        return Character.valueOf(s.charAt(0));
      case LONG:
        return Long.valueOf(v);
      case INTEGER:
        return Integer.valueOf(v);
      case SHORT:
        return Short.valueOf(v);
      case BYTE:
        return Byte.valueOf(v);
      case BOOLEAN:
        // Only the four xs:boolean lexical forms are accepted: "1" gives true, "0" gives false,
        // and "yes" fails.
        if (!v.matches("true|false|1|0"))
          throw new IllegalArgumentException(v);
        return Boolean.valueOf(v.equals("true") || v.equals("1"));
      case DOUBLE:
        // XQuery writes INF and -INF but Java parses Infinity, so "-INF" becomes "-Infinity"; NaN
        // parses unchanged.
        return Double.valueOf(v.replace("INF", "Infinity"));
      case FLOAT:
        return Float.valueOf(v.replace("INF", "Infinity"));
      case BIGDECIMAL:
        return new BigDecimal(v);
      case BIGINTEGER:
        return new BigInteger(v);
      case URI:
        return new URI(v);
      case QNAME:
        // A QName token keeps its namespace; other text goes through QName.valueOf, which reads
        // the {uri}local form.
        return token instanceof QNameToken ? ((QNameToken) token).asQName() : QName.valueOf(v);
      case BYTEARR:
        // Either the token's kind or a declared hexBinary type chooses hex decoding; otherwise the
        // text is decoded as base64 by the MIME decoder, which ignores line breaks.
        boolean hex = token.getKind() == 0x0C10
          || (_xqType != null && _xqType.primeType() == XQueryType.HEXBINARY);
        return hex ? HexFormat.of().parseHex(v)
          : Base64.getMimeDecoder().decode(v);
      default:
        break;
      }
      // Only the date and time classes reach this point; their text is read as an XML Schema
      // lexical value and turned into a GregorianCalendar.
      GregorianCalendar cal =
        DatatypeFactory.newInstance().newXMLGregorianCalendar(v).toGregorianCalendar();
      switch (_javaType) {
      // The java.sql and java.util classes keep only the instant in milliseconds, while CALENDAR
      // also keeps the time zone.
      case SQLDATE:
        return new java.sql.Date(cal.getTimeInMillis());
      case SQLTIME:
        return new Time(cal.getTimeInMillis());
      case SQLTIMESTAMP:
        return new Timestamp(cal.getTimeInMillis());
      case DATE:
        return new java.util.Date(cal.getTimeInMillis());
      case CALENDAR:
        return cal;
      default:
        // Reached only by a JavaType that neither switch handles.
        throw new IllegalStateException(_javaType.name());
      }
    }
    catch (IllegalArgumentException | URISyntaxException | DatatypeConfigurationException e) {
      // NumberFormatException is an IllegalArgumentException, so malformed numbers end up here,
      // and so do out-of-range ones such as "300" for a Byte.
      throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(s, _javaType.getXQueryType(), e, _loc);
    }
  } /* endOf - unmarshalSingle */
} /* endOf - class PrimitiveUnmarshaler */
