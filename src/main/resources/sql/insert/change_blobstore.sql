INSERT INTO change_repo_blobstore (repository_name, source_blob_store_name, target_blob_store_name)
VALUES (:repositoryName, :sourceBlobStoreName, :targetBlobStoreName);
