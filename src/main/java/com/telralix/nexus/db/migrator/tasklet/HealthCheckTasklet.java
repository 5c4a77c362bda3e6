package com.telralix.nexus.db.migrator.tasklet;

import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.db.record.OIdentifiable;
import com.orientechnologies.orient.core.db.record.ORecordLazyMultiValue;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.id.ORecordId;
import com.orientechnologies.orient.core.metadata.schema.OClass;
import com.orientechnologies.orient.core.metadata.schema.OType;
import com.orientechnologies.orient.core.record.ORecord;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.storage.OCluster;
import com.orientechnologies.orient.core.storage.OPhysicalPosition;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.utils.PathQualifier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Checks the integrity of the Orient databases: duplicated components, assets and browse nodes, records that can't
 * be loaded (storage errors) and links to records that don't exist (cluster consistency errors).
 */
@Slf4j
@RequiredArgsConstructor
public class HealthCheckTasklet implements Tasklet {

  /**
   * Fields identifying a record of the class: records sharing them are duplicates.
   */
  private static final Map<String, List<String>> DUPLICATE_KEYS = Map.of(
      "component", List.of("bucket", "group", "name", "version"),
      "asset", List.of("bucket", "name"),
      "browse_node", List.of("repository_name", "parent_path", "name"));

  private static final Set<OType> LINK_TYPES = EnumSet.of(OType.LINK, OType.LINKLIST, OType.LINKSET, OType.LINKMAP);

  private final PathQualifier pathQualifier;

  private final Map<String, Integer> duplicates = new HashMap<>();

  private int storageErrors;

  private int consistencyErrors;

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
    Path folder = Paths.get(pathQualifier.getOrientFolderPath()).toAbsolutePath();
    for (String database : Constants.ORIENT_REQUIRED_DIRECTORIES) {
      if (!Files.isDirectory(folder.resolve(database)) || !new ODatabaseDocumentTx(plocal(folder, database)).exists()) {
        throw new IllegalStateException(folder + " is not an OrientDB database folder: "
            + "config, security and component databases are expected");
      }
    }
    for (String database : Constants.ORIENT_REQUIRED_DIRECTORIES) {
      log.info("Checking the Orient {} database", database);
      try (ODatabaseDocumentTx db = new ODatabaseDocumentTx(plocal(folder, database))) {
        db.open(Constants.DEFAULT_USERNAME_PASS, Constants.DEFAULT_USERNAME_PASS);
        check(db);
      }
    }

    int componentDuplicates = duplicates.getOrDefault("component", 0);
    int assetDuplicates = duplicates.getOrDefault("asset", 0);
    int browseNodeDuplicates = duplicates.getOrDefault("browse_node", 0);
    boolean healthy = componentDuplicates + assetDuplicates + browseNodeDuplicates + storageErrors
        + consistencyErrors == 0;
    log.info(Constants.INFO_DELIMITER);
    log.info("Component duplicates: {}", componentDuplicates);
    log.info("Asset duplicates: {}", assetDuplicates);
    log.info("Browse node duplicates: {}", browseNodeDuplicates);
    log.info("Storage errors: {}", storageErrors);
    log.info("Cluster consistency errors: {}", consistencyErrors);
    log.info(Constants.INFO_DELIMITER);

    ExecutionContext context = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
    context.putInt(Constants.NUMBER_OF_COMPONENT_DUPLICATES, componentDuplicates);
    context.putInt(Constants.NUMBER_OF_ASSETS_DUPLICATES, assetDuplicates);
    context.putInt(Constants.NUMBER_OF_BROWSE_NODES_DUPLICATES, browseNodeDuplicates);
    context.putInt(Constants.NUMBER_OF_STORAGE_ERRORS, storageErrors);
    context.putInt(Constants.NUMBER_OF_CLUSTER_CONSISTENCY_ERRORS, consistencyErrors);
    context.putInt(Constants.DB_INTEGRITY_IS_HEALTH, healthy ? 1 : 0);
    return RepeatStatus.FINISHED;
  }

  private static String plocal(Path folder, String database) {
    return "plocal:" + folder.resolve(database);
  }

  /**
   * Loads every record of every cluster, checking its links and, for the keyed classes, its duplicate key.
   */
  private void check(ODatabaseDocumentTx db) {
    Set<String> keys = new HashSet<>();
    for (String clusterName : db.getClusterNames()) {
      int clusterId = db.getClusterIdByName(clusterName);
      OClass oClass = db.getMetadata().getSchema().getClassByClusterId(clusterId);
      List<String> keyFields = oClass == null ? null : DUPLICATE_KEYS.get(oClass.getName());
      try {
        OCluster cluster = db.getStorage().getClusterById(clusterId);
        OPhysicalPosition[] positions = cluster.ceilingPositions(new OPhysicalPosition(0));
        while (positions.length > 0) {
          for (OPhysicalPosition position : positions) {
            ODocument document = load(db, new ORecordId(clusterId, position.clusterPosition));
            if (document != null && keyFields != null && !keys.add(oClass.getName() + keyFields.stream()
                .map(field -> String.valueOf((Object) document.rawField(field))).collect(Collectors.joining("\u0000")))) {
              duplicates.merge(oClass.getName(), 1, Integer::sum);
            }
          }
          positions = cluster.higherPositions(positions[positions.length - 1]);
        }
      }
      catch (Exception e) {
        storageErrors++;
        log.warn("Cannot browse the cluster {} of the {} database: {}", clusterName, db.getName(), e.toString());
      }
    }
  }

  private ODocument load(ODatabaseDocumentTx db, ORID rid) {
    try {
      ORecord record = db.load(rid, null, true);
      if (!(record instanceof ODocument)) {
        return null;
      }
      ODocument document = (ODocument) record;
      for (String field : document.fieldNames()) {
        Object value = document.rawField(field);
        OType type = document.fieldType(field) != null ? document.fieldType(field) : OType.getTypeByValue(value);
        if (value == null || !LINK_TYPES.contains(type)) {
          continue;
        }
        for (Iterator<?> links = links(value); links.hasNext(); ) {
          Object link = links.next();
          if (link instanceof OIdentifiable && !exists(db, ((OIdentifiable) link).getIdentity())) {
            consistencyErrors++;
            log.debug("The record {} of the {} database links to the missing record {}", rid, db.getName(), link);
          }
        }
      }
      return document;
    }
    catch (Exception e) {
      storageErrors++;
      log.warn("Cannot load the record {} of the {} database: {}", rid, db.getName(), e.toString());
      return null;
    }
  }

  private static Iterator<?> links(Object value) {
    if (value instanceof ORecordLazyMultiValue) {
      return ((ORecordLazyMultiValue) value).rawIterator();
    }
    if (value instanceof Map) {
      return ((Map<?, ?>) value).values().iterator();
    }
    return value instanceof Iterable ? ((Iterable<?>) value).iterator() : Collections.singleton(value).iterator();
  }

  private static boolean exists(ODatabaseDocumentTx db, ORID rid) {
    try {
      return rid.isPersistent() && db.getClusterNameById(rid.getClusterId()) != null && db.getStorage()
          .getClusterById(rid.getClusterId()).getPhysicalPosition(new OPhysicalPosition(rid.getClusterPosition())) != null;
    }
    catch (Exception e) {
      return false;
    }
  }
}
