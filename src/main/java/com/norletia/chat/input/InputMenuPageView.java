/*
 * Shows one page of input-menu plugs as a three-column grid of icon-and-label cells. setData takes
 * the full plug list and a zero-based page index and copies that page's plugs into mMenuMos. The
 * private adapter then binds each copied plug's text and image and forwards a click on a cell to
 * that plug's onClick.
 */
package com.norletia.chat.input;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norletia.chat.plug.page.IABCPlug;
import com.norletia.picqas.R;

import java.util.ArrayList;

public class InputMenuPageView extends RelativeLayout {

    protected View view;

    private RecyclerView mRecyclerView;

    private Adapter mAdapter;

    /**
     * Six plugs per page, which the three-column grid shows as two rows; InputMenuView uses the
     * same count of six to work out its page total.
     */
    private int PAGE_SIZE = 6;

    private ArrayList<IABCPlug> mMenuMos =new ArrayList<> ();

    public InputMenuPageView(Context context) {
        this(context, null);
    }

    public InputMenuPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.input_menu_page_view, this);

        init();
    }

    protected void init() {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mAdapter = new Adapter();
        mRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        mRecyclerView.setAdapter(mAdapter);
    }


    public void setData(ArrayList<IABCPlug> datas, int currentPage){

        // Turns the zero-based index into a one-based page number for the slice bounds below.
        currentPage += 1;
        // Only lists of six or more plugs are sliced: page p (one-based) takes items 6*(p-1) up to
        // but not including 6*p. With 14 plugs and index 2, p is 3, so the page holds items 12 and
        // 13; an index past the end leaves the page empty.
        if (datas.size() / PAGE_SIZE > 0) {
            mMenuMos.clear();
            for (int i = 0; i < datas.size(); i++) {
                if(i >= (PAGE_SIZE * (currentPage - 1))  && i < (PAGE_SIZE * currentPage)) {
                    mMenuMos.add(datas.get(i));
                }
            }
            mAdapter.notifyDataSetChanged();
        }else{  //数量不够数据
            mMenuMos.clear();
            mMenuMos.addAll(datas);
            mAdapter.notifyDataSetChanged();
        }
    }


    private class Adapter extends RecyclerView.Adapter{

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_input_menu, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            ViewHolder viewHolder = (ViewHolder) holder;
            // Each cell needs getContent for its label and getImageRes as a drawable resource id
            // for its icon.
            viewHolder.mTvName.setText(mMenuMos.get(position).getContent());
            viewHolder.mIvImg.setImageResource(mMenuMos.get(position).getImageRes());
            // The listener captures the position from this bind, so a click reaches whichever plug
            // held that position when the cell was last bound.
            viewHolder.mRlRootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMenuMos.get(position).onClick(v);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mMenuMos.size();
        }
    }


    private class ViewHolder extends RecyclerView.ViewHolder{

        private RelativeLayout mRlRootView;

        private ImageView mIvImg;

        private TextView mTvName;

        public ViewHolder(View itemView) {
            super(itemView);
            mIvImg = (ImageView) itemView.findViewById(R.id.iv_img);
            mRlRootView = (RelativeLayout) itemView.findViewById(R.id.rl_root_view);
            mTvName = (TextView)  itemView.findViewById(R.id.tv_name);
        }
    }

}
