package com.telralix.nexus.db.migrator.tasklet;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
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

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.batch.core.StepContribution;
import org.springframework.batch.core.scope.context.ChunkContext;
import org.springframework.batch.core.step.tasklet.Tasklet;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.repeat.RepeatStatus;

/**
 * Checks the integrity of the Orient databases: duplicated components, assets and browse nodes (component database),
 * records that cannot be loaded and links to records that do not exist (all databases).
 */
@Slf4j
@RequiredArgsConstructor
public class HealthCheckTasklet implements Tasklet {

  private static final String COMPONENT = "component";

  private static final String ASSET = "asset";

  private static final String BROWSE_NODE = "browse_node";

  /**
   * Fields identifying a record of the class: records sharing them are duplicates.
   */
  private static final Map<String, List<String>> DUPLICATE_KEYS = ImmutableMap.of(
      COMPONENT, ImmutableList.of("bucket", "group", "name", "version"),
      ASSET, ImmutableList.of("bucket", "name"),
      BROWSE_NODE, ImmutableList.of("repository_name", "parent_path", "name"));

  private static final Set<OType> LINK_TYPES = EnumSet.of(OType.LINK, OType.LINKLIST, OType.LINKSET, OType.LINKMAP);

  private final PathQualifier pathQualifier;

  @Override
  public RepeatStatus execute(StepContribution contribution, ChunkContext chunkContext) {
    Path folder = Paths.get(pathQualifier.getOrientFolderPath()).toAbsolutePath();
    List<String> databases = Arrays.asList(Constants.ORIENT_CONFIG_DIRECTORY_NAME,
        Constants.ORIENT_SECURITY_DIRECTORY_NAME, Constants.ORIENT_COMPONENT_DIRECTORY_NAME);
    for (String database : databases) {
      if (!Files.isDirectory(folder.resolve(database)) || !orientDatabase(folder.resolve(database)).exists()) {
        throw new IllegalStateException(folder + " is not an OrientDB database folder: "
            + "config, security and component databases are expected");
      }
    }

    Check check = new Check();
    for (String database : databases) {
      log.info("Checking the Orient {} database", database);
      try (ODatabaseDocumentTx db = orientDatabase(folder.resolve(database))) {
        db.open(Constants.DEFAULT_USERNAME_PASS, Constants.DEFAULT_USERNAME_PASS);
        check.database(db, Constants.ORIENT_COMPONENT_DIRECTORY_NAME.equals(database));
      }
    }

    int componentDuplicates = check.duplicates.getOrDefault(COMPONENT, 0);
    int assetDuplicates = check.duplicates.getOrDefault(ASSET, 0);
    int browseNodeDuplicates = check.duplicates.getOrDefault(BROWSE_NODE, 0);
    boolean healthy = componentDuplicates == 0 && assetDuplicates == 0 && browseNodeDuplicates == 0
        && check.storageErrors == 0 && check.brokenLinks == 0;

    log.info(Constants.INFO_DELIMITER);
    log.info("Health-Check report for {}", folder);
    log.info("Component duplicates: {}", componentDuplicates);
    log.info("Asset duplicates: {}", assetDuplicates);
    log.info("Browse node duplicates: {}", browseNodeDuplicates);
    log.info("Storage errors: {}", check.storageErrors);
    log.info("Cluster consistency errors: {}", check.brokenLinks);
    log.info("Database integrity: {}", healthy ? "OK" : "BROKEN");
    log.info(Constants.INFO_DELIMITER);

    ExecutionContext context = chunkContext.getStepContext().getStepExecution().getJobExecution().getExecutionContext();
    context.putInt(Constants.NUMBER_OF_COMPONENT_DUPLICATES, componentDuplicates);
    context.putInt(Constants.NUMBER_OF_ASSETS_DUPLICATES, assetDuplicates);
    context.putInt(Constants.NUMBER_OF_BROWSE_NODES_DUPLICATES, browseNodeDuplicates);
    context.putInt(Constants.NUMBER_OF_STORAGE_ERRORS, check.storageErrors);
    context.putInt(Constants.NUMBER_OF_CLUSTER_CONSISTENCY_ERRORS, check.brokenLinks);
    context.putInt(Constants.DB_INTEGRITY_IS_HEALTH, healthy ? 1 : 0);
    return RepeatStatus.FINISHED;
  }

  private static ODatabaseDocumentTx orientDatabase(Path path) {
    return new ODatabaseDocumentTx("plocal:" + path);
  }

