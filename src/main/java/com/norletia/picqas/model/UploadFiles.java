/*
 * Describes one captured image moving through upload and recognition: Columns names the Upload
 * table's columns and content URI, the STATE_ constants give the values stored in the status
 * column, and the instance fields mirror one row. Instances are Parcelable, writing nine fields in
 * a fixed order that createFromParcel reads back in the same order.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UploadFiles implements Parcelable {

	public static final class Columns {

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/Upload");

		/**
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String _ID = "_id";

		/**
		 * 本地生成的图片Uuid
		 *
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String IMG_LOCAL_UUID = "imgLocalUuid";

		/**
		 * 图片id
		 *
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String IMG_ID = "imgId";

		/**
		 * 原图路径
		 *
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String IMG_ORIGIN_PATH = "imgOriginPath";

		/**
		 * 灰度图路径
		 *
		 * <P>
		 * Type: TEXT
		 * </P>
		 */
		public static final String IMG_GRAY_PATH = "imgGrayPath";


		/**
		 * The default sort order for this table
		 */
		public static final String SORT_ORDER = Columns.TIME_STAMP + " ASC";

		/**
		 * SORT_ORDER above may name this constant before its declaration because the reference is
		 * qualified and the value is a compile-time constant, so it becomes "timeStamp ASC",
		 * oldest rows first.
		 */
		public static final String TIME_STAMP = "timeStamp";

        public static final String BLUR_VALUE = "blurValue";

        public static final String UPDATE_TIMESTAMP = "updateTimestamp";

        public static final String STATUS = "status";

        /**
         * Status codes 0 to 5 are what the STATUS column holds; a new instance's status of 0
         * equals STATE_INIT.
         */
        public static final int STATE_INIT = 0;//初始入库状态
        public static final int STATE_UPLOAD_WAITING = 1;//等待上传
        public static final int STATE_UPLOADED_FAILED = 2;//上传失败
        public static final int STATE_UPLOADED = 3;//图片上传成功
		public static final int STATE_RECOGNIZED = 4;//图片服务器识别完成
        public static final int STATE_DELETED = 5;//已经使用

        public static final String RETRY = "retry";

	}

	public String imgLocalUuid;//内存索引一致，数据库为Imgpath,图片地址
	public String imgId;//识别成功返回的id
	public String imgOriginPath;//图片原始地址
	public String imgGrayPath;//去请求的过程中使用
	
	/**
	 * 主键时间
	 */
	public long timeStamp = 0;

	public int blurValue;

	//更新时间
	public long updateTimestamp = 0;

	/**
	 * @see Columns#STATUS
	 */
	public int status = 0;

	/**
	 * 请求次数
	 */
	public int retry = 0;

	public UploadFiles() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Nine values are written as string, string, string, string, long, int, long, int, int;
		// createFromParcel must read the same types in the same order or every later field shifts.
		parcel.writeString(imgLocalUuid);
		parcel.writeString(imgId);
		parcel.writeString(imgOriginPath);
		parcel.writeString(imgGrayPath);
		parcel.writeLong(timeStamp);
		parcel.writeInt(blurValue);
		parcel.writeLong(updateTimestamp);
		parcel.writeInt(status);
		parcel.writeInt(retry);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public UploadFiles createFromParcel(Parcel source) {
			UploadFiles module = new UploadFiles();
			module.imgLocalUuid = source.readString();
			module.imgId = source.readString();
			module.imgOriginPath = source.readString();
			module.imgGrayPath = source.readString();
			module.timeStamp = source.readLong();
			module.blurValue = source.readInt();
			module.updateTimestamp = source.readLong();
			module.status = source.readInt();
			module.retry = source.readInt();

			return module;
		}

		@Override
		public UploadFiles[] newArray(int size) {
			return new UploadFiles[size];
		}
	};

	/**
	 * 表名
	 */
	public static final String TABLE_NAME = "Upload";


}
