/*
 * Orders the edges of a directed graph whose vertices are sets of variable path step mappings,
 * returning a new sorted list and leaving the given collection unchanged. Each edge is ranked only
 * by its source vertex: smaller sets first, then sources with more outgoing edges to
 * single-mapping targets with empty steps, then fewer distinct variables, then reverse string
 * order of the joined variable names.
 */
package weblogic.xml.query.compiler.tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import weblogic.xml.query.compiler.CompilerTools;
import weblogic.xml.query.compiler.tools.graph.DirectedGraph;

public class KIEdgeSorter {

  private static class EdgeComparator implements Comparator<Object> {

    DirectedGraph<Set<CompilerTools.VariablePathStepMapping>,Object> m_graph;

    public EdgeComparator(DirectedGraph<Set<CompilerTools.VariablePathStepMapping>,Object> graph) {

      m_graph = graph;

    }

    /**
     * Edges that share a source compare equal, and Collections.sort is stable, so they keep their
     * input order.
     */
    public int compare(Object e1, Object e2) {
      Set<CompilerTools.VariablePathStepMapping> v1 = m_graph.getSource(e1);
      Set<CompilerTools.VariablePathStepMapping> v2 = m_graph.getSource(e2);

      // determine cardinality
      if( v1.size() != v2.size() ) return v1.size()-v2.size();

      // determine number of variables nodes covered
      int covered1 = varNodesCovered(v1);
      int covered2 = varNodesCovered(v2);
      // The operands are reversed so that more coverage sorts first: covering 3 against 1 gives
      // 1-3, which is negative.
      if( covered2 != covered1 ) return covered2-covered1;

      // determine source cardinality (the number of distinct variables)
      int sourceCard1 = getSourceCard(v1);
      int sourceCard2 = getSourceCard(v2);
      if( sourceCard1 != sourceCard2 ) return sourceCard1-sourceCard2;
   
      // get ties in order
      StringBuilder tie1 = new StringBuilder();
      StringBuilder tie2 = new StringBuilder();

      // add the variable names
      for( CompilerTools.VariablePathStepMapping ps : v1 ) {
        tie1.append(ps.getVar().getName().serialize());
      }
      for( CompilerTools.VariablePathStepMapping ps : v2 ) {
        tie2.append(ps.getVar().getName().serialize());
      }

      // The reversed operands make a source whose names join to "b" sort before one that joins to
      // "a".
      return tie2.toString().compareTo(tie1.toString());
    }

    private int varNodesCovered(Set<CompilerTools.VariablePathStepMapping> v) {

      int result = 0;
      for( Object edge : m_graph.getOutgoingEdges(v) ) {
        Set<CompilerTools.VariablePathStepMapping> target = m_graph.getTarget(edge);
        if( target.size() == 1 ) {
          // Only targets holding exactly one mapping with an empty step list are counted.
          if( target.iterator().next().getStep().size() == 0 ) result++;
        }
      }
      return result;
    }

    private int getSourceCard(Set<CompilerTools.VariablePathStepMapping> v) {
      Set<String> vars = new HashSet<String>();
      
      for( CompilerTools.VariablePathStepMapping psm : v ) {
        // Mappings whose variables have the same string form count as one variable.
        vars.add(psm.getVar().toString()); 
      }


      return vars.size();
    }

  }

  public static List<Object> sortEdges(Collection<Object> edges, DirectedGraph<Set<CompilerTools.VariablePathStepMapping>,Object> graph) {
    List<Object> result = new ArrayList<Object>();
    result.addAll(edges);

    EdgeComparator ec = new EdgeComparator(graph);
    Collections.sort(result,ec);
    
    return result;
  }

}
