/*
 * End-to-end runs of the migrator jar from an OrientDB folder into H2. Most checks are made by
 * querying the resulting database and the log. The static db folder is built once before all
 * tests, and only migratesAnOrientFolderAndItsSavedExportFiles migrates into it. Tests that need a
 * changed or fresh source build their own folder under their own temp dir, because a second
 * migration into the same target is refused. The summary counts in the log are checked against row
 * counts of the target.
 */
package com.telralix.nexus.db.migrator;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.sonatype.nexus.crypto.PbeCipherFactory;
import org.sonatype.nexus.crypto.internal.CryptoHelperImpl;
import org.sonatype.nexus.crypto.internal.PbeCipherFactoryImpl;

import static com.telralix.nexus.db.migrator.Migrator.count;
import static com.telralix.nexus.db.migrator.Migrator.rows;
import static com.telralix.nexus.db.migrator.Migrator.summary;
import static org.assertj.core.api.Assertions.assertThat;

class OrientToH2IT {

  /**
   * One query giving the sum of the rows of the six config tables as a single number.
   */
  private static final String CONFIG_TABLES = "SELECT (SELECT COUNT(*) FROM repository) + (SELECT COUNT(*) FROM "
      + "email_configuration) + (SELECT COUNT(*) FROM api_key) + (SELECT COUNT(*) FROM http_client_configuration) + "
      + "(SELECT COUNT(*) FROM qrtz_job_details) + (SELECT COUNT(*) FROM qrtz_triggers)";

  @TempDir
  static Path nexus;

  static Path db;

  @BeforeAll
  static void createNexusDb() throws Exception {
    db = Migrator.nexusDb(nexus, data -> { });
  }

  @Test
  void withoutMigrationTypeTheJobFailsNamingTheSupportedTypes(@TempDir Path workDir) throws Exception {
    // There is no --migration_type argument, and the input is empty.
    Migrator.Run run = Migrator.run(workDir, "", "-y");

    assertThat(run.exitCode).isNotZero();
    assertThat(run.log).contains("The migration type is missing").contains("h2, postgres, h2_to_postgres, postgres_to_h2");
  }

  @Test
  void answeringNoCancelsTheMigration(@TempDir Path workDir) throws Exception {
    // Without -y the jar asks for confirmation, and "n" answers it. The folder is empty, and no H2
    // file must appear there.
    Migrator.Run run = Migrator.run(workDir, "n\n", "--migration_type=h2", "--orient.folder=" + workDir);

    assertThat(run.exitCode).isZero();
    assertThat(run.log).contains("Migration was canceled").doesNotContain("Migration job started");
    assertThat(workDir.resolve("nexus.mv.db")).doesNotExist();
  }

