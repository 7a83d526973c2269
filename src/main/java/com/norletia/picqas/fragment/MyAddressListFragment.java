/*
 * Shows the friends table as a contact list with a letter side bar, but only when the stored
 * contacts permission flag is set or the table already has rows; otherwise only the empty text is
 * shown. On the list path, FriendData.batchUpdateUnInvited runs first and the adapter starts with
 * no cursor. Loader 18 then fills the adapter with the columns in from, sorted by sort_key. A
 * separate one-time query of sort_letters in the same order seeds the adapter's letter index,
 * which the side bar uses to jump.
 */
package com.norletia.picqas.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norletia.picqas.R;
import com.norletia.picqas.contacts.AddressListAdapter;
import com.norletia.picqas.contacts.SideBar;
import com.norletia.picqas.data.FriendData;
import com.norletia.picqas.model.Friend;
import com.norletia.picqas.prefs.PrefAppStore;
import com.norletia.picqas.widget.FrameFragment;

public class MyAddressListFragment extends FrameFragment implements LoaderManager.LoaderCallbacks<Cursor>{
	
	private AddressListAdapter myAddressListAdapter;
	private ListView my_address_list;
	private SideBar sideBar;
	private TextView dialog;
	private TextView emptyTv;
	
	int[] toViews = new int[] { R.id.catalog, R.id.number,
			R.id.title, R.id.avatar, R.id.btn_invite,
			R.id.tv_invited };

	/**
	 * Passed to the adapter together with toViews, and used as the loader's projection.
	 */
	String[] from = new String[] { "_id", "status",
				"display_name",
				"number", "invite_type",
				"contact_id",
				"photo_thumbnail_uri",
				"account_name",
				"sort_letters",
				"simple_spell",
				"ch_name",
				"whole_spell",
				"sort_key",
				"invite_sms_time_stamp",
				"merge_type",
				"user_id_new",
				"login_name_new",
				"profile_image_url_new",
				"gender_new",
				"edu_grade_new",
				"edu_school_new",
				"is_friend_new",
				"is_quested_new"
				};
	
	@Override
	protected View getFragmentResource(LayoutInflater inflater,	ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.my_address_list_fragment, null);

		emptyTv = (TextView) view.findViewById(R.id.tv_empty_contacts);
		// 权限入口
		if (PrefAppStore.getContactsPermission(getActivity())
				|| (FriendData.getCount(getActivity().getApplicationContext()) > 0)) {

			FriendData.batchUpdateUnInvited(getActivity());

			my_address_list = (ListView) view.findViewById(R.id.lv_contacts);
			sideBar = (SideBar) view.findViewById(R.id.sidrbar);
			dialog = (TextView) view.findViewById(R.id.dialog);
			sideBar.setTextView(dialog);
			sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
				@Override
				public void onTouchingLetterChanged(String s) {
					// The side bar passes a letter string and its first char is looked up in the
					// adapter; -1 means no position was found, so the selection is left where it
					// is.
					int position = myAddressListAdapter.getPositionForSection(s
							.charAt(0));
					if (position != -1) {
						my_address_list.setSelection(position);
					}
				}
			});
			getLoaderManager().initLoader(18, null, this);
			// Created with a null cursor; onLoadFinished supplies one through swapCursor.
			myAddressListAdapter = new AddressListAdapter(getActivity(),
					R.layout.item_contact, null, from, toViews);
			my_address_list.setAdapter(myAddressListAdapter);
			Cursor cursor = null;

			// Uses the same sort order as the loader, so the letter list follows the same row
			// order as the loaded contacts.
			try {
				cursor = getActivity().getContentResolver().query(
						Friend.Columns.URI,
						new String[] { "sort_letters" },
						null,
						null,
						"sort_key COLLATE LOCALIZED ASC");
				myAddressListAdapter.initSortLettersList(cursor);
				myAddressListAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				// the list still shows without the letter index
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		} else {
			emptyTv.setVisibility(View.VISIBLE);
		}
		return view;
	}

	/**
	 * Holds the most recently created loader; onLoadFinished's parameter of the same name hides it
	 * inside that method.
	 */
	CursorLoader loader = null;
	@Override
	public void onResumeView() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void getData(){
	}

	@Override
	protected void doAfterCreate() {
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Built on the application context with no selection, so every row under
		// Friend.Columns.URI is loaded with the columns in from.
		loader = new CursorLoader(getActivity().getApplicationContext(),
				Friend.Columns.URI, from, null, null, "sort_key COLLATE LOCALIZED ASC");
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Every result is swapped in, an empty one too, since the loader closes the cursor it
		// replaces. An empty one also shows the empty text.
		myAddressListAdapter.swapCursor(data);
		// Only the empty case touches the empty text; a non-empty result leaves its visibility as
		// it was.
		if(data.getCount() == 0){
			emptyTv.setVisibility(View.VISIBLE);
		}else{
			myAddressListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor on reset so the adapter holds no reference to it.
		myAddressListAdapter.swapCursor(null);
	}
}
