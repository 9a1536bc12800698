/*
 * Adapts a StAX XMLStreamReader into the parser's token stream; the reader is either supplied or
 * created from a Reader in open(). fetchNext first drains the single reusable LiteToken, which
 * walks the current element's namespaces and attributes or replays an event deferred behind
 * buffered text. When the LiteToken has nothing left, fetchNext advances the cursor, appending
 * character, whitespace and CDATA data to a shared buffer until a structural event arrives, and
 * hands that event to LiteToken.resetTo, which puts any pending text first. The returned LiteToken
 * reads the live cursor in its accessors, so materialize() is how a caller gets a standalone copy.
 * open() must run before fetchNext, since it creates the LiteToken.
 */
package weblogic.xml.query.parsers;

import java.io.Reader;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.schema.XMLSchemaType;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.BeginAttributeToken;
import weblogic.xml.query.tokens.BeginElementToken;
import weblogic.xml.query.tokens.BooleanToken;
import weblogic.xml.query.tokens.EndAttributeToken;
import weblogic.xml.query.tokens.Identifier;
import weblogic.xml.query.tokens.NamespaceToken;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.StringToken;
import weblogic.xml.query.tokens.TextToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.tokens.URIToken;
import weblogic.xml.query.tokens.UntypedAtomicToken;
import weblogic.xml.query.tokens.common.BEA_QNameToken;
import weblogic.xml.query.tokens.common.BEA_StringToken;
import weblogic.xml.query.tokens.common.BEA_URIToken;
import weblogic.xml.query.tokens.common.BEA_UntypedAtomicToken;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Parser subclass whose fetchNext returns the same LiteToken instance again and again, its meaning
 * changing as its event type and state advance, except for begin-document, PI and comment tokens
 * made by the factory.
 */
