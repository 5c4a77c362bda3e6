ALTER TABLE maven2_component ADD COLUMN base_version VARCHAR(255);
