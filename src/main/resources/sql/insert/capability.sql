INSERT INTO capability_storage_item (id, type, enabled, notes, properties)
VALUES (:id, :type, :enabled, :notes, :properties);
