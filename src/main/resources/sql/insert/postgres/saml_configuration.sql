INSERT INTO saml_configuration (entity_id, idp_metadata, attributes)
VALUES (:entityId, :idpMetadata, CAST(:attributes AS JSONB));
