package com.bea.dsp.wrappers.rdb.adapter;

import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;

import java.util.List;

import weblogic.xml.query.tokens.QNameToken;

/**
 * The key of a table: the columns of its primary key, in key order.
 */
public final class KeySpecification {
  private final QNameToken m_keyElementName;
  private final List<ColumnDescription> m_keyColumns;

  /**
   * @param keyElementName the name of the element that holds a key's column elements
   */
  KeySpecification(QNameToken keyElementName, List<ColumnDescription> keyColumns) {
    m_keyElementName = keyElementName;
    m_keyColumns = keyColumns;
  }

  public QNameToken getKeyElementName() {
    return m_keyElementName;
  }

  public List<ColumnDescription> getKeyColumns() {
    return m_keyColumns;
  }
}
