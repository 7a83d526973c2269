/*
 * Lists the audio specials for an id string passed in through newInstance. The pull-to-refresh
 * list has pulling turned off, and its empty view shows loading, no network or no records. The
 * request is sent as soon as the view is built, and that code also sets mHasLoadedOnce, so the
 * later doAfterCreate-to-lazyLoad path finds the flag set and sends nothing. The fragment is its
 * own API listener: the first result creates the adapter and any later result is appended to it.
 */
package com.norletia.picqas.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norletia.net.CheckHttpUtil;
import com.norletia.picqas.R;
import com.norletia.picqas.adapter.MyCollectonAdapter;
import com.norletia.picqas.api.AudioApi;
import com.norletia.picqas.api.BaseApi;
import com.norletia.picqas.model.AudioSpecialModel;
import com.norletia.picqas.util.EmptyUtil;
import com.norletia.picqas.widget.LayzyFragment;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

public class AudioCollectionFragment extends LayzyFragment implements BaseApi.APIListener {

    private MyCollectonAdapter adapter = null;
    private PullToRefreshListView mListView;
    private EmptyUtil<PullToRefreshListView> mEmptyUtil;
    /**
     * The id string from the arguments, or null if none were given. It is passed to the request
     * unchanged.
     */
    private String audioIds;

    private boolean isPrepared = false; //是否初始化完成
    private boolean mHasLoadedOnce = false; //是否第一次加载

    public static AudioCollectionFragment newInstance(String ids) {
        AudioCollectionFragment f = new AudioCollectionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("audioIds", ids);
        f.setArguments(bundle);
        return f;
    }

    @Override
    protected View getFragmentResource(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_relate_special, null);
        mListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        Bundle bundle = getArguments();
        if( null != bundle ){
            audioIds = bundle.getString("audioIds");
        }
        mListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mEmptyUtil = new EmptyUtil<>(mListView, getActivity(), EmptyUtil.SECTION_COLLECTIONS);
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_LOADING);
        // Being offline only swaps in the no-network view. The request below is still sent, and
        // onFailed then shows the same view.
        if(!CheckHttpUtil.isNetworkConnected(getActivity())){
            mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);
        }
        mHasLoadedOnce = true;
        getAudioCollection();
        return view;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    }

    @Override
    public void onSuccess(Object object) {
        // A reply that arrives after the fragment is detached is dropped, because building the
        // adapter needs an activity.
        if(getActivity() == null){
            return;
        }

        if(object instanceof AudioSpecialModel){
            AudioSpecialModel model = (AudioSpecialModel)object;
            // A null result or a total of 0 shows the no-record view. Otherwise the specials are
            // shown, even if the list inside is empty.
            if(model.result == null || model.result.total == 0){
              mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NORECORD);
            }else {
                if(adapter == null){
                    adapter = new MyCollectonAdapter(getActivity(), model.result.specials,false);
                    mListView.setAdapter(adapter);
                }else {
                    adapter.getCollections().addAll(model.result.specials);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onFailed(Object object) {
        mEmptyUtil.setEmptyView(EmptyUtil.EMPTY_NET);

    }

    @Override
    protected void doAfterCreate() {
        isPrepared = true;
        lazyLoad();
    }

    @Override
    public void onResumeView() {

    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(AudioCollectionFragment.class.getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(AudioCollectionFragment.class.getName());
    }

    public void getAudioCollection( ){
        AudioApi api = new AudioApi(getActivity());
        api.setAPIListener(this);
        api.getAudioSpecialList(audioIds);
    }

    /**
     * 异步加载数据
     */
    @Override
    protected void lazyLoad() {
        // Loads at most once, and only after doAfterCreate has set isPrepared and the inherited
        // isVisible flag is true.
        if(!isPrepared || !isVisible || mHasLoadedOnce){
            return;
        }
        mHasLoadedOnce = true;
        getAudioCollection();
    }
}
