package weblogic.xml.query.exceptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An error code: a message pattern with {0}, {1}, ... placeholders and the maker of the exception
 * it stands for. Exception classes declare their codes as constants, e.g.
 * <code>XQuerySystemException.UNEXPECTED.create(e)</code>. The arguments fill the placeholders in
 * order; an Object[] argument is spread into its elements, the first Throwable among them also
 * becomes the cause, and a warning's first XQuerySourceLocation its location.
 */
public class XQueryErrorCode
{
    /** Makes the exception of a code, e.g. <code>XQuerySystemException::new</code>. */
    public interface Maker {
        XQueryException make(XQueryErrorCode code, Object[] args);
    }

    private final Maker m_maker;
    private final String m_pattern;

    /**
     * @param maker makes the exception; null for codes only raised as warnings
     * @param pattern the message, with {n} for the n-th argument
     */
    public XQueryErrorCode(Maker maker, String pattern) {
        m_maker = maker;
        m_pattern = pattern;
    }

    public XQueryException create(Object... args) {
        return m_maker.make(this, flatten(args));
    }

    public void raise(Object... args) throws XQueryException {
        throw create(args);
    }

    /** Reports this code as a warning to the listener instead of throwing. */
    public void raise(XQueryWarningListener listener, Object... args) {
        listener.giveWarning(new XQueryWarning(this, flatten(args)));
    }

    String format(Object[] args) {
        String msg = m_pattern;
        for (int i = 0; i < args.length; i++) {
            msg = msg.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return msg;
    }

    static <T> T find(Object[] args, Class<T> type) {
        for (Object arg : args) {
            if (type.isInstance(arg)) return type.cast(arg);
        }
        return null;
    }

    private static Object[] flatten(Object[] args) {
        List<Object> flat = new ArrayList<Object>();
        if (args != null) {
            for (Object arg : args) {
                if (arg instanceof Object[]) flat.addAll(Arrays.asList((Object[]) arg));
                else flat.add(arg);
            }
        }
        return flat.toArray();
    }

    public String toString() {
        return m_pattern;
    }
}
