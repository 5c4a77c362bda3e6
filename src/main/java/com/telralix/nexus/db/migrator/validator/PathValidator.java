/*
 * Checks, before a Spring Batch migration job runs, that the folder it will read from holds every
 * required entry. When a migration-files folder is configured, validate checks that folder's
 * regular files and skips all other checks. Otherwise, only for the Orient-to-H2 and
 * Orient-to-Postgres migration types, it checks the subdirectories of the Orient folder. Both
 * paths list the directory once, keep the entries of the wanted kind and tick their names off one
 * required-name set, throwing a location exception if any name is left.
 */
package com.telralix.nexus.db.migrator.validator;

import com.google.common.collect.Sets;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.exception.InvalidMigrationFilesLocationException;
import com.telralix.nexus.db.migrator.exception.InvalidMigratorLocationException;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.MigrationFilesPathQualifier;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.JobParameter;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.JobParametersInvalidException;
import org.springframework.batch.core.JobParametersValidator;

@Slf4j
public class PathValidator implements JobParametersValidator {

    public static final String FOLDER = "folder";

    public static final String FILE = "file";

    /**
     * Supplies the Orient folder path, read only when no migration-files folder is set.
     */
    private final PathQualifier pathQualifier;

    private final MigrationFilesPathQualifier migrationFilesPathQualifier;

    public PathValidator(PathQualifier pathQualifier, MigrationFilesPathQualifier migrationFilesPathQualifier) {
        this.pathQualifier = pathQualifier;
        this.migrationFilesPathQualifier = migrationFilesPathQualifier;
    }

    /**
     * Validates the location of the necessary directories or files provided by the user.
     *
     * @param jobParameters - job parameters provided by user
     * @throws JobParametersInvalidException - exception thrown when the provided location is invalid
     */
    @Override
    public void validate(JobParameters jobParameters) throws JobParametersInvalidException {
        Map<String, JobParameter> parameters = ConvertUtils.convertJobParametersToMap(jobParameters);

        // A non-null export folder takes priority: the migration type is then never looked at.
        String migrationFilesFolder = migrationFilesPathQualifier.getMigrationFolderPath();
        if (migrationFilesFolder != null) {
            log.info("Validating exported Orient json files in directory: {}", migrationFilesFolder);
            verifyContainAllRequiredObjects(Paths.get(migrationFilesFolder), FILE);

            return;
        }

        // The parameter is compared through its string form; a missing parameter becomes the text
        // "null", matches neither type, and the job passes without any path check.
        String migrationType = String.valueOf(parameters.get(Constants.JOB_PARAMETER_MIGRATION_TYPE));
        if (Constants.ORIENT_TO_H2_MIGRATION_TYPE.equals(migrationType) || Constants.ORIENT_TO_POSTGRES_MIGRATION_TYPE.equals(migrationType)) {
            Path orientFolderPath = Paths.get(pathQualifier.getOrientFolderPath());
            log.info("Validating Orient directory: {}", orientFolderPath);
            verifyContainAllRequiredObjects(orientFolderPath, FOLDER);
        }
    }

    /**
     * Checks whether the provided object path contains ALL required json files/directories or not.
     *
     * @param objectsPath - path to the objects
     * @param objType     - type of the objects, could be either a directory or a file
     */
    private void verifyContainAllRequiredObjects(Path objectsPath, String objType) throws JobParametersInvalidException {
        // The same required-name set is used whether files or directories are being counted.
        Set<String> requiredFiles = Sets.newHashSet(Constants.ORIENT_REQUIRED_DIRECTORIES);

        // Each matching name is removed from the set, and anyMatch stops at the first removal that
        // empties it: with required {a, b}, entry a leaves {b} and gives false, then entry b
        // empties the set and gives true.
        boolean isContainsAllRequiredObjects = dirEntries(objectsPath).stream()
            .filter(path -> isRequiredObjectType(path, objType))
            .map(Path::getFileName)
            .map(Path::toString)
            .anyMatch(fileName -> requiredFiles.remove(fileName) && requiredFiles.isEmpty());

        if (isContainsAllRequiredObjects) {
            return;
        }
        // The exception depends on which folder was checked, so the user sees which location is
        // wrong.
        if (FILE.equals(objType)) {
            throw new InvalidMigrationFilesLocationException(objectsPath.toString());
        }
        if (FOLDER.equals(objType)) {
            throw new InvalidMigratorLocationException();
        }
        throw new JobParametersInvalidException("Neither Orient directory nor export files directory has not been specified");
    }

    /**
     * An unrecognised type matches no entry, so the check then always fails.
     */
    private boolean isRequiredObjectType(Path path, String objectType) {
        if (FILE.equals(objectType)) {
            return Files.isRegularFile(path);
        } else if (FOLDER.equals(objectType)) {
            return Files.isDirectory(path);
        }
        return false;
    }

    private List<Path> dirEntries(Path dir) {
        // Try-with-resources closes the stream, which holds an open directory handle.
        try (Stream<Path> files = Files.list(dir)) {
            return files.collect(Collectors.toList());
        } catch (IOException e) {
            log.error("Cannot open the directory {}", dir);
            return Collections.emptyList();
        }
    }

}
