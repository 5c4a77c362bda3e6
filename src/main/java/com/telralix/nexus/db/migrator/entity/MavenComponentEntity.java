package com.telralix.nexus.db.migrator.entity;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.experimental.SuperBuilder;

/**
 * A maven2 component, which also keeps its base version.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@SuperBuilder
@NoArgsConstructor
public class MavenComponentEntity extends ComponentEntity {

  private String baseVersion;
}
