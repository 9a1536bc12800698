package weblogic.xml.query.runtime.util;

import weblogic.xml.query.xdbc.Context;

/**
 * What the copy of an iterator tree is made in, e.g. the context the copies run in.
 */
public class CloningContext
{
    private final Context m_context;

    public CloningContext(Context context) {
        m_context = context;
    }

    public Context getContext() {
        return m_context;
    }

}
