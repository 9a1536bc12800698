/*
 * Holds a token buffer for a log entry and converts it lazily between three forms: the input
 * buffer, a materialized token stream and a binxml byte array. The inherited fields _input,
 * _materialized and _serialized are each filled at most once, and the synchronized methods return
 * early when their target form already exists. serialize materializes the input first and streams
 * it through a Serializer. materializeSerialized rebuilds the stream from the bytes when only
 * bytes exist. The toString helpers render each form as text; those renderings need an SDO
 * context.
 */
package weblogic.xml.query.update.recovery;

import com.bea.dsp.DSPExtensionProvider;
import com.bea.sdo.SDOContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.iterators.MaterializedTokenStream;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.streams.Materializer;
import weblogic.xml.query.streams.Serializer;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Payload holding a token buffer, materialized as a token stream and
 * serialized as binxml.
 */
public class TokenPayload
  extends AbstractPayload<TokenBuffer, MaterializedTokenStream, byte[]>
{
  /**
   * Read once at class load by Boolean.getBoolean, so the system property must be set before this
   * class is first used.
   */
  private static final boolean DUMP_BINXML = Boolean.getBoolean("log.dumpbinxml");
  /**
   * Shared by all instances; getAndIncrement gives each dump its own suffix even when constructors
   * run concurrently, e.g. binxml_<seed>_0 then binxml_<seed>_1.
   */
  private static final AtomicInteger _dumpCt = new AtomicInteger();
  private static long _seed = System.currentTimeMillis();
  private static final Logger _log = Logger.getLogger(TokenPayload.class.getName());


  public TokenPayload() { }
  
  /**
   * Type code that tells a LogEntry this payload holds tokens.
   */
  public int getPayloadType() {
    return LogEntry.PAYLOAD_TYPE_TOKEN;
  }


  public TokenPayload(Context ctx, TokenBuffer input)
    throws XQueryException
  {
    super(ctx);
    
    _input = input;


    // Dumping calls getSerialized during construction. Any failure is only logged, so the dump
    // never makes construction fail.
    if (DUMP_BINXML) {
      try {
        File f = new File("binxml_" + _seed + "_" + _dumpCt.getAndIncrement());
        _log.log(Level.INFO, "dumping binxml to: " + f);
        try (FileOutputStream fos = new FileOutputStream(f)) {
          fos.write(getSerialized());
        }
      }
      catch (Exception e) {
        _log.log(Level.WARNING, "exception dumping binxml: " + e, e);
      }
    }
  }



  @Override
  protected synchronized void serialize()
    throws XQueryException
  {
    if (_serialized != null) { return; }

    try {

      long millis = System.currentTimeMillis();
      // The Serializer reads from the materialized stream, so the input is materialized first;
      // this is a no-op if a stream already exists.
      materializeInput();

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      Serializer ser = new Serializer(_ctx, _materialized.createIterator(), baos);
      ser.open();
      ser.process();
      ser.close();

      // Assigned only after the Serializer has finished. If serialization throws, _serialized
      // stays null and a later call tries again.
      _serialized = baos.toByteArray();

      if (_log.isLoggable(Level.FINE)) {
        _log.fine("took " + (System.currentTimeMillis() - millis) + 
                  " ms to serialize as binxml: " + this);
      }
    }
    catch (IOException e) {
      // Only the IOException from writing is wrapped. XQueryExceptions from the serializer pass
      // through unchanged.
      throw XQuerySystemException.UNEXPECTED.create(e);
    }

    
  }


  @Override
  protected synchronized void materializeInput()
    throws XQueryException
  {
    // An existing stream, whether built from the input or from bytes, is reused rather than
    // rebuilt.
    if (_materialized != null) { return; }
    _materialized = MaterializedTokenStream.create();
    _materialized.init(_input);

  }

  @Override
  protected synchronized void materializeSerialized()
    throws XQueryException
  {
    if (_materialized != null) { return; }
    
    try {
      long millis = System.currentTimeMillis();

      // Parses the binxml in _serialized back into tokens, so this path needs _serialized to be
      // set.
      TokenCreatingIterator iter =
        Materializer.createTokenIterator(_ctx, _ctx.getTokenFactory(),
                                         new ByteArrayInputStream(_serialized));
      // The iterator is opened before init receives it, because init reads from it.
      iter.open();
      _materialized = MaterializedTokenStream.create();
      _materialized.init(iter);

      if (_log.isLoggable(Level.FINE)) {
        _log.fine("took " + (System.currentTimeMillis() - millis) + 
                  " ms to materialize binxml payload: " + this);
      }
    }
    catch (XQueryException e) {
      throw e;
    }
    catch (IOException e) {
      throw XQuerySystemException.UNEXPECTED.create(e);
    }
  }


  /**
   * Falls back to the superclass rendering when there is no input buffer.
   */
  protected void inputToString(StringBuilder buf) {
    if (_input == null) {
      super.inputToString(buf);
    }
    else {
      dumpIterator(_input.iterator(), buf);
    }
  }
      
  protected void materializedToString(StringBuilder buf) {
    if (_materialized == null) {
      super.materializedToString(buf);
    }
    else {
      dumpIterator(_materialized.createIterator(), buf);
    }
  }
      
  protected void serializedToString(StringBuilder buf) {
    // Shows only the size, e.g. "[1024 bytes]", not the binary content.
    buf.append("[").append(_serialized.length).append(" bytes]");
  }

  /**
   * Renders a token iterator as text into buf. The product extension must be a
   * DSPExtensionProvider with an SDO context. Otherwise NO_CONTEXT is thrown, and the catch turns
   * it into a marker in the text. Every exception is caught here, so toString renderings never
   * throw.
   */
  private StringBuilder dumpIterator(TokenIterator iter, StringBuilder buf) {

    try {
      StringWriter sw = new StringWriter(128);
      weblogic.xml.query.xdbc.util.Serializer ser = 
        new weblogic.xml.query.xdbc.util.Serializer(sw);
      Object ext = _ctx.getProductExtension();
      if (ext instanceof DSPExtensionProvider) {
        SDOContext sdoContext = ((DSPExtensionProvider)ext).getSDOContext();
        if (sdoContext == null) {
          throw XQuerySystemException.NO_CONTEXT.create("missing sdo context");
        }
        // Lets the serializer print XTokens, using the SDO context and the type manager.
        ser.enableXTokens(true, sdoContext, _ctx.getTypeManager());
      }
      else {
        throw XQuerySystemException.NO_CONTEXT.create("product extension mismatch: " + ext);
      }

      ser.enableTuples(true);
      iter.open();
      ser.process(iter);
      iter.close();
      buf.append(sw.toString());
    }
    catch (Exception e) {
      _log.log(Level.WARNING, "Error dumping iterator: " + _materialized, e);
      buf.append("<<dumping iterator threw ").append(e).append(">>");
    }

    return buf;
  }

 
}
