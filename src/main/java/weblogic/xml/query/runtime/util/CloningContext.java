package weblogic.xml.query.runtime.util;

import java.util.IdentityHashMap;
import java.util.Map;

import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.xdbc.Context;

/**
 * What the copy of an iterator tree is made in, e.g. the context the copies run in.
 */
public class CloningContext
{
    private final Context m_context;
    /** The clone of each run-time variable, so that all copies share it. */
    private final Map<RTVariable, RTVariable> m_rtClones = new IdentityHashMap<RTVariable, RTVariable>();

    public CloningContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

    /** New, unbound run-time variables standing for the given ones, the same for each request. */
    public RTVariable[] getCloneFor(RTVariable[] vars) {
        RTVariable[] result = new RTVariable[vars.length];
        for (int i = 0; i < vars.length; i++) {
            RTVariable clone = m_rtClones.get(vars[i]);
            if (clone == null) {
                m_rtClones.put(vars[i], clone = new RTVariable(vars[i].getName()));
            }
            result[i] = clone;
        }
        return result;
    }
}
