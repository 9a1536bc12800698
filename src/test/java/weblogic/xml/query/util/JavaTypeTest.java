/*
 * Checks how JavaType maps Java classes and values to its constants and their XQuery types. An
 * exact class match, a subclass of a mapped class, an unmapped class and a value's runtime class
 * are each covered.
 */
package weblogic.xml.query.util;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

import weblogic.xml.query.types.XQueryType;

public class JavaTypeTest {

    /**
     * An unmapped subclass of java.util.Date, used to show that subclasses map to DATE.
     */
    static class MyDate extends Date { }

    @Test
    public void mapsClassesAndValues() {
        assertSame(JavaType.STRING, JavaType.fromClass(String.class));
        assertEquals(XQueryType.STRING, JavaType.fromClass(String.class).getXQueryType());
        assertSame(JavaType.SQLTIMESTAMP, JavaType.fromClass(Timestamp.class));
        // MyDate has no entry of its own and resolves through its superclass Date, which maps to
        // xs:dateTime.
        assertSame(JavaType.DATE, JavaType.fromClass(MyDate.class));
        assertEquals(XQueryType.DATETIME, JavaType.fromClass(MyDate.class).getXQueryType());
        // A class with no mapping gives OTHER.
        assertSame(JavaType.OTHER, JavaType.fromClass(ArrayList.class));
        // fromObject resolves through the value's runtime class, here BigDecimal.
        assertSame(JavaType.BIGDECIMAL, JavaType.fromObject(new BigDecimal("1")));
    }
}
