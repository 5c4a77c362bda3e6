/*
 * Runs once as a batch tasklet and records in the job execution context where the json exports of
 * the config, security and component databases are. When a migration folder is given, it uses that
 * folder as it is. Otherwise it creates a temporary folder, stores that folder's path in the
 * context, and exports every DatabaseName value into it. In both cases the three file paths are
 * resolved under the chosen folder and stored in the context under three keys.
 */
package com.telralix.nexus.db.migrator.export;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.db.tool.ODatabaseExport;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.DatabaseName;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.MigrationFilesPathQualifier;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Exports the config, security and component OrientDB databases as plain json files into a new temporary folder,
 * or uses the files of the 'migration_folder' the user gave.
 */
@Slf4j
public class JsonFilesExporter implements Tasklet {

  /**
   * The options exclude everything and then turn records back on, so the exported files hold only
   * the records.
   */
  private static final String EXPORT_OPTIONS = "-excludeAll -includeRecords=true";

  /**
   * Injected through its setter; it must be set before execute runs, because export reads the
   * OrientDB folder from it.
   */
  private PathQualifier pathQualifier;

  private MigrationFilesPathQualifier migrationFilesPathQualifier;

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) throws IOException {
    ExecutionContext executionContext = chunkContext.getStepContext().getStepExecution().getJobExecution()
        .getExecutionContext();
    Path folder;
    // A non-null migration folder path skips all export work, and the folder path is taken as
    // given.
    if (migrationFilesPathQualifier.getMigrationFolderPath() != null) {
      folder = Paths.get(migrationFilesPathQualifier.getMigrationFolderPath());
      log.info("Using the exported files of {}", folder);
    }
    else {
      folder = Files.createTempDirectory(Constants.TEMP_FOLDER_PREFIX);
      // Only a created temporary folder is put in the context, so this key is absent when the
      // user's folder is used.
      executionContext.putString(Constants.CONTEXT_PARAMETER_TEMP_FOLDER_PATH_PROPERTY_NAME, folder.toString());
      for (DatabaseName databaseName : DatabaseName.values()) {
        export(databaseName.toString(), folder.resolve(databaseName.toString()));
      }
      // Only the presence of the save key in the job parameters matters here, not its value, and
      // it only adds a log line.
      if (ConvertUtils.convertJobParametersToMap(chunkContext.getStepContext().getStepExecution().getJobParameters())
          .containsKey(Constants.SAVE_MIGRATION_FILES)) {
        log.info("The exported files are saved in {}", folder);
      }
    }
    executionContext.putString(Constants.CONTEXT_PARAMETER_CONFIG_FILE_PROPERTY_NAME,
        folder.resolve(Constants.ORIENT_CONFIG_DIRECTORY_NAME).toString());
    executionContext.putString(Constants.CONTEXT_PARAMETER_SECURITY_FILE_PROPERTY_NAME,
        folder.resolve(Constants.ORIENT_SECURITY_DIRECTORY_NAME).toString());
    executionContext.putString(Constants.CONTEXT_PARAMETER_COMPONENT_FILE_PROPERTY_NAME,
        folder.resolve(Constants.ORIENT_COMPONENT_DIRECTORY_NAME).toString());
    return RepeatStatus.FINISHED;
  }

  private void export(String databaseName, Path file) throws IOException {
    Path databasePath = Paths.get(pathQualifier.getOrientFolderPath(), databaseName).toAbsolutePath();
    log.info("Exporting the {} database to {}", databasePath, file);
    // The try-with-resources closes the stream and the database even when the export throws.
    try (ODatabaseDocumentTx database = new ODatabaseDocumentTx("plocal:" + databasePath);
         OutputStream outputStream = Files.newOutputStream(file)) {
      database.open(Constants.DEFAULT_USERNAME_PASS, Constants.DEFAULT_USERNAME_PASS);
      ODatabaseExport export = new ODatabaseExport(database, outputStream, log::debug);
      export.setOptions(EXPORT_OPTIONS);
      export.exportDatabase();
      export.close();
    }
  }

  @Autowired
  public void setPathQualifier(PathQualifier pathQualifier) {
    this.pathQualifier = pathQualifier;
  }

  @Autowired
  public void setMigrationFilesPathQualifier(MigrationFilesPathQualifier migrationFilesPathQualifier) {
    this.migrationFilesPathQualifier = migrationFilesPathQualifier;
  }
}
