package com.telralix.nexus.db.migrator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telralix.nexus.db.migrator.stub.NexusStandIn;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Runs the migrator's jar as a user does, and reads what it wrote.
 */
final class Migrator {

  static final String POSTGRES = System.getProperty("migrator.test.postgres",
      "jdbc:postgresql://localhost:5432/postgres?user=migrator&password=migrator");

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private Migrator() {
  }

  static final class Run {

    final int exitCode;

    final String log;

    Run(int exitCode, String log) {
      this.exitCode = exitCode;
      this.log = log;
    }
  }

  static Run run(Path workDir, String input, String... args) throws IOException, InterruptedException {
    List<String> command = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-jar", System.getProperty("migrator.jar")));
    command.addAll(Arrays.asList(args));
    Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
    process.getOutputStream().write(input.getBytes(StandardCharsets.UTF_8));
    process.getOutputStream().close();
    String log = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new Run(process.waitFor(), log);
  }

  /**
   * A Nexus db folder written by the stand-in from its data file, changed first by the given change.
   */
  static Path nexusDb(Path parent, Consumer<ObjectNode> change) throws IOException {
    ObjectNode data = (ObjectNode) MAPPER.readTree(Paths.get("stubs", "nexus-db.json").toFile());
    change.accept(data);
    Path dataFile = parent.resolve("nexus-db.json");
    MAPPER.writeValue(dataFile.toFile(), data);
    Path db = parent.resolve("db");
    NexusStandIn.create(db, dataFile);
    return db;
  }

  static Connection h2(Path folder) throws SQLException {
    return DriverManager.getConnection("jdbc:h2:" + folder.resolve("nexus").toAbsolutePath(), "sa", "");
  }

  /**
   * A new empty PostgreSQL database; its JDBC URL.
   */
  static String newPostgresDatabase() throws SQLException {
    String name = "migrator_" + UUID.randomUUID().toString().replace("-", "");
    try (Connection connection = DriverManager.getConnection(POSTGRES);
         Statement statement = connection.createStatement()) {
      statement.execute("CREATE DATABASE " + name);
    }
    return POSTGRES.replaceFirst("/[^/?]+\\?", "/" + name + "?");
  }

  /**
   * The rows of a query, each as its columns' text joined with '|', in the query's order.
   */
  static List<String> rows(Connection connection, String sql) throws SQLException {
    List<String> rows = new ArrayList<>();
    try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
      int columns = resultSet.getMetaData().getColumnCount();
      while (resultSet.next()) {
        StringBuilder row = new StringBuilder();
        for (int i = 1; i <= columns; i++) {
          Object value = resultSet.getObject(i);
          row.append(i > 1 ? "|" : "").append(value instanceof byte[] ? Arrays.toString((byte[]) value) : value);
        }
        rows.add(row.toString());
      }
    }
    return rows;
  }

  static int count(Connection connection, String table) throws SQLException {
    return Integer.parseInt(rows(connection, "SELECT COUNT(*) FROM " + table).get(0));
  }

  static int summary(Run run, String what) {
    java.util.regex.Matcher matcher =
        java.util.regex.Pattern.compile("(\\d+) records were " + what).matcher(run.log);
    return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
  }
}
