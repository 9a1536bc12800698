package weblogic.xml.query.util;

import java.util.Collection;
import java.util.IdentityHashMap;

/**
 * IdentityHashMap whose put rejects keys that are already mapped;
 * replace overwrites an existing mapping.
 */
public class ProtectedIdentityMap<L,R> extends IdentityHashMap<L,R>
{
    private static final long serialVersionUID = 1L;
    
    void removeAll(Collection<L> keys) {
        for (L key : keys) {
            super.remove(key);
        }
    }
    
    public R replace(L left, R right) {
        return super.put(left, right);
    }
    
    @Override
    public R put(L left, R right) {
        // The new value is stored before the check, so a duplicate key is overwritten and then
        // rejected. Keys compare by identity, and a key previously mapped to null passes as new.
        if (super.put(left, right) != null) {
            throw new IllegalStateException(left + " already exists in map");
        }
        return null;
    }

}
