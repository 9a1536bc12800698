package weblogic.xml.query.compiler;

import java.util.Arrays;

import weblogic.xml.query.operators.Operator;
import weblogic.xml.query.tokens.BasicTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.types.XQueryType;

/**
 * The built-in operators and the names the compiler refers to. An operator whose signature lists
 * no parameters takes any number of arguments.
 */
public final class CompilerConstants {
    private CompilerConstants() {
    }

    /** The namespace of the standard functions. */
    public static final String FN_URI = "http://www.w3.org/2005/xpath-functions";

    /** The namespace of the operators behind the XQuery syntax. */
    public static final String OP_URI = "http://www.w3.org/2002/08/xquery-operators";

    /** The namespace of the engine's own functions and generated names. */
    public static final String INTERNAL_URI = "urn:xquery-engine:internal";

    /** The name of the variable holding the context item. */
    public static final QNameToken DOT_VAR = name(INTERNAL_URI, "dot");

    private static final XQueryType BOOLEAN_OPT =
        XQueryType.of(XQueryType.BOOLEAN, XQueryType.QUANT_OPTIONAL);

    /** The comma operator: the items of each argument in turn. */
    public static final Operator CONCATENATE = op(OP_URI, "concatenate", XQueryType.ITEM_STAR);
    public static final Operator EMPTY =
        op(FN_URI, "empty", XQueryType.BOOLEAN, XQueryType.ITEM_STAR);
    public static final Operator AND = op(OP_URI, "and", XQueryType.BOOLEAN);
    public static final Operator DATA =
        op(FN_URI, "data", XQueryType.ANYATOMICTYPE_STAR, XQueryType.ITEM_STAR);
    /** The child nodes of the given nodes. */
    public static final Operator CHILDREN =
        op(INTERNAL_URI, "children", XQueryType.ITEM_STAR, XQueryType.ITEM_STAR);
    public static final Operator VALIDATE =
        op(INTERNAL_URI, "validate", XQueryType.ANYELEMENT, XQueryType.ANYELEMENT);
    /** The field of an array tuple at a position. */
    public static final Operator GET_FIELD_VALUE = op(INTERNAL_URI, "getFieldValue",
        XQueryType.ANYATOMICTYPE_STAR, XQueryType.ITEM_STAR, XQueryType.INTEGER);
    public static final Operator EXECUTE_SQL_INTERNAL =
        op(INTERNAL_URI, "executeSQL", XQueryType.ITEM_STAR);
    /** The SQL modifications, which change data. */
    public static final Operator EXECUTE_SQL_INSERT_INTERNAL = modification("executeSQLInsert");
    public static final Operator EXECUTE_SQL_UPDATE_INTERNAL = modification("executeSQLUpdate");
    public static final Operator EXECUTE_SQL_DELETE_INTERNAL = modification("executeSQLDelete");

    /** Value comparisons: true when both operands are equal, empty if either is empty. */
    public static final Operator BOOLEAN_EQ = eq("boolean-equal", XQueryType.BOOLEAN);
    public static final Operator DATE_EQ = eq("date-equal", XQueryType.DATE);
    public static final Operator DATETIME_EQ = eq("dateTime-equal", XQueryType.DATETIME);
    public static final Operator DECIMAL_EQ = eq("decimal-equal", XQueryType.DECIMAL);
    public static final Operator DOUBLE_EQ = eq("double-equal", XQueryType.DOUBLE);
    public static final Operator FLOAT_EQ = eq("float-equal", XQueryType.FLOAT);
    public static final Operator INTEGER_EQ = eq("integer-equal", XQueryType.INTEGER);
    public static final Operator STRING_EQ = eq("string-equal", XQueryType.STRING);
    public static final Operator TIME_EQ = eq("time-equal", XQueryType.TIME);
    public static final Operator HEXBINARY_EQ = eq("hexBinary-equal", XQueryType.HEXBINARY);
    public static final Operator DURATION_EQ = eq("duration-equal", XQueryType.DURATION);
    public static final Operator YMDURATION_EQ =
        eq("yearMonthDuration-equal", XQueryType.YEARMONTHDURATION);
    public static final Operator DTDURATION_EQ =
        eq("dayTimeDuration-equal", XQueryType.DAYTIMEDURATION);

    private static QNameToken name(String uri, String local) {
        return BasicTokenFactory.INSTANCE.createQName(local, uri);
    }

    private static Operator op(String uri, String local, XQueryType output, XQueryType... inputs) {
        return new Operator(name(uri, local), '\u0001',
            new Operator.Signature(Arrays.asList(inputs), output));
    }

    private static Operator modification(String local) {
        return new Operator(name(INTERNAL_URI, local), '\u0001',
            new Operator.Signature(Arrays.<XQueryType>asList(), XQueryType.ITEM_STAR)) {
            public boolean hasSideEffects() {
                return true;
            }
        };
    }

    private static Operator eq(String local, XQueryType operand) {
        XQueryType t = XQueryType.of(operand, XQueryType.QUANT_OPTIONAL);
        return op(OP_URI, local, BOOLEAN_OPT, t, t);
    }
}
