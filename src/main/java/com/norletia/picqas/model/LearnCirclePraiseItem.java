package com.norletia.picqas.model;

import com.norletia.picqas.viewholder.LearnCircleRecommendViewHolder;

/**
 * Tag of a recommend row's heart: the row position and the holder it was bound to, so the heart
 * and its count can be repainted without a full refresh.
 */
public class LearnCirclePraiseItem {

	private int position;

	private LearnCircleRecommendViewHolder learnCircleRecommendViewHolder;

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public LearnCircleRecommendViewHolder getLearnCircleRecommendViewHolder() {
		return learnCircleRecommendViewHolder;
	}

	public void setLearnCircleRecommendViewHolder(LearnCircleRecommendViewHolder learnCircleRecommendViewHolder) {
		this.learnCircleRecommendViewHolder = learnCircleRecommendViewHolder;
	}
}
