CREATE TABLE azure_deleted_blobs (
  blob_store_name VARCHAR(255) NOT NULL,
  blob_id VARCHAR(255) NOT NULL,
  PRIMARY KEY (blob_store_name, blob_id)
);
