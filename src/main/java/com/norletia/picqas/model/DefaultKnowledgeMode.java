package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of the default knowledge point for a grade and subject. An empty
 * knowledgeName means there is no default knowledge point.
 */
public class DefaultKnowledgeMode {

	public int status;

	public String msg;

	public Result result;

	public class Result {
		public int grade;
		public String gradeName;
		public int subject;
		public String subjectName;
		public int knowledge;
		public String knowledgeName;
	}
}
