package weblogic.xml.query.adapter.java.marshal;

import java.lang.invoke.MethodType;

import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.util.JavaType;

/**
 * Matches an XQuery type with the Java class its values are to become, through the pairs of
 * {@link JavaType}.
 */
public class PrimitiveMapper {

  private PrimitiveMapper() { }

  /**
   * Returns -2 when the type and the class do not match, -1 for a class that takes elements (or
   * one JavaType does not know) under a type that is not atomic, otherwise the ordinal of the
   * class's JavaType. An array class is matched by its component class, except byte[] under a
   * binary type or no type, which is one value. A primitive class is matched as its box. The type's prime
   * type matches when it derives from the class's XQuery type or that type from it (xs:int and
   * xs:long match both Integer and Long); xs:untypedAtomic matches every atomic class.
   */
  public static int getTypeCode(XQueryType xqType, Class clazz) {
    XQueryType prime = xqType == null ? null : xqType.primeType();
    Class comp = clazz;
    if (clazz.isArray() && !(clazz == byte[].class && (prime == null || isBinary(prime)))) {
      comp = clazz.getComponentType();
    }
    JavaType javaType = JavaType.fromClass(MethodType.methodType(comp).wrap().returnType());
    XQueryType javaXQType = javaType.getXQueryType();
    if (javaXQType == null || javaXQType.isElement()) {
      return prime != null && prime.isAtomic() ? -2 : -1;
    }
    if (prime == null || prime == XQueryType.UNTYPEDATOMIC || prime.isSubtypeOf(javaXQType)
        || javaXQType.isSubtypeOf(prime)
        || (javaType == JavaType.BYTEARR && isBinary(prime))) {
      return javaType.ordinal();
    }
    return -2;
  }

  private static boolean isBinary(XQueryType prime) {
    return prime == XQueryType.BASE64BINARY || prime == XQueryType.HEXBINARY;
  }
}
