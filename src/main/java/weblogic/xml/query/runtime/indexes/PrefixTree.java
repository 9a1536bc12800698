package weblogic.xml.query.runtime.indexes;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/*
 * Very basic prefix tree implementation.
 * Only allows addValue() method.
 * Only get values whose keys in the tree start with the key passed in to get.
 * Does nothing for balancing the tree, number of children per node is not bounded.
 * empty string key means a node with no children.  null key means root node.
 */
public class PrefixTree<ValueType> implements ListMap<String, ValueType> {

    /**
     * A node's key is only the fragment below its parent, not the full key. Siblings never share a
     * first character, and addChild keeps it that way by merging through splitNode.
     */
    private static class Node<ValueType> implements Map.Entry<String, List<ValueType>> {
        private static int NULLCHAR = Integer.MAX_VALUE; // Marks an empty key; never equal to
                                                         // a char value.
        
        // Values stored in this node.
        List<ValueType> m_values;
        
        // Key of this node.
        String m_key;
        
        // Children of this node (inc. null node if values exist at level of this 
        // node)
        List<Node<ValueType>> m_children;
        
        Node(String key, List<ValueType> value) {
            m_key = key;
            m_values = value;
            m_children = new ArrayList();
        }
        
        Node(String key) {
            this(key, null);
        }

        public List<ValueType> getValue() {
            return m_values;
        }

        public List<ValueType> setValue(List<ValueType> value) {
            m_values = value;

            return m_values;
        }

        public String getKey() {
            return m_key;
        }
        
        void setKey(String key) {
            m_key = key;
        }
                
        public boolean containsKey(String key) {
            return findNode(key) != null;
        }

        public List<ValueType> getValues(String key) {
            Node<ValueType> node;
            // An empty key selects this node itself, so the result holds every value in the
            // subtree.
            if (firstChar(key) == NULLCHAR) {
                node = this;
            } else {
                node = findNode(key);
            }

            if (node == null) {
                return null;
            }

            // Returns a new list, so changing it does not affect the tree.
            ArrayList<ValueType> values = new ArrayList();
            node.addValue(values);

            return values;
        }
                
        public void addChild(Node<ValueType> newNode) {

            // At most one child may start with a given character. A match is merged or split
            // rather than added alongside it.
            int newChar  = firstChar(newNode.getKey());
            for (int i = 0; i < m_children.size(); i++) {
                Node<ValueType> existingNode = m_children.get(i);
                int existingChar = firstChar(existingNode.getKey());

                if (newChar == existingChar) {
                    splitNode(existingNode, i, newNode);
                    return;
                }
            }

            m_children.add(newNode);
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();
            toString(sb, 1);
            return sb.toString();
        }
        
        private void toString(StringBuffer sb, int depth) {
            for (int i = 0; i < depth*4; i++) {
                sb.append(' ');
            }
            sb.append(m_key + ":" + m_values + "\n");
            for (Node<ValueType> n : this.getChildren()) {
                n.toString(sb, depth+1);
            }
        }
                
        /**
         * Preorder traversal: a node's values come before its children's, and children follow
         * insertion order, so results are not sorted.
         */
        private void addValue(List<ValueType> values) {
            if (m_values != null) {
                values.addAll(m_values);
            }

            for (Node<ValueType> n : m_children) {
                n.addValue(values);
            }
        }
        
        /**
         * The key is relative to this node. With a child "el", the key "e" stops inside it and
         * returns it, "ele" recurses with "e", and "ex" returns null.
         */
        private Node<ValueType> findNode(String key) {
           
            int findChar = firstChar(key);
            for (Node<ValueType> n : m_children) {

                int nChar = firstChar(n.getKey());

                if (nChar != findChar) {
                    continue;
                } 

                if (nChar == NULLCHAR) {
                    return n;
                }

                int similaritySize = getSimilaritySize(key, n.getKey());

                if (similaritySize == key.length()) {
                    // The key is a prefix of this node's key, return it. 
                    return n;
                }

                if (similaritySize < n.getKey().length()) {
                    // The key diverges inside this node's key.
                    return null;
                }

                // Continue looking for node down the tree with remainder of 
                // the key
                return n.findNode(key.substring(similaritySize));
            }

            return null;
        }

        public List<Node<ValueType>> getChildren() {
            return m_children;
        }
 
