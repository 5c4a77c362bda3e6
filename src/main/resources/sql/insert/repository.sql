INSERT INTO repository (id, name, recipe_name, online, routing_rule_id, attributes)
VALUES (:id, :name, :recipeName, :online, :routingRuleId, :attributes);
