package com.norletia.picqas.model;

/**
 * Envelope of the evaluation info request; VipApi hands result on as it is. No code reads into
 * result, so it is kept as the parsed JSON value.
 */
public class EvaluateInfoModel {

	public Object result;
}
