package weblogic.xml.query.update.rewriting;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import weblogic.xml.query.compiler.CodeGenData;
import weblogic.xml.query.compiler.Expression;
import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.core.RTVariable;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.update.compiler.ExpressionHandle;
import weblogic.xml.query.update.compiler.Instruction;
import weblogic.xml.query.update.compiler.MSet;
import weblogic.xml.query.update.compiler.MutableVariable;
import weblogic.xml.query.update.compiler.Return;
import weblogic.xml.query.update.compiler.UVMIterator;
import weblogic.xml.query.update.compiler.UVMRoutine;
import weblogic.xml.query.update.runtime.UVMEvaluator;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Prepares update routines for execution: copy, code generation, checks.
 */
public final class UVMUtils {
  private UVMUtils() {
  }

  /**
   * Returns a copy of the routine whose instructions hold copies of the expressions,
   * so that preparing it leaves the original untouched.
   */
  public static UVMRoutine copyPrep(UVMRoutine routine, Context context) {
    List<Instruction> copies = new ArrayList<Instruction>();
    for (Instruction i : routine.getInstructions())
      copies.add(i.copy());
    return new UVMRoutine(copies);
  }

  /** Generates the code of every expression of the routine, with one code generation state. */
  public static void codeGen(UVMRoutine routine, Context context) throws XQueryException {
    CodeGenData codeGenData = new CodeGenData(context);
    for (Instruction i : routine.getInstructions())
      for (ExpressionHandle h : i.getExpressionHandles())
        h.setCode(h.getExpression().codeGen(codeGenData));
  }

  /**
   * Checks that every expression of the routine has code, and that a routine
   * without side effects calls no operator that has some.
   */
  public static void sanityCheck(UVMRoutine routine, boolean hasSideEffects) {
    for (Instruction i : routine.getInstructions()) {
      for (ExpressionHandle h : i.getExpressionHandles()) {
        if (h.getCode() == null)
          throw new IllegalStateException("No code for " + h.getExpression());
        if (!hasSideEffects)
          for (Operator op : h.getExpression().getOperators())
            if (op.hasSideEffects())
              throw new IllegalStateException("Side effects of " + op + " in a routine without side effects");
      }
    }
  }

  /** A new interpreter for the update routines run in the context. */
  public static UVMEvaluator createInterpreter(Context context) {
    return new Interpreter(context);
  }

  /**
   * The update interpreter in its smallest working form: it runs MSet and Return and
   * raises an error for any other instruction. MSet generates the code of its expression
   * through Expression.codeGen, binds the references to mutable variables to their values,
   * and keeps the whole value in its variable; Return yields the variable's value (an unset
   * variable holds the empty sequence). A die stops the run before its next instruction.
   * The routine's arguments are not read: the instructions reach their input through
   * their expressions.
   */
  private static final class Interpreter implements UVMEvaluator {
    private final Context m_ctx;
    private volatile XQueryException m_die;

    Interpreter(Context ctx) {
      m_ctx = ctx;
    }

    public TokenIterator run(UVMIterator input, TokenIterator[] args) throws XQueryException {
      Map<MutableVariable, TokenBuffer> values = new IdentityHashMap<MutableVariable, TokenBuffer>();
      while (true) {
        if (m_die != null)
          m_die.raise();
        Instruction i = input.next();
        if (i == null)
          return new TokenBuffer().iterator();
        if (i instanceof Return)
          return value(values, ((Return) i).getVariable()).iterator();
        if (!(i instanceof MSet))
          throw XQuerySystemException.UNEXPECTED.create("unsupported instruction " + i);
        MSet set = (MSet) i;
        values.put(set.getVariable(), evaluate(set.getValue().getExpression(), values));
      }
    }

    public void die(XQueryException reason) {
      m_die = reason;
    }

    private TokenBuffer evaluate(Expression expr, Map<MutableVariable, TokenBuffer> values)
        throws XQueryException {
      CodeGenData codeGenData = new CodeGenData(m_ctx);
      TokenIterator code = expr.codeGen(codeGenData);
      for (Variable v : expr.getAllVariables())
        if (v instanceof MutableVariable)
          for (RTVariable rt : v.getRTVariables(codeGenData))
            rt.bind(value(values, (MutableVariable) v).iterator());
      return TokenBuffer.read(code);
    }

    private static TokenBuffer value(Map<MutableVariable, TokenBuffer> values, MutableVariable var) {
      TokenBuffer value = values.get(var);
      return value != null ? value : new TokenBuffer();
    }
  }
}
