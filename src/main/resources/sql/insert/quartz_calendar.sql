INSERT INTO qrtz_calendars (sched_name, calendar_name, calendar)
VALUES ('nexus', :calendarName, :calendar);
