package com.telralix.nexus.db.migrator.utils;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Gives the folder of exported Orient json files, when the user named one.
 */
@Getter
@RequiredArgsConstructor
public class MigrationFilesPathQualifier {

  private final String migrationFolderPath;
}
