/*
 * Round trip of a migrated database between SQL stores. An Orient folder is migrated into H2,
 * moved into a new PostgreSQL database (h2_to_postgres), then moved back into an empty folder
 * (postgres_to_h2). The result must equal the source H2 table by table. A second test drops a
 * table from the source and makes a config-only move, which has to name the missing table and drop
 * the repository tasks.
 */
package com.telralix.nexus.db.migrator;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.nexus.db.migrator.Migrator.rows;
import static com.telralix.nexus.db.migrator.Migrator.summary;
import static org.assertj.core.api.Assertions.assertThat;

class SqlToSqlIT {

  @Test
  void movesAnH2DatabaseToPostgresAndBack(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> { });
    // The Orient migration must run first, so db holds the H2 source of the move.
    assertThat(Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "-y").exitCode).isZero();
    String url = Migrator.newPostgresDatabase();

    Migrator.Run toPostgres = Migrator.run(parent, "", "--migration_type=h2_to_postgres", "--orient.folder=" + db,
        "--db_url=" + url, "-y");
    // An empty folder receives the H2 database written by postgres_to_h2. --orient.folder names
    // the H2 target folder here.
    Path back = Files.createDirectory(parent.resolve("back"));
    Migrator.Run toH2 = Migrator.run(parent, "", "--migration_type=postgres_to_h2", "--orient.folder=" + back,
        "--db_url=" + url, "-y");

    assertThat(toPostgres.exitCode).as(toPostgres.log).isZero();
    assertThat(toH2.exitCode).as(toH2.log).isZero();
    try (Connection source = Migrator.h2(db); Connection moved = Migrator.h2(back)) {
      assertThat(Migrator.migratedRows(moved)).isEqualTo(Migrator.migratedRows(source));
      // migratedRows leaves out the rebuild tasks, so their two triggers are counted on their own.
      assertThat(rows(moved, "SELECT COUNT(*) FROM qrtz_triggers WHERE description LIKE 'Rebuild repository%'"))
          .containsExactly("2");
    }
    // Both moves must report at least one processed record, and processed must equal migrated plus
    // filtered.
    for (Migrator.Run run : new Migrator.Run[]{toPostgres, toH2}) {
      assertThat(summary(run, "processed")).isPositive()
          .isEqualTo(summary(run, "migrated") + summary(run, "filtered"));
    }
  }

  @Test
  void aConfigOnlyMoveNamesAMissingTableAndDropsRepositoryTasks(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> { });
    assertThat(Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "-y").exitCode).isZero();
    try (Connection h2 = Migrator.h2(db); Statement statement = h2.createStatement()) {
      // The source now lacks the script table. The move must still succeed and report the table by
      // name.
      statement.execute("DROP TABLE script");
    }
    String url = Migrator.newPostgresDatabase();

    Migrator.Run run = Migrator.run(parent, "", "--migration_type=h2_to_postgres", "--orient.folder=" + db,
        "--db_url=" + url, "--content_migration=false", "-y");

    assertThat(run.exitCode).as(run.log).isZero();
    assertThat(run.log).contains("1 tables are missing from the source database").contains("[script]");
    try (Connection postgres = DriverManager.getConnection(url)) {
      // repository tasks are dropped; the browse rebuild waiting to run 'now' loses its trigger
      assertThat(rows(postgres, "SELECT description FROM qrtz_job_details ORDER BY 1"))
          .containsExactly("Compact blob store", "Rebuild repository browse");
      assertThat(rows(postgres, "SELECT description FROM qrtz_triggers")).containsExactly("Compact blob store");
      // All three repositories are still migrated without content.
      assertThat(Migrator.count(postgres, "repository")).isEqualTo(3);
    }
  }
}
