package weblogic.xml.query.runtime.core;

import weblogic.xml.query.compiler.CompilerConstants;
import weblogic.xml.query.compiler.ExternalVariable;
import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryStaticException;
import weblogic.xml.query.iterators.MaterializedTokenStream;
import weblogic.xml.query.runtime.typing.SeqTypeMatching;
import weblogic.xml.query.runtime.util.CloningContext;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.util.Grapher;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 *  Represents an XQuery external variable and the bindings to the corresponding rt variables
 *  respecting the actual value.
 */
public final class VariableBinding {
    /**
     * Selects the type bind() checks values against. getTypeMatchType maps each kind to that type,
     * and a null type turns checking off.
     */
    public enum TypeMatchKind {
        /** Check if results matches against externals variable's declared type */
        DECLARED_TYPE,
        
        /** Check if results matches against externals variable's declared type's prime type */
        DECLARED_PRIME_TYPE,
        
        /** No type check */
        NONE
    }
    
    private final ExternalVariable m_variable;
    private final RTVariable[] m_rtVariables;
    private final boolean m_materialization;
    private final XQueryType m_expectedType;
    private final SeqTypeMatching m_typeMatch;
 
    private TokenIterator m_value;
    
    /**
     * Create a variabled binding.
     * 
     * @param var
     *            the external variable for this binding.
     * @param bindings
     *            the rt variable to bind to.
     * @param context
     *            the context used for the variable type matching.
     * @param materialization
     *            true if the value should be materialized; otherwise false.
     * @param typeMatchKind
     *            the kind of type match to enforce when binding.
     *  @see ExternalVariable
     */
    VariableBinding(
            ExternalVariable var, 
            RTVariable[] bindings,
            Context context,
            boolean materialization, 
            TypeMatchKind typeMatchKind) {
        
        // The kind is resolved to a type once here, so clone can pass the stored type straight to
        // the private constructor.
        this(var, bindings, context, materialization, getTypeMatchType(var, typeMatchKind));
    }

    private VariableBinding(
            ExternalVariable var, 
            RTVariable[] bindings,
            Context context,
            boolean materialization, 
            XQueryType expectedType) {

        m_variable = var;
        m_rtVariables = bindings;
        m_materialization = materialization;
        m_expectedType = expectedType;
        // A null expected type means bind() stores the value unwrapped.
        m_typeMatch = expectedType != null ? new SeqTypeMatching(context, expectedType, null) : null;
    }

    /**
     * Get the external variable for this binding.
     * @return the external variable.
     */
    public ExternalVariable getVariable() {
        return m_variable;
    }

    /**
     * Associate a new value to this binding.
     */
    public void bind(TokenIterator value) throws XQueryException {
        // The same SeqTypeMatching instance is reused on every bind. setInput swaps its input, so
        // only the latest value is checked.
        if (m_typeMatch != null) {
            
            // Wrapped in a type matching.
            
            m_typeMatch.setInput(value);
            m_value = m_typeMatch;
        }
        else {
            
            // Not wrapped.
            
            m_value = value;
        }   
        // Materializing gives each rt variable its own iterator over the value. Without it, every
        // rt variable shares the single iterator in m_value.
        if (m_materialization) {
            MaterializedTokenStream mts = MaterializedTokenStream.create().init(m_value);
            for (RTVariable rtVar : m_rtVariables) {
                rtVar.bind(mts.createIterator());
            }
        }
        else {
            for (RTVariable rtVar : m_rtVariables) {
                rtVar.bind(m_value);
            }
        }
    }
    
    /**
     * Ensure that a value has been bound. 
     * @throws XQueryException if not value found.
     */
    void checkIfBound() 
        throws XQueryException {
        
        // The context item variable reports an undefined current node as a dynamic error. Any
        // other unbound variable reports a static error.
        if (m_value == null) {
            throw m_variable.getName().equals(CompilerConstants.DOT_VAR) ? 
                XQueryDynamicException.CURRENT_NODE_UNDEF.create(m_variable.getSourceLocation()) :
                XQueryStaticException.UNBOUND_EXT_VAR.create(m_variable.toString(), m_variable.getSourceLocation());
        }
    }
    
    /**
     * Open the iterator holding the bound value for this binding
     * @throws XQueryException if the iterator cannot be opened.
     */
    void open() 
        throws XQueryException {
        
        // open() is only valid after bind(), otherwise this throws.
        checkIfBound();
        
        if (m_materialization) {
            m_value.open();
        }
    }
    
    void close() 
        throws XQueryException {

        if (m_materialization) {
            m_value.close();
        }
    }
    
    void draw(Grapher g) {
        String varName = m_variable.toString();
        for (RTVariable rtVariable : m_rtVariables) {
            g.edge( varName, rtVariable.getName(), varName, "tomato"); 
        }
    }    
    
    /**
     * The clone gets fresh rt variables and a new type matcher from the cloning context, but no
     * value. It must be bound again before open().
     */
    VariableBinding clone(CloningContext inContext) 
        throws CloneNotSupportedException {
        
        return new VariableBinding(
            m_variable, 
            inContext.getCloneFor(m_rtVariables),
            inContext.getContext(),
            m_materialization, 
            m_expectedType);
    }
    
    /**
     * Determine the type to match a value against.
     * @param var the external variable.
     * @param typeMatchKind the kind of type match to enforce.
     * @return the type to match against, or null if no type check is done.
     */
    public static XQueryType getTypeMatchType(
            ExternalVariable var, 
            TypeMatchKind typeMatchKind) {
        
        switch (typeMatchKind) {
        
        case DECLARED_TYPE:
            // Returns null if no type was declared, which disables checking.
            return var.getDeclaredType();
 
        case DECLARED_PRIME_TYPE:
            // As for DECLARED_TYPE, no declared type means no check.
            XQueryType declaredType = var.getDeclaredType();
            return declaredType != null ? XQueryType.of(declaredType.primeType(), XQueryType.QUANT_STAR) : null;

        case NONE:
            
            return null;
            
        // Unreachable for the current constants. A constant added later lands here until it is
        // handled.
        default:
            throw new IllegalArgumentException(String.valueOf(typeMatchKind));
        }       
    }
}
