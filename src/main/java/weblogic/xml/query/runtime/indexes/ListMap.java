package weblogic.xml.query.runtime.indexes;

import java.util.List;

/**
 * A map from a key to a list of values; a lookup may return the values of several keys.
 */
public interface ListMap<K, V> {

    public boolean isEmpty();

    /*
     * Add value to the values held under key.
     */
    public void addValue(K key, V value);

    /*
     * Get the values that match key, or null if none does.
     */
    public List<V> getValues(K key);
}
