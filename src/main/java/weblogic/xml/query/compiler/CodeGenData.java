package weblogic.xml.query.compiler;

import java.util.HashMap;
import java.util.Map;

import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.xdbc.Context;

/**
 * The state of one code generation: the context the iterators are made for, and the run-time
 * variables made for each variable's references.
 */
public class CodeGenData {
    private final Context m_ctx;
    private final Map<Variable, RTVariable[]> m_rtVariables = new HashMap<Variable, RTVariable[]>();

    public CodeGenData(Context ctx) {
        m_ctx = ctx;
    }

    public Context getContext() {
        return m_ctx;
    }

    RTVariable[] getRTVariables(Variable var) {
        return m_rtVariables.get(var);
    }

    void setRTVariables(Variable var, RTVariable[] rtVariables) {
        m_rtVariables.put(var, rtVariables);
    }
}
