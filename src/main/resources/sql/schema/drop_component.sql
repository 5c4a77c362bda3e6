DROP TABLE IF EXISTS ${format}_component_tag;
DROP TABLE IF EXISTS ${format}_asset;
DROP TABLE IF EXISTS ${format}_asset_blob;
DROP TABLE IF EXISTS ${format}_component;
DROP TABLE IF EXISTS ${format}_content_repository;
