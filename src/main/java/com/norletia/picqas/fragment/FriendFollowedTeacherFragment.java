/*
 * Lists the teachers followed by another student by hosting a TeacherFragment (built with
 * newInstance(6)) as a child fragment. The student id arrives in the arguments under "studentId".
 * As the child's ITeacherListener, the fragment supplies the empty-state helper and both pull
 * modes. It also issues the TeacherApi page requests, whose responses go back to the child itself.
 * Pages hold 10 items, and the first page is page 1.
 */
package com.norletia.picqas.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.picqas.R;
import com.norletia.picqas.adapter.TeacherListAdapter;
import com.norletia.picqas.api.TeacherApi;
import com.norletia.picqas.event.TeacherFollowEvent;
import com.norletia.picqas.model.TeacherListModel;
import com.norletia.picqas.util.BaseEmptyUtil;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.FrameFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

public class FriendFollowedTeacherFragment extends FrameFragment implements TeacherFragment.ITeacherListener {
	private TeacherFragment mFragment;
    private String mOtherStudentId;
    private Context mContext;
	/**
	 * Storing the id in the arguments lets it survive fragment re-creation, and
	 * getFragmentResource reads it back.
	 */
	public static FriendFollowedTeacherFragment newInstance(String studentId) {
		FriendFollowedTeacherFragment fragment = new FriendFollowedTeacherFragment();
        Bundle b = new Bundle();
        b.putString("studentId",studentId);
        fragment.setArguments(b);
		return fragment;
	}

	@Override
	protected View getFragmentResource(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_other_followed_teacher,
				null);
		mContext = getActivity();
        if (getArguments()!=null){
           mOtherStudentId = getArguments().getString("studentId");
        }
        // A TeacherFragment already restored into the container is reused, so re-creation does not
        // stack a second list.
        Object existing = getChildFragmentManager().findFragmentById(R.id.rl_friend_followed_teacher);
        boolean restored = existing instanceof TeacherFragment;
        mFragment = restored ? (TeacherFragment) existing : TeacherFragment.newInstance(6);
        // The listener is set on both new and restored instances, so the child always calls back
        // into this fragment.
        mFragment.setITeacherListener(this);
        // The add is skipped if the list is already present or the activity is gone or finishing.
        // commitAllowingStateLoss commits even after state was saved, and such a transaction may be lost on restore.
        if (!restored&&getActivity()!=null&&!getActivity().isFinishing()){
           getChildFragmentManager().beginTransaction().add(R.id.rl_friend_followed_teacher,mFragment).commitAllowingStateLoss();
        }
		return view;
 	}

	@Override
	protected void doAfterCreate() {


	}

	@Override
	public void onResumeView() {

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

    @Override
    public BaseEmptyUtil initView(PullToRefreshListView listView) {
        // The empty view uses the followed-teachers-of-another-student section, and both pull
        // directions are turned on.
        BaseEmptyUtil emptyUtil = new EmptyUtil(listView, mContext, EmptyUtil.SECTION_OTHER_TEACHER_FOLLOWED);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        return emptyUtil;
    }

    @Override
    public void onGetListDataSuccess(PullToRefreshListView listView, TeacherListModel model) {

    }

    @Override
    public void onTeacherFollow(TeacherListAdapter adapter, TeacherFollowEvent teacherFollowEvent) {

    }

    @Override
    public void getFristPageData(boolean isFirst) {
        // A new TeacherApi is built per request, with the child fragment as listener, so results
        // skip this fragment's empty onGetListDataSuccess.
        TeacherApi api = new TeacherApi(mContext);
        api.setAPIListener(mFragment);
        // Requests page 1 of size 10 for mOtherStudentId; the second flag is true only for this
        // first-page call.
        api.getFollowTeacherList(false,true,1,10,mOtherStudentId);
    }

    @Override
    public void getNextPageData(int pageNo) {
        TeacherApi api = new TeacherApi(mContext);
        api.setAPIListener(mFragment);
        // Later pages use the page number chosen by the child, with the second flag false.
        api.getFollowTeacherList(false,false,pageNo,10,mOtherStudentId);
    }
}
