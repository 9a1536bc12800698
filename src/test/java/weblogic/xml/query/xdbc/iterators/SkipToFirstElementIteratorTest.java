/*
 * Checks that SkipToFirstElementIterator drops tokens before the first element, passes that
 * element's tokens, and stops after it. Without any element it fails with a bad-value type error
 * whose message shows the description passed at construction. Descriptions longer than a fixed
 * limit are cut short.
 */
package weblogic.xml.query.xdbc.iterators;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.junit.Test;

import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.parsers.Parser;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.xdbc.Context;

public class SkipToFirstElementIteratorTest {

    private static final TokenFactory TF = BasicTokenFactory.INSTANCE;

    @Test
    public void passesFirstElementOnly() throws Exception {
        Context ctx = new Context();
        // Comments are turned on so the parser emits the leading comment, which the iterator must
        // skip.
        ctx.setCommentsHandling(Boolean.TRUE);
        // The second argument is the description shown in the error when no element is found.
        TokenIterator it = new SkipToFirstElementIterator(Parser.createParser(
            new StringReader("<!--c--><a>t<b/></a>"), ctx, TF), "<a>...");
        it.open();
        Token first = it.next();
        assertEquals("a", ((BeginElementToken) first).getQName().serialize());
        short[] rest = {Token.Kind.TEXT, Token.Kind.BEGIN_ELEMENT, Token.Kind.END_ELEMENT,
                        Token.Kind.END_ELEMENT};
        for (short kind : rest) assertEquals(kind, it.next().getKind());
        assertNull(it.next());   // the end document is not passed
        it.close();
    }

    @Test
    public void noElementRaisesBadValue() throws Exception {
        // A 13-character description is shown whole; a 14-character one is cut to its first 10
        // characters plus ..., as in 1234567890....
        String[][] cases = {{"1234567890123", "1234567890123"},
                            {"12345678901234", "1234567890..."}};
        for (String[] c : cases) {
            // A comment and a text token with no element reach the end of input, which raises the
            // error on the first next.
            TokenBuffer buf = new TokenBuffer();
            buf.add(TF.createComment(TF.createString("c")));
            buf.add(TF.createText("t"));
            TokenIterator it = new SkipToFirstElementIterator(buf.iterator(), c[0]);
            it.open();
            try {
                it.next();
                fail();
            } catch (XQueryTypeException e) {
                assertSame(XQueryTypeException.BAD_VAL_FOR_TYPE, e.getErrorCode());
                assertEquals("Invalid value \"" + c[1] + "\" for type element()", e.getMessage());
            }
        }
    }
}
