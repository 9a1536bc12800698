/*
 * Builds a small directed graph whose vertices are sets of variable-to-path-step mappings and
 * whose edges are labelled with strings, then checks the order in which KIEdgeSorter.sortEdges
 * returns those labels. The check also covers the input: sortEdges must return a new ordering
 * while the list it was given keeps its original order.
 */
package weblogic.xml.query.compiler.tools;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

import weblogic.xml.query.compiler.CompilerTools.VariablePathStepMapping;
import weblogic.xml.query.compiler.ForLetVariable;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.compiler.tools.graph.DirectedGraph;
import weblogic.xml.query.tokens.common.BEA_QNameToken;
import weblogic.xml.query.xdbc.Context;

public class KIEdgeSorterTest {

  /**
   * Wraps the given mappings in a HashSet, which becomes one vertex of the graph.
   */
  private static Set<VariablePathStepMapping> vertex(VariablePathStepMapping... ms) {
    return new HashSet<VariablePathStepMapping>(Arrays.asList(ms));
  }

  @Test
  public void sortsBySizeCoverageVariablesThenNamesDescending() {
    Context ctx = new Context();
    Variable x = new ForLetVariable(ctx, new BEA_QNameToken("x", ""), null, Variable.FOR);
    Variable y = new ForLetVariable(ctx, new BEA_QNameToken("y", ""), null, Variable.FOR);
    // Raw lists serve as path-step lists: an empty path gives the node of the variable itself, and
    // a one-step path goes through "a".
    List none = Collections.emptyList();
    List a = Collections.singletonList("a");

    // xNode and yNode are vertices for the bare variables, with no path steps.
    Set<VariablePathStepMapping> xNode = vertex(new VariablePathStepMapping(x, none));
    Set<VariablePathStepMapping> yNode = vertex(new VariablePathStepMapping(y, none));
    Set<VariablePathStepMapping> xa = vertex(new VariablePathStepMapping(x, a));
    Set<VariablePathStepMapping> xaxb = vertex(new VariablePathStepMapping(x, a),
        new VariablePathStepMapping(x, Collections.singletonList("b")));
    // xaya mixes two variables on the same step, while xaxb has one variable on two steps.
    Set<VariablePathStepMapping> xaya = vertex(new VariablePathStepMapping(x, a),
        new VariablePathStepMapping(y, a));

    DirectedGraph<Set<VariablePathStepMapping>,Object> g =
      new DirectedGraph<Set<VariablePathStepMapping>,Object>();
    g.addEdge("two vars", xaya, xa);
    g.addEdge("one var", xaxb, xaya);
    g.addEdge("x", xNode, xaya);
    g.addEdge("y", yNode, xaya);
    // xa reaches the node of x itself, so it covers one variable node.
    g.addEdge("covers", xa, xNode);

    List<Object> edges = new ArrayList<Object>(
        Arrays.asList("two vars", "one var", "x", "y", "covers"));
    // This copy is compared with the edge list after sorting, to show that sortEdges leaves its
    // argument untouched.
    List<Object> before = new ArrayList<Object>(edges);
    List<Object> sorted = KIEdgeSorter.sortEdges(edges, g);

    // Across the five edges, "covers" sorts first and "two vars" sorts last, with "y" ahead of
    // "x".
    assertEquals(Arrays.asList("covers", "y", "x", "one var", "two vars"), sorted);
    assertEquals(before, edges);
  }
}
