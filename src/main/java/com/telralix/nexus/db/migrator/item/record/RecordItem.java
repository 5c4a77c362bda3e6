/*
 * Base of every record Jackson reads from an OrientDB export, with the subclass picked by the
 * record's '@class' name among the listed types. Properties a subclass doesn't map are ignored. A
 * class name not listed here deserializes to null through the Void default instead of failing the
 * read.
 */
package com.telralix.nexus.db.migrator.item.record;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.telralix.nexus.db.migrator.entity.Entity;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.item.record.content.ComponentRecord;
import com.telralix.nexus.db.migrator.item.record.content.ContentRepositoryRecord;
import com.telralix.nexus.db.migrator.item.record.content.TagRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.job.QuartzJobDetailRecord;
import com.telralix.nexus.db.migrator.item.record.quartz.trigger.QuartzTriggerRecord;

import lombok.Data;

/**
 * A record of an OrientDB export, typed by its '@class'. A record of another class reads as null.
 */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "@class", defaultImpl = Void.class)
@JsonSubTypes({
    // Each name must match the exported '@class' exactly; for example, a record with '@class'
    // "bucket" becomes a ContentRepositoryRecord. A new record type needs its own entry here.
    @JsonSubTypes.Type(value = UpgradeModelVersionsRecord.class, name = "upgrade_model_versions"),
    @JsonSubTypes.Type(value = RepositoryRecord.class, name = "repository"),
    @JsonSubTypes.Type(value = EmailRecord.class, name = "email"),
    @JsonSubTypes.Type(value = HttpClientRecord.class, name = "http_client"),
    @JsonSubTypes.Type(value = QuartzJobDetailRecord.class, name = "quartz_job_detail"),
    @JsonSubTypes.Type(value = QuartzTriggerRecord.class, name = "quartz_trigger"),
    @JsonSubTypes.Type(value = ApiKeyRecord.class, name = "api_key"),
    @JsonSubTypes.Type(value = ContentRepositoryRecord.class, name = "bucket"),
    @JsonSubTypes.Type(value = ComponentRecord.class, name = "component"),
    @JsonSubTypes.Type(value = AssetRecord.class, name = "asset"),
    @JsonSubTypes.Type(value = TagRecord.class, name = "tag")
})
public abstract class RecordItem implements Entity {

  // The OrientDB record id, read from '@rid' and inherited by every subtype.
  @JsonProperty("@rid")
  private String rid;
}
