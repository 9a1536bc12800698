package weblogic.xml.query.xdbc;

import com.bea.dsp.wrappers.NativeBindingProvider;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryExceptionListener;
import weblogic.xml.query.operators.OperatorManager;
import weblogic.xml.query.runtime.util.ResourceCloser;
import weblogic.xml.query.schema.XQuerySchemaManager;
import weblogic.xml.query.tokens.BasicExtendedTokenFactory;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.types.XQueryTypeManager;

/**
 * What the compilation and execution of a query share: the token factory, the types, how input
 * is parsed, the resources to close, the running update and the product's extension. A new
 * Context works on its own with the basic defaults: comments and whitespace-only text dropped, and
 * errors given to the exception listener thrown.
 */
public class Context
{
    private static final XQueryExceptionListener RETHROW = new XQueryExceptionListener() {
        public void giveException(XQueryException e) throws XQueryException {
            throw e;
        }
    };

    private final ExtendedTokenFactory m_tokenFactory = BasicExtendedTokenFactory.INSTANCE;
    private final XQueryTypeManager m_typeManager = new XQueryTypeManager();
    private final ResourceCloser m_resourceCloser = new ResourceCloser();
    private final OperatorManager m_operatorManager = new OperatorManager();
    private Boolean m_commentsHandling = Boolean.FALSE;
    private Boolean m_whitespaceHandling = Boolean.FALSE;
    private Object m_updateContext;
    private Object m_productExtension;
    private XQueryExceptionListener m_exceptionListener = RETHROW;
    private NativeBindingProvider m_nativeBindingProvider;

    public ExtendedTokenFactory getTokenFactory() { return m_tokenFactory; }

    public XQueryTypeManager getTypeManager() { return m_typeManager; }

    /** The schemas the query knows; the type manager's. */
    public XQuerySchemaManager getSchemaManager() { return m_typeManager.getSchemaManager(); }

    /** The operators known to the query, and the annotation of the data service compiled. */
    public OperatorManager getOperatorManager() { return m_operatorManager; }

    /** Closes the resources still open when a run ends. */
    public ResourceCloser getResourceCloser() { return m_resourceCloser; }

    /** Whether parsed input keeps its comments. */
    public Boolean getCommentsHandling() { return m_commentsHandling; }

    public void setCommentsHandling(Boolean keep) { m_commentsHandling = keep; }

    /** Whether parsed input keeps its whitespace-only text. */
    public Boolean getWhitespaceHandling() { return m_whitespaceHandling; }

    public void setWhitespaceHandling(Boolean keep) { m_whitespaceHandling = keep; }

    /** The state of the update being run, or null. */
    public Object getUpdateContext() { return m_updateContext; }

    public void setUpdateContext(Object updateContext) { m_updateContext = updateContext; }

    /** What the product embedding the engine attached, or null. */
    public Object getProductExtension() { return m_productExtension; }

    public void setProductExtension(Object extension) { m_productExtension = extension; }

    public XQueryExceptionListener getExceptionListener() { return m_exceptionListener; }

    public void setExceptionListener(XQueryExceptionListener listener) {
        m_exceptionListener = listener;
    }

    /** Maps a token to its XQuery type; the type manager does it. */
    public XQueryTypeManager getTokenTypeMapper() { return m_typeManager; }

    /** Gives the native objects behind external functions (e.g. relational data services). */
    public NativeBindingProvider getNativeBindingProvider() { return m_nativeBindingProvider; }

    public void setNativeBindingProvider(NativeBindingProvider provider) {
        m_nativeBindingProvider = provider;
    }
}
