/*
 * Gives ByFormatWriter each content repository's format, so repositories are batched into the
 * table of their format.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.ContentRepositoryEntity;
import com.telralix.nexus.db.migrator.entity.Entity;

import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes content repositories into the table of their format.
 */
public class ContentRepositoryWriter extends ByFormatWriter {

  /**
   * Every item must be a ContentRepositoryEntity; any other type fails the cast during grouping.
   */
  public ContentRepositoryWriter(JdbcBatchItemWriter<Entity> jdbcWriter, String insertSql) {
    super(jdbcWriter, insertSql, entity -> ((ContentRepositoryEntity) entity).getFormat());
  }
}
