/*
 * Adds a hash index over LinkedEntryMap's nodes so lookups by key go through a HashMap; inserts
 * and removals update both the linked structure and the index.
 */
package sharex;

import java.util.HashMap;
import java.util.Map;

public class HashedCache<K, V> extends LinkedEntryMap<K, V> {
    public HashMap<K, LinkedEntryMap.Node<K, V>> entries = new HashMap<>();

    @Override
    public LinkedEntryMap.Node<K, V> findNode(K k) {
        return this.entries.get(k);
    }

    @Override
    public V putIfAbsent(K k, V v) {
        // An existing key keeps its value, which is returned; a new key is linked in and indexed,
        // and null is returned.
        LinkedEntryMap.Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        this.entries.put(k, putNode(k, v));
        return null;
    }

    public Map.Entry<K, V> getEntry(K k) {
        if (contains(k)) {
            return this.entries.get(k).previous;
        }
        return null;
    }

    public boolean contains(K k) {
        return this.entries.containsKey(k);
    }

    @Override
    public V remove(K k) {
        V remove = super.remove(k);
        this.entries.remove(k);
        return remove;
    }
}
