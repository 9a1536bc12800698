/*
 * Reads back the binary token format that Serializer writes. createTokenIterator consumes the int
 * magic and the version byte, then hands the rest of the stream to a Reader, whose fetchNext
 * decodes one record per call until the END record. Nested parts (names, strings, token sequences,
 * atomic values) are decoded recursively, in exactly the order Serializer writes them. The stream
 * position is the only shared state, so any change to the read order must be matched in
 * Serializer. Tokens come from the iterator's factory; XXDM tokens and array tuples use the basic
 * factories when the given factory cannot make them.
 */
package weblogic.xml.query.streams;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.iterators.TokenCreatingIterator;
import weblogic.xml.query.runtime.util.TokenBuffer;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.BasicExtendedTokenFactory;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.tokens.URIToken;
import weblogic.xml.query.tokens.common.BEA_AtomicToken;
import weblogic.xml.query.update.xxdm.XAtomicToken;
import weblogic.xml.query.update.xxdm.XToken;
import weblogic.xml.query.update.xxdm.XTokenFactory;
import weblogic.xml.query.update.xxdm.basic.BasicXTokenFactory;
import weblogic.xml.query.xdbc.Context;

/**
 * Reads back the binary token format that {@link Serializer} writes.
 */
public final class Materializer
{
    private Materializer() { }

    /**
     * Checks the header and returns an unopened iterator over the stream's tokens, made with the
     * given factory (the engine's and the XXDM tokens with the basic factories when it lacks them).
     *
     * @throws IOException when the input does not start with this format's header
     */
    public static TokenCreatingIterator createTokenIterator(Context ctx, TokenFactory tf,
                                                            InputStream in)
        throws IOException
    {
        // DataInputStream reads big-endian values, matching the DataOutputStream that Serializer
        // writes with; a stream shorter than the header ends in EOFException.
        DataInputStream din = new DataInputStream(in);
        int magic = din.readInt();
        if (magic != Serializer.MAGIC) {
            throw new IOException("not a binary token stream, magic " + Integer.toHexString(magic));
        }
        byte version = din.readByte();
        // Only the exact version byte is accepted; no older or newer layout is decoded.
        if (version != Serializer.VERSION) {
            throw new IOException("unknown binary token format version " + version);
        }
        // The header is already consumed here, so the Reader starts at the first token record; the
        // factory is set before anything is fetched.
        TokenCreatingIterator iter = new Reader(ctx, din);
        iter.setTokenFactory(tf);
        return iter;
    }

    private static final class Reader extends TokenCreatingIterator
    {
        private final DataInputStream m_in;
        /**
         * Set once END is read, so later calls return null instead of reading past the end of the
         * stream.
         */
        private boolean m_ended;

        Reader(Context ctx, DataInputStream in) {
            super(ctx);
            m_in = in;
        }

        protected Token fetchNext() throws XQueryException {
            if (m_ended) return null;
            try {
                byte rec = m_in.readByte();
                if (rec == Serializer.END) {
                    m_ended = true;
                    return null;
                }
                // Any other record byte is decoded as one token; a NULL record yields null, which
                // a caller of next would take as the end of the stream.
                return readToken(rec);
            } catch (IOException e) {
                // I/O failures, including a stream cut short mid-record, surface as an
                // XQuerySystemException wrapping the cause.
                throw XQuerySystemException.UNEXPECTED.create(e);
            }
        }

        /**
         * Used for nested tokens; END is not expected here, and since it is 0 it falls to the
         * default case and is rejected.
         */
        private Token readToken() throws IOException {
            return readToken(m_in.readByte());
        }

        private Token readToken(byte rec) throws IOException {
            switch (rec) {
            case Serializer.NULL:
                return null;
            case Serializer.TOKEN:
                return readParts(m_in.readShort());
            case Serializer.XTOKEN:
                return readXToken();
            default:
                throw new IOException("bad token record " + rec);
            }
        }

        private Token readXToken() throws IOException {
            // Both kinds are single bytes; readByte sign-extends, so values above 127 come back
            // negative and only match negative constants.
            int xkind = m_in.readByte();
            int updateKind = m_in.readByte();
            // The update kind read above is passed unchanged to whichever factory builds the XXDM
            // token.
            XTokenFactory xf = m_tokenFactory instanceof XTokenFactory
                ? (XTokenFactory) m_tokenFactory : BasicXTokenFactory.INSTANCE;
            switch (xkind) {
            case XToken.XKind.ATOMIC:
                return xf.createXAtomic((AtomicToken) readToken(), updateKind);
            case XToken.XKind.ATTRIBUTE:
                // Java evaluates arguments left to right, so name, type name and typed value are
                // read in the order they were written.
                return xf.createXAttribute(readQName(), readQName(), readSequence(), updateKind);
            case XToken.XKind.ELEMENT: {
                QNameToken name = readQName();
                QNameToken type = readQName();
                TokenBuffer attributes = readSequence();
                TokenBuffer children = readSequence();
                TokenBuffer typed = readSequence();
                // The nilled part may be a NULL record; then the overload without it is chosen.
                XAtomicToken nilled = (XAtomicToken) readToken();
                return nilled == null
                    ? xf.createXElement(name, type, attributes, children, typed, updateKind)
                    : xf.createXElement(name, type, attributes, children, typed, updateKind,
                                        nilled);
            }
            default:
                throw new IOException("unknown XXDM kind " + xkind);
            }
        }

