// Stand-in for Nexus Repository (which is not rebuilt here): it writes the OrientDB databases of a
// Nexus 3 `db` folder (config, security, component) that the migrator reads, for runs and tests.
// The content comes from a JSON data file, by default stubs/nexus-db.json.
package com.telralix.nexus.db.migrator.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.orientechnologies.orient.core.Orient;
import com.orientechnologies.orient.core.config.OGlobalConfiguration;
import com.orientechnologies.orient.core.db.document.ODatabaseDocumentTx;
import com.orientechnologies.orient.core.id.ORID;
import com.orientechnologies.orient.core.id.ORecordId;
import com.orientechnologies.orient.core.metadata.schema.OSchema;
import com.orientechnologies.orient.core.record.impl.ODocument;
import com.orientechnologies.orient.core.storage.OStorage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.sonatype.nexus.crypto.internal.CryptoHelperImpl;
import org.sonatype.nexus.crypto.internal.MavenCipherImpl;
import org.sonatype.nexus.security.PasswordHelper;
import org.sonatype.nexus.security.PhraseService;

/**
 * Creates the plocal databases {@code config}, {@code security} and {@code component} under a folder.
 * <p>
 * Data file: one key per database, each {@code {"classes": [...], "records": [{"@class": ..., "@id": ..., field: value}]}}.
 * Classes are created in the listed order (one cluster each) before any record, so an export lists the
 * records class by class in that order. Values: {@code "date:<ISO instant>"} is a Date, {@code "link:<@id>"} the
 * identity of an earlier record, {@code "link:#c:p"} that literal record id, {@code "encrypt:<text>"} the text
 * encrypted as Nexus does, {@code "base64:<data>"} a byte[]; objects are embedded maps, arrays lists.
 * The "@id" is only a name for links and is not stored.
 */
@Slf4j
public final class NexusStandIn {

  private static final List<String> DATABASES = List.of("config", "security", "component");

  private static final PasswordHelper PASSWORD_HELPER =
      new PasswordHelper(new MavenCipherImpl(new CryptoHelperImpl()), PhraseService.LEGACY_PHRASE_SERVICE);

  private NexusStandIn() {
  }

  public static void main(String[] args) throws IOException {
    if (args.length < 1) {
      System.err.println("Usage: NexusStandIn <target db folder> [data file, default stubs/nexus-db.json]");
      System.exit(2);
    }
    create(Paths.get(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/nexus-db.json"));
  }

  public static void create(Path folder, Path dataFile) throws IOException {
    JsonNode data = new ObjectMapper().readTree(dataFile.toFile());
    OGlobalConfiguration.CLASS_MINIMUM_CLUSTERS.setValue(1);
    Files.createDirectories(folder);
    for (String name : DATABASES) {
      createDatabase(folder.resolve(name).toAbsolutePath(), data.path(name));
    }
    log.info("Created Nexus databases {} in {} from {}", DATABASES, folder, dataFile);
  }

  private static void createDatabase(Path path, JsonNode content) throws IOException {
    if (Files.exists(path)) {
      throw new IOException("Database already exists: " + path);
    }
    ODatabaseDocumentTx db = new ODatabaseDocumentTx("plocal:" + path).create();
    OStorage storage = db.getStorage();
    try {
      OSchema schema = db.getMetadata().getSchema();
      for (JsonNode className : content.path("classes")) {
        schema.createClass(className.asText());
      }
      Map<String, ORID> ids = new HashMap<>();
      for (JsonNode record : content.path("records")) {
        ODocument document = new ODocument(record.path("@class").asText());
        for (Iterator<Map.Entry<String, JsonNode>> it = record.fields(); it.hasNext(); ) {
          Map.Entry<String, JsonNode> field = it.next();
          if (!field.getKey().startsWith("@")) {
            document.field(field.getKey(), convert(field.getValue(), ids));
          }
        }
        document.save();
        if (record.has("@id")) {
          ids.put(record.get("@id").asText(), document.getIdentity());
        }
      }
      log.info("Created {} with {} records", path, content.path("records").size());
    }
    finally {
      db.close();
      // Release the files (another process may open them) and forget the storage: Orient registers
      // storages by name ("config"), so a later database of the same name elsewhere would get this one.
      storage.close(true, false);
      Orient.instance().unregisterStorage(storage);
    }
  }

  private static Object convert(JsonNode value, Map<String, ORID> ids) {
    if (value.isObject()) {
      Map<String, Object> map = new LinkedHashMap<>();
      value.fields().forEachRemaining(e -> map.put(e.getKey(), convert(e.getValue(), ids)));
      return map;
    }
    if (value.isArray()) {
      List<Object> list = new ArrayList<>();
      value.forEach(element -> list.add(convert(element, ids)));
      return list;
    }
    if (value.isTextual()) {
      return convertText(value.asText(), ids);
    }
    return value.isNull() ? null : value.isNumber() ? value.numberValue() : value.asBoolean();
  }

  private static Object convertText(String text, Map<String, ORID> ids) {
    int colon = text.indexOf(':');
    String argument = text.substring(colon + 1);
    switch (colon < 0 ? "" : text.substring(0, colon)) {
      case "date":
        return Date.from(Instant.parse(argument));
      case "encrypt":
        return PASSWORD_HELPER.encrypt(argument);
      case "base64":
        return Base64.getDecoder().decode(argument);
      case "link":
        if (argument.startsWith("#")) {
          return new ORecordId(argument);
        }
        ORID id = ids.get(argument);
        if (id == null) {
          throw new IllegalArgumentException("Link to unknown (or later) record: " + text);
        }
        return id;
      default:
        return text;
    }
  }
}
