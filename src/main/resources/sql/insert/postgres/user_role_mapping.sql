INSERT INTO user_role_mapping (user_id, source, roles)
VALUES (:userId, :source, CAST(:roles AS JSONB));
