/*
 * Turns an AssetRecord into an AssetEntity, or returns null so the batch drops the record when its
 * format is unsupported, its bucket yields no repository id, or it has no blob reference. First it
 * gives a nameless record a random slash-prefixed name, changing the record itself. It then builds
 * the entity with freshly generated asset and blob ids, timestamps converted from epoch longs, a
 * path forced to start with a slash and a reordered blob reference. The attributes are serialized
 * through the inherited convertObjectToString after date values inside the cache and content maps
 * are normalized in place.
 */
package com.telralix.nexus.db.migrator.processor.content;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Constants;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.processor.AbstractItemProcessor;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;
import com.telralix.nexus.db.migrator.utils.ConvertUtils;
import com.telralix.nexus.db.migrator.utils.DateParserUtil;
import com.telralix.nexus.db.migrator.utils.ProcessingUtils;

import java.io.IOException;
import java.util.Map;
import java.util.Random;

import lombok.extern.slf4j.Slf4j;

import org.h2.util.StringUtils;

@Slf4j
public class AssetProcessor extends AbstractItemProcessor<AssetRecord, AssetEntity> {

  private static final String ASSET_KIND_ATTRIBUTE = "asset_kind";

  private static final String CHECKSUM_ATTRIBUTE = "checksum";

  private static final String CACHE_ATTRIBUTE = "cache";

  public static final String CONTENT_ATTRIBUTE = "content";

  private static final String LAST_VERIFIED_ATTRIBUTE = "last_verified";

  public static final String LAST_MODIFIED_ATTRIBUTE = "last_modified";

  /**
   * A single shared generator, used only to name assets that have none.
   */
  private static final Random RANDOM = new Random();

  public AssetProcessor(ObjectMapper objectMapper) {
    super(objectMapper);
  }

  @Override
  public AssetEntity process(AssetRecord item) throws IOException {
    log.info("Processing: {}", item);

    // Assets with an empty name get a random one.
    fixEmptyAssetName(item);

    var format = item.getFormat();
    // A null repository id filters the record out below.
    var repositoryId = ComponentIdUtils.getRepositoryId(item.getBucket());

    // Check if format is supported
    if (Format.isNotSupportedFormat(format)) {
      log.info("Filtered {} Asset record {}, Reason - Unsupported format", format, item);
      return null;
    }

    // Check if asset has repositoryId
    if (repositoryId == null) {
      log.info("Filtered {} Asset record {}, Reason - Asset has no repositoryId", format, item);
      return null;
    }

    // Skip asset with missing blob references.
    if (StringUtils.isNullOrEmpty(item.getBlobRef())) {
      log.warn("Asset {} does not have a blob reference. Skip it.", item.getName());
      return null;
    }

    // Both ids come only from the format, never from the record, so the entity does not reuse the
    // record's identifiers.
    var assetId = ComponentIdUtils.generateAssetId(format);
    var assetBlobId = ComponentIdUtils.generateAssetBlobId(format);

    // Convert timestamps
    var lastUpdated = ConvertUtils.convertLongToOffsetDateTime(item.getLastUpdated());
    // The entity's created time comes from the record's blob-created value, while its blobCreated
    // time comes from the record's blob-updated value.
    var assetCreated = ConvertUtils.convertLongToOffsetDateTime(item.getBlobCreated());

    var blobCreated = ConvertUtils.convertLongToOffsetDateTime(item.getBlobUpdated());
    var addedToRepository = ConvertUtils.convertLongToOffsetDateTime(item.getAddedToRepository());

    return AssetEntity.builder()
        .format(format)
        .assetId(assetId)
        .repositoryId(repositoryId)
        .path(formatPath(item.getName()))
        .kind(ProcessingUtils.getKind(item.getAttributes(), format, ASSET_KIND_ATTRIBUTE))
        .componentId(item.getComponent() != null ? ComponentIdUtils.getComponentId(item.getComponent()) : null)
        .created(assetCreated)
        .lastUpdated(lastUpdated)
        .lastDownloaded(item.getLastDownloaded() == 0 ? null :
            ConvertUtils.convertLongToOffsetDateTime(item.getLastDownloaded()))
        .attributes(convertObjectToString(convertAttributesIfNeeded(item.getAttributes())))
        .assetBlobId(assetBlobId)
        .blobRef(reformatBlobRef(item.getBlobRef()))
        .blobSize(item.getSize())
        .contentType(item.getContentType())
        .checksums(convertObjectToString(item.getAttributes().get(CHECKSUM_ATTRIBUTE)))
        .blobCreated(blobCreated)
        .createdBy(item.getCreatedBy())
        .createdByIp(item.getCreatedByIp())
        .addedToRepository(addedToRepository)
        .build();

  }

  /**
   * Needs a non-empty path, because charAt(0) throws on an empty string. fixEmptyAssetName
   * guarantees this for the name passed in. For example, "a/b.jar" becomes "/a/b.jar", and
   * "/a/b.jar" is kept as is.
   */
  private String formatPath(String path) {
    return path.charAt(0) == Constants.SLASH ? path : Constants.SLASH + path;
  }

  // Rewrites "a@b:c" as "a:c@b".
  private String reformatBlobRef(String ref) {
    // Needs both an '@' and a later ':', or substring throws. For example, "s@n:id" gives at=1 and
    // colon=3, which yields "s:id@n".
    int at = ref.indexOf('@');
    int colon = ref.indexOf(':');
    return String.format("%s:%s@%s", ref.substring(0, at), ref.substring(colon + 1), ref.substring(at + 1, colon));
  }

  /**
   * Mutates the given map and returns the same instance, so the record's attributes are changed as
   * well.
   */
  protected Map<String, Object> convertAttributesIfNeeded(Map<String, Object> attributes) {
    // Normalizes known date attributes to strings.
    findAndConvertDateAttributes(attributes, CACHE_ATTRIBUTE, LAST_VERIFIED_ATTRIBUTE);
    findAndConvertDateAttributes(attributes, CONTENT_ATTRIBUTE, LAST_MODIFIED_ATTRIBUTE);
    return attributes;
  }

  /**
   * Acts only when the inner value is a Map. The cast assumes String keys. computeIfPresent skips
   * absent keys and null values, and it replaces a present value with the string form of
   * DateParserUtil's parsed date.
   */
  protected void findAndConvertDateAttributes(Map<String, Object> attributes, String innerAttributeMapKey, String dateAttributeKey) {
    if (attributes.containsKey(innerAttributeMapKey) && attributes.get(innerAttributeMapKey) instanceof Map) {
      var innerAttributeMap = (Map<String, Object>) attributes.get(innerAttributeMapKey);
      innerAttributeMap.computeIfPresent(dateAttributeKey, (key, value) -> DateParserUtil.parseDateOrNow(value).toString());
    }
  }

  private static void fixEmptyAssetName(final AssetRecord item) {
    var name = item.getName();

    if (StringUtils.isNullOrEmpty(name)) {
      // For example, nextInt returning -5 gives the name "/-5". Separate records can draw the same
      // number.
      item.setName(String.format("%s%s", Constants.SLASH, RANDOM.nextInt()));
    }
  }
}
