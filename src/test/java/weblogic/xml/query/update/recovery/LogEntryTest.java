/*
 * Checks that recovery log entries survive Java externalization, both as written by writeExternal
 * and as laid out by hand in the older formats. readExternal reads a magic byte first and then
 * decides which fields follow; layout writes that header for a chosen magic so the V1, V2 and
 * unknown-format paths can be fed directly. Token payloads are compared as materialized streams
 * through the tokens helper, and the binary token format is checked by a write-read-write round
 * trip. The comparators are checked separately by sorting entries by id.
 */
package weblogic.xml.query.update.recovery;

import static org.junit.Assert.*;

import com.bea.dsp.DSPExtensionProvider;
import com.bea.sdo.SDOContext;

import java.io.*;
import java.math.BigDecimal;
import java.util.*;

import javax.xml.datatype.DatatypeFactory;

import org.junit.Test;

import weblogic.xml.query.iterators.MaterializedTokenStream;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.*;
import weblogic.xml.query.tokens.common.BEA_AtomicToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.update.xxdm.XTokenFactory;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

public class LogEntryTest {

    /**
     * JUnit builds a new instance for each test, so each test starts with a fresh Context and its
     * token factory.
     */
    private final Context ctx = new Context();
    private final TokenFactory tf = ctx.getTokenFactory();

    /**
     * Drains a materialized stream into a list; the iterator is opened before the first next and
     * closed after next returns null.
     */
    private static List<Token> tokens(Object stream) throws Exception {
        TokenIterator it = ((MaterializedTokenStream) stream).createIterator();
        List<Token> list = new ArrayList<Token>();
        it.open();
        for (Token t = it.next(); t != null; t = it.next()) list.add(t);
        it.close();
        return list;
    }

    /**
     * A fresh LogEntry is filled by readExternal from the captured bytes; it has no context yet.
     */
    private static LogEntry read(ByteArrayOutputStream bytes) throws Exception {
        LogEntry e = new LogEntry();
        e.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return e;
    }

    /** Starts an entry by hand: magic, id, (V1 and V2) previous id, txId, type. */
    private static ObjectOutputStream layout(ByteArrayOutputStream bytes, int magic) throws IOException {
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeByte(magic);
        out.writeObject(new LogEntryId(5, 0));
        // Only magic values below 3 carry the separate previous-id int; with 3 or more it is left
        // out, as the unknown-payload case relies on.
        if (magic < 3) out.writeInt(4);
        out.writeInt(7);
        out.writeObject("t");
        return out;
    }

    @Test
    public void tokenPayloadEntryReadsBackTheSameStream() throws Exception {
        TokenBuffer buf = new TokenBuffer();
        buf.add(tf.createBeginElement(tf.createQName("a", "urn:x"), null));
        buf.add(tf.createBeginAttribute(tf.createQName("b"), null));
        buf.add(tf.createUntypedAtomic("1"));
        buf.add(tf.createEndAttribute());
        buf.add(tf.createText("hi"));
        buf.add(tf.createEndElement());
        buf.add(tf.createInteger(42));
        buf.add(tf.createString("s"));
        LogEntry<String, TokenBuffer, MaterializedTokenStream, byte[]> entry =
            new LogEntry<String, TokenBuffer, MaterializedTokenStream, byte[]>(
                "insert", new TokenPayload(ctx, buf));
        // The entry is appended to a saga state created for ctx before it is written; the
        // read-back type, txId and id are compared with it.
        LogUtils.getSagaManager(ctx).createSagaState(ctx).append(entry);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        entry.writeExternal(out);
        // Closing flushes the ObjectOutputStream's buffer into bytes before they are read.
        out.close();
        LogEntry read = read(bytes);
        // The context is set on the read entry before its payload is materialized.
        read.setContext(ctx);
        // The original buffer passes through the same MaterializedTokenStream wrapping, so both
        // sides are compared as identical token lists.
        List<Token> expected = tokens(MaterializedTokenStream.create().init(buf));
        assertEquals(expected, tokens(read.getPayloadMaterialized()));
        assertEquals("insert", read.getType());
        assertEquals(entry.getTxId(), read.getTxId());
        // LogEntryId is compared with compareTo rather than equals; 0 means the same id.
        assertEquals(0, read.getId().compareTo(entry.getId()));
        // A product extension is installed before toString, whose output must show the element
        // text as XML, as in >hi</.
        ctx.setProductExtension(new DSPExtensionProvider(new SDOContext(null)));
        assertTrue(read.toString(), read.toString().contains(">hi</"));

        // the serialized bytes, as a V2 token payload
        out = layout(bytes = new ByteArrayOutputStream(), 2);
        out.writeByte(LogEntry.PAYLOAD_TYPE_TOKEN);
        out.writeObject(entry.getPayloadSerialized());
        out.close();
        LogEntry v2 = read(bytes);
        v2.setContext(ctx);
        // 4 and 7 are the values layout wrote, so they come from the hand-written V2 header.
        assertEquals(4, v2.getId().getPrevIdIntValue());
        assertEquals(7, v2.getTxId());
        assertEquals(expected, tokens(v2.getPayloadMaterialized()));
    }