  /**
   * Whole folder: export, config and content, rebuild tasks; the saved export files then migrate config only.
   */
  @Test
  void migratesAnOrientFolderAndItsSavedExportFiles(@TempDir Path workDir, @TempDir Path target) throws Exception {
    // --save_migration_files keeps the export, and the log names its folder.
    Migrator.Run run = Migrator.run(workDir, "", "--migration_type=h2", "--orient.folder=" + db, "--save_migration_files",
        "-y");

    assertThat(run.exitCode).as(run.log).isZero();
    Matcher saved = Pattern.compile("The exported files are saved in (\\S+)").matcher(run.log);
    assertThat(saved.find()).isTrue();
    try (Connection h2 = Migrator.h2(db)) {
      assertThat(rows(h2, "SELECT name FROM repository ORDER BY name"))
          .containsExactly("maven-central", "maven-releases", "nuget-hosted");
      assertThat(count(h2, "maven2_content_repository") + count(h2, "nuget_content_repository")).isEqualTo(3);
      // Ordered by component id. The snapshot's timestamped version keeps 1.0-SNAPSHOT as its base
      // version.
      assertThat(rows(h2, "SELECT version, base_version FROM maven2_component ORDER BY component_id"))
          .containsExactly("1.0-20230501.100000-1|1.0-SNAPSHOT", "2.0|2.0");
      // The blob ref is rewritten into the store:blob@node form.
      assertThat(rows(h2, "SELECT a.path, b.blob_ref FROM maven2_asset a JOIN maven2_asset_blob b"
          + " ON a.asset_blob_id = b.asset_blob_id WHERE a.path LIKE '%2.0.jar'"))
          .containsExactly("/org/example/demo/2.0/demo-2.0.jar|default:blob-1@F0E1D2C3-NODE");
      // The published date is stored in the same minute-precision form that DateParserUtil gives.
      assertThat(rows(h2, "SELECT attributes FROM nuget_asset").get(0)).contains("\"published\":\"2023-05-03T10:00Z\"");
      assertThat(rows(h2, "SELECT t.name FROM tag t JOIN maven2_component_tag ct ON ct.tag_id = t.id ORDER BY t.name"))
          .containsExactly("nightly", "release-2023");
      // The run adds its own browse and search rebuild tasks.
      assertThat(rows(h2, "SELECT description FROM qrtz_job_details WHERE description LIKE 'Rebuild repository%'"))
          .containsExactlyInAnyOrder("Rebuild repository browse", "Rebuild repository search");
      // The docker task from the source is not migrated by a normal run.
      assertThat(rows(h2, "SELECT description FROM qrtz_job_details")).doesNotContain("Docker garbage collection");
      int contentRows = count(h2, "maven2_content_repository") + count(h2, "nuget_content_repository")
          + count(h2, "maven2_component") + count(h2, "nuget_component") + count(h2, "maven2_asset")
          + count(h2, "nuget_asset") + count(h2, "tag");
      // the two rebuild tasks (job and trigger) are not counted; the model versions record is written to no table
      int configRows = Integer.parseInt(rows(h2, CONFIG_TABLES).get(0)) - 4;
      assertThat(summary(run, "migrated")).isEqualTo(configRows + contentRows + 1);
      // Every processed record is either migrated or filtered.
      assertThat(summary(run, "processed")).isEqualTo(summary(run, "migrated") + summary(run, "filtered"));
    }
    // The captured path ends at the first whitespace.
    Path exportFolder = Paths.get(saved.group(1));
    assertThat(exportFolder.resolve("component")).exists();

    // A second, empty target is filled from the saved export files with content migration turned
    // off.
    Migrator.Run fromFiles = Migrator.run(workDir, "", "--migration_type=h2", "--orient.folder=" + target,
        "--migration_folder=" + exportFolder, "--content_migration=false", "-y");

    assertThat(fromFiles.exitCode).as(fromFiles.log).isZero();
    try (Connection h2 = Migrator.h2(target)) {
      assertThat(rows(h2, "SELECT attributes FROM repository WHERE name = 'maven-releases'").get(0))
          .contains("\"dataStoreName\":\"nexus\"");
      // Secrets are stored encrypted. decrypt shows they still hold the original plain text.
      assertThat(decrypt(rows(h2, "SELECT password FROM email_configuration").get(0))).isEqualTo("mail-secret");
      assertThat(decrypt(rows(h2, "SELECT token FROM api_key").get(0))).isEqualTo("4f6a1b2c-3d4e-5f60-7182-93a4b5c6d7e8");
      assertThat(rows(h2, "SELECT connection FROM http_client_configuration").get(0)).contains("\"timeout\":20");
      // config only: repository tasks are left out, the 'now' trigger still waiting is dropped, no rebuild tasks
      assertThat(rows(h2, "SELECT description FROM qrtz_job_details")).containsExactly("Compact blob store");
      assertThat(rows(h2, "SELECT t.trigger_type, c.cron_expression FROM qrtz_triggers t JOIN qrtz_cron_triggers c"
          + " ON c.trigger_name = t.trigger_name")).containsExactly("CRON|0 0 3 ? * SUN");
      // H2 stores unquoted names in upper case, hence the upper-case lookup. Without content, the
      // maven2 table is not even created.
      assertThat(h2.getMetaData().getTables(null, null, "MAVEN2_COMPONENT", null).next()).isFalse();
      // Nothing is subtracted here because a config-only run creates no rebuild tasks.
      assertThat(summary(fromFiles, "migrated")).isEqualTo(Integer.parseInt(rows(h2, CONFIG_TABLES).get(0)) + 1);
    }

    // An export folder whose config and security files are valid but whose component file is
    // empty.
    Path emptyComponent = Files.createDirectories(target.resolve("files"));
    for (String file : List.of("config", "security")) {
      Files.copy(exportFolder.resolve(file), emptyComponent.resolve(file));
    }
    Files.createFile(emptyComponent.resolve("component"));
    Migrator.Run noRecords = Migrator.run(workDir, "", "--migration_type=h2", "--orient.folder=" + workDir,
        "--migration_folder=" + emptyComponent, "-y");

    assertThat(noRecords.exitCode).isNotZero();
    assertThat(noRecords.log).contains("No records in " + emptyComponent.resolve("component"));
  }

