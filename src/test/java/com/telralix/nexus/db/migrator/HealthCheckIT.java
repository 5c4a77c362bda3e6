/*
 * Runs the migrator in health check mode on generated Orient folders, checking the exit code, the
 * logged report and that no H2 file appears. The cases are untouched data, a duplicate component
 * plus a dangling link, and an empty folder.
 */
package com.telralix.nexus.db.migrator;

import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.assertj.core.api.Assertions.assertThat;

class HealthCheckIT {

  @Test
  void aHealthyFolderIsOkAndNoDatabaseIsCreated(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> { });

    Migrator.Run run = Migrator.run(parent, "", "--healthcheck", "--orient.folder=" + db, "-y");

    assertThat(run.exitCode).as(run.log).isZero();
    assertThat(run.log).contains("Database integrity: OK");
    // The health check opens no target connection, so neither the Orient folder nor the parent may
    // gain an H2 file.
    assertThat(db.resolve("nexus.mv.db")).doesNotExist();
    assertThat(parent.resolve("nexus.mv.db")).doesNotExist();
  }

  @Test
  void aDuplicatedComponentAndALinkToNoRecordAreBroken(@TempDir Path parent) throws Exception {
    Path db = Migrator.nexusDb(parent, data -> {
      ArrayNode records = (ArrayNode) data.path("component").path("records");
      // records.size() is reread on each pass, so the appended copy is also visited; its @id
      // differs, so only one copy is added.
      for (int i = 0; i < records.size(); i++) {
        if ("comp-nuget".equals(records.get(i).path("@id").asText())) {
          records.add(((ObjectNode) records.get(i).deepCopy()).put("@id", "comp-nuget-copy"));
        }
        if ("asset-nuget-nupkg".equals(records.get(i).path("@id").asText())) {
          ((ObjectNode) records.get(i)).put("component", "link:#12:99");
        }
      }
    });

    Migrator.Run run = Migrator.run(parent, "", "--healthcheck", "--orient.folder=" + db, "-y");

    // A broken database still exits with zero: the problems are reported, not thrown.
    assertThat(run.exitCode).as(run.log).isZero();
    assertThat(run.log).contains("Component duplicates: 1").contains("Cluster consistency errors: 1")
        .contains("Database integrity: BROKEN");
  }

  @Test
  void aFolderWithoutOrientDatabasesFails(@TempDir Path folder) throws Exception {
    Migrator.Run run = Migrator.run(folder, "", "--healthcheck", "--orient.folder=" + folder, "-y");

    assertThat(run.exitCode).isNotZero();
    assertThat(run.log).contains("is not an OrientDB database folder");
    assertThat(folder.resolve("nexus.mv.db")).doesNotExist();
  }
}
