package weblogic.xml.query.streams;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.tokens.ArrayTupleToken;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.BooleanToken;
import weblogic.xml.query.tokens.NamespaceToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.TextToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.URIToken;
import weblogic.xml.query.tokens.UntypedAtomicToken;
import weblogic.xml.query.tokens.common.BEA_AtomicToken;
import weblogic.xml.query.tokens.common.BEA_NodeToken;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XAttributeToken;
import weblogic.xml.query.update.xxdm.XElementToken;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.xdbc.Context;
import weblogic.xml.query.xdbc.iterators.TokenIterator;

/**
 * Writes a token stream in the binary token format that {@link Materializer} reads back.
 * <p>
 * Layout: the int {@link #MAGIC}, the version byte, then one record per token and
 * {@link #END}. A record is {@link #NULL}, or {@link #TOKEN} with the kind (short) and the
 * kind's parts, or {@link #XTOKEN} with the XXDM kind and update kind (bytes) and the parts:
 * the value token (atomic); name, type name, typed value (attribute); name, type name,
 * attributes, children, typed value, nilled token (element). A token sequence inside a record
 * is its records followed by {@link #END}. Names are local name and namespace (null for none);
 * strings are an int length (-1 for null) and UTF-8 bytes; other atomic values are their
 * type name, a tag byte and the value, Java values without a tag of their own in Java serialization.
 */
public class Serializer
{
    static final int MAGIC = 0x42584D4C;
    static final byte VERSION = 1;

    static final byte END = 0, NULL = 1, TOKEN = 2, XTOKEN = 3;

    /** Tags of atomic values. */
    static final byte V_STRING = 1, V_LONG = 2, V_INTEGER = 3, V_DECIMAL = 4, V_DOUBLE = 5,
        V_FLOAT = 6, V_BOOLEAN = 7, V_BYTES = 8, V_OBJECT = 9;

    private final TokenIterator m_input;
    private final DataOutputStream m_out;

    /** @param ctx the context of the stream; the format needs nothing from it */
    public Serializer(Context ctx, TokenIterator input, OutputStream out) {
        m_input = input;
        m_out = new DataOutputStream(out);
    }

    /** Opens the input and writes the header. */
    public void open() throws XQueryException, IOException {
        m_input.open();
        m_out.writeInt(MAGIC);
        m_out.writeByte(VERSION);
    }

    /** Writes every token of the input and the end mark. */
    public void process() throws XQueryException, IOException {
        writeTokens(m_input);
    }

    public void close() throws XQueryException, IOException {
        m_input.close();
        m_out.flush();
    }

    private void writeTokens(TokenIterator iter) throws XQueryException, IOException {
        for (Token t = iter.next(); t != null; t = iter.next()) {
            writeToken(t);
        }
        m_out.writeByte(END);
    }

    /** Writes the tokens of a new iterator, which is opened and closed here. */
    private void writeSequence(TokenIterator iter) throws XQueryException, IOException {
        iter.open();
        writeTokens(iter);
        iter.close();
    }

    private void writeToken(Token t) throws XQueryException, IOException {
        if (t == null) {
            m_out.writeByte(NULL);
        } else if (t instanceof XToken) {
            writeXToken((XToken) t);
        } else {
            short kind = t.getKind();
            m_out.writeByte(TOKEN);
            m_out.writeShort(kind);
            writeParts(kind, t);
        }
    }

    private void writeXToken(XToken t) throws XQueryException, IOException {
        m_out.writeByte(XTOKEN);
        m_out.writeByte(t.getXKind());
        m_out.writeByte(t.getUpdateKind());
        switch (t.getXKind()) {
        case XToken.XKind.ATOMIC:
            writeToken(((XAtomicToken) t).getValue());
            break;
        case XToken.XKind.ATTRIBUTE: {
            XAttributeToken a = (XAttributeToken) t;
            writeQName(a.getQName());
            writeQName(a.getTypeQName());
            writeSequence(a.getTypedValue());
            break;
        }
        case XToken.XKind.ELEMENT: {
            XElementToken e = (XElementToken) t;
            writeQName(e.getQName());
            writeQName(e.getTypeQName());
            writeSequence(e.getAttributes());
            writeSequence(e.getChildren());
            writeSequence(e.getTypedValue());
            writeToken(e.getNilled());
            break;
        }
        default:
            throw new IOException("unknown XXDM kind: " + t.getXKind());
        }
    }