        /**
         * newNode arrives with its key relative to this node. For example, with a child
         * "elephant", adding "element" shares 3 chars, so "ele" becomes the parent of "phant" and
         * "ment".
         */
        private void splitNode(Node<ValueType> existingNode, int existingNodeIndex, Node<ValueType> newNode) {
            String existingKey = existingNode.getKey();
            String newKey = newNode.getKey();
            int similaritySize = getSimilaritySize(existingKey, newKey);

            if (similaritySize == existingKey.length() 
                    && similaritySize == newKey.length()) {
                
                // The two keys are the same, add new value to existing node
                if (existingNode.getValue() == null) {
                    existingNode.setValue(newNode.getValue());
                } else {
                    // For identical keys, the existing values stay first and the new ones follow.
                    existingNode.getValue().addAll(newNode.getValue());
                }
            } else if (similaritySize == existingKey.length()) {

                // Just attach the new node to the end of the existing key.
                newNode.setKey(newKey.substring(similaritySize));
                existingNode.addChild(newNode);
                // can't hav empty keys except in null node.
                assert newNode.getKey().length() > 0; 
            } else if (similaritySize == newKey.length()) {

                // New value belongs in between existing node and its parent.
                // Replace the existing node with the new node, and then
                // attach existing node to the end of the new node.
                m_children.set(existingNodeIndex, newNode);
                existingNode.setKey(existingKey.substring(similaritySize));
                newNode.addChild(existingNode);
                // can't hav empty keys except in null node.
                assert existingNode.getKey().length() > 0; 
            } else {

                // The existing node and the new node have common parent
                // they both need to be reparented.  A new node holding the
                // common prefix becomes their parent.
                String splitNodeKey = existingKey.substring(0, similaritySize);
                // The split node holds no values of its own.
                Node<ValueType> splitNode = new Node(splitNodeKey);
                m_children.set(existingNodeIndex, splitNode);

                // Set both nodes as children of this new node
                newNode.setKey(newKey.substring(similaritySize));
                existingNode.setKey(existingKey.substring(similaritySize));
                // The two suffixes differ at their first character, so both are plain appends.
                splitNode.addChild(newNode);
                splitNode.addChild(existingNode); 
                // can't hav empty keys except in null node.
                assert newNode.getKey().length() > 0; 
                assert existingNode.getKey().length() > 0; 
                assert splitNode.getKey().length() > 0; 
            }
        }
                
        //Get the charater index that is the last index in the similarity between
        // two keys.  If similarity = x, then key1.substring(x) and key2.substring(x) should
        // both be substrings of their keys
        private int getSimilaritySize(String existingKey, String newKey) {
            // The loop stops at the first mismatch. For example, "elephant" and "element" give 3.
            int similaritySize = 0;
            for (int j = 0; 
                    j < Math.min(existingKey.length(), newKey.length()) 
                    && existingKey.charAt(j) == newKey.charAt(j); 
                    j++) {
                similaritySize = j + 1;
            }

            return similaritySize;
        }
        
        // Get the first char of the key as an int, or NULLCHAR for an empty key.
        private int firstChar(String key) {
            if (key.length() == 0) {
                return NULLCHAR;
            }
            
            return key.charAt(0);
        }
    }  
    
    // Root node of trie.
    private Node<ValueType> m_root = new Node(null);

    public boolean isEmpty() {
        return m_root.getChildren().size() == 0;
    }
    
    /*
     * Add a map between key and value into the tree.
     */
    public void addValue(String key, ValueType value) {
        // Each insert gets its own mutable list, because later inserts with the same key append to
        // it.
        List<ValueType> values = new ArrayList();
        values.add(value);
        m_root.addChild(new Node(key, values));
    }
    
    /*
     * Get all values inserted in tree with key that starts with given key
     */
    public List<ValueType> getValues(String key) {
        // For a non-empty key, returns null when no stored key starts with it. After main's
        // inserts, "elephant" gives [1, 4] and "el" gives [3, 5, 2, 1, 4].
        return m_root.getValues(key);
    }
    
    public String toString() {
        return m_root.toString();
    }
    
    public static void main(String [] args) {
        PrefixTree<Integer> pt = new PrefixTree();
        pt.addValue("elephant", 1);
        pt.addValue("element", 2);
        pt.addValue("elbow", 3); 
        pt.addValue("elephant", 4);
        pt.addValue("elbows", 5);

        System.err.println(pt.toString());
        System.err.println("---------");
        System.err.println(pt.getValues("elephant"));
        System.err.println(pt.getValues("el"));
        System.err.println(pt.getValues("e"));
        System.err.println(pt.getValues("ele"));
    }
}
