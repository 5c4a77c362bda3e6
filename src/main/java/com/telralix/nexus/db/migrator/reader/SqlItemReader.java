/*
 * Chains one JDBC cursor reader per registered table, in registration order, opening each on
 * demand and closing it once it runs dry. Tables are registered with table before open, which
 * starts the table iterator, and read must not run before open. Tables absent from the source are
 * skipped and, after the step, merged into a set in the job context. No state is saved, so a
 * restarted step reads every table again.
 */
package com.telralix.nexus.db.migrator.reader;

import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.entity.Entity;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.ExitStatus;
import org.springframework.batch.core.StepExecution;
import org.springframework.batch.core.StepExecutionListener;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.ItemStreamReader;
import org.springframework.batch.item.database.JdbcCursorItemReader;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads the tables of the source database one after another, each row into the entity of its table. A table the
 * source lacks is noted in the job context's 'missingTables'.
 */
@Slf4j
public class SqlItemReader implements ItemStreamReader<Entity>, StepExecutionListener {

  private final DataSource dataSource;

  /**
   * Table name to the query that reads it and the entity it reads into.
   */
  private final Map<String, Map.Entry<String, Class<? extends Entity>>> queries;

  /**
   * Collects the skipped table names for this reader instance until afterStep copies them to the
   * job context.
   */
  private final Set<String> missingTables = new HashSet<>();

  private Iterator<Map.Entry<String, Map.Entry<String, Class<? extends Entity>>>> tables;

  private JdbcCursorItemReader<Entity> current;

  public SqlItemReader(DataSource dataSource) {
    this.dataSource = dataSource;
    this.queries = new LinkedHashMap<>();
  }

  /**
   * Registering a name again replaces its query and entity class but keeps its first position in
   * the order.
   */
  public SqlItemReader table(String table, String query, Class<? extends Entity> entityClass) {
    queries.put(table, Map.entry(query, entityClass));
    return this;
  }

  public SqlItemReader table(String table, Class<? extends Entity> entityClass) {
    // BeanPropertyRowMapper matches columns to properties by name, so a column user_id fills
    // userId.
    return table(table, "SELECT * FROM " + table, entityClass);
  }

  @Override
  public Entity read() throws Exception {
    // For table a with two rows, table b missing and table c with one row, reads give a1, a2, c1
    // and then null, with b noted as missing.
    while (current != null || tables.hasNext()) {
      if (current == null) {
        current = openNext();
        continue;
      }
      Entity entity = current.read();
      if (entity != null) {
        return entity;
      }
      current.close();
      current = null;
    }
    return null;
  }

  private JdbcCursorItemReader<Entity> openNext() throws Exception {
    Map.Entry<String, Map.Entry<String, Class<? extends Entity>>> table = tables.next();
    if (!exists(table.getKey())) {
      log.warn("The table {} is missing from the source database", table.getKey());
      missingTables.add(table.getKey());
      return null;
    }
    JdbcCursorItemReader<Entity> reader = new JdbcCursorItemReader<>();
    reader.setDataSource(dataSource);
    reader.setSql(table.getValue().getKey());
    RowMapper<? extends Entity> rowMapper = new BeanPropertyRowMapper<>(table.getValue().getValue());
    reader.setRowMapper(rowMapper::mapRow);
    // Nothing is written to a context, in line with update storing nothing.
    reader.setSaveState(false);
    reader.afterPropertiesSet();
    // A fresh context starts each cursor at its first row.
    reader.open(new ExecutionContext());
    return reader;
  }

  private boolean exists(String table) {
    // The lowercased catalog name is compared with the name as registered, so a table name must be
    // registered in lower case to be found.
    return new JdbcTemplate(dataSource).queryForObject(
        "SELECT COUNT(*) FROM information_schema.tables WHERE LOWER(table_name) = ?", Integer.class, table) > 0;
  }

  @Override
  public void open(ExecutionContext executionContext) {
    tables = queries.entrySet().iterator();
  }

  @Override
  public void update(ExecutionContext executionContext) {
    // restart is not supported
  }

  @Override
  public void close() {
    // Releases the cursor left open when the step ends partway through a table.
    if (current != null) {
      current.close();
      current = null;
    }
  }

  @Override
  public void beforeStep(StepExecution stepExecution) {
    // tables are opened on the first read
  }

  @Override
  @SuppressWarnings("unchecked")
  public ExitStatus afterStep(StepExecution stepExecution) {
    // Sets from earlier steps are merged: a step missing {a} followed by one missing {b} leaves
    // {a, b}. Returning null keeps the step's exit status.
    if (!missingTables.isEmpty()) {
      ExecutionContext jobContext = stepExecution.getJobExecution().getExecutionContext();
      Set<String> allMissing = jobContext.containsKey(Constants.MISSING_TABLES)
          ? (Set<String>) jobContext.get(Constants.MISSING_TABLES) : new HashSet<>();
      allMissing.addAll(missingTables);
      jobContext.put(Constants.MISSING_TABLES, allMissing);
    }
    return null;
  }
}
