package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A tag read from OrientDB: written with its component tags.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class TagFromOrientEntity extends TagEntity {
}
