package weblogic.xml.query;

/**
 * Engine-wide settings.
 */
public final class XQRL
{
    /**
     * The parser Parser.createParser makes; it must have a public constructor taking
     * (Context, Reader, String, TokenFactory).
     */
    public static final String PARSER_CLASS_NAME = "weblogic.xml.query.parsers.StAXCursorAdaptor";

    private XQRL() { }
}
