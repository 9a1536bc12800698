/*
 * Exercises UserDefinedFunction and the XQuery and XQSE implementation details: collecting
 * operator references, finding recursion, generating code and preparing routines. Function bodies
 * are built by hand from constants, resolved calls and calls that are only named. The read helper
 * runs the generated iterators and flattens their atomic results into a string, so each test can
 * compare that string with the value it expects. Single-use iterators show whether a parameter's
 * value is shared by each place that uses it.
 */
package weblogic.xml.query.operators;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Test;

import weblogic.xml.query.compiler.CodeGenData;
import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.ConstantExpression;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.FirstOrderExpression;
import weblogic.xml.query.compiler.ParameterVariable;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.runtime.core.ConstantIterator;
import weblogic.xml.query.runtime.core.UserDefinedFunctionIterator;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.update.compiler.*;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.DefaultTokenIterator;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class UserDefinedFunctionTest {
  private final Context ctx = new Context();

  /**
   * All names share the "urn:t" namespace, so the Operator.Ref values built in the asserts equal
   * the ones the code collects.
   */
  private QNameToken qn(String local) {
    return ctx.getTokenFactory().createQName(local, "urn:t");
  }

  private Expression str(String s) {
    return new ConstantExpression(ctx, ctx.getTokenFactory().createString(s));
  }

  /**
   * A resolved call: the operator object is known.
   */
  private Expression call(Operator op, Expression... args) {
    return new FirstOrderExpression(ctx, op, Arrays.asList(args));
  }

  /** An unresolved call, as parsed, at the given line. */
  private Expression call(String name, int line, Expression... args) {
    // The call is identified only by its QName and argument count, as a parser would leave it.
    Expression e = new FirstOrderExpression(ctx, qn(name), Arrays.asList(args));
    e.setSourceLocation(new XQuerySourceLocation("q", line, 1, line, line));
    return e;
  }

  /** A value that can be read only once, as a parser's stream. */
  private static TokenIterator once(final Token... tokens) {
    // m_next is never reset, so a second open yields no tokens; any second reader must go through
    // a shared copy.
    return new DefaultTokenIterator() {
      private int m_next;

      protected Token fetchNext() {
        return m_next < tokens.length ? tokens[m_next++] : null;
      }
    };
  }

  /**
   * Casts each token to AtomicToken, so it suits only results made of atomic items, joined by
   * single spaces.
   */
  private static String read(TokenIterator it) throws Exception {
    StringBuilder sb = new StringBuilder();
    it.open();
    for (Token t = it.next(); t != null; t = it.next())
      sb.append(sb.length() > 0 ? " " : "").append(((AtomicToken)t).serialize());
    it.close();
    return sb.toString();
  }

  private UserDefinedFunction udf(String name) {
    // No parameters and no body; each test supplies a body later through a setter.
    return new UserDefinedFunction(qn(name), Collections.EMPTY_LIST, null);
  }

  @Test
  public void operatorRefsCollapseRepeatedCallsWhenDistinct() {
    ParameterVariable x = new ParameterVariable(ctx, qn("x"), null);
    UserDefinedFunction h = new UserDefinedFunction(qn("h"), Arrays.asList(x),
        call(CompilerConstants.CONCATENATE, call("f", 1, x), call("f", 2, str("a")), call("g", 3)));
    Set<Operator.Ref> distinct = h.getOperatorRefs(true);
    assertEquals(3, distinct.size());
    assertTrue(distinct.contains(new Operator.Ref(qn("f"), 1, null)));
    assertEquals(4, h.getOperatorRefs(false).size());
  }

  @Test
  public void recursionFollowsNormalizedBodiesOfCalledFunctions() throws Exception {
    UserDefinedFunction a = udf("a"), b = udf("b"), c = udf("c");
    // a calls b and b calls a inside a concatenation, which makes a cycle. c calls a but nothing
    // calls c, so c is not part of the cycle.
    a.setNormalizedBody(call(b));
    b.setNormalizedBody(call(CompilerConstants.CONCATENATE, str("x"), call(a)));
    c.setNormalizedBody(call(a));
    assertTrue(a.isRecursive());
    assertFalse(c.isRecursive());
    try {
      // Generating code for a recursive function has to fail with a message containing
      // "Recursive".
      a.codeGen(ctx);
      fail();
    } catch (XQuerySystemException e) {
      assertTrue(e.getMessage().contains("Recursive"));
    }
  }

  @Test
  public void codeGenBindsParametersToTheBodysRunTimeVariables() throws Exception {
    ParameterVariable x = new ParameterVariable(ctx, qn("x"), null);
    ParameterVariable unused = new ParameterVariable(ctx, qn("u"), null);
    // The second parameter never appears in the body.
    UserDefinedFunction f = new UserDefinedFunction(qn("f"), Arrays.asList(x, unused), null);
    f.setOptimizedBody(call(CompilerConstants.CONCATENATE, x, str("-"), x));

    UserDefinedFunctionIterator.CodeGenResult code = f.codeGen(ctx);
    // Each slot of getVariables lists the run-time variables of one parameter: x is used twice and
    // gets 2, while the unused parameter gets 0.
    assertEquals(2, code.getVariables()[0].length);
    assertEquals(0, code.getVariables()[1].length);
    // This argument can be read only once, yet x is read twice. The result "a b - a b" therefore
    // shows that both uses see the whole value.
    TokenIterator arg = once(ctx.getTokenFactory().createString("a"),
        ctx.getTokenFactory().createString("b"));
    assertEquals("a b - a b", read(new UserDefinedFunctionIterator(code,
        new TokenIterator[] {arg, new ConstantIterator(ctx)})));
  }

  @Test
  public void callOfAFunctionThatCallsAnother() throws Exception {
    // g($y) = ($y, "!"), f($x) = g(($x, $x)): f("a") is ("a", "a", "!")
    ParameterVariable y = new ParameterVariable(ctx, qn("y"), null);
    UserDefinedFunction g = new UserDefinedFunction(qn("g"), Arrays.asList(y), null);
    g.setOptimizedBody(call(CompilerConstants.CONCATENATE, y, str("!")));
    ParameterVariable x = new ParameterVariable(ctx, qn("x"), null);
    UserDefinedFunction f = new UserDefinedFunction(qn("f"), Arrays.asList(x), null);
    f.setOptimizedBody(call(g, call(CompilerConstants.CONCATENATE, x, x)));
    // The inner call f("a") becomes g(("a", "a")), which yields "a", "a", "!", and serializes as
    // "a a !".
    assertEquals("a a !", read(call(f, str("a")).codeGen(new CodeGenData(ctx))));
  }

  @Test
  public void implementationDetailsReadBodyAndInstructions() throws Exception {
    // The third constructor argument is the side-effect flag: r has side effects and f does not.
    Routine r = new Routine(qn("r"), null, true), f = new Routine(qn("f"), null, false);
    XQueryImplementationDetails xq = new XQueryImplementationDetails(r, Collections.EMPTY_LIST,
        call(CompilerConstants.CONCATENATE, call(f), str("x"), call(f)));
    // The two calls to f count once, leaving CONCATENATE and f in that order.
    assertEquals(Arrays.asList(CompilerConstants.CONCATENATE, f),
        Arrays.asList(xq.getUsedOperators().toArray()));

    MutableVariable v = new MutableVariable(ctx, qn("v"));
    Expression value = call(CompilerConstants.CONCATENATE, v, call("g", 2));
    XQSEImplementationDetails xqse = new XQSEImplementationDetails(r, new UVMRoutine(
        Arrays.<Instruction>asList(new MSet(new ExpressionHandle(call("f", 1, str("a"))), v, true),
            new MSet(new ExpressionHandle(value), v, true), new Return(v))));
    // The references come from the expressions of both MSet instructions: f with one argument,
    // CONCATENATE, and g with no arguments, giving 3.
    Set<Operator.Ref> refs = xqse.getOperatorRefs(true);
    assertEquals(3, refs.size());
    assertTrue(refs.contains(new Operator.Ref(qn("g"), 0, null)));
  }

  @Test
  public void sqlModificationNeedsARoutineWithSideEffects() throws Exception {
    // The same routine body, an SQL delete, is prepared once without the side-effect flag and once
    // with it.
    for (boolean sideEffects : new boolean[] {false, true}) {
      MutableVariable v = new MutableVariable(ctx, qn("v"));
      XQSEImplementationDetails details = new XQSEImplementationDetails(new Routine(qn("r"), null, sideEffects), null);
      details.setNormalizedRoutine(new UVMRoutine(Arrays.<Instruction>asList(new MSet(
          new ExpressionHandle(call(CompilerConstants.EXECUTE_SQL_DELETE_INTERNAL, str("ds"))), v, true))));
      try {
        assertNotNull(details.getPreparedRoutine(ctx));
        // This line runs only when no exception was thrown, which has to be the side-effect case.
        assertTrue(sideEffects);
      } catch (IllegalStateException e) {
        assertFalse(sideEffects);
        // Without side effects, preparation throws IllegalStateException, and its message names
        // executeSQLDelete.
        assertTrue(e.getMessage(), e.getMessage().contains("executeSQLDelete"));
      }
    }
  }

  @Test
  public void preparedRoutineIsACopyWithCode() throws Exception {
    MutableVariable v = new MutableVariable(ctx, qn("v"));
    Expression value = call(CompilerConstants.CONCATENATE, str("a"), str("b"));
    XQSEImplementationDetails details = new XQSEImplementationDetails(new Routine(qn("r"), null, false), null);
    details.setNormalizedRoutine(new UVMRoutine(Arrays.<Instruction>asList(
        new MSet(new ExpressionHandle(value), v, true), new Return(v))));

    UVMRoutine prepared = details.getPreparedRoutine(ctx);
    MSet set = (MSet)prepared.getInstructions().get(0);
    // The prepared routine carries its own expression object rather than the one that was set, and
    // that copy has runnable code.
    assertNotSame(value, set.getValue().getExpression());
    assertEquals("a b", read(set.getValue().getCode()));
    // Return instructions also receive generated code.
    assertNotNull(((Return)prepared.getInstructions().get(1)).getExpressionHandles().get(0)
        .getCode());
  }
}
