INSERT INTO saml_user (id, first_name, last_name, email, status)
VALUES (:id, :firstName, :lastName, :email, :status);
