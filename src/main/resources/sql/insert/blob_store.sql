INSERT INTO blob_store_configuration (name, type, attributes)
VALUES (:name, :type, :attributes);
