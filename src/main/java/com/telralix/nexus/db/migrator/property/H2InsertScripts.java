package com.telralix.nexus.db.migrator.property;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Insert scripts of an H2 target database.
 */
@ConfigurationProperties(prefix = "file.script.insert.h2")
public class H2InsertScripts extends AbstractInsertScripts {
}
