package com.norletia.picqas.model;

/**
 * One wallet recharge amount. id is sent back as chargeCateId; money is in hundredths of a yuan.
 */
public class RechargeOptionModel {

	public String id;

	public float money;
}
