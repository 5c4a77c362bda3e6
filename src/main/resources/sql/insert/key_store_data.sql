INSERT INTO key_store_data (name, bytes)
VALUES (:name, :bytes);
