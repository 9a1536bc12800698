package weblogic.xml.query.schema;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.SchemaTypeLoader;

import weblogic.xml.query.tokens.QNameToken;

/**
 * The XML schemas a query knows, as XMLBeans type loaders (e.g. compiled with
 * XmlBeans.compileXsd), in which the declarations of elements are found.
 */
public class XQuerySchemaManager
{
    private final List<SchemaTypeLoader> m_loaders = new ArrayList<SchemaTypeLoader>();

    /** Makes the types and elements of the loader's schemas known. */
    public void addSchemaTypeLoader(SchemaTypeLoader loader) {
        m_loaders.add(loader);
    }

    /** The type system that declares the global element, or null when no schema declares it. */
    public NativeTypeSystem getNativeTypeSystemForElement(QNameToken name) {
        for (SchemaTypeLoader loader : m_loaders) {
            if (loader.findElement(name.asQName()) != null) return new NativeTypeSystem(loader);
        }
        return null;
    }

    /** A type system as the library that implements it holds it. */
    public static final class NativeTypeSystem
    {
        private final Object m_reference;

        NativeTypeSystem(Object reference) {
            m_reference = reference;
        }

        /** The XMLBeans SchemaTypeLoader. */
        public Object getReference() {
            return m_reference;
        }
    }
}
