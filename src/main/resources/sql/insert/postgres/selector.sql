INSERT INTO selector_selector (name, type, description, attributes)
VALUES (:name, :type, :description, CAST(:attributes AS JSONB));
