package com.bea.dsp.wrappers.rdb.runtime;

import com.bea.dsp.wrappers.rdb.exceptions.RDBWrapperException;
import com.bea.dsp.wrappers.rdb.sql.execution.SQLRuntimeContext;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLType;
import com.bea.dsp.wrappers.rdb.sql.lang.SQLTypeSelector;
import com.bea.dsp.wrappers.rdb.utils.SQLXTools;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaGlobalElement;
import org.apache.xmlbeans.SchemaParticle;
import org.apache.xmlbeans.SchemaTypeLoader;

import weblogic.xml.query.exceptions.XQueryException;
import weblogic.xml.query.exceptions.XQueryStaticException;
import weblogic.xml.query.schema.XQuerySchemaManager;
import weblogic.xml.query.tokens.ExtendedTokenFactory;
import weblogic.xml.query.tokens.QNameToken;
import weblogic.xml.query.tokens.Token;
import weblogic.xml.query.types.XQueryType;

/**
 * Builds the token sequence for rows of a {@link ResultSet}. This implementation uses the XML
 * schema of the row element (named by the constructor's <code>rowElemName</code> argument)
 * to describe the structure of the returned data. The row element's content model consists
 * of elements, one element for each column.
 *
 * When the result set has a different number of columns than the schema defines, ResultSet's
 * columns are matched by name against the names of these elements. The column-element
 * match is performed case-insensitively; a column without a matching element is an error,
 * and elements without a matching column must be optional.
 *
 * Note that the implementation does not correctly handle the case where two or more elements
 * differ only by name case.
 *
 * In order to convert the SQL data to XQuery data, XQuery type (defined by the Schema type
 * of the corresponding element) to SQL type (of the corresponding column) convergence is used.
 */
final class SchemabasedTokenBuilder2 extends ElementTokenBuilderBase {
    private final SchemaGlobalElement m_rowElem;
    private final SchemaParticle m_rowElemContentModel;
    private final XQueryType m_rowElemContentType;
    private final List m_columnInfos; // List<ColumnInfo>

    public SchemabasedTokenBuilder2(final ResultSet rs,
                                   final SQLRuntimeContext sqlContext,
                                   final ExtendedTokenFactory tf,
                                   final QNameToken rowElemName)
            throws XQueryException {
        super(rs, sqlContext, tf, rowElemName);

        final XQuerySchemaManager.NativeTypeSystem nts
                = m_context.getSchemaManager().getNativeTypeSystemForElement(rowElemName);
        if (nts == null) {
            throw XQueryStaticException.UNDECLARED_ELEMENT.create(rowElemName.serialize());
        }
        final SchemaTypeLoader xbeansTypeLoader = (SchemaTypeLoader)nts.getReference();
        m_rowElem = xbeansTypeLoader.findElement(rowElemName.asQName());
        m_rowElemContentModel = m_rowElem.getType().getContentModel();
        m_rowElemContentType = m_context.getTypeManager().findElement(rowElemName).effectiveType();

        // Map keys are the uppercased local names from createLookupName(). Two elements whose
        // names differ only by case share a key, and the later one replaces the earlier.
        final LinkedHashMap columnInfosFromSchema = getColumnsFromSchema();
        final LinkedHashMap columnInfosFromResultSet = getColumnsFromResultSet(columnInfosFromSchema);

        // Reference comparison is deliberate. getColumnsFromResultSet() returns the same map
        // instance when the column counts agree.
        if ((columnInfosFromSchema != columnInfosFromResultSet)) {
            // The result set has a different number of columns than the schema defines,
            // so the matched columns must be validated against the content model.
            checkContentModel(columnInfosFromSchema, columnInfosFromResultSet);
        }

        // Entries are indexed by 0-based result set column. When the counts agree, columns are
        // matched to elements by position, and names are not compared.
        m_columnInfos = new ArrayList(columnInfosFromResultSet.values()); // one per result set column

        // Runs after m_columnInfos is set, because binding walks it by column index.
        bindSQLTypes();
    }

    protected XQueryType getXQueryRowType() {
        return m_rowElemContentType;
    }

    public Token beginColumn(final int columnIndex) {
        final ColumnInfo ci = (ColumnInfo) m_columnInfos.get(columnIndex);
        return m_tokenFactory.createBeginElement(ci.m_nameToken, ci.m_xqueryType.schemaName());
    }

    public Token columnTypedValue(final int columnIndex) throws RDBWrapperException {
        final ColumnInfo ci = (ColumnInfo) m_columnInfos.get(columnIndex);
        final int jdbcIdx = jdbcIndex(columnIndex);
        final SQLType sqlType = ci.m_sqlType;
        final Token t = unmarshall(sqlType, jdbcIdx, ci.m_xqueryType);

        // An SQL null is allowed only for elements with minOccurs 0. The error reports the 1-based
        // JDBC index.
        if ((t == null) && !ci.m_optional) {
            throw (RDBWrapperException) RDBWrapperException.UNEXPECTED_NULL_VALUE.create(String.valueOf(jdbcIdx));
        }

        return t;
    }

