/*
 * Keeps key-value nodes in a doubly linked list in insertion order, with size counting them.
 * Lookups scan from start comparing keys with equals, so each costs time linear in size.
 * putIfAbsent and remove go through findNode, while putNode appends with no check, so calling it
 * directly can store a key twice.
 */
package sharex;

import java.util.Map;

/**
 * Entries linked in insertion order. Lookups walk the links; HashedCache indexes them.
 */
public class LinkedEntryMap<K, V> {
    public Node<K, V> start;
    public Node<K, V> end;
    public int size;

    /**
     * Returns the first node whose stored key equals k, or null when none does or the list is
     * empty.
     */
    public Node<K, V> findNode(K k) {
        Node<K, V> node = start;
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    public V putIfAbsent(K k, V v) {
        Node<K, V> node = findNode(k);
        if (node != null) {
            return node.value;
        }
        // Example: putIfAbsent("a", 1) then putIfAbsent("a", 2) returns 1 the second time and
        // keeps the value 1.
        putNode(k, v);
        return null;
    }

    public Node<K, V> putNode(K k, V v) {
        Node<K, V> node = new Node<>(k, v);
        size++;
        if (end == null) {
            start = node;
        } else {
            end.next = node;
            node.previous = end;
        }
        end = node;
        return node;
    }

    public V remove(K k) {
        Node<K, V> node = findNode(k);
        if (node == null) {
            return null;
        }
        // Unlinks the node by repointing its neighbours; with no previous node start moves on, and
        // with no next node end moves back.
        size--;
        if (node.previous != null) {
            node.previous.next = node.next;
        } else {
            start = node.next;
        }
        if (node.next != null) {
            node.next.previous = node.previous;
        } else {
            end = node.previous;
        }
        return node.value;
    }

    public static class Node<K, V> implements Map.Entry<K, V> {
        public final K key;
        public final V value;
        public Node<K, V> next;
        public Node<K, V> previous;

        public Node(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException();
        }
    }
}
