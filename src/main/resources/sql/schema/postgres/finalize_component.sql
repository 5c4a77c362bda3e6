SELECT setval(pg_get_serial_sequence('${format}_content_repository', 'repository_id'),
  (SELECT COALESCE(MAX(repository_id), 0) + 1 FROM ${format}_content_repository), false);
SELECT setval(pg_get_serial_sequence('${format}_component', 'component_id'),
  (SELECT COALESCE(MAX(component_id), 0) + 1 FROM ${format}_component), false);
SELECT setval(pg_get_serial_sequence('${format}_asset', 'asset_id'),
  (SELECT COALESCE(MAX(asset_id), 0) + 1 FROM ${format}_asset), false);
SELECT setval(pg_get_serial_sequence('${format}_asset_blob', 'asset_blob_id'),
  (SELECT COALESCE(MAX(asset_blob_id), 0) + 1 FROM ${format}_asset_blob), false);
SELECT setval(pg_get_serial_sequence('tag', 'id'), (SELECT COALESCE(MAX(id), 0) + 1 FROM tag), false);
