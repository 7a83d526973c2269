package com.norletia.picqas.model;

/**
 * Envelope {status, msg, result} of the device-bind and image-upload requests. status 0 is
 * success; result.url is the uploaded file's address, result.token/jid/is_login come from the
 * bind.
 */
public class BindModel {

	public int status;

	public String msg;

	public BindResult result;

	public BindResult getResult() {
		return result;
	}
}
