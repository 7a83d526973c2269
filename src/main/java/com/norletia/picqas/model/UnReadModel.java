/*
 * Records an unread image id with a cache index, both as table and column names with a content URI
 * and as a Parcelable that can pass between Android components.
 */
package com.norletia.picqas.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UnReadModel implements Parcelable {
	public static final String TABLE_NAME = "unread";

	public static final class Columns {
		public static final String _ID = "_id";
		public static final String IMAGE_ID = "image_id";
		public static final String CACHE_INDEX = "cache_index";

		public static final Uri URI = Uri
				.parse("content://com.norletia.picqas/unread");
	}

	public String image_id;
	public int cacheIndex = 0;

	public UnReadModel() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// Field order here must match createFromParcel: image_id first, then cacheIndex.
		parcel.writeString(image_id);
		parcel.writeInt(cacheIndex);
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

		@Override
		public UnReadModel createFromParcel(Parcel source) {
			UnReadModel module = new UnReadModel();
			module.image_id = source.readString();
			module.cacheIndex = source.readInt();

			return module;
		}

		@Override
		public UnReadModel[] newArray(int size) {
			return new UnReadModel[size];
		}
	};

}
