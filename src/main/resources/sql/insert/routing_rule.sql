INSERT INTO routing_rule (id, name, description, mode, matchers)
VALUES (:id, :name, :description, :mode, :matchers);
