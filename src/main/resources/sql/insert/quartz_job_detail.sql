INSERT INTO qrtz_job_details (sched_name, job_name, job_group, description, job_class_name, is_durable,
  is_nonconcurrent, is_update_data, requests_recovery, job_data)
VALUES ('nexus', :jobName, :jobGroup, :description, :jobClassName, :durable, false, false, :requestsRecovery, :jobData);
