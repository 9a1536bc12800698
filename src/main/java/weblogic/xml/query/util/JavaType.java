/*
 * Maps Java classes and objects to the XQuery types the query engine uses for them. The static
 * block splits the constants into an exact-match cache, holding each concrete or array class, and
 * a list of non-final types tried in declaration order for subclasses and implementations.
 * fromClass checks the cache first, then the list, caching the first assignable hit, and falls
 * back to OTHER. Constants with a null class, OTHER and QUALNAME when its class fails to load, go
 * into neither.
 */
package weblogic.xml.query.util;

import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.xml.namespace.QName;

import weblogic.xml.query.types.XQueryType;

/**
 * Enumeration of Java types the XQuery implementation is aware of
 * Each constant maps to the Java class and XQuery type.
 */
public enum JavaType {
    STRING(String.class, XQueryType.STRING),
    LONG(Long.class, XQueryType.LONG),
    INTEGER(Integer.class, XQueryType.INT),
    SHORT(Short.class, XQueryType.SHORT),
    BYTE(Byte.class, XQueryType.BYTE),
    BOOLEAN(Boolean.class, XQueryType.BOOLEAN),
    DOUBLE(Double.class, XQueryType.DOUBLE),
    FLOAT(Float.class, XQueryType.FLOAT),
    CHARACTER(Character.class, XQueryType.STRING),
    BYTEARR(byte[].class, XQueryType.BASE64BINARY),
    URI(URI.class, XQueryType.ANYURI),
    QUALNAME("com.bea.dsp.ejb.QualName", XQueryType.QNAME),
    BIGDECIMAL(BigDecimal.class, XQueryType.DECIMAL),
    BIGINTEGER(BigInteger.class, XQueryType.INTEGER),
    QNAME(QName.class, XQueryType.QNAME),
    SQLDATE(java.sql.Date.class, XQueryType.DATE),
    SQLTIME(java.sql.Time.class, XQueryType.TIME),
    SQLTIMESTAMP(java.sql.Timestamp.class, XQueryType.DATETIME),
    DATE(java.util.Date.class, XQueryType.DATETIME),
    CALENDAR(java.util.Calendar.class, XQueryType.DATETIME),
    CHARSEQUENCE (java.lang.CharSequence.class, XQueryType.STRING),
    XMLOBJECT (org.apache.xmlbeans.XmlObject.class, XQueryType.ANYELEMENT),
    BEAXMLOBJECT (com.bea.xml.XmlObject.class, XQueryType.ANYELEMENT),
    DOMELEMENT(org.w3c.dom.Element.class, XQueryType.ANYELEMENT),
    OTHER((Class) null, null);

    /**
     * Grows as fromClass caches each subclass it resolves; OTHER results are not stored, so an
     * unmatched class is scanned again on every call.
     */
    private static final ConcurrentMap<Class, JavaType> cache =
        new ConcurrentHashMap<Class, JavaType>();

    private static final List<JavaType> extensibleTypes =
        new ArrayList<JavaType>();

    static {
        for (JavaType type : values()) {
            Class javaClass = type.getJavaClass();
            if (javaClass == null) {
                continue;
            }

            // abstract types and interfaces are only matched through extensibleTypes
            int modifiers = javaClass.getModifiers();
            // Array classes report themselves abstract, so byte[] needs the isArray test to get an
            // exact entry.
            if (javaClass.isArray() || !Modifier.isAbstract(modifiers)) {
                cache.put(javaClass, type);
            }

            if (!Modifier.isFinal(modifiers)) {
                extensibleTypes.add(type);
            }
        }

    }

    JavaType(Class javaClass, XQueryType xqType) {
        _javaClass = javaClass;
        _xqType = xqType;
    }

    /**
     * If the named class cannot be loaded, the exception is swallowed and the class stays null, so
     * fromClass never returns this constant.
     */
    JavaType(String javaClassName, XQueryType xqType) {
        Class clazz = null;
        try {
            clazz = Class.forName(javaClassName);
        } catch (Exception e) {
        }

        _javaClass = clazz;
        _xqType = xqType;
    }

    public Class getJavaClass() { return _javaClass; }

    public XQueryType getXQueryType() { return _xqType; }

    /**
     * value must be non-null; getClass on null throws NullPointerException.
     */
    public static JavaType fromObject(Object value) {
        Class clazz = value.getClass();
        return fromClass(clazz);
    }

    public static JavaType fromClass(Class clazz) {
        JavaType type = cache.get(clazz);
        if (type != null) {
            return type;
        }

        // First match wins: a Timestamp subclass passes SQLDATE and SQLTIME, whose classes are not
        // its supertypes, and stops at SQLTIMESTAMP before reaching DATE; a StringBuilder falls
        // through to CHARSEQUENCE.
        for (JavaType extType : extensibleTypes) {
            if (extType.getJavaClass().isAssignableFrom(clazz)) {
                cache.put(clazz, extType);
                return extType;
            }
        }

        return OTHER;
    }

    private final Class _javaClass;
    private final XQueryType _xqType;
}
