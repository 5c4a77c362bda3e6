/*
 * Helpers shared by the integration tests. They build a Nexus OrientDB folder with NexusStandIn
 * from stubs/nexus-db.json, and run the migrator jar in a child JVM with piped input. They then
 * open the H2 or PostgreSQL target and read its rows as comparable text. normalized turns each
 * value into a form both databases give alike, so migratedRows from H2 and PostgreSQL can be
 * compared with equals. summary reads the record counts from the run's log.
 */
package com.telralix.nexus.db.migrator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.nexus.db.migrator.stub.NexusStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.postgresql.util.PGobject;

/**
 * Runs the migrator's jar as a user does, and reads what it wrote.
 */
final class Migrator {

  /**
   * Connects as a user allowed to create databases. It also serves as the template URL in which
   * newPostgresDatabase swaps the database name. It can be overridden with the system property
   * migrator.test.postgres.
   */
  static final String POSTGRES = System.getProperty("migrator.test.postgres",
      "jdbc:postgresql://localhost:5432/postgres?user=migrator&password=migrator");

  /**
   * Map keys are written sorted, both in the rewritten data file and in the JSON text built by
   * normalized.
   */
  private static final ObjectMapper MAPPER =
      new ObjectMapper().configure(SerializationFeature.ORDER_MAP_ENTRIES_BY_KEYS, true);

  private Migrator() {
  }

  /**
   * Exit code of the child process together with its stdout and stderr, which are merged into log.
   */
  static final class Run {

    final int exitCode;

    final String log;

    Run(int exitCode, String log) {
      this.exitCode = exitCode;
      this.log = log;
    }
  }

  /**
   * Uses the java binary of the JVM running the tests, and the jar named by the migrator.jar
   * system property. The working directory is workDir, so relative paths written by the jar land
   * there.
   */
  static Run run(Path workDir, String input, String... args) throws IOException, InterruptedException {
    List<String> command = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("migrator.jar")));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
    // Input holds the answers to the jar's prompts, for example "n\n". Closing stdin afterwards
    // gives end of input to any further read.
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().close();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new Run(process.waitFor(), log);
  }

  /**
   * A Nexus db folder written by the stand-in from its data file, changed first by the given change.
   */
  static Path nexusDb(Path parent, Consumer<ObjectNode> change) throws IOException {
    // The path is relative to the test JVM's working directory.
    ObjectNode data = (ObjectNode) MAPPER.readTree(Paths.get("stubs", "nexus-db.json").toFile());
    change.accept(data);
    Path dataFile = parent.resolve("nexus-db.json");
    MAPPER.writeValue(dataFile.toFile(), data);
    Path db = parent.resolve("db");
    // NexusStandIn throws if a database folder already exists, so each parent folder can hold only
    // one such db.
    NexusStandIn.create(db, dataFile);
    return db;
  }

  static Connection h2(Path folder) throws SQLException {
    // H2 adds the .mv.db suffix to the file name, so the file is folder/nexus.mv.db.
    return DriverManager.getConnection("jdbc:h2:" + folder.resolve("nexus").toAbsolutePath(), "sa", "");
  }

  /**
   * A new empty PostgreSQL database; its JDBC URL.
   */
  static String newPostgresDatabase() throws SQLException {
    // Dashes are removed so the name is a valid unquoted identifier. CREATE DATABASE takes no bind
    // parameters, so the name is concatenated.
    String name = "migrator_" + UUID.randomUUID().toString().replace("-", "");
    try (Connection connection = DriverManager.getConnection(POSTGRES);
         Statement statement = connection.createStatement()) {
      statement.execute("CREATE DATABASE " + name);
    }
    // Replaces the path segment before the '?'. For example ".../5432/postgres?user=..." becomes
    // ".../5432/migrator_<hex>?user=...". A URL without a '?' is returned unchanged.
    return POSTGRES.replaceFirst("/[^/?]+\\?", "/" + name + "?");
  }

  /**
   * The rows of a query, each as its columns' text joined with '|', in the query's order.
   */
  static List<String> rows(Connection connection, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
      // JDBC column indexes start at 1.
      int columns = resultSet.getMetaData().getColumnCount();
      while (resultSet.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= columns; i++) {
          // A SQL NULL becomes the text "null" through String.valueOf.
          row.append(i > 1 ? "|" : "").append(normalized(resultSet.getObject(i)));
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  /**
   * A value as both databases give it: instants for timestamps, json with its keys in order.
   */
  private static Object normalized(Object value) throws SQLException {
    // Blob positions start at 1. The int cast limits the read to 2^31-1 bytes.
    if (value instanceof Blob) {
      return Arrays.toString(((Blob) value).getBytes(1, (int) ((Blob) value).length()));
    }
    if (value instanceof byte[]) {
      return Arrays.toString((byte[]) value);
    }
    if (value instanceof Timestamp) {
      // Both timestamp kinds become Instants, so H2 and PostgreSQL rows print the same.
      return ((Timestamp) value).toInstant();
    }
    if (value instanceof OffsetDateTime) {
      return ((OffsetDateTime) value).toInstant();
    }
    // PostgreSQL json columns come back as PGobject, whose getValue is the JSON text.
    String text = String.valueOf(value instanceof PGobject ? ((PGobject) value).getValue() : value);
    if (text.startsWith("{")) {
      try {
        // Parsing into a TreeMap and writing back sorts the keys at every depth. Text that starts
        // with '{' but is not valid JSON is kept as it is.
        return MAPPER.writeValueAsString(MAPPER.readValue(text, TreeMap.class));
      }
      catch (IOException e) {
        return text;
      }
    }
    return text;
  }

  static int count(Connection connection, String table) throws SQLException {
    // A COUNT(*) query gives one row with one column, so the joined text is just the number.
    return Integer.parseInt(rows(connection, "SELECT COUNT(*) FROM " + table).get(0));
  }

  /**
   * The rows the migrator writes from the stand-in's data, table by table; the rebuild tasks are left out since
   * each run makes new ones.
   */
  static Map<String, List<String>> migratedRows(Connection connection) throws SQLException {
    // A LinkedHashMap keeps the listed table order. The unordered-row differences between
    // databases are removed by ORDER BY 1, 2 on each table.
    Map<String, List<String>> tables = new LinkedHashMap<>();
    for (String table : List.of("repository", "email_configuration", "api_key", "http_client_configuration", "tag",
        "maven2_content_repository", "maven2_component", "maven2_asset", "maven2_asset_blob", "maven2_component_tag",
        "nuget_content_repository", "nuget_component", "nuget_asset", "nuget_asset_blob")) {
      tables.put(table, rows(connection, "SELECT * FROM " + table + " ORDER BY 1, 2"));
    }
    // Only three columns are compared here, with the rebuild jobs filtered out by their
    // description.
    tables.put("qrtz_job_details", rows(connection, "SELECT job_name, description, job_data FROM qrtz_job_details"
        + " WHERE description NOT LIKE 'Rebuild repository%' ORDER BY 1"));
    // The inner join keeps only triggers that have a cron row.
    tables.put("qrtz_triggers", rows(connection, "SELECT t.trigger_name, t.trigger_type, c.cron_expression"
        + " FROM qrtz_triggers t JOIN qrtz_cron_triggers c ON c.trigger_name = t.trigger_name ORDER BY 1"));
    return tables;
  }

  static int summary(Run run, String what) {
    // For example, a log line "42 records were migrated" gives 42. The result is -1 when the line
    // is missing. The what argument becomes part of the regex as it is.
    Matcher matcher = Pattern.compile("(\\d+) records were " + what).matcher(run.log);
    return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
  }
}
