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
        // Keys compare by identity. A mapped key, even one mapped to null, is rejected and keeps
        // its old value.
        if (containsKey(left)) {
            throw new IllegalStateException(left + " already exists in map");
        }
        return super.put(left, right);
    }

}