    private void writeParts(short kind, Token t) throws XQueryException, IOException {
        switch (kind) {
        case Token.Kind.END_ATTRIBUTE:
        case Token.Kind.END_DOCUMENT:
        case Token.Kind.END_ELEMENT:
            break;
        case Token.Kind.BEGIN_ELEMENT:
            writeQName(((BeginElementToken) t).getQName());
            writeQName(((BeginElementToken) t).getTypeQName());
            break;
        case Token.Kind.BEGIN_ATTRIBUTE:
            writeQName(((BeginAttributeToken) t).getQName());
            writeQName(((BeginAttributeToken) t).getTypeQName());
            break;
        case Token.Kind.NAMESPACE:
            writeQName(((NamespaceToken) t).getQName());
            break;
        case Token.Kind.TEXT:
            writeString(((TextToken) t).getContent().getStringValue());
            break;
        case Token.Kind.BEGIN_DOCUMENT:
        case Token.Kind.COMMENT:
        case Token.Kind.PI: {
            // No interface names their parts: they are the factory's node tokens.
            BEA_NodeToken n = (BEA_NodeToken) t.materialize();
            int count = kind == Token.Kind.BEGIN_DOCUMENT ? 3 : kind == Token.Kind.PI ? 2 : 1;
            for (int i = 0; i < count; i++) {
                writeToken(n.getPart(i));
            }
            break;
        }
        case Token.Kind.ARRAY_TUPLE: {
            Token[] values = ((ArrayTupleToken) t).getValues();
            m_out.writeInt(values.length);
            for (Token v : values) {
                writeToken(v);
            }
            break;
        }
        case Token.Kind.QNAME:
            writeQName((QNameToken) t);
            break;
        case Token.Kind.STRING:
            writeString(((StringToken) t).getStringValue());
            break;
        case Token.Kind.UNTYPED_ATOMIC:
            writeString(((UntypedAtomicToken) t).getStringValue());
            break;
        case Token.Kind.ANYURI:
            writeString(((URIToken) t).getURIValue());
            break;
        case Token.Kind.BOOLEAN:
            m_out.writeBoolean(((BooleanToken) t).getBooleanValue());
            break;
        default:
            if (!Token.Kind.isSimple(kind) || !(t instanceof BEA_AtomicToken)) {
                throw new IOException("cannot serialize token of kind "
                                      + Token.Kind.toString(kind) + ": " + t);
            }
            writeQName(((BEA_AtomicToken) t).getTypeQName());
            writeValue(((BEA_AtomicToken) t).getValue());
        }
    }

    private void writeValue(Object v) throws IOException {
        if (v instanceof String) {
            m_out.writeByte(V_STRING);
            writeString((String) v);
        } else if (v instanceof Long) {
            m_out.writeByte(V_LONG);
            m_out.writeLong((Long) v);
        } else if (v instanceof BigInteger) {
            m_out.writeByte(V_INTEGER);
            writeString(v.toString());
        } else if (v instanceof BigDecimal) {
            m_out.writeByte(V_DECIMAL);
            writeString(v.toString());
        } else if (v instanceof Double) {
            m_out.writeByte(V_DOUBLE);
            m_out.writeDouble((Double) v);
        } else if (v instanceof Float) {
            m_out.writeByte(V_FLOAT);
            m_out.writeFloat((Float) v);
        } else if (v instanceof Boolean) {
            m_out.writeByte(V_BOOLEAN);
            m_out.writeBoolean((Boolean) v);
        } else if (v instanceof byte[]) {
            m_out.writeByte(V_BYTES);
            writeBytes((byte[]) v);
        } else {
            // Calendars, durations and other Java values keep their own serialized form.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bytes);
            oos.writeObject(v);
            oos.close();
            m_out.writeByte(V_OBJECT);
            writeBytes(bytes.toByteArray());
        }
    }

    private void writeQName(QNameToken q) throws IOException {
        if (q == null) {
            m_out.writeByte(NULL);
            return;
        }
        m_out.writeByte(TOKEN);
        writeString(q.getName().getStringValue());
        writeString(q.getURI() == null ? null : q.getURI().getURIValue());
    }

    private void writeString(String s) throws IOException {
        if (s == null) {
            m_out.writeInt(-1);
            return;
        }
        writeBytes(s.getBytes(StandardCharsets.UTF_8));
    }

    private void writeBytes(byte[] b) throws IOException {
        m_out.writeInt(b.length);
        m_out.write(b);
    }
}
