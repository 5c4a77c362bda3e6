INSERT INTO http_client_configuration (connection, proxy, authentication)
VALUES (CAST(:connection AS JSONB), CAST(:proxy AS JSONB), CAST(:authentication AS JSONB));