    @Test
    public void v1EntriesNameTheirPayloadClass() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = layout(bytes, 1);
        // A V1 entry names its payload class as a UTF string; the payload object follows.
        out.writeUTF(BasicPayload.class.getName());
        out.writeObject("value");
        out.close();
        LogEntry v1 = read(bytes);
        // A BasicPayload materializes to the object that was written.
        assertEquals("value", v1.getPayloadMaterialized());
        assertEquals(4, v1.getId().getPrevIdIntValue());

        out = layout(bytes = new ByteArrayOutputStream(), 1);
        // With an empty payload class name and nothing after it, the entry reads back with a null
        // payload.
        out.writeUTF("");
        out.close();
        assertNull(read(bytes).getPayloadMaterialized());
    }

    @Test
    public void unknownMagicOrPayloadTypeFails() throws Exception {
        // Magic 9 is rejected before any payload is read; magic 3 gets through the header and
        // fails on payload type 4.
        for (int magic : new int[] { 9, 3 }) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = layout(bytes, magic);
            out.writeByte(4);
            out.close();
            try {
                read(bytes);
                fail();
            } catch (IOException e) {
                // The failure surfaces from readExternal as an IOException whose message begins
                // with the reason.
                assertTrue(e.getMessage().startsWith(magic == 9 ? "unknown magic" : "unknown payloadType"));
            }
        }
    }

    @Test
    public void comparatorsSortById() {
        List<LogEntry> entries = new ArrayList<LogEntry>();
        for (int id : new int[] { 2, 0, 1 }) {
            LogEntry e = new LogEntry("t");
            // Each id gets id minus 1 as its previous id, for example 0 with -1; only the id
            // decides the order.
            e.setId(new LogEntryId(id, id - 1));
            entries.add(e);
        }
        Collections.sort(entries, LogEntry.ASCENDING_ID);
        assertEquals("[0, 1, 2]", ids(entries));
        Collections.sort(entries, LogEntry.DESCENDING_ID);
        assertEquals("[2, 1, 0]", ids(entries));
    }

    private static String ids(List<LogEntry> entries) {
        List<Integer> ids = new ArrayList<Integer>();
        for (LogEntry e : entries) ids.add(e.getId().getIntValue());
        return ids.toString();
    }

    /** Every token kind, typed atomic values and XXDM tokens come back the same. */
    @Test
    public void binaryFormatKeepsEveryTokenKind() throws Exception {
        XTokenFactory xf = BasicXTokenFactory.INSTANCE;
        TokenBuffer b = new TokenBuffer();
        b.add(tf.createBeginDocument(tf.createURI("urn:base"), null, tf.createString("UTF-8")));
        b.add(tf.createComment(tf.createString("c")));
        b.add(tf.createPI(tf.createQName("pi"), tf.createString("d")));
        b.add(tf.createNamespace(tf.createQName("p", "urn:p")));
        b.add(tf.createQName("q", "urn:q"));
        b.add(tf.createBoolean(true));
        // Typed atomics are built directly from a kind code, the type's name and a Java value, so
        // decimal, double and date values are all written.
        b.add(new BEA_AtomicToken((short) 0x0C07, XQueryType.DECIMAL.name(), new BigDecimal("1.50")));
        b.add(new BEA_AtomicToken((short) 0x0C08, XQueryType.DOUBLE.name(), 2.5d));
        b.add(new BEA_AtomicToken((short) 0x0C05, XQueryType.DATE.name(),
            DatatypeFactory.newInstance().newXMLGregorianCalendar("2024-02-29")));
        // The second slot of the tuple is null, so the format must carry an absent tuple member.
        b.add(new ArrayTupleToken(new Token[] { tf.createString("x"), null }));
        TokenBuffer typed = new TokenBuffer();
        typed.add(tf.createInteger(3));
        TokenBuffer attrs = new TokenBuffer();
        attrs.add(xf.createXAttribute(tf.createQName("at"), null, typed, 1));
        b.add(xf.createXElement(tf.createQName("e", "urn:e"), XQueryType.ANYELEMENT.name(), attrs,
                                typed, null, 3, xf.createXAtomic(tf.createBoolean(true), 2)));
        b.add(xf.createXAtomic(tf.createString("old"), 3));
        b.add(tf.createEndDocument());

        // The bytes are read back through a separate TokenPayload: setSerialized first, then
        // setContext, then getMaterialized.
        byte[] bytes = new TokenPayload(ctx, b).getSerialized();
        TokenPayload stored = new TokenPayload();
        stored.setSerialized(bytes);
        stored.setContext(ctx);
        TokenBuffer back = new TokenBuffer();
        for (Token t : tokens(stored.getMaterialized())) back.add(t);
        assertEquals(b.size(), back.size());
        // Index 8 is the date token (document, comment, PI, namespace, QName, boolean, decimal,
        // double, date), so the calendar value is compared directly.
        assertEquals(b.get(8), back.get(8));
        // what was read writes the same bytes: kinds, types, values and update kinds all kept
        assertArrayEquals(bytes, new TokenPayload(ctx, back).getSerialized());
    }
}