    private LinkedHashMap getColumnsFromSchema() throws RDBWrapperException {
        final LinkedHashMap columnInfos = new LinkedHashMap();

        // Accepted row content models are a sequence or all group of plain elements, or a single
        // element. Anything else is rejected.
        switch (m_rowElemContentModel.getParticleType()) {
            case SchemaParticle.SEQUENCE:
            case SchemaParticle.ALL: {
                final SchemaParticle[] particles = m_rowElemContentModel.getParticleChildren();

                for (int i = 0; i < particles.length; i++) {
                    final SchemaParticle particle = particles[i];
                    // Each child must be an element occurring at most once. minOccurs may be 0 or
                    // 1, and maxOccurs must be exactly 1, so repeated elements and nested groups
                    // fail.
                    final boolean accept = (particle.getParticleType() == SchemaParticle.ELEMENT) &&
                            (particle.getIntMinOccurs() <= 1) && (particle.getIntMaxOccurs() == 1);

                    if (!accept) {
                        throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create(m_rowElem.getName() + " (" +
                                jdbcIndex(i) + ")");
                    }

                    final ColumnInfo columnInfo = createColumnInfo(particle, i);
                    columnInfos.put(columnInfo.m_lookupName, columnInfo);
                }

                break;
            }

            case SchemaParticle.ELEMENT: {
                final ColumnInfo columnInfo = createColumnInfo(m_rowElemContentModel, 0);
                columnInfos.put(columnInfo.m_lookupName, columnInfo);
                break;
            }

            default: {
                throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create(m_rowElem.getName());
            }
        }

        return columnInfos;
    }

    private LinkedHashMap getColumnsFromResultSet(final LinkedHashMap columnInfosFromSchema)
            throws RDBWrapperException {
        try {
            // Equal counts skip name matching entirely.
            if (columnInfosFromSchema.size() == m_resultmd.getColumnCount()) {
                return columnInfosFromSchema;
            } else {
                final LinkedHashMap columnInfos = new LinkedHashMap();

                for (int i = 0; i < m_columnCount; i++) {
                    final String columnName = m_sqlContext.getSQLProvider().
                            getColumnLabel(m_resultmd, jdbcIndex(i), m_sqlContext);
                    // The label goes through the same mapping and uppercasing as schema names, so
                    // "id" and "ID" both match an element named Id.
                    final String columnNameSQLX = SQLXTools.mapIdentifier(columnName, 1);
                    final String columnLookupName = createLookupName(columnNameSQLX);
                    final ColumnInfo columnInfo = (ColumnInfo) columnInfosFromSchema.get(columnLookupName);

                    if (columnInfo == null) {
                        // Every result set column must match some element. Unmatched columns are
                        // never silently dropped.
                        throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create(m_rowElem.getName()
                                + " (" + columnLookupName + ")");
                    }

                    columnInfos.put(columnInfo.m_lookupName, columnInfo);
                }

                return columnInfos;
            }
        } catch (SQLException e) {
            throw (RDBWrapperException) RDBWrapperException.METADATA_ACCESS_ERROR.create(e);
        }
    }

    private void checkContentModel(final LinkedHashMap columnInfosFromSchema,
                                   final LinkedHashMap columnInfosFromResultSet)
            throws RDBWrapperException {
        final SchemaParticle rowElemContentModel = m_rowElem.getType().getContentModel();

        switch (rowElemContentModel.getParticleType()) {
            case SchemaParticle.ALL: {
                // Schema elements missing from the result set are legal only if all of
                // them are optional. Else, an exception is thrown.
                final Set missingColumns = new HashSet(columnInfosFromSchema.values());
                missingColumns.removeAll(columnInfosFromResultSet.values());

                if (!missingColumns.isEmpty()) {
                    requireOnlyOptionalColumns(missingColumns.iterator());
                }

                break;
            }

            case SchemaParticle.SEQUENCE: {
                // The result set columns must appear in schema order; schema elements
                // skipped in between or left over at the end must be optional.
                final Iterator sitr = columnInfosFromSchema.values().iterator();
                final Iterator ritr = columnInfosFromResultSet.values().iterator();

                while (ritr.hasNext()) {
                    final ColumnInfo rci = (ColumnInfo) ritr.next();
                    boolean scifound = false;

                    sitr_loop:
                    while (sitr.hasNext()) {
                        final ColumnInfo sci = (ColumnInfo) sitr.next();

                        if (sci == rci) {
                            scifound = true;
                            break sitr_loop;
                        } else if (!sci.m_optional) {
                            throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create
                                    (m_rowElem.getName() + " (" + sci.m_name + ")");
                        }
                    }

                    if (!scifound) {
                        throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create
                                (m_rowElem.getName() + " (" + rci.m_name + ")");
                    }
                }

                // Schema elements after the last matched column must also be optional.
                requireOnlyOptionalColumns(sitr);
                break;
            }

            case SchemaParticle.ELEMENT: {
                // A single-element content model needs a result set with exactly one column.
                if (columnInfosFromResultSet.size() != 1) {
                    throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create(m_rowElem.getName());
                }

                break;
            }

            default: {
                // cannot happen
            }
        }
    }

