INSERT INTO security_user (id, first_name, last_name, email, status, password)
VALUES (:id, :firstName, :lastName, :email, :status, :password);
