package weblogic.xml.query.runtime.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.exceptions.XQueryException;

/**
 * Holds the resources a run opened until they are closed, so that the end of the run can close
 * those left open.
 */
public class ResourceCloser
{
    private final Set<CloseableResource> m_resources = new LinkedHashSet<CloseableResource>();

    public synchronized void addResource(CloseableResource resource) {
        m_resources.add(resource);
    }

    public synchronized void removeResource(CloseableResource resource) {
        m_resources.remove(resource);
    }

    /** Closes every resource held; the first failure is thrown once all were tried. */
    public void close() throws XQueryException {
        List<CloseableResource> open;
        synchronized (this) {
            open = new ArrayList<CloseableResource>(m_resources);
            m_resources.clear();
        }
        XQueryException failure = null;
        for (CloseableResource resource : open) {
            try {
                resource.close();
            } catch (XQueryException e) {
                if (failure == null) failure = e;
            }
        }
        if (failure != null) throw failure;
    }
}