public class StAXCursorAdaptor
    extends Parser
{
    static final boolean DEBUG = false;

    /**
     * Cursor read by fetchNext and by every accessor of LiteToken and its QName views; set by a
     * stream constructor or created in open() from the Reader.
     */
    XMLStreamReader _cur;

    /**
     * Text gathered from consecutive CHARACTERS, SPACE and CDATA events and emptied by
     * popPendingCharacters; for example 'a' followed by CDATA 'b' becomes one pending text 'ab'.
     */
    final StringBuilder _chars = new StringBuilder();

    /**
     * Created in open(): a plain LiteToken, which drops whitespace-only text, when whitespace is
     * ignored, otherwise a SignificantWhiteSpaceLiteToken.
     */
    private LiteToken _litetoken;

    /**
     * Set by die(), possibly from another thread, hence volatile; fetchNext checks it before each
     * cursor read and hands it to reportUserError.
     */
    private volatile XQueryException _die;

    /**
     * True until the first event is read, so the event the cursor already stands on is processed
     * rather than skipped by next().
     */
    private boolean _first;

    /**
     * Reader-based form; the cursor stays null until open() builds one with the input factory
     * StAXFactoryHelper gives for this context.
     */
    public StAXCursorAdaptor(Context context, Reader reader, String uri,
                             TokenFactory tf)
    {
        super(context, reader, uri, tf);
    }

    /**
     * Wraps an existing cursor, passing null for context, reader and URI to Parser.
     */
    public StAXCursorAdaptor(XMLStreamReader stream, TokenFactory tf)
    {
        super(null, null, null, tf);
        _cur = stream;
    }

    /**
     * Wraps an existing cursor with a context and document URI; the null reader is what tells
     * open() not to build a cursor.
     */
    public StAXCursorAdaptor(Context context, XMLStreamReader stream,
                             String uri, TokenFactory tf)
    {
        super(context, null, uri, tf);
        _cur = stream;
    }

    public void open()
        throws XQueryException
    {
        // Exactly one source must be present: a reader to build a cursor from, or a cursor already
        // supplied.
        assert(m_reader != null && _cur == null)
            || (m_reader == null && _cur != null);
        // A cursor created here starts on START_DOCUMENT, as StAX defines; a creation failure is
        // passed to reportParseError.
        if(_cur == null) try {
            _cur = StAXFactoryHelper.getXMLInputFactory(m_context)
                .createXMLStreamReader(m_reader);
        }
        catch(XMLStreamException e) {
            reportParseError(e.getMessage(), e);
        }
        _litetoken = m_ignoreWhitespace ?
            new LiteToken(m_tokenFactory) :
            new SignificantWhiteSpaceLiteToken(m_tokenFactory);
        // Reset on every open so the first fetchNext reads getEventType() instead of advancing
        // past the current event.
        _first = true;
        super.open();
    }

    /**
     * Closes the Parser side first, then the cursor; a cursor close failure is passed to
     * reportParseError.
     */
    public void close()
        throws XQueryException
    {
        super.close();
        try {
            if(_cur != null) _cur.close();
        }
        catch(XMLStreamException e) { reportParseError(e.getMessage(), e); }
    }

    /**
     * Event type meaning no current event; zero matches none of the StAX event constants, which
     * start at 1.
     */
    static final int INITIAL                 = 0;

    /**
     * ORed into a structural event type when text is pending before it; the flagged value makes
     * getKind report TEXT, and next() later clears the bit to replay the event itself.
     */
    static final int PENDING_CHARS_FLAG       = 0x10;

    /*
      The following are *not* public. They are used for internal state
      management *only*.
    */
    static final int PC_START_ELEMENT         = 17;
    /**
     * Each PC_ value is a StAX constant plus the flag: START_ELEMENT 1 | 0x10 = 17, END_ELEMENT 2
     * gives 18, PROCESSING_INSTRUCTION 3 gives 19, COMMENT 5 gives 21, START_DOCUMENT 7 gives 23,
     * END_DOCUMENT 8 gives 24.
     */
    static final int PC_END_ELEMENT           = 18;
    static final int PC_PROCESSING_INSTRUCTION= 19;
    static final int PC_COMMENT               = 21;
    static final int PC_START_DOCUMENT        = 23;
    static final int PC_END_DOCUMENT          = 24;

    /**
     * Shared end tokens made by BasicTokenFactory, not the instance factory; materialize() returns
     * them for every end kind.
     */
    static final Token END_ATTRIBUTE_TOKEN =
        BasicTokenFactory.INSTANCE.createEndAttribute();

    static final Token END_ELEMENT_TOKEN =
        BasicTokenFactory.INSTANCE.createEndElement();

    static final Token END_DOC_TOKEN =
        BasicTokenFactory.INSTANCE.createEndDocument();

    /**
     * Encoding put in the begin-document token when the cursor reports no declared encoding.
     */
    static final StringToken UTF8_TOKEN =
        BasicTokenFactory.INSTANCE.createString("UTF-8");

    /**
     * Returns the next token, preferring what the LiteToken still has for the current event and
     * reading the cursor only when that is null. START_DOCUMENT returns a new factory token at
     * once, structural events go through resetTo, and unlisted event kinds are skipped. Example:
     * <a x='1'>hi</a> yields BEGIN_ELEMENT, BEGIN_ATTRIBUTE, UNTYPED_ATOMIC, END_ATTRIBUTE; then
     * 'hi' is buffered, and at END_ELEMENT a TEXT 'hi' comes out before END_ELEMENT. A cursor
     * failure goes to reportParseError and null is returned.
     */
    protected Token fetchNext()
        throws XQueryException
    {
        try {
            LiteToken liteToken = _litetoken;

            // Non-null while the current event still has namespace, attribute or deferred tokens
            // to give out.
            Token nextToken = liteToken.next();
            if(nextToken != null) return nextToken;

            for(;;) {
                // Checked only when the cursor is about to move, so a die() request takes effect
                // at the next event, not in the middle of an element's attribute tokens.
                if(_die != null) reportUserError(_die);

                XMLStreamReader cursor = _cur;
                int eventType;
                // First call uses the event the cursor is on; later calls advance it.
                if(_first) {
                    eventType = cursor.getEventType();
                    _first = false;
                }
                else {
                    eventType = cursor.next();
                }
                boolean done = false;
                switch(eventType) {
                case XMLStreamConstants.START_ELEMENT:
                case XMLStreamConstants.END_ELEMENT:
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                case XMLStreamConstants.END_DOCUMENT:
                    done = true;
                    break;
                case XMLStreamConstants.CHARACTERS:
                    done = false;
                    // Text is copied out at once, since StAX lets the reader reuse this character
                    // array once the cursor moves.
                    _chars.append(cursor.getTextCharacters(),
                                  cursor.getTextStart(),
                                  cursor.getTextLength());
                    break;
                case XMLStreamConstants.SPACE:
                    // With whitespace ignored, SPACE events never reach the buffer; otherwise they
                    // join the surrounding text.
                    if(isIgnoreWhitespace()) continue;
                    done = false;
                    _chars.append(cursor.getTextCharacters(),
                                  cursor.getTextStart(),
                                  cursor.getTextLength());
                    break;
                case XMLStreamConstants.CDATA:
                    done = false;
                    _chars.append(cursor.getTextCharacters(),
                                  cursor.getTextStart(),
                                  cursor.getTextLength());
                    break;
                case XMLStreamConstants.COMMENT:
                    // Ignored comments are skipped outright; kept ones end the loop like other
                    // structural events and flush pending text first.
                    if(isIgnoreComments()) continue;
                    done = true;
                    break;
                // Built from the factory each time; the same URI token fills both URI arguments.
                case XMLStreamConstants.START_DOCUMENT: {
                    String encoding = cursor.getCharacterEncodingScheme();
                    URIToken uriToken = m_tokenFactory.createURI(m_uri);
                    return m_tokenFactory.createBeginDocument
                        (uriToken,
                         uriToken,
                         encoding == null ? UTF8_TOKEN :
                         m_tokenFactory.createString(encoding));
                }
                // A standalone NAMESPACE event goes to resetTo, which zeroes the iteration
                // counters so this token is given once.
                case XMLStreamConstants.NAMESPACE:
                    done = true;
                    break;
                // Any other event type, such as DTD or an entity reference, is skipped and leaves
                // the buffer as it is.
                default:
                    continue;
                }
                // Character data is buffered until the next structural event
                if(!done) continue;
                // Yields the LiteToken itself, or, for a PI or comment with nothing pending, a new
                // factory token.
                return liteToken.resetTo(eventType);
            }
        } catch(XMLStreamException e) {
            reportParseError(e.getMessage(), e);
            return null;
        }
    }

    /**
     * Stores the cause for fetchNext; it is only acted on at the next cursor read.
     */
    public void die(XQueryException cause) { _die = cause; }

    /**
     * Position within a START_ELEMENT: the element, its namespace declarations, then for each
     * attribute its begin, value and end tokens, and POST_ATTRIBUTES once all are given.
     */
    private enum State {
        ELEMENT_BEGIN,
        NAMESPACES,
        ATTRIBUTE_BEGIN,
        ATTRIBUTE_DATA,
        ATTRIBUTE_END,
        POST_ATTRIBUTES;
    }

    /**
       A {@link Token} that automates the state management and
       offers convenience methods to map cursor state into basic
       token representations.
    */
    class LiteToken
        implements BeginElementToken,
                   BeginAttributeToken, EndAttributeToken,
                   UntypedAtomicToken, NamespaceToken, TextToken
    {
        final TokenFactory _tokenFactory;

        public LiteToken(TokenFactory tokenFactory) {
            _tokenFactory = tokenFactory;
        }

        /**
         * Points the token at a new cursor event and returns what fetchNext should give first.
         * Structural events flush the text buffer: if text is pending the type is flagged so the
         * token reads as TEXT, for example END_ELEMENT 2 becomes 18; if not, a PI or comment comes
         * back at once as a factory token and END_DOCUMENT calls markGenericDone. Content event
         * types only clear _pendingChars, and unknown types throw IllegalStateException.
         */
        public Token resetTo(int eventType)
        {
            switch(eventType) {
            case XMLStreamConstants.START_ELEMENT:
                // Falls through so a start tag also flushes pending text; the state is set first
                // so the replayed event starts at the element itself.
                _state = State.ELEMENT_BEGIN;
            case XMLStreamConstants.END_ELEMENT:
            case XMLStreamConstants.PROCESSING_INSTRUCTION:
            case XMLStreamConstants.COMMENT:
            case XMLStreamConstants.START_DOCUMENT:
            case XMLStreamConstants.END_DOCUMENT:
                String chars = popPendingCharacters();
                // Kept for the TEXT accessors, materialize and PendingUntypedAtomic; null when
                // nothing was pending.
                _pendingChars = chars;
                if(chars != null) {
                    eventType |= PENDING_CHARS_FLAG;
                }
                else switch(eventType) {
                // This early return leaves _eventType as it was, so the next next() call answers
                // from the earlier event, which has already returned null.
                case XMLStreamConstants.PROCESSING_INSTRUCTION:
                    return _tokenFactory.createPI
                        (_tokenFactory.createQName(_cur.getPITarget()),
                         _tokenFactory.createString(_cur.getPIData()));
                case XMLStreamConstants.COMMENT:
                    return _tokenFactory.createComment
                        (_tokenFactory.createString(_cur.getText()));
                case XMLStreamConstants.END_DOCUMENT:
                    markGenericDone();
                    break;
                }
                break;
            // Counters are zeroed, then fall through to clear pending text; with a count of zero,
            // next() gives a NAMESPACE token only once.
            case XMLStreamConstants.ATTRIBUTE:
            case XMLStreamConstants.NAMESPACE:
                _iterIndex = 0;
                _iterCount = 0;
            case XMLStreamConstants.CHARACTERS:
            case XMLStreamConstants.SPACE:
            case XMLStreamConstants.CDATA:
            case XMLStreamConstants.DTD:
            case XMLStreamConstants.NOTATION_DECLARATION:
            case XMLStreamConstants.ENTITY_DECLARATION:
            case XMLStreamConstants.ENTITY_REFERENCE:
                // Content event types drop stale pending text without touching the buffer.
                _pendingChars = null;
                break;
            default:
                throw new IllegalStateException(eventTypeToString(eventType));
            }
            _eventType = eventType;
            return this;
        }

        /**
         * Default rule: returns the buffered text and empties the buffer only if it holds a
         * character other than tab, LF, CR or space. Whitespace-only text is cleared and gives
         * null, as does an empty buffer. For example ' \n ' gives null, while ' a ' comes back as
         * ' a ' with its spaces.
         */
        protected String popPendingCharacters()
        {
            StringBuilder chars = _chars;
            int len = chars.length();
            if(len > 0) {
                for(int i = 0; i < len; ++i) {
                    char c = chars.charAt(i);
                    switch(c) {
                    case 0x9:
                    case 0xA:
                    case 0xD:
                    case 0x20:
                        continue;
                    }
                    String s = chars.toString();
                    chars.setLength(0);
                    return s;
                }
                // Whitespace-only content is discarded here, so it never merges with later text.
                chars.setLength(0);
            }
            return null;
        }

        /**
         * Steps through the tokens of the current event; null tells fetchNext to read the cursor.
         * For a start tag with one namespace and two attributes, the calls after BEGIN_ELEMENT
         * give NAMESPACE, then BEGIN_ATTRIBUTE, UNTYPED_ATOMIC, END_ATTRIBUTE twice, then null.
         * Flagged events clear the flag and return this, so pending text is followed by its
         * deferred event.
         */
        public Token next()
        {
            int eventType = _eventType;
            switch(eventType) {
            // INITIAL means there is no current event or a deferred PI or comment has been
            // emitted. Returning null lets fetchNext read the next cursor event.
            case INITIAL:
                return null;
            case XMLStreamConstants.START_ELEMENT: {
                int count;
                switch(_state) {
                // _iterIndex selects the namespace NamespaceQN reads; after the last one,
                // attributes begin at index 0.
                case NAMESPACES:
                    if(++_iterIndex < _iterCount) return this;
                    count = _cur.getAttributeCount();
                    if(count > 0) {
                        _state = State.ATTRIBUTE_BEGIN;
                        _iterCount = count;
                        _iterIndex = 0;
                        return this;
                    }
                    _state = State.POST_ATTRIBUTES;
                    return null;
                // The same _iterIndex moves to the next attribute; after the last one the state
                // falls into POST_ATTRIBUTES and null ends the element's tokens.
                case ATTRIBUTE_END:
                    if(++_iterIndex < _iterCount) {
                        _state = State.ATTRIBUTE_BEGIN;
                        return this;
                    }
                    _state = State.POST_ATTRIBUTES;
                case POST_ATTRIBUTES:
                    return null;
                // First call after BEGIN_ELEMENT: namespaces come before attributes, and an
                // element with neither ends here.
                case ELEMENT_BEGIN:
                    count = _cur.getNamespaceCount();
                    if(count > 0) {
                        _state = State.NAMESPACES;
                        _iterCount = count;
                        _iterIndex = 0;
                        return this;
                    }
                    count = _cur.getAttributeCount();
                    if(count > 0) {
                        _state = State.ATTRIBUTE_BEGIN;
                        _iterCount = count;
                        _iterIndex = 0;
                        return this;
                    }
                    _state = State.POST_ATTRIBUTES;
                    return null;
                case ATTRIBUTE_BEGIN:
                    _state = State.ATTRIBUTE_DATA;
                    return this;
                case ATTRIBUTE_DATA:
                    _state = State.ATTRIBUTE_END;
                    return this;
                default:
                    throw new IllegalStateException(String.valueOf(_state));
                }
            }
            case XMLStreamConstants.END_ELEMENT:
                return null;
            // markGenericDone runs as the replayed END_DOCUMENT is about to be given, as resetTo
            // does when no text precedes it.
            case PC_END_DOCUMENT:
                markGenericDone();
                // FALLTHROUGH
            case PC_END_ELEMENT:
            case PC_START_ELEMENT:
            case PC_START_DOCUMENT:
                // Clearing the flag restores the StAX constant, for example 17 & ~0x10 = 1 for
                // START_ELEMENT, whose _state is already ELEMENT_BEGIN.
                _eventType = eventType & ~PENDING_CHARS_FLAG;
                return this;
            case PC_PROCESSING_INSTRUCTION:
                // A deferred PI or comment is emitted as its own factory token. Resetting to
                // INITIAL makes the following call return null, so fetchNext advances the cursor.
                _eventType = INITIAL;
                return _tokenFactory.createPI
                    (_tokenFactory.createQName(_cur.getPITarget()),
                     _tokenFactory.createString(_cur.getPIData()));
            case PC_COMMENT:
                _eventType = INITIAL;
                return _tokenFactory.createComment
                    (_tokenFactory.createString(_cur.getText()));
            // Counters zeroed by resetTo make this return null on the first call after the token
            // is given.
            case XMLStreamConstants.NAMESPACE:
                if(++_iterIndex < _iterCount) return this;
                return null;
            default:
                throw new IllegalStateException(String.valueOf(eventType));
            }
        }

        // Token kind codes as understood by Token.Kind
        public final short getKind()
        {
            // Every PC_* value reports TEXT, which materialize() turns into a text token for the
            // pending characters.
            switch(_eventType) {
            // For a start tag the kind follows the State sequence, with the attribute value
            // reported as UNTYPED_ATOMIC.
            case XMLStreamConstants.START_ELEMENT:
                switch(_state) {
                case ELEMENT_BEGIN:
                    return Kind.BEGIN_ELEMENT;
                case NAMESPACES:
                    return Kind.NAMESPACE;
                case ATTRIBUTE_END:
                    return Kind.END_ATTRIBUTE;
                case ATTRIBUTE_BEGIN:
                    return Kind.BEGIN_ATTRIBUTE;
                case ATTRIBUTE_DATA:
                    return Kind.UNTYPED_ATOMIC;
                default:
                    throw new IllegalStateException(String.valueOf(_state));
                }
            case XMLStreamConstants.END_ELEMENT:
                return Kind.END_ELEMENT;
            case XMLStreamConstants.END_DOCUMENT:
                return Kind.END_DOCUMENT;
            case PC_END_ELEMENT:
            case PC_START_ELEMENT:
            case PC_START_DOCUMENT:
            case PC_PROCESSING_INSTRUCTION:
            case PC_COMMENT:
            case PC_END_DOCUMENT:
                return Kind.TEXT;
            case XMLStreamConstants.NAMESPACE:
                return Kind.NAMESPACE;
            default:
                throw new IllegalStateException(eventTypeToString(_eventType));
            }
        }

        /**
         * Returns one of three lazily created views that read the cursor when asked, so the result
         * changes as the token advances; END_ATTRIBUTE also maps to the attribute view.
         */
        public QNameToken getQName() {
            assert Kind.isOneOf(this,
                                new short[] {Kind.BEGIN_ELEMENT, Kind.BEGIN_ATTRIBUTE,
                                             Kind.NAMESPACE})
                : Kind.toString(getKind());
            switch(getKind()) {
            case Kind.BEGIN_ELEMENT:
                return elementQName();
            case Kind.BEGIN_ATTRIBUTE:
            case Kind.END_ATTRIBUTE:
                return attributeQName();
            case Kind.NAMESPACE:
                return namespaceQName();
            default:
                throw new IllegalStateException(Kind.toString(getKind()));
            }
        }

        /**
         * Fixed types: untyped for elements, untyped atomic for attributes, text and values, and
         * XQuery type names for namespaces and end of document.
         */
        public QNameToken getTypeQName() {
            switch(getKind()) {
            case Kind.BEGIN_ELEMENT:
            case Kind.END_ELEMENT:
                return XMLSchemaType.UNTYPEDANY;
            case Kind.BEGIN_ATTRIBUTE:
            case Kind.END_ATTRIBUTE:
                return XMLSchemaType.UNTYPEDATOMIC;
            case Kind.TEXT:
                return XMLSchemaType.UNTYPEDATOMIC;
            case Kind.NAMESPACE:
                return XQueryType.NAMESPACE.name();
            case Kind.UNTYPED_ATOMIC:
                return XMLSchemaType.UNTYPEDATOMIC;
            case Kind.END_DOCUMENT:
                return XQueryType.ITEM_STAR.name();
            default:
                throw new IllegalStateException(Kind.toString(getKind()));
            }
        }

        /**
         * Resolves the getTypeQName name through the context's type manager.
         */
        public XQueryType getXQueryType(Context ctx)
        {
            return ctx.getTypeManager().findType(getTypeQName());
        }

        /**
         * Matches equals: end kinds hash to their kind code, so equal end tokens share a hash, and
         * begin kinds add 1 to the name and type hashes. Kinds not listed, NAMESPACE among them,
         * throw UnsupportedOperationException.
         */
        public final int hashCode()
        {
            switch(getKind()) {
            case Kind.BEGIN_ATTRIBUTE:
                return getQName().hashCode() + (getTypeQName() != null ?
                                                getTypeQName().hashCode() :
                                                0) + 1;
            case Kind.END_ATTRIBUTE:
            case Kind.END_DOCUMENT:
            case Kind.END_ELEMENT:
                return getKind();
            case Kind.BEGIN_ELEMENT:
                return getQName().hashCode() + getTypeQName().hashCode() + 1;
            case Kind.TEXT:
                return getContent().hashCode() + 1;
            case Kind.UNTYPED_ATOMIC:
                return getStringValue().hashCode();
            default:
                throw new UnsupportedOperationException
                    (Kind.toString(getKind()));
            }
        }

        /**
         * Tokens of different kinds never match; for the same kind the other token is cast to the
         * interface that kind implies and compared on name and type, content or string value.
         */
        public boolean equals(Object o) {
            if(o == this) return true;
            if(!(o instanceof Token)) return false;
            Token ot = (Token) o;

            short kind = getKind();
            short okind = ot.getKind();
            if(okind != kind) return false;
            switch(kind) {
            case Kind.BEGIN_ATTRIBUTE: {
                BeginAttributeToken t = (BeginAttributeToken) ot;
                return getQName().equals(t.getQName()) && (getTypeQName() == null
                    ? t.getTypeQName() == null :
                    getTypeQName().equals(t.getTypeQName()));
            }
            case Kind.END_ATTRIBUTE:
            case Kind.END_DOCUMENT:
            case Kind.END_ELEMENT:
                // End tokens carry no data, so two of the same kind are equal, as their hash
                // codes are.
                return true;
            case Kind.NAMESPACE:
                // Only the identity check above makes two namespace tokens equal.
                return false;
            case Kind.BEGIN_ELEMENT: {
                BeginElementToken t = (BeginElementToken) ot;
                return getQName().equals(t.getQName()) &&
                    getTypeQName().equals(t.getTypeQName());
            }
            case Kind.TEXT: {
                TextToken t = (TextToken) ot;
                return getContent().equals(t.getContent());
            }
            case Kind.UNTYPED_ATOMIC: {
                UntypedAtomicToken t = (UntypedAtomicToken) ot;
                return getStringValue().equals(t.getStringValue());
            }
            default:
                throw new IllegalStateException(Kind.toString(getKind()));
            }
        }

        /**
         * Cursor tokens carry no identifier, so null is returned.
         */
        public Identifier getID() {
            assert Kind.isOneOf(this,
                                new short[] {Kind.BEGIN_ELEMENT, Kind.BEGIN_ATTRIBUTE,
                                             Kind.NAMESPACE, Kind.TEXT}) :
                Kind.toString(getKind());
            return null;
        }

        /**
         * No nilled flag is tracked for cursor tokens, so null is returned.
         */
        public BooleanToken getNilled() {
            assert Kind.isOneOf(this,
                                new short[] {Kind.BEGIN_ELEMENT, Kind.BEGIN_ATTRIBUTE,
                                             Kind.NAMESPACE, Kind.TEXT}) :
                Kind.toString(getKind());
            return null;
        }

        /**
         * Returns the one reused PendingUntypedAtomic, which reads _pendingChars when asked.
         */
        public UntypedAtomicToken getContent() {
            assert getKind() == Kind.TEXT : Kind.toString(getKind());
            return content();
        }

        /**
         * Meant for ATTRIBUTE_DATA, where _iterIndex is the current attribute; the value is read
         * from the cursor on each call.
         */
        public String getStringValue() {
            assert getKind() == Kind.UNTYPED_ATOMIC : Kind.toString(getKind());
            return _cur.getAttributeValue(_iterIndex);
        }

        public int getLength() {
            assert getKind() == Kind.UNTYPED_ATOMIC : Kind.toString(getKind());
            return getStringValue().length();
        }

        public char[] getUntypedAtomicValue() {
            assert getKind() == Kind.UNTYPED_ATOMIC : Kind.toString(getKind());
            return getStringValue().toCharArray();
        }

        /**
         * Serializes as the attribute value, so it depends on the UNTYPED_ATOMIC state.
         */
        public String serialize() {
            return getStringValue();
        }

        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append('[').append(Kind.toString(getKind()).toUpperCase());
            if(Kind.isSimple(getKind())) {
                buf.append(' ').append(serialize());
            }
            switch(getKind()) {
            case Kind.BEGIN_ELEMENT:
            case Kind.BEGIN_ATTRIBUTE:
                buf.append(' ').append(getQName());
                if(getTypeQName() != null) {
                    buf.append(", ").append(getTypeQName());
                }
                buf.append(' ');
                break;
            case Kind.UNTYPED_ATOMIC:
            case Kind.END_ATTRIBUTE:
                break;
            case Kind.END_DOCUMENT:
                break;
            case Kind.END_ELEMENT:
                break;
            case Kind.TEXT:
                buf.append(" [")
                    .append(Kind.toString(Kind.UNTYPED_ATOMIC).toUpperCase())
                    .append(' ').append(_pendingChars).append(']');
                break;
            case Kind.NAMESPACE:
                buf.append(' ').append(getQName()).append(' ');
                break;
            default:
                throw new IllegalStateException(Kind.toString(getKind()));
            }
            buf.append(']');
            return buf.toString();
        }

        /**
         * Copies the current view into a factory token that keeps its values after the cursor
         * moves. End kinds return the shared static tokens, and attributes are always typed as
         * untyped atomic.
         */
        public Token materialize()
        {
            switch(getKind()) {
            case Kind.TEXT:
                return _tokenFactory.createText(_pendingChars);
            case Kind.BEGIN_ELEMENT:
                return _tokenFactory.createBeginElement((QNameToken)
                                                        elementQName()
                                                        .materialize(),
                                                        getTypeQName());
            case Kind.END_ELEMENT:
                return END_ELEMENT_TOKEN;
            case Kind.END_DOCUMENT:
                return END_DOC_TOKEN;
            case Kind.BEGIN_ATTRIBUTE:
                return _tokenFactory.createBeginAttribute((QNameToken)
                                                          attributeQName()
                                                          .materialize(),
                                                          XMLSchemaType
                                                          .UNTYPEDATOMIC);
            case Kind.END_ATTRIBUTE:
                return END_ATTRIBUTE_TOKEN;
            case Kind.UNTYPED_ATOMIC:
                return _tokenFactory.createUntypedAtomic(getStringValue());
            case Kind.NAMESPACE:
                return _tokenFactory.createNamespace((QNameToken)
                                                     namespaceQName()
                                                     .materialize());
            default:
                throw new IllegalStateException(Kind.toString(getKind()));
            }
        }

        /**
         * Current StAX event type, possibly ORed with PENDING_CHARS_FLAG, or INITIAL.
         */
        int _eventType;
        /**
         * Index and count of the namespace or attribute being walked, shared by the QName views
         * and getStringValue.
         */
        int _iterIndex, _iterCount;
        /**
         * Position within START_ELEMENT; read only while _eventType is START_ELEMENT.
         */
        State _state;
        /**
         * Text flushed by the last structural event, or null.
         */
        String _pendingChars;
        int _resetCount;

        private UntypedAtomicToken content()
        {
            UntypedAtomicToken uat = _content;
            if(uat == null) {
                _content = uat = new PendingUntypedAtomic();
            }
            return uat;
        }

        UntypedAtomicToken _content;

        /**
         * Text view of the pending characters as an untyped atomic value; reads _pendingChars when
         * asked, while materialize() copies it.
         */
        private class PendingUntypedAtomic
            extends BEA_UntypedAtomicToken
        {
            public String getStringValue() {
                return _pendingChars;
            }
            public Token materialize() {
                return _tokenFactory.createUntypedAtomic(_pendingChars);
            }
        }

        /**
         * Each QName view is created on first use and reused for every later event.
         */
        private QNameToken attributeQName()
        {
            AttributeQN attrQName = _attrQN;
            if(attrQName == null) {
                _attrQN = attrQName = new AttributeQN();
            }
            return attrQName;
        }
        private QNameToken elementQName()
        {
            ElementQN elementQName = _elementQN;
            if(elementQName == null) {
                _elementQN = elementQName = new ElementQN();
            }
            return elementQName;
        }
        private QNameToken namespaceQName()
        {
            NamespaceQN nsQName = _nsQN;
            if(nsQName == null) {
                _nsQN = nsQName = new NamespaceQN();
            }
            return nsQName;
        }
        AttributeQN _attrQN;
        ElementQN _elementQN;
        NamespaceQN _nsQN;

        /**
           Specialized QNameToken that resets its contents (URI,
           name) when accessor methods are invoked.
        */
        private abstract class CursorQN extends BEA_QNameToken {
            /**
             * The local-name token is created once and reused; its value comes from the cursor at
             * each call.
             */
            public StringToken getName() {
                LocalNameToken nameToken = _localname;
                if(nameToken == null) {
                    _localname = nameToken = new LocalNameToken();
                }
                return nameToken;
            }

            protected abstract String getCurrentNamespaceString();

            protected abstract String getCurrentLocalNameString();

            /**
             * Returns null for no namespace or an empty one. The URI token is reused and reset to
             * the current string, so a URI returned earlier changes on the next getURI call.
             */
            public URIToken getURI() {
                String uriString = getCurrentNamespaceString();
                if(uriString != null && uriString.length() != 0) {
                    NamespaceURIToken uriToken = _ns;
                    if(uriToken == null) {
                        _ns = uriToken = new NamespaceURIToken(uriString);
                    } else {
                        uriToken.resetTo(uriString);
                    }
                    return uriToken;
                }
                return null;
            }

            /**
             * The factory takes the local name first, then the namespace.
             */
            public QNameToken materialize() {
                return _tokenFactory
                    .createQName(getCurrentLocalNameString(),
                                 getCurrentNamespaceString());
            }

            private LocalNameToken _localname;
            private NamespaceURIToken _ns;

            /**
             * Unlike LocalNameToken, holds a string copied in by getURI rather than reading the
             * cursor.
             */
            private class NamespaceURIToken extends BEA_URIToken {
                public NamespaceURIToken(String uriValue) {
                    _uriValue = uriValue;
                }
                public String getURIValue() { return _uriValue; }
                public URIToken materialize() {
                    return _tokenFactory.createURI(_uriValue);
                }
                public void resetTo(String uriValue) { _uriValue = uriValue; }
                String _uriValue;
            }

            private class LocalNameToken extends BEA_StringToken {
                public String getStringValue() {
                    return getCurrentLocalNameString();
                }
                public StringToken materialize() {
                    return _tokenFactory.createString(getStringValue());
                }
            }
        }

        /**
         * Element view: name and namespace of the cursor's current tag.
         */
        private class ElementQN extends CursorQN {
            protected String getCurrentNamespaceString() {
                return _cur.getNamespaceURI();
            }
            protected String getCurrentLocalNameString() {
                return _cur.getLocalName();
            }
        }

        /**
         * Namespace view at _iterIndex: the declared URI as namespace and the prefix as local
         * name.
         */
        private class NamespaceQN extends CursorQN {
            protected String getCurrentNamespaceString() {
                return _cur.getNamespaceURI(_iterIndex);
            }
            protected String getCurrentLocalNameString() {
                // A null prefix, which StAX returns for a default namespace declaration, becomes
                // the empty string.
                String prefix = _cur.getNamespacePrefix(_iterIndex);
                return prefix == null ? "" : prefix;
            }
        }

        /**
         * Attribute view of the attribute at _iterIndex.
         */
        private class AttributeQN extends CursorQN {
            protected String getCurrentNamespaceString() {
                return _cur.getAttributeNamespace(_iterIndex);
            }
            protected String getCurrentLocalNameString() {
                return _cur.getAttributeLocalName(_iterIndex);
            }
            /**
             * Writes the enclosing LiteToken's _iterIndex, which also moves getStringValue and the
             * namespace view.
             */
            public void resetTo(int iterIndex) { _iterIndex = iterIndex; }
        }
    }

    /**
       LiteToken variant that keeps whitespace-only character data
       as pending text instead of dropping it.
    */
    class SignificantWhiteSpaceLiteToken extends LiteToken {

        public SignificantWhiteSpaceLiteToken(TokenFactory tokenFactory) {
            super(tokenFactory);
        }

        /**
         * Returns any non-empty buffer as it stands, whitespace-only included, and clears it; an
         * empty buffer gives null.
         */
        protected String popPendingCharacters()
        {
            StringBuilder chars = _chars;
            if(chars.length() > 0) {
                String s = chars.toString();
                chars.setLength(0);
                return s;
            }
            return null;
        }
    }

    /**
     * Names event types for error messages; flagged values all read CHARACTERS, since the token
     * they mark stands for pending text.
     */
    static String eventTypeToString(int eventType) {
        switch(eventType) {
        case XMLStreamConstants.START_DOCUMENT:
            return "START_DOCUMENT";
        case XMLStreamConstants.START_ELEMENT:
            return "START_ELEMENT";
        case XMLStreamConstants.END_ELEMENT:
            return "END_ELEMENT";
        case XMLStreamConstants.END_DOCUMENT:
            return "END_DOCUMENT";
        case XMLStreamConstants.PROCESSING_INSTRUCTION:
            return "PROCESSING_INSTRUCTION";
        case XMLStreamConstants.CHARACTERS:
            return "CHARACTERS";
        case XMLStreamConstants.CDATA:
            return "CDATA";
        case XMLStreamConstants.COMMENT:
            return "COMMENT";
        case XMLStreamConstants.SPACE:
            return "SPACE";
        case XMLStreamConstants.DTD:
            return "DTD";
        case XMLStreamConstants.ATTRIBUTE:
            return "ATTRIBUTE";
        case XMLStreamConstants.NAMESPACE:
            return "NAMESPACE";
        case XMLStreamConstants.ENTITY_REFERENCE:
            return "ENTITY_REFERENCE";
        case XMLStreamConstants.ENTITY_DECLARATION:
            return "ENTITY_DECLARATION";
        case XMLStreamConstants.NOTATION_DECLARATION:
            return "NOTATION_DECLARATION";
        case PC_START_ELEMENT:
        case PC_END_ELEMENT:
        case PC_PROCESSING_INSTRUCTION:
        case PC_COMMENT:
        case PC_START_DOCUMENT:
        case PC_END_DOCUMENT:
            return "CHARACTERS";
        default:
           throw new IllegalStateException(String.valueOf(eventType));
        }
    }
}
