package weblogic.xml.query.parsers;

import javax.xml.stream.XMLInputFactory;

import weblogic.xml.query.xdbc.Context;

/**
 * Gives the StAX factory the parsers use: the JDK's own, whatever other providers are on the
 * class path, shared by all contexts.
 */
public final class StAXFactoryHelper
{
    private static final XMLInputFactory FACTORY = XMLInputFactory.newDefaultFactory();

    private StAXFactoryHelper() { }

    public static XMLInputFactory getXMLInputFactory(Context context) {
        return FACTORY;
    }
}
