/*
 * Groups a chunk of asset entities by format and, for each group, fills the format into the asset
 * and asset-blob insert templates before writing. Both JDBC writers are shared and reconfigured
 * per group, so setSql must come right before each write. Blob rows are written first, then every
 * asset of the group.
 */
package com.telralix.nexus.db.migrator.writer;

import com.telralix.nexus.db.migrator.entity.AssetEntity;
import com.telralix.nexus.db.migrator.entity.Entity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.batch.item.ItemWriter;
import org.springframework.batch.item.database.JdbcBatchItemWriter;

/**
 * Writes assets grouped by format, putting the format into the insert statements.
 * Asset blobs are written for the assets that reference a blob.
 */
@AllArgsConstructor
public class AssetAndAssetBlobWriter implements ItemWriter<Entity> {

    private final JdbcBatchItemWriter<Entity> assetWriter;

    private final JdbcBatchItemWriter<Entity> assetBlobWriter;

    private final String insertAssetSql;

    private final String insertAssetBlobSql;

    @Override
    public void write(List<? extends Entity> items) throws Exception {

        // Each item must be an AssetEntity or the cast throws; a null format makes groupingBy
        // throw, and an empty chunk writes nothing.
        Map<String, List<AssetEntity>> assets = items.stream().map(AssetEntity.class::cast)
            .collect(Collectors.groupingBy(AssetEntity::getFormat));

        for (Map.Entry<String, List<AssetEntity>> entry : assets.entrySet()) {
            writeByFormat(entry.getKey(), entry.getValue());
        }

    }

    private void writeByFormat(String format, List<AssetEntity> items) throws Exception {

        // String.replace swaps every literal "${format}" occurrence, so format "npm" puts "npm" at
        // each placeholder.
        assetWriter.setSql(insertAssetSql.replace("${format}", format));
        assetBlobWriter.setSql(insertAssetBlobSql.replace("${format}", format));

        // Only assets holding a blob reference get a blob row.
        List<AssetEntity> assetBlobs = items.stream()
                .filter(e -> e.getBlobRef() != null)
                .collect(Collectors.toList());
        assetBlobWriter.write(assetBlobs);
        assetWriter.write(items);
    }

}
