INSERT INTO qrtz_cron_triggers (sched_name, trigger_name, trigger_group, cron_expression, time_zone_id)
VALUES ('nexus', :triggerName, :triggerGroup, :cronExpression, :timeZoneId);
