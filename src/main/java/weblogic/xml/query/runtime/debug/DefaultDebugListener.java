/*
 * Tracks the debugger's view of a running query: a stack of frames, one per entered operator, each
 * holding snapshots of variable values, plus the last source location reported. enter and exit
 * push and pop frames, set copies a value into the top frame, and at records the location and
 * calls the subclass hook newLine when the line or URI changes. Visibility queries combine the top
 * frame's variables with the current location: a variable is visible when its scope covers the
 * current line and URI and no same-named variable in scope is declared later. The base frame
 * pushed by the constructor lets peek work before any enter call.
 */
package weblogic.xml.query.runtime.debug;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Stack;

import weblogic.xml.query.compiler.Variable;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySourceLocation;
import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public abstract class DefaultDebugListener implements DebugListener {
    private class StackFrame {
        /**
         * Values are buffers filled by set, keyed by the Variable object, so lookups rely on
         * Variable's equals and hashCode.
         */
        private Map<Variable, TokenBuffer> m_variables = new HashMap();
        private Operator m_operator;

        public StackFrame(Operator operator) {
            m_operator = operator;
        }
        
        public Set<Variable> getVariables() {
            return m_variables.keySet();
        }
        
        public TokenBuffer getValue(Variable var) {
            return m_variables.get(var);
        }

        public Operator getOperator() {
            return m_operator;
        }
        
        public void setVariable(Variable var, TokenBuffer value) {
            m_variables.put(var, value);
        }
        
        public boolean containsVariable(Variable var) {
            return m_variables.containsKey(var);
        }
    }
    
    private Stack<StackFrame> m_stack = new Stack();
    private XQuerySourceLocation m_currentLocation;
    
    public DefaultDebugListener() {
        // Its operator is null, so getCurrentOperator returns null until the first enter.
        m_stack.push(new StackFrame(null));  // Push base stack frame
    }
    
    public void at(XQuerySourceLocation srcLoc) {
        // newLine() fires when the line number or the URI changes. A new column alone does not
        // trigger it.
        if (m_currentLocation == null || srcLoc.line() != m_currentLocation.line()
            || !Objects.equals(srcLoc.uri(), m_currentLocation.uri())) {
            m_currentLocation = srcLoc;
            newLine();
        }
    }
    
    public abstract void newLine();
    
    /**
     * Requires at to have been called at least once; before that m_currentLocation is null.
     */
    public int currentLine() {
        return m_currentLocation.line();
    }

    public String currentSourceUri() {
        return m_currentLocation.uri();
    }
    
    public void enter(Operator operator) {
        m_stack.push(new StackFrame(operator));
    }
    
    /**
     * The operator argument is not checked; exit simply drops whatever frame is on top, so calls
     * must pair with enter in order.
     */
    public void exit(Operator operator) {
        m_stack.pop();
    }

    public Operator getCurrentOperator() {
        return m_stack.peek().getOperator();
    }
    
    public void set(Variable var, TokenIterator materializedValue) 
        throws XQueryException {
        
        // Draining the iterator into a buffer lets the value be read any number of times later;
        // the finally block closes the iterator even if reading fails.
        TokenBuffer value = new TokenBuffer();
        materializedValue.open();
        try {
            while (materializedValue.hasNext()) {
                value.add(materializedValue.next());
            }
        } finally {
            materializedValue.close();
        }
        // Only the top frame gets the value, so it is gone once that operator exits.
        m_stack.peek().setVariable(var, value);
    }
    
    public Set<Variable> getVisibleVariables() {
        Set<Variable> result = new HashSet();
        for (Variable var: m_stack.peek().getVariables()) {
            if (isCurrentlyVisible(var)) {
                result.add(var);
            }
        }
        
        return result;
    }

    public TokenBuffer getValue(Variable var) {
        return m_stack.peek().getValue(var);
    }

    public Variable getVariable(String varName) {
        // Compares the local part only, ignoring namespace; if two visible variables share it, the
        // first in HashSet order wins.
        for (Variable var: getVisibleVariables()) {
            if (var.getName().asQName().getLocalPart().equals(varName)) {
                return var;
            }
        }
        
        return null;
    }
    
    public boolean isCurrentlyVisible(Variable var) {
        if (!isInScope(var))
            return false;
        
        // find all variables w/ the same name as this one.  If any of them declared later
        // is in scope, this one is not visible.
        for (Variable otherVar: m_stack.peek().getVariables()) {
            if (otherVar == var)  // They won't hide themself.
                continue;
            
            if (otherVar.getName().equals(var.getName())) {
                if (isInScope(otherVar)) {
                    int start = var.getSourceLocation().line();
                    int otherStart = otherVar.getSourceLocation().line();
                    
                    int col = var.getSourceLocation().column();
                    int otherCol = otherVar.getSourceLocation().column();
                    
                    if (otherStart > start || (otherStart == start && otherCol > col)) {
                        return false;
                    }
                }
            }
        }
        
        return true;
    }

    private boolean isInScope(Variable var) {
        // Variables without a scope are never in scope.
        if (var.getStartScopeLocation() == null || var.getEndScopeLocation() == null)
            return false;

        // First check that var is in the current stack frame.
        if (!m_stack.peek().containsVariable(var))
            return false;
        
        // Next check the line scope of the variable.
        int startLine = var.getStartScopeLocation().line();
        int stopLine = var.getEndScopeLocation().line();
        int currentLine = m_currentLocation.line(); 

        boolean betweenLines = (startLine <= currentLine && stopLine >= currentLine);
        if (!betweenLines)
            return false;
        
        String thisUri = var.getStartScopeLocation().uri();
        String currentUri = m_currentLocation.uri();
        // Only the scope start URI is checked; a null URI matches only a null current URI.
        if ((thisUri == null && currentUri != null) || (thisUri != null && currentUri == null))
            return false;

        return (thisUri == null || thisUri.equals(currentUri));
    }
}
