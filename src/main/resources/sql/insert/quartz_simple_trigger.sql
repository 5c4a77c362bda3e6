INSERT INTO qrtz_simple_triggers (sched_name, trigger_name, trigger_group, repeat_count, repeat_interval, times_triggered)
VALUES ('nexus', :triggerName, :triggerGroup, :repeatCount, :repeatInterval, :timesTriggered);
