INSERT INTO azure_deleted_blobs (blob_store_name, blob_id)
VALUES (:blobStoreName, :blobId);
