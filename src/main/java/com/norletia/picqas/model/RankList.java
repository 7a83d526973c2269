package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, updateTime, result} of a friend rank list. status is a String, "0" on
 * success. updateTime is a millisecond timestamp written as a decimal string.
 */
public class RankList {

	public String status;

	public String updateTime;

	public ArrayList<RankListItem> result;
}
