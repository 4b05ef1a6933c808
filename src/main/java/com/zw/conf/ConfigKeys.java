/*
 * String keys for reading a gather configuration. They cover top-level JSON fields (name, version,
 * parallel, params, jobs), dotted job and task fields, and application settings for artifact id
 * and monitor push. Only constants live here; nothing reads or checks values.
 */
package com.zw.conf;

public class ConfigKeys {

	public final static String GATHER_JSON_NAME = "name";
	public final static String GATHER_JSON_VERSION = "version";
	/**
	 * Lookups use the text "parallel", whatever the constant's name.
	 */
	public final static String GATHER_JSON_PARALLER = "parallel";
	public final static String GATHER_JSON_PARAMS = "params";
	public final static String GATHER_JSON_JOBS = "jobs";
	public final static String GATHER_JOB_NAME = "job.name";
	public final static String GATHER_JOB_OPEN = "job.open";

	public final static String GATHER_JOB_PARAMS = "job.params";
	public final static String GATHER_JOB = "job";

	public final static String GATHER_TASK_NAME = "task.name";
	public final static String GATHER_TASK_OPEN = "task.open";
	public final static String GATHER_TASK_PARAMS = "task.params";
	public final static String GATHER_TASK_SOURCE = "task.source";
	public final static String GATHER_TASK_TRANSFORM = "task.transform";
	public final static String GATHER_TASK_SINK = "task.sink";

	/**
	 * Same text as GATHER_JSON_VERSION, so both constants address one key.
	 */
	public final static String VERSION = "version";
	public final static String ARTIFACT_ID = "artifact.id";
	public final static String MONITOR_PUSH_URL = "monitor.push.url";
	public final static String MONITOR_ENABLE = "monitor.enable";
	
}
