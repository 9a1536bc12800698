package weblogic.xml.query.parsers;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.ClosedByInterruptException;

import weblogic.xml.query.XQRL;
import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.iterators.GenericIterator;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.runtime.querycide.Mortal;
import weblogic.xml.query.runtime.util.CloningContext;
import weblogic.xml.query.runtime.util.CloseableResource;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * An Abstract implementation of TokenIterator providing a general 
 * framework for producing Token for which parsing is required
 * 
 * @see weblogic.xml.query.xdbc.iterators.TokenIterator
 *
 */
public abstract class Parser
  extends GenericIterator
  implements Mortal, CloseableResource
{
  /**
   * Token to represent the case where the input URI was null.
   */
  protected static final String DEFAULT_URI = "n/a";
  
  private static final Constructor PARSER_CTOR;
  
  static {
    try {
      // The class named by XQRL.PARSER_CLASS_NAME must declare a public constructor taking exactly
      // (Context, Reader, String, TokenFactory) in this order, because getConstructor finds only
      // public ones.
      Class parserClass = Class.forName(XQRL.PARSER_CLASS_NAME);
      PARSER_CTOR = parserClass.getConstructor(new Class[] {
          Context.class,
          Reader.class,
          String.class,
          TokenFactory.class
      });
      // Failing to make the constructor accessible is ignored, since a public constructor can
      // still be invoked.
      try { PARSER_CTOR.setAccessible(true); } catch (SecurityException e) { /* OK - maybe accessible anyway */ }
    } catch (Exception e) {
      // Any lookup failure makes class initialization fail, so no parser can be created
      // afterwards.
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Factory method to create the parser.  All references to the parser should be through
   * this factory method.  This version has all parameters.
   * @param reader the document to be parsed as a "stream"
   * @param context the Context
   * @param tokenFactory Factory for Token creation conform to the parser user requisites
   * @param uri The URI of the input element.
   * @return the parser
   * @throws XQueryException On general error
   */
  public static TokenCreatingIterator createParser(
    Reader reader, Context context, TokenFactory tokenFactory, String uri)
    throws XQueryException
  {
    try {
      // Arguments must follow the looked-up signature order. A null context is replaced here, so
      // the null-context defaults in the constructor apply only when a subclass is built directly.
      return (Parser) Parser.PARSER_CTOR.newInstance(new Object[] {
          context != null ? context : new Context(),
          reader,
          uri,
          tokenFactory
      });
    } catch (InstantiationException e) {
      throw XQuerySystemException.UNEXPECTED.create(e);
    } catch (IllegalAccessException e) {
      throw XQuerySystemException.UNEXPECTED.create(e);
    } catch (InvocationTargetException e) {
      // Wraps an exception thrown by the parser constructor itself.
      throw XQuerySystemException.UNEXPECTED.create(e);
    }
  }
  
  /**
   * Factory method to create the parser.  All references to the parser should be through
   * this factory method.  This version omits the URI.
   * @param reader the document to be parsed as a "stream"
   * @param context the Context
   * @param tokenFactory Factory for Token creation conform to the parser user requisites
   * @return the parser
   * @throws XQueryException On general error
   */
  public static TokenCreatingIterator createParser(
    Reader reader, Context context, TokenFactory tokenFactory)
    throws XQueryException
  {
    return createParser(reader, context, tokenFactory, null);
  }
  
  /**
   * Factory method to create the parser.  All references to the parser should be through
   * this factory method.  This version does not specify a {@link Context}.
   * @param reader the document to be parsed as a "stream"
   * @param tokenFactory Factory for Token creation conform to the parser user requisites
   * @return the parser
   * @throws XQueryException On general error
   */
  public static TokenCreatingIterator createParser(
    Reader reader, TokenFactory tokenFactory)
    throws XQueryException
  {
    return createParser(reader, null, tokenFactory, null);
  }
  
  protected final Reader m_reader;
  protected final String m_uri;
  protected final boolean m_ignoreComments;
  protected final boolean m_ignoreWhitespace;
  
  /**
   * Constructor
   * @param context the XQuery Context
   * @param reader Input stream reader to be parsed
   * @param uri The URL or file name.
   * @param tf Factory for Token conformed to the requirements of the user of the parser
   */
  protected Parser(
    Context context,
    Reader reader,
    String uri,
    TokenFactory tf)
  {
    super(context);
    m_reader = reader;
    m_uri = uri != null ? uri : DEFAULT_URI;
    m_ignoreComments = context == null ? true : ! context.getCommentsHandling().booleanValue();
    m_ignoreWhitespace = context == null ? true : ! context.getWhitespaceHandling().booleanValue();
    m_tokenFactory = tf;
    // Held by the context's resource closer until close(), so the end of a run closes it.
    if (context != null)
      context.getResourceCloser().addResource(this);
  }
  
  /**
   * Closes the document attached to the parser.
   * @throws XQueryException On general parse error
   * @see weblogic.xml.query.xdbc.iterators.TokenIterator
   */
  @Override
  public void close() throws XQueryException
  {
    // Deregisters from the context's resource closer so it no longer holds this parser once
    // closed.
    if (m_context != null)
      m_context.getResourceCloser().removeResource(this);
    
    if (m_reader != null) {
      try {
        m_reader.close();
      } catch (ClosedByInterruptException e) {
        XQuerySystemException.RT_INTERRUPT.raise(e);
      } catch (IOException ex) {
        XQuerySystemException.UNEXPECTED.raise(ex);
      }
    }

    super.close();  
  }

  
  public final boolean isIgnoreComments() {
    return m_ignoreComments;
  }
  
  public final boolean isIgnoreWhitespace() {
    return m_ignoreWhitespace;
  }
  
   /**
   *  Reports a parse error through the user error mechanism,
   *  including the input URI when one is known.
   */
  protected void reportParseError(String message, Exception cause)
    throws XQueryException
  {
    // Reference comparison on purpose: it matches when the constructor replaced a null uri with
    // DEFAULT_URI, so that case gets the message without a URI. Switching to equals() or changing
    // the default alters which message is chosen.
    if (m_uri == DEFAULT_URI)
    {
      reportUserError(XQueryDynamicException.PARSE_INPUT_XML_NOURI_ERROR,
                        message, cause);
    }
    else
    {
      reportUserError( XQueryDynamicException.PARSE_INPUT_XML_URI_ERROR,
                        m_uri, message, cause);
    }
  }

  /**
   * Always throws, so an iterator tree containing a parser cannot be cloned.
   */
  public TokenIterator clone(CloningContext inContext) throws CloneNotSupportedException {
    throw new CloneNotSupportedException(getClass().getName());
  }
}
