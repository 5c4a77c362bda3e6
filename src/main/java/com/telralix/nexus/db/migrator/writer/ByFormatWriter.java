/*
 * Splits each chunk into groups by the format that formatOf extracts. For each group it sets the
 * delegate's SQL to insertSql with '${format}' replaced, then writes the group as one batch.
 * Because the delegate JdbcBatchItemWriter is reconfigured for every group, it must not serve two
 * writers at once.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.Entity;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes entities grouped by format, putting the format into the insert statement.
 */
@AllArgsConstructor
public abstract class ByFormatWriter implements ItemWriter<Entity> {

  private final JdbcBatchItemWriter<Entity> jdbcWriter;

  private final String insertSql;

  private final Function<Entity, String> formatOf;

  @Override
  public void write(List<? extends Entity> items) throws Exception {
    // groupingBy rejects a null key, so an entity without a format makes the whole write throw. A
    // chunk of maven2 and npm items gives two groups and two batches.
    Map<String, List<Entity>> byFormat = items.stream().collect(Collectors.groupingBy(formatOf));
    for (Map.Entry<String, List<Entity>> entry : byFormat.entrySet()) {
      // Reset before each batch, because the previous group left its own format in the delegate's
      // SQL.
      jdbcWriter.setSql(insertSql.replace("${format}", entry.getKey()));
      jdbcWriter.write(entry.getValue());
    }
  }
}
