package com.norletia.picqas.model;

/**
 * One exercise set in a friend's learning list. type 2 is a spot-question set. price and
 * countAudio are integer strings; isBuy is "true" once bought; isFree 1 is free for a limited
 * time.
 */
public class ExerciseItem {

	public String id;

	public int type;

	public String name;

	public String price;

	public String isBuy;

	public int isFree;

	public String countAudio;

	public int goodCounts;

	public int midCounts;

	public int badCounts;
}
