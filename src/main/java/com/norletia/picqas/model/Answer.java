package com.norletia.picqas.model;

import android.net.Uri;

/**
 * One answered question of a photographed problem, stored as a row of the answer table (one row
 * per image_id and question_index). AnswerData maps the fields to the columns.
 */
public class Answer {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/answer");
	}

	public String questionId;
	public String imgUrl;
	public String imgUuid;
	public int questionIndex;
	public int kind;
	public String questionAnswer;
	/**
	 * The analysis text (column questionAnalysis); the field name keeps its misspelling.
	 */
	public String quesitonAnalysis;
	public String questionBody;
	public String questionHtml;
	public String questionTags;
	public double questionScore;
	public long updateTimestamp;

	/**
	 * Audio answer of this question: id (column "id"), price in gold, duration, url, state and
	 * whether it has a comment (1) or not (0).
	 */
	public String audio_id;
	public int audio_gold;
	public int audio_duration;
	public String audio_url;
	public int audio_status;
	public int audio_has_comment;
}
