package com.telralix.nexus.db.migrator.property;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * Insert scripts of a PostgreSQL target database.
 */
@ConfigurationProperties(prefix = "file.script.insert.postgres")
public class PostgresInsertScripts extends AbstractInsertScripts {
}
