package com.telralix.nexus.db.migrator.entity;

import java.io.Serializable;

/**
 * A row of the target database, written by the writer of its class.
 */
public interface Entity extends Serializable {
}
