package weblogic.xml.query.compiler.tools.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A directed graph whose edges are caller-given objects, each joining a source vertex to a target
 * vertex. Edges are kept in insertion order.
 */
public class DirectedGraph<V,E> {

  /** Outgoing edges of each vertex. */
  private Map<V,List<E>> m_outgoing = new LinkedHashMap<V,List<E>>();

  private Map<E,V> m_sources = new LinkedHashMap<E,V>();

  private Map<E,V> m_targets = new LinkedHashMap<E,V>();

  /** Adds an edge from source to target. */
  public void addEdge(E edge, V source, V target) {
    if( !m_outgoing.containsKey(source) ) m_outgoing.put(source, new ArrayList<E>());
    m_outgoing.get(source).add(edge);
    m_sources.put(edge, source);
    m_targets.put(edge, target);
  }

  public V getSource(E edge) {
    return m_sources.get(edge);
  }

  public V getTarget(E edge) {
    return m_targets.get(edge);
  }

  /** Answers the edges leaving v, empty for a vertex not in the graph. */
  public Collection<E> getOutgoingEdges(V v) {
    List<E> edges = m_outgoing.get(v);
    return (edges == null) ? Collections.<E>emptyList() : Collections.unmodifiableList(edges);
  }

}