  /**
   * Counters of one health check, filled database by database.
   */
  private static class Check {

    private final Map<String, Integer> duplicates = new HashMap<>();

    private int storageErrors;

    private int brokenLinks;

    /**
     * Loads every record of every cluster of the database, checking its links (and its duplicate key).
     */
    void database(ODatabaseDocumentTx db, boolean countDuplicates) {
      Map<Integer, String> keyedClasses = new HashMap<>();
      Map<String, Set<HashCode>> keys = new HashMap<>();
      if (countDuplicates) {
        for (String className : DUPLICATE_KEYS.keySet()) {
          OClass oClass = db.getMetadata().getImmutableSchemaSnapshot().getClass(className);
          if (oClass != null) {
            Arrays.stream(oClass.getPolymorphicClusterIds()).forEach(id -> keyedClasses.put(id, className));
            keys.put(className, new HashSet<>());
          }
        }
      }
      for (String clusterName : db.getClusterNames()) {
        int clusterId = db.getClusterIdByName(clusterName);
        String keyedClass = keyedClasses.get(clusterId);
        try {
          OCluster cluster = db.getStorage().getClusterById(clusterId);
          OPhysicalPosition[] positions = cluster.ceilingPositions(new OPhysicalPosition(0));
          while (positions.length > 0) {
            for (OPhysicalPosition position : positions) {
              ODocument document = load(db, new ORecordId(clusterId, position.clusterPosition));
              if (document != null && keyedClass != null && !keys.get(keyedClass).add(key(document, keyedClass))) {
                duplicates.merge(keyedClass, 1, Integer::sum);
              }
            }
            positions = cluster.higherPositions(positions[positions.length - 1]);
          }
        } catch (Exception e) {
          storageErrors++;
          log.warn("Cannot browse the cluster {} of the {} database: {}", clusterName, db.getName(), e.toString());
        }
      }
    }

    /**
     * Loads the record and checks its links, returns it when it is a document.
     */
    private ODocument load(ODatabaseDocumentTx db, ORID rid) {
      List<OIdentifiable> links = new ArrayList<>();
      ORecord record;
      try {
        record = db.load(rid, null, true);
        if (record instanceof ODocument) {
          ODocument document = (ODocument) record;
          for (String field : document.fieldNames()) {
            Object value = document.rawField(field);
            OType type = document.fieldType(field) != null ? document.fieldType(field) : OType.getTypeByValue(value);
            if (value != null && LINK_TYPES.contains(type)) {
              links(value).forEachRemaining(link -> {
                if (link instanceof OIdentifiable) {
                  links.add((OIdentifiable) link);
                }
              });
            }
          }
        }
      } catch (Exception e) {
        storageErrors++;
        log.warn("Cannot load the record {} of the {} database: {}", rid, db.getName(), e.toString());
        return null;
      }
      for (OIdentifiable link : links) {
        if (!exists(db, link.getIdentity())) {
          brokenLinks++;
          log.debug("The record {} of the {} database links to the missing record {}", rid, db.getName(), link);
        }
      }
      return record instanceof ODocument ? (ODocument) record : null;
    }

    private static Iterator<?> links(Object value) {
      if (value instanceof ORecordLazyMultiValue) {
        return ((ORecordLazyMultiValue) value).rawIterator();
      }
      if (value instanceof Map) {
        return ((Map<?, ?>) value).values().iterator();
      }
      if (value instanceof Iterable) {
        return ((Iterable<?>) value).iterator();
      }
      return Collections.singleton(value).iterator();
    }

    private static boolean exists(ODatabaseDocumentTx db, ORID rid) {
      try {
        return rid.isPersistent() && db.getClusterNameById(rid.getClusterId()) != null
            && db.getStorage().getClusterById(rid.getClusterId())
            .getPhysicalPosition(new OPhysicalPosition(rid.getClusterPosition())) != null;
      } catch (IOException | RuntimeException e) {
        return false;
      }
    }

    private static HashCode key(ODocument document, String className) {
      Hasher hasher = Hashing.murmur3_128().newHasher();
      for (String field : DUPLICATE_KEYS.get(className)) {
        Object value = document.rawField(field);
        if (value instanceof OIdentifiable) {
          value = ((OIdentifiable) value).getIdentity();
        }
        String text = value == null ? "" : value.toString();
        hasher.putBoolean(value == null).putInt(text.length()).putUnencodedChars(text);
      }
      return hasher.hash();
    }
  }
}