  @Test
  void anEmailServerWithoutPasswordIsMigrated(@TempDir Path parent) throws Exception {
    // Removes the password from the config record at index 5, which holds the email server these
    // assertions read.
    Path noPasswordDb = Migrator.nexusDb(parent, data ->
        ((ObjectNode) data.path("config").path("records").get(5)).remove("password"));

    Migrator.Run run = Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + noPasswordDb,
        "--content_migration=false", "-y");

    assertThat(run.exitCode).as(run.log).isZero();
    try (Connection h2 = Migrator.h2(noPasswordDb)) {
      // The missing password is read back as the text "null" by Migrator.rows.
      assertThat(rows(h2, "SELECT host, password FROM email_configuration")).containsExactly("smtp.example.com|null");
    }
  }

  @Test
  void theTemporaryExportIsRemovedAndDevMigrationTakesEveryFormat(@TempDir Path parent) throws Exception {
    // A fresh source is needed, because the shared db may already hold migrated data, and a second
    // migration into it is refused.
    Path devDb = Migrator.nexusDb(parent, data -> { });
    Migrator.Run run = Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + devDb,
        "--migrate_dev=true", "--shutdown_compact=true", "-y");
    assertThat(run.exitCode).as(run.log).isZero();
    // The capture stops before "/component", so it is the export folder. That folder must be gone
    // after the run.
    Matcher exported = Pattern.compile("database to (\\S+)/component").matcher(run.log);
    assertThat(exported.find()).isTrue();
    assertThat(Paths.get(exported.group(1))).doesNotExist();
    assertThat(run.log).contains("Compacting the H2 database");
    try (Connection h2 = Migrator.h2(devDb)) {
      assertThat(rows(h2, "SELECT name FROM docker_component")).containsExactly("demo-image");
      assertThat(rows(h2, "SELECT name FROM repository WHERE name = 'docker-hosted'")).hasSize(1);
    }
  }

  @Test
  void unsupportedModelVersionsFailTheJobBeforeAnythingIsWritten(@TempDir Path parent) throws Exception {
    // Changes the componentVersion of the config record at index 0 to 1.12.
    Path oldDb = Migrator.nexusDb(parent, data ->
        ((ObjectNode) data.path("config").path("records").get(0)).put("componentVersion", "1.12"));

    Migrator.Run run = Migrator.run(parent, "", "--migration_type=h2", "--orient.folder=" + oldDb, "-y");

    assertThat(run.exitCode).isNotZero();
    // The log must name both the found 1.12 and 1.16.
    assertThat(run.log).contains("Unsupported database model versions").contains("component 1.12")
        .contains("component 1.16");
    try (Connection h2 = Migrator.h2(oldDb)) {
      // count throws on a missing table, so these checks also require the tables to exist, only
      // empty.
      for (String table : List.of("repository", "email_configuration", "api_key", "qrtz_job_details")) {
        assertThat(count(h2, table)).as(table).isZero();
      }
    }
  }

  /**
   * Decodes the Base64 column value and decrypts it with a fixed PBE cipher, then reads the bytes
   * as UTF-8.
   */
  private static String decrypt(String value) throws Exception {
    PbeCipherFactory.PbeCipher cipher = new PbeCipherFactoryImpl(new CryptoHelperImpl())
        .create("changeme", "changeme", "0123456789ABCDEF");
    return new String(cipher.decrypt(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
  }
}
