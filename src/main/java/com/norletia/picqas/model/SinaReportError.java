package com.norletia.picqas.model;

/**
 * Error body in a Weibo exception message. error_code "20019" means a repeated post.
 */
public class SinaReportError {

	public String error_code;
}
