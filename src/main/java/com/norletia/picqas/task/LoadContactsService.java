package com.norletia.picqas.task;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.api.FriendApi;
import com.norletia.picqas.contacts.CharacterParser;
import com.norletia.picqas.data.FriendData;
import com.norletia.picqas.model.AddressUploadResult;
import com.norletia.picqas.model.Friend;
import com.norletia.picqas.model.FriendContactsModel;
import com.norletia.picqas.prefs.PrefAppStore;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone's contacts into the friend table and uploads their numbers, then marks the
 * contacts who use the app with their account details (the "installed" rows of the address list).
 * Started after login and by the home screen; the work runs on the IntentService's worker thread,
 * where the requests run synchronously.
 *
 * Friend rows: status 2 = number uploaded; invite_type 2 = the contact uses the app (0 and 1 are
 * the invite states set by the address list); merge_type 1 = still in the phone's contacts.
 */
public class LoadContactsService extends IntentService {

	private static final int STATUS_SYNCHRONIZED = 2;
	private static final int MERGE_TYPE_PRESENT = 1;
	private static final int MERGE_TYPE_GONE = 0;

	private static final String[] PHONE_PROJECTION = {
			ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
			ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.NUMBER,
			ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
			ContactsContract.RawContacts.ACCOUNT_NAME
	};

	public LoadContactsService() {
		super("LoadContactsService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context ctx = getApplicationContext();
		List<Friend> contacts;
		try {
			contacts = readContacts(ctx);
		} catch (SecurityException e) {
			// The user refused the contacts permission: the address list shows its empty text.
			PrefAppStore.setContactsPermission(ctx, false);
			return;
		}
		if (contacts == null) {
			// No contacts provider answered: the table is left as it is.
			return;
		}
		PrefAppStore.setContactsPermission(ctx, true);

		// An empty table (first login, or a new account) means the whole list goes up as complete.
		boolean complete = FriendData.getCount(ctx) <= 0;
		mergeIntoTable(ctx, contacts);

		List<String> pending = new ArrayList<String>();
		for (Friend friend : FriendData.getFriendList(ctx, "status != ?",
				new String[]{String.valueOf(STATUS_SYNCHRONIZED)})) {
			if (!pending.contains(friend.number)) {
				pending.add(friend.number);
			}
		}

		AddressUploadResult uploadResult;
		if (!pending.isEmpty()) {
			uploadResult = upload(ctx, complete, TextUtils.join(",", pending));
			if (uploadResult == null) {
				// Not uploaded: the rows keep their status and go up on the next run.
				return;
			}
			for (String number : pending) {
				FriendData.updateSynchronized(ctx, number);
			}
		} else {
			uploadResult = update(ctx);
			if (uploadResult == null) {
				return;
			}
		}
		PrefAppStore.setUserContactsLastUpdateTime(ctx, System.currentTimeMillis());

		// The answer lists the numbers among the uploaded contacts that belong to app users.
		if (uploadResult.result == null || uploadResult.result.isEmpty()) {
			return;
		}
		for (String number : uploadResult.result) {
			FriendData.updateInstalled(ctx, number);
		}
		FriendContactsModel users = mobileUser(ctx, TextUtils.join(",", uploadResult.result));
		if (users != null && users.result != null) {
			for (FriendContactsModel.FriendContactItem item : users.result) {
				FriendData.updateInstallDetailsByUserNum(ctx, item);
			}
		}
	}

	/**
	 * One Friend per phone number of each contact. Numbers lose spaces, dashes and brackets and the
	 * +86 prefix, so they match the mobiles the server knows. Null when the query returns no cursor.
	 */
	private List<Friend> readContacts(Context ctx) {
		List<Friend> list = new ArrayList<Friend>();
		CharacterParser parser = new CharacterParser();
		Cursor cursor = ctx.getContentResolver().query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONE_PROJECTION, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			Set<String> seen = new LinkedHashSet<String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				String number = normalizeNumber(cursor.getString(2));
				if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number) || !seen.add(name + "\n" + number)) {
					continue;
				}
				Friend friend = new Friend();
				friend.contactId = cursor.getLong(0);
				friend.displayName = name;
				friend.number = number;
				friend.photoUri = cursor.getString(3);
				friend.accountName = cursor.getString(4);
				friend.chName = name;
				friend.simpleSpell = parser.getSelling(name);
				friend.sortKey = friend.simpleSpell;
				friend.sortLetters = sortLetter(friend.simpleSpell);
				friend.mergeType = MERGE_TYPE_PRESENT;
				list.add(friend);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	private static String normalizeNumber(String number) {
		if (number == null) {
			return null;
		}
		String n = number.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		}
		return n;
	}

	/** The side-bar letter: the first letter of the spelling in upper case, else "#". */
	private static String sortLetter(String spell) {
		if (!TextUtils.isEmpty(spell)) {
			char c = Character.toUpperCase(spell.charAt(0));
			if (c >= 'A' && c <= 'Z') {
				return String.valueOf(c);
			}
		}
		return "#";
	}

	/**
	 * Rows still in the phone keep their state (upload status, invitation); new contacts are added;
	 * rows whose contact was removed from the phone are deleted.
	 */
	private void mergeIntoTable(Context ctx, List<Friend> contacts) {
		FriendData.updateMergeTypeDeleted(ctx);
		ArrayList<Friend> added = new ArrayList<Friend>();
		for (Friend friend : contacts) {
			if (FriendData.hasFriend(ctx, friend.displayName, friend.number)) {
				FriendData.updateMergeType(ctx, MERGE_TYPE_PRESENT, friend.displayName, friend.number);
			} else {
				added.add(friend);
			}
		}
		FriendData.bulkInsertDB(ctx, added);
		FriendData.deleteByMergeType(ctx, MERGE_TYPE_GONE);
	}

	/** Uploads the numbers (comma separated); null when the upload failed. */
	private AddressUploadResult upload(Context ctx, boolean complete, String mobiles) {
		final Object[] answer = new Object[1];
		FriendApi api = new FriendApi(ctx);
		api.setAPIListener(new ResultListener(answer));
		api.uploadFriends(true, complete, mobiles);
		return answer[0] instanceof AddressUploadResult ? (AddressUploadResult) answer[0] : null;
	}

	/** Asks again for the app users among the numbers uploaded before; null on failure. */
	private AddressUploadResult update(Context ctx) {
		final Object[] answer = new Object[1];
		FriendApi api = new FriendApi(ctx);
		api.setAPIListener(new ResultListener(answer));
		api.update(true);
		return answer[0] instanceof AddressUploadResult ? (AddressUploadResult) answer[0] : null;
	}

	/** The account details of the app users with these numbers; null on failure. */
	private FriendContactsModel mobileUser(Context ctx, String mobiles) {
		final Object[] answer = new Object[1];
		FriendApi api = new FriendApi(ctx);
		api.setAPIListener(new ResultListener(answer));
		api.mobileUser(true, true, mobiles);
		return answer[0] instanceof FriendContactsModel ? (FriendContactsModel) answer[0] : null;
	}

	/**
	 * The requests run synchronously on this thread, so the answer is in place when the call
	 * returns.
	 */
	private static class ResultListener implements BaseApi.APIListener {
		private final Object[] answer;

		ResultListener(Object[] answer) {
			this.answer = answer;
		}

		@Override
		public void onSuccess(Object successResult) {
			answer[0] = successResult;
		}

		@Override
		public void onFailed(Object failedMes) {
			answer[0] = null;
		}
	}
}
