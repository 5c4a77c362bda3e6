INSERT INTO cleanup_policy (name, notes, format, mode, criteria)
VALUES (:name, :notes, :format, :mode, :criteria);
