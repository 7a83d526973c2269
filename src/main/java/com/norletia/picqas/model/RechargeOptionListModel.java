package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, result} of the wallet recharge amounts. status 0 is success.
 */
public class RechargeOptionListModel {

	public int status;

	public ArrayList<RechargeOptionModel> result;
}