    private void bindSQLTypes() throws RDBWrapperException {
        for (int i = 0; i < m_columnCount; i++) {
            final ColumnInfo columnInfo = (ColumnInfo) m_columnInfos.get(i);
            // With failIfUnknown false, a null database type is passed to bind() instead of being
            // rejected here.
            final SQLType sqlDbType = columnTypeSQL(i, false);
            columnInfo.bind(sqlDbType, i);
        }
    }

    private void requireOnlyOptionalColumns(final Iterator citr) throws RDBWrapperException {
        while (citr.hasNext()) {
            final ColumnInfo ci = (ColumnInfo) citr.next();

            if (!ci.m_optional) {
                throw (RDBWrapperException) RDBWrapperException.SCHEMA_BAD_ROW_ELEMENT.create(m_rowElem.getName() + " (" +
                        ci.m_name + ")");
            }
        }
    }

    // Not static
    private class ColumnInfo {
        final QName m_name;
        final String m_lookupName;
        final XQueryType m_xqueryType;
        final boolean m_optional;
        final SQLTypeSelector m_typeSelector;

        SQLType m_sqlType; // not final; set via bind()
        QNameToken m_nameToken;

        ColumnInfo(final QName name,
                   final XQueryType xqueryType,
                   final boolean optional,
                   final SQLTypeSelector typeSelector) {
            m_name = name;
            m_lookupName = createLookupName(name.getLocalPart());
            m_xqueryType = xqueryType;
            m_optional = optional;
            m_typeSelector = typeSelector;
        }

        void bind(final SQLType sqlDbType, final int columnIdx) throws RDBWrapperException {
            // The element's selector chooses the SQL type to read with, given the database type.
            // Null means this element type cannot be read from that column.
            final SQLType sqlType = m_typeSelector.pickUnmarshaller(sqlDbType);

            if (sqlType == null) {
                throw (RDBWrapperException) RDBWrapperException.
                        BAD_XQUERY_TYPE_READ.
                        create(m_xqueryType.schemaName().serialize(), String.valueOf(jdbcIndex(columnIdx)));
            } else {
                m_sqlType = sqlType;
                // The name token is created only after a successful bind.
                m_nameToken = m_context.getTokenFactory().createQName(m_name);
            }
        }
    }

    /**
     * Creates a column info based on a schema particle.
     *
     * @param p         the particle
     * @param columnIdx the column index, a 0-based one
     * @return a column info
     * @throws RDBWrapperException thrown if the particle's type does not resolve to an XQuery type,
     *                             or the SQL provider has no {@link SQLTypeSelector} for that type
     */
    private ColumnInfo createColumnInfo(final SchemaParticle p, final int columnIdx) throws RDBWrapperException {
        final QName contentTypeQName = p.getType().getName();
        final QNameToken contentTypeQNameToken = m_context.getTokenFactory().createQName(contentTypeQName);
        // The element's schema type name is resolved to an XQuery type. Both a missing XQuery type
        // and a missing provider mapping fail with the 1-based column index.
        final XQueryType xqueryType = m_context.getTypeManager().findType(contentTypeQNameToken);

        if (xqueryType == null) {
            throw (RDBWrapperException) RDBWrapperException.
                    BAD_XQUERY_TYPE_READ.
                    create(contentTypeQNameToken.serialize(),
                            String.valueOf(jdbcIndex(columnIdx)));
        }

        final SQLTypeSelector typeSelector = m_sqlContext.getSQLProvider().mapXQueryType(xqueryType);

        if (typeSelector == null) {
            throw (RDBWrapperException) RDBWrapperException.
                    BAD_XQUERY_TYPE_READ.
                    create(contentTypeQNameToken.serialize(),
                            String.valueOf(jdbcIndex(columnIdx)));
        }

        // Only minOccurs 0 makes a column optional and thus allows SQL null.
        final boolean optional = p.getIntMinOccurs() == 0;
        return new ColumnInfo(p.getName(), xqueryType, optional, typeSelector);
    }

    private static String createLookupName(final String name) {
        // Case folding uses the default locale. Schema names and column labels both pass through
        // here, so they are folded the same way.
        return name.toUpperCase();
    }
}
