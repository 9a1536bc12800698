package com.bea.dsp.wrappers.rdb.adapter;

import com.bea.dsp.wrappers.rdb.sql.lang.ColumnDescription;

/**
 * Which columns an UPDATE or DELETE checks in its WHERE clause against the values the row was
 * read with, so that it changes only that row: the key columns, or every column of a table
 * without a key. A new value (update kind 1) has nothing to check.
 */
public final class UpdateLockingStrategy {
  private final KeySpecification m_key;

  /**
   * @param key the table's key, or null when it has none
   */
  UpdateLockingStrategy(KeySpecification key) {
    m_key = key;
  }

  public boolean isChecked(ColumnDescription column, int updateKind) {
    return updateKind != 1 && (m_key == null || m_key.getKeyColumns().contains(column));
  }
}
