package weblogic.xml.query.runtime.typing;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQuerySystemException;
import weblogic.xml.query.exceptions.XQueryTypeException;
import weblogic.xml.query.tokens.AtomicToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.tokens.TokenFactory;
import weblogic.xml.query.types.XQueryType;
import weblogic.xml.query.xdbc.Context;

/**
 * Casts an atomic value to another atomic type through its lexical form, by the XQuery casting
 * rules for the types of {@link XQueryType}: any value to string and untypedAtomic; a string or
 * untypedAtomic to string, boolean, the numeric, date/time, anyURI and hexBinary types when its
 * lexical form fits; numbers and booleans among each other (to an integer type by truncation,
 * within the type's range); dateTime to date and time. This is the smallest version that the
 * relational runtime needs, not the engine's full cast table.
 */
public final class GenericCast {
    private static DatatypeFactory s_datatypeFactory;

    private final Context m_context;
    private final TokenFactory m_tokenFactory;
    private final XQueryType m_target;

    private GenericCast(final Context context, final TokenFactory tf, final XQueryType target) {
        m_context = context;
        m_tokenFactory = tf;
        m_target = target.primeType();
    }

    /**
     * The cast to the target type; it makes its tokens with <code>tf</code>.
     */
    public static GenericCast getCastFor(final Context context, final TokenFactory tf, final XQueryType target) {
        return new GenericCast(context, tf, target);
    }

    /**
     * Whether values of type <code>from</code> may be cast to type <code>to</code>.
     */
    public static boolean isCastable(final XQueryType from, final XQueryType to) {
        final XQueryType f = from.primeType();
        final XQueryType t = to.primeType();
        if (!f.isAtomic() || !t.isAtomic()) {
            return false;
        }
        if (t == XQueryType.STRING || t == XQueryType.UNTYPEDATOMIC || f.equals(t)) {
            return true;
        }
        if (f == XQueryType.STRING || f == XQueryType.UNTYPEDATOMIC) {
            return t == XQueryType.BOOLEAN || isNumeric(t) || isDateOrTime(t) || t == XQueryType.ANYURI
                    || t == XQueryType.HEXBINARY;
        }
        return ((isNumeric(f) || f == XQueryType.BOOLEAN) && (isNumeric(t) || t == XQueryType.BOOLEAN))
                || (f == XQueryType.DATETIME && isDateOrTime(t));
    }

    /**
     * The value of the atomic token <code>t</code> as a token of the target type.
     *
     * @throws XQueryException BAD_VAL_FOR_TYPE when the value cannot be cast
     */
    public Token cast(final Token t) throws XQueryException {
        final XQueryType from = m_context.getTypeManager().getXQueryType(t);
        final String s = ((AtomicToken) t).serialize();
        if (from == null || !isCastable(from, m_target)) {
            throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(s, m_target);
        }
        try {
            return create(from.primeType(), s);
        } catch (final RuntimeException e) {
            throw XQueryTypeException.BAD_VAL_FOR_TYPE.create(s, m_target, e);
        }
    }

    private Token create(final XQueryType from, final String value) throws XQueryException {
        final XQueryType to = m_target;
        if (to == XQueryType.STRING) {
            return m_tokenFactory.createString(value);
        }
        if (to == XQueryType.UNTYPEDATOMIC) {
            return m_tokenFactory.createUntypedAtomic(value);
        }
        final String s = value.trim();
        final boolean fromText = from == XQueryType.STRING || from == XQueryType.UNTYPEDATOMIC;
        if (to == XQueryType.ANYURI) {
            return m_tokenFactory.createURI(s);
        }
        if (to == XQueryType.HEXBINARY) {
            if (!s.matches("([0-9A-Fa-f]{2})*")) {
                throw new IllegalArgumentException(s);
            }
            return m_tokenFactory.createAtomic((short) 0x0C10, s.toUpperCase());
        }
        if (isDateOrTime(to)) {
            final XMLGregorianCalendar c = datatypeFactory().newXMLGregorianCalendar(s);
            if (to == XQueryType.DATE && !fromText) {
                c.setTime(DatatypeConstants.FIELD_UNDEFINED, DatatypeConstants.FIELD_UNDEFINED,
                        DatatypeConstants.FIELD_UNDEFINED);
                c.setMillisecond(DatatypeConstants.FIELD_UNDEFINED);
            } else if (to == XQueryType.TIME && !fromText) {
                c.setYear(DatatypeConstants.FIELD_UNDEFINED);
                c.setMonth(DatatypeConstants.FIELD_UNDEFINED);
                c.setDay(DatatypeConstants.FIELD_UNDEFINED);
            }
            if (!c.getXMLSchemaType().getLocalPart().equals(to.name().getName().getStringValue())) {
                throw new IllegalArgumentException(s);
            }
            return m_tokenFactory.createAtomic(to == XQueryType.DATE ? (short) 0x0C05
                    : to == XQueryType.TIME ? (short) 0x0C14 : (short) 0x0C06, c);
        }
        if (to == XQueryType.BOOLEAN) {
            if (fromText) {
                if (!s.matches("true|false|1|0")) {
                    throw new IllegalArgumentException(s);
                }
                return m_tokenFactory.createBoolean(s.equals("true") || s.equals("1"));
            }
            final double d = toDouble(s);
            return m_tokenFactory.createBoolean(d != 0 && !Double.isNaN(d));
        }
        final String number = from == XQueryType.BOOLEAN ? (s.equals("true") ? "1" : "0") : s;
        if (to == XQueryType.FLOAT) {
            return m_tokenFactory.createAtomic((short) 0x0C0A, Float.valueOf((float) toDouble(number)));
        }
        if (to == XQueryType.DOUBLE) {
            return m_tokenFactory.createAtomic((short) 0x0C08, Double.valueOf(toDouble(number)));
        }
        if (to == XQueryType.DECIMAL) {
            return m_tokenFactory.createAtomic((short) 0x0C07, new BigDecimal(number));
        }
        // an integer type: a text must be an integer, a number is truncated
        final BigInteger i = fromText ? new BigInteger(number) : new BigDecimal(number).toBigInteger();
        final int bits = to == XQueryType.BYTE ? 8 : to == XQueryType.SHORT ? 16 : to == XQueryType.INT ? 32 : 64;
        if (i.bitLength() >= bits) {
            throw new IllegalArgumentException(number);
        }
        return m_tokenFactory.createInteger(i.longValue());
    }

    private static double toDouble(final String s) {
        return Double.parseDouble(s.replace("INF", "Infinity"));
    }

    private static boolean isNumeric(final XQueryType t) {
        return t.isSubtypeOf(XQueryType.DECIMAL) || t == XQueryType.FLOAT || t == XQueryType.DOUBLE;
    }

    private static boolean isDateOrTime(final XQueryType t) {
        return t == XQueryType.DATE || t == XQueryType.TIME || t == XQueryType.DATETIME;
    }

    private static synchronized DatatypeFactory datatypeFactory() throws XQueryException {
        if (s_datatypeFactory == null) {
            try {
                s_datatypeFactory = DatatypeFactory.newInstance();
            } catch (final DatatypeConfigurationException e) {
                throw XQuerySystemException.UNEXPECTED.create(e);
            }
        }
        return s_datatypeFactory;
    }
}
