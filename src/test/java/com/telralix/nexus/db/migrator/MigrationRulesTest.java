/*
 * Unit tests for single migrator rules, each checked by calling the rule directly with small
 * inputs. They cover which Quartz tasks and triggers are dropped, which formats a normal run
 * accepts, how an asset record is turned into an entity, how dates are read, and which write
 * errors are skipped.
 */
package com.telralix.nexus.db.migrator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.telralix.nexus.db.migrator.config.Format;
import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.exception.ProcessingException;
import com.telralix.nexus.db.migrator.item.record.content.AssetRecord;
import com.telralix.nexus.db.migrator.processor.content.AssetProcessor;
import com.telralix.nexus.db.migrator.utils.ComponentIdUtils;
import com.telralix.nexus.db.migrator.utils.DateParserUtil;
import com.telralix.nexus.db.migrator.utils.QuartzFilterUtils;
import com.telralix.nexus.db.migrator.writer.WriterSkipPolicy;

import java.time.OffsetDateTime;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.quartz.JobDataMap;
import org.springframework.dao.DuplicateKeyException;

import static org.assertj.core.api.Assertions.assertThat;

class MigrationRulesTest {

  @Test
  void repositoryTasksAreSkippedWithoutContentOrForAFormatNotMigrated() {
    // The second argument decides the case for the maven rebuild task: kept when true, skipped
    // when false.
    assertThat(QuartzFilterUtils.shouldTaskBeSkipped(Map.of(".typeId", "repository.maven.rebuild-metadata"), true))
        .isFalse();
    assertThat(QuartzFilterUtils.shouldTaskBeSkipped(Map.of(".typeId", "repository.maven.rebuild-metadata"), false))
        .isTrue();
    // The docker task is skipped even when the second argument is true.
    assertThat(QuartzFilterUtils.shouldTaskBeSkipped(Map.of(".typeId", "repository.docker.gc"), true)).isTrue();
    assertThat(QuartzFilterUtils.shouldTaskBeSkipped(Map.of(".typeId", "repository.move"), false)).isFalse();
    // A Quartz JobDataMap is accepted here as well as a plain Map.
    assertThat(QuartzFilterUtils.shouldTaskBeSkipped(new JobDataMap(Map.of(".typeId", "blobstore.compact")), false))
        .isFalse();
  }

  @Test
  void onlyWaitingOrBlockedTriggersOfNowTasksAreSkipped() {
    // Only this schedule type leads to skipping, and only in the WAITING and BLOCKED states;
    // PAUSED and a cron schedule are kept.
    Map<String, String> now = Map.of("schedule.type", "now");
    assertThat(QuartzFilterUtils.shouldTriggerBeSkipped("WAITING", now)).isTrue();
    assertThat(QuartzFilterUtils.shouldTriggerBeSkipped("BLOCKED", new JobDataMap(now))).isTrue();
    assertThat(QuartzFilterUtils.shouldTriggerBeSkipped("PAUSED", now)).isFalse();
    assertThat(QuartzFilterUtils.shouldTriggerBeSkipped("WAITING", Map.of("schedule.type", "cron"))).isFalse();
  }

  @Test
  void aNormalRunMigratesTheEarlyAccessFormatsInAnyCase() {
    // Upper-case names are accepted as well, and a null format counts as not supported.
    assertThat(Format.isNotSupportedFormat("MAVEN2")).isFalse();
    assertThat(Format.isNotSupportedFormat("nuget")).isFalse();
    assertThat(Format.isNotSupportedFormat("docker")).isTrue();
    assertThat(Format.isNotSupportedFormat(null)).isTrue();
  }

  @Test
  void anAssetGetsItsBlobRefRewrittenAndIsDroppedWithoutBlobOrRepository() throws Exception {
    // Gives bucket #11:7 a repository id before processing. The record in bucket #11:8 never gets
    // one, so it is dropped (null).
    ComponentIdUtils.generateRepositoryId("maven2", "#11:7");
    AssetProcessor processor = new AssetProcessor(new ObjectMapper());

    AssetEntity asset = processor.process(asset("#11:7", "default@NODE-1:blob-9"));

    // The node part moves behind the blob id: "default@NODE-1:blob-9" becomes
    // "default:blob-9@NODE-1". The name "a/b.jar" gains a leading slash as the path.
    assertThat(asset.getBlobRef()).isEqualTo("default:blob-9@NODE-1");
    assertThat(asset.getPath()).isEqualTo("/a/b.jar");
    assertThat(processor.process(asset("#11:7", null))).isNull();
    assertThat(processor.process(asset("#11:8", "default@NODE-1:blob-9"))).isNull();
  }

  @Test
  void datesAreReadFromMillisecondsOrText() {
    // 1683108000000 ms is 1683108000 s, which is 2023-05-03 00:00 UTC (1683072000) plus 36000 s,
    // so 10:00Z. AssertJ parses the expected string as an OffsetDateTime.
    assertThat(DateParserUtil.parseDateOrNow(1683108000000L)).isEqualTo("2023-05-03T10:00Z");
    assertThat(DateParserUtil.parseDateOrNow("2023-05-03T10:00:00Z")).isEqualTo("2023-05-03T10:00Z");
    // Unparseable text falls back to the current time, so the result only has to be within the
    // last minute.
    assertThat(DateParserUtil.parseDateOrNow("not a date")).isAfter(OffsetDateTime.now().minusMinutes(1));
  }

  @Test
  void onlyDataErrorsOfAWriteAreSkipped() {
    WriterSkipPolicy policy = new WriterSkipPolicy();
    // A duplicate key counts as a data error and is skipped even on the first failure (skip count
    // 0). The processing error is not skipped.
    assertThat(policy.shouldSkip(new DuplicateKeyException("duplicate"), 0)).isTrue();
    assertThat(policy.shouldSkip(new ProcessingException("unsupported"), 0)).isFalse();
  }

  /**
   * Builds a maven2 record with name a/b.jar in the given bucket. The attributes are copied into a
   * HashMap because Map.of results cannot be changed.
   */
  private static AssetRecord asset(String bucket, String blobRef) {
    AssetRecord asset = new AssetRecord();
    asset.setBucket(bucket);
    asset.setFormat("maven2");
    asset.setName("a/b.jar");
    asset.setBlobRef(blobRef);
    asset.setAttributes(new HashMap<>(Map.of("maven2", Map.of("asset_kind", "ARTIFACT"))));
    return asset;
  }
}
