/*
 * Gives ByFormatWriter each tag's format as the grouping key, so tags are batched into the table
 * of their format.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.ComponentTagEntity;
import com.telralix.nexus.db.migrator.entity.Entity;

import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes component tags into the table of their format.
 */
public class ComponentTagWriter extends ByFormatWriter {

  /**
   * Every item must be a ComponentTagEntity; any other type fails the cast during grouping.
   */
  public ComponentTagWriter(JdbcBatchItemWriter<Entity> jdbcWriter, String insertSql) {
    super(jdbcWriter, insertSql, entity -> ((ComponentTagEntity) entity).getFormat());
  }
}
