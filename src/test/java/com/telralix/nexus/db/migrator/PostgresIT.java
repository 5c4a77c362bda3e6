/*
 * Integration tests of migrations into PostgreSQL. The same Orient folder is first migrated into
 * H2 so that its rows serve as the reference, and the PostgreSQL copy must match them table by
 * table. They also check that a target already holding migrated data is refused unless
 * --force=true is given, and that a PostgreSQL run without a URL fails.
 */
package com.telralix.nexus.db.migrator;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static com.telralix.nexus.db.migrator.Migrator.rows;
import static org.assertj.core.api.Assertions.assertThat;

class PostgresIT {

  @Test
  void migratesIntoPostgresTheRowsOfAnH2RunAndGuardsTheTarget(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> { });
    String url = Migrator.newPostgresDatabase();
    // The H2 run first fills the reference database that migratedRows compares against.
    assertThat(Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "-y").exitCode).isZero();

    Migrator.Run run = Migrator.run(parent, "", "--migration_type=postgres", "--orient.folder=" + db, "--db_url=" + url,
        "-y");

    assertThat(run.exitCode).as(run.log).isZero();
    // The URL's password is masked in the log.
    assertThat(run.log).contains("password=****").doesNotContain("password=migrator");
    try (Connection h2 = Migrator.h2(db); Connection postgres = DriverManager.getConnection(url)) {
      assertThat(Migrator.migratedRows(postgres)).isEqualTo(Migrator.migratedRows(h2));
      // identity sequences were moved past the migrated ids
      assertThat(rows(postgres, "INSERT INTO maven2_component (repository_id, namespace, name, kind, version)"
          + " VALUES (1, 'org.example', 'later', '', '1.0') RETURNING component_id")).containsExactly("3");
    }

    // The same target a second time is refused.
    Migrator.Run again = Migrator.run(parent, "", "--migration_type=postgres", "--orient.folder=" + db,
        "--db_url=" + url, "-y");
    assertThat(again.exitCode).isNotZero();
    assertThat(again.log).contains("The target database already holds migrated data");

    // With --force=true the run goes through. Afterwards the table holds just the two migrated
    // demo components, and the row named later that was inserted above is no longer there.
    Migrator.Run forced = Migrator.run(parent, "", "--migration_type=postgres", "--orient.folder=" + db,
        "--db_url=" + url, "--force=true", "-y");
    assertThat(forced.exitCode).as(forced.log).isZero();
    try (Connection postgres = DriverManager.getConnection(url)) {
      assertThat(rows(postgres, "SELECT name FROM maven2_component ORDER BY 1")).containsExactly("demo", "demo");
    }
  }

  @Test
  void refusesAPostgresMigrationWithoutUrlAndAnExistingH2Target(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> { });

    // No --db_url is given.
    Migrator.Run withoutUrl = Migrator.run(parent, "", "--migration_type=postgres", "--orient.folder=" + db, "-y");
    assertThat(withoutUrl.exitCode).isNotZero();
    assertThat(withoutUrl.log).contains("A PostgreSQL migration needs the database URL");

    // The same guard holds for H2: the second run into an already migrated folder fails, and
    // --force=true lets it through.
    assertThat(Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "-y").exitCode).isZero();
    Migrator.Run again = Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "-y");
    assertThat(again.exitCode).isNotZero();
    assertThat(again.log).contains("The target database already holds migrated data");
    assertThat(Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + db, "--force=true", "-y").exitCode)
        .isZero();
  }
}
