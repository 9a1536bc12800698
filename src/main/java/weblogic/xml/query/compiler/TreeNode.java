package weblogic.xml.query.compiler;

import java.util.Map;

import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.util.ProtectedIdentityMap;

/**
 * A node of a compiled query: its source location and its annotations. Annotation keys compare
 * by identity; putAnnotation rejects a key already present, replaceAnnotation overwrites.
 */
public abstract class TreeNode {
    public static final byte EXPRESSION = 1;

    protected XQuerySourceLocation m_sourceLocation;

    private ProtectedIdentityMap<String, Object> m_annotations;

    public abstract byte getTreeNodeKind();

    public XQuerySourceLocation getSourceLocation() {
        return m_sourceLocation;
    }

    public void setSourceLocation(XQuerySourceLocation location) {
        m_sourceLocation = location;
    }

    /**
     * Returns the annotation under <code>key</code>, or null.
     */
    public Object getAnnotation(String key) {
        return m_annotations == null ? null : m_annotations.get(key);
    }

    /**
     * Adds an annotation; throws IllegalStateException if <code>key</code> is already present.
     */
    public void putAnnotation(String key, Object value) {
        annotations().put(key, value);
    }

    /**
     * Sets an annotation, replacing any present under <code>key</code>.
     */
    public Object replaceAnnotation(String key, Object value) {
        return annotations().replace(key, value);
    }

    /**
     * Copies every annotation of this node onto <code>target</code>, overwriting its own.
     */
    public void copyAnnotationsInto(TreeNode target) {
        if (m_annotations != null) {
            for (Map.Entry<String, Object> e : m_annotations.entrySet()) {
                target.replaceAnnotation(e.getKey(), e.getValue());
            }
        }
    }

    private ProtectedIdentityMap<String, Object> annotations() {
        if (m_annotations == null) {
            m_annotations = new ProtectedIdentityMap<String, Object>();
        }
        return m_annotations;
    }
}
