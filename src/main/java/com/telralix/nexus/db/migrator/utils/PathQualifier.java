package com.telralix.nexus.db.migrator.utils;

import java.nio.file.Paths;

import lombok.RequiredArgsConstructor;

/**
 * Gives the folder that holds the Orient databases (or the H2 file): the given one, else the working directory.
 */
@RequiredArgsConstructor
public class PathQualifier {

  private final String orientFolderPath;

  public String getOrientFolderPath() {
    return orientFolderPath != null ? orientFolderPath : Paths.get("").toAbsolutePath().toString();
  }
}
