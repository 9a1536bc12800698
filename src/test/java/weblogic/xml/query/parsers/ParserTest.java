/*
 * Runs the streaming XML parser over short documents and checks the token kinds and contents it
 * yields. It also checks the error codes and messages for malformed input, and that closing a
 * context's resource closer closes a parser still open. parse feeds the parser into a materialized
 * token stream and reads the tokens back through that stream's own iterator, so the collected
 * tokens stay valid after the parser has advanced.
 */
package weblogic.xml.query.parsers;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import weblogic.xml.query.exceptions.XQueryDynamicException;
import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.iterators.MaterializedTokenStream;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.TextToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.UntypedAtomicToken;
import weblogic.xml.query.tokens.common.BEA_NodeToken;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class ParserTest {

    /**
     * One element with an attribute, text, a comment and an empty child, so each kind of token is
     * present.
     */
    private static final String XML = "<a x=\"1\">hi<!--c--><b/></a>";

    private static List<Token> parse(Context ctx) throws XQueryException {
        // "doc.xml" is the document URI that error messages can report.
        TokenIterator parser = Parser.createParser(new StringReader(XML), ctx,
                                                   BasicTokenFactory.INSTANCE, "doc.xml");
        // kept through a materialized stream, read after the parser has moved on
        TokenIterator replay = MaterializedTokenStream.create().init(parser).createIterator();
        // The parser is opened before the replay iterator, which then pulls tokens through it.
        parser.open();
        replay.open();
        List<Token> tokens = new ArrayList<Token>();
        for (Token t; (t = replay.next()) != null; ) tokens.add(t);
        parser.close();
        return tokens;
    }

    private static String kinds(List<Token> tokens) {
        StringBuilder buf = new StringBuilder();
        // Gives each token's kind name, separated by spaces, so a whole stream can be compared
        // with one string.
        for (Token t : tokens) buf.append(Token.Kind.toString(t.getKind())).append(' ');
        return buf.toString().trim();
    }

    @Test
    public void readsDocumentIntoTokens() throws Exception {
        Context ctx = new Context();
        // With comment handling on, the comment becomes a token of its own at index 6.
        ctx.setCommentsHandling(Boolean.TRUE);
        List<Token> tokens = parse(ctx);
        assertEquals("begin_document begin_element begin_attribute untypedAtomic end_attribute"
                     + " text comment begin_element end_element end_element end_document",
                     kinds(tokens));
        // Indices follow the kind list: 1 is element a, 2 is attribute x, 3 is its value "1", 5 is
        // the text "hi" and 7 is element b.
        assertEquals("a", ((BeginElementToken) tokens.get(1)).getQName().serialize());
        assertEquals("x", ((BeginAttributeToken) tokens.get(2)).getQName().serialize());
        assertEquals("1", ((UntypedAtomicToken) tokens.get(3)).serialize());
        assertEquals("hi", ((TextToken) tokens.get(5)).getContent().getStringValue());
        assertEquals("c", ((BEA_NodeToken) tokens.get(6)).getPart(0).toString());
        assertEquals("b", ((BeginElementToken) tokens.get(7)).getQName().serialize());

        // comments are dropped by default
        assertEquals("begin_document begin_element begin_attribute untypedAtomic end_attribute"
                     + " text begin_element end_element end_element end_document",
                     kinds(parse(new Context())));
    }

    @Test
    public void malformedInputNamesUri() throws Exception {
        // The same malformed input is parsed with a URI and without one.
        for (String uri : new String[] {"doc.xml", null}) {
            TokenIterator parser = Parser.createParser(new StringReader("<a><b></a>"),
                new Context(), BasicTokenFactory.INSTANCE, uri);
            parser.open();
            try {
                // The end tag of a does not match the open b, so reading has to throw before the
                // stream ends.
                while (parser.next() != null) { }
                fail();
            } catch (XQueryDynamicException e) {
                // The error code depends on whether a URI was given, and the message contains the
                // URI only in that case.
                assertSame(uri != null ? XQueryDynamicException.PARSE_INPUT_XML_URI_ERROR
                           : XQueryDynamicException.PARSE_INPUT_XML_NOURI_ERROR,
                           e.getErrorCode());
                assertEquals(uri != null, e.getMessage().contains("doc.xml"));
            }
        }
    }

    @Test
    public void contextClosesParserLeftOpen() throws Exception {
        Context ctx = new Context();
        // This overload takes no URI.
        TokenIterator parser = Parser.createParser(new StringReader(XML), ctx,
                                                   BasicTokenFactory.INSTANCE);
        parser.open();
        parser.next();
        // The parser has been opened and read only once; closing the context's resource closer
        // must close it as well.
        ctx.getResourceCloser().close();
        assertFalse(parser.isOpen());
    }
}
