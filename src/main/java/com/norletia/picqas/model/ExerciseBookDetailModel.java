package com.norletia.picqas.model;

import java.util.ArrayList;

/**
 * Envelope {status, msg, result} of an exercise book's detail: the book itself (exercises), the
 * comment counts, the user's own comment and whether the user paid for or consumed the book.
 * Prices are in fen (1990 shows as 19 yuan).
 */
public class ExerciseBookDetailModel {

	public int status;

	public String msg;

	public ExerciseAndCommentModel result;

	public class ExerciseAndCommentModel {
		public ExerciseDetail exercises;
		public CommentModel comment;
		public MyComment myComment;
		public boolean isPay;
		/**
		 * True when a member has already spent membership on this book.
		 */
		public boolean isConsumer;
	}

	public class ExerciseDetail {
		public String name;
		public String description;
		public String author;
		public String authorDesc;
		public String difficulty;
		public String progress;
		public ArrayList<Knowledges> knowledges;
		public WhiteBoard whiteboard;
		public int price;
		public int orginPrice;
		/**
		 * 1 shows the original price as well, 2 shows the current price only.
		 */
		public int showPrice;
		/**
		 * 1 when the book is free for a limited time.
		 */
		public int isFree;
		public String teacher_id;
		public String teacher_name;
		public int teacher_star;
	}

	/**
	 * The book's whiteboard: its video, its id and its files (a "screen" file is the cover).
	 */
	public class WhiteBoard {
		public String wbId;
		public String videoUrl;
		public ArrayList<WbUrl> wbUrls;
	}

	public class WbUrl {
		public String fileType;
		public String fileUrl;
	}

	public class Knowledges {
		public Knowlege knowlege;
	}

	public class Knowlege {
		public String gradeStr;
		public String subjectStr;
		public String knowledge;
	}

	public class CommentModel {
		public int goodCounts;
		public int midCounts;
		public int badCounts;
	}

	/**
	 * The user's comment; an empty _id means the user has not commented yet.
	 */
	public class MyComment {
		public String _id;
		public int type;
	}
}
