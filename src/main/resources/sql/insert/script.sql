INSERT INTO script (name, type, content)
VALUES (:name, :type, :content);