        private Token readParts(short kind) throws IOException {
            TokenFactory tf = m_tokenFactory;
            switch (kind) {
            case Token.Kind.END_ATTRIBUTE:
                return tf.createEndAttribute();
            case Token.Kind.END_DOCUMENT:
                return tf.createEndDocument();
            case Token.Kind.END_ELEMENT:
                return tf.createEndElement();
            case Token.Kind.BEGIN_ELEMENT:
                return tf.createBeginElement(readQName(), readQName());
            case Token.Kind.BEGIN_ATTRIBUTE:
                return tf.createBeginAttribute(readQName(), readQName());
            case Token.Kind.NAMESPACE:
                return tf.createNamespace(readQName());
            case Token.Kind.TEXT:
                return tf.createText(readString());
            case Token.Kind.BEGIN_DOCUMENT:
                // Each part is a full nested record, possibly NULL, read as base URI, document
                // URI, then encoding.
                return tf.createBeginDocument((URIToken) readToken(), (URIToken) readToken(),
                                              (StringToken) readToken());
            case Token.Kind.COMMENT:
                return tf.createComment((StringToken) readToken());
            case Token.Kind.PI:
                return tf.createPI((QNameToken) readToken(), (StringToken) readToken());
            case Token.Kind.ARRAY_TUPLE: {
                // An int count, then that many nested records; a negative count makes the array
                // allocation throw.
                Token[] values = new Token[m_in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = readToken();
                }
                return (tf instanceof ExtendedTokenFactory ? (ExtendedTokenFactory) tf
                        : BasicExtendedTokenFactory.INSTANCE).createArrayTuple(values);
            }
            case Token.Kind.QNAME:
                return readQName();
            case Token.Kind.STRING:
                return tf.createString(readString());
            case Token.Kind.UNTYPED_ATOMIC:
                return tf.createUntypedAtomic(readString());
            case Token.Kind.ANYURI:
                return tf.createURI(readString());
            case Token.Kind.BOOLEAN:
                return tf.createBoolean(m_in.readBoolean());
            default:
                // Every other simple kind is written as its type name plus a tagged value, and is
                // built directly as a BEA_AtomicToken rather than through the factory.
                if (!Token.Kind.isSimple(kind)) {
                    throw new IOException("unknown token kind " + Token.Kind.toString(kind));
                }
                QNameToken type = readQName();
                return new BEA_AtomicToken(kind, type, readValue());
            }
        }

        private Object readValue() throws IOException {
            byte tag = m_in.readByte();
            switch (tag) {
            case Serializer.V_STRING:
                return readString();
            case Serializer.V_LONG:
                return m_in.readLong();
            case Serializer.V_INTEGER:
                // BigInteger and BigDecimal travel as their toString form, so a decimal such as
                // 12.50 keeps its scale of 2.
                return new BigInteger(readString());
            case Serializer.V_DECIMAL:
                return new BigDecimal(readString());
            case Serializer.V_DOUBLE:
                return m_in.readDouble();
            case Serializer.V_FLOAT:
                return m_in.readFloat();
            case Serializer.V_BOOLEAN:
                return m_in.readBoolean();
            case Serializer.V_BYTES:
                return readBytes();
            case Serializer.V_OBJECT:
                // Values without their own tag are length-prefixed Java serialization bytes;
                // ClassNotFoundException is wrapped so callers see only IOException.
                try (ObjectInputStream ois =
                         new ObjectInputStream(new ByteArrayInputStream(readBytes()))) {
                    return ois.readObject();
                } catch (ClassNotFoundException e) {
                    throw new IOException(e);
                }
            default:
                throw new IOException("bad value tag " + tag);
            }
        }

        /** A sequence ended by END; null when empty. */
        private TokenBuffer readSequence() throws IOException {
            TokenBuffer buffer = new TokenBuffer();
            // Records are read until END; NULL records add null entries, which the buffer keeps as
            // given.
            for (byte rec = m_in.readByte(); rec != Serializer.END; rec = m_in.readByte()) {
                buffer.add(readToken(rec));
            }
            // An empty sequence comes back as null, the same as if none had been written.
            return buffer.size() == 0 ? null : buffer;
        }

        private QNameToken readQName() throws IOException {
            // A NULL marker means no name; any other marker byte is taken as a present name,
            // followed by local name and namespace.
            if (m_in.readByte() == Serializer.NULL) return null;
            // The local name is read into a variable first so it is consumed before the namespace.
            String local = readString();
            return m_tokenFactory.createQName(local, readString());
        }

        private String readString() throws IOException {
            // A length of -1 means null; for example the int 3 followed by the three bytes of
            // "abc" decodes to "abc".
            int length = m_in.readInt();
            return length < 0 ? null : new String(readBytes(length), StandardCharsets.UTF_8);
        }

        private byte[] readBytes() throws IOException {
            return readBytes(m_in.readInt());
        }

        private byte[] readBytes(int length) throws IOException {
            byte[] b = new byte[length];
            // readFully blocks until all bytes arrive or throws EOFException, so a short stream
            // never yields a partly filled array.
            m_in.readFully(b);
            return b;
        }
    }
}
