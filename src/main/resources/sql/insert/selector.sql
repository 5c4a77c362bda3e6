INSERT INTO selector_selector (name, type, description, attributes)
VALUES (:name, :type, :description, :attributes);
