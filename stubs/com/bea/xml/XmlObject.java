package com.bea.xml;

/**
 * Stand-in for com.bea.xml.XmlObject, the root of the older XML-bean API (outside code no
 * registry serves). It is a hierarchy of its own, apart from org.apache.xmlbeans.XmlObject;
 * JavaType and UnmarshalBase only test classes against it.
 */
public interface XmlObject
{
}
