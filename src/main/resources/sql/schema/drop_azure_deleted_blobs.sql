DROP TABLE IF EXISTS azure_deleted_blobs;
