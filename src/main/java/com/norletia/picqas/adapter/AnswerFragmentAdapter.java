/*
 * Supplies a fixed number of AnswerFragment pages to a pager, creating each page on its first
 * request and caching it so later lookups by index return the same instance. Every fragment
 * receives the whole shared JSON list plus its own position.
 */
package com.norletia.picqas.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.norletia.picqas.fragment.AnswerFragment;
import com.norletia.picqas.util.Debug;

import java.util.ArrayList;

import org.json.JSONObject;

public class AnswerFragmentAdapter extends FragmentPagerAdapter {

    private ArrayList<JSONObject> objs;
    private ArrayList<AnswerFragment> mFragments = new ArrayList<AnswerFragment>();

    private int mCount;

    /**
     * A negative count throws; the null placeholders let getItem and getAnswerFragmentByIndex
     * index any page before it exists.
     */
    public AnswerFragmentAdapter(FragmentManager fm, int c, ArrayList<JSONObject> storeObs) {
        super(fm);

        this.objs = storeObs;
        if (c < 0) {
            throw new IndexOutOfBoundsException(getClass().getSimpleName() + ".mCount should not be small than 0");
        }

        mCount = c;

        for (int i = 0; i < mCount; i++) {
            mFragments.add(i, null);
        }
    }

    @Override
    public Fragment getItem(int position) {
        if (mFragments.get(position) == null) {
            AnswerFragment f = AnswerFragment.newInstance();
            f.setData(objs, position);
            mFragments.set(position, f);
        }

        return mFragments.get(position);
    }


    @Override
    public int getCount() {
        return mCount;
    }


    /**
     * Returns null for a page not yet created or for an index at or beyond the count.
     */
    public AnswerFragment getAnswerFragmentByIndex(int index) {
        AnswerFragment curFragment = null;
        if (null != mFragments && mFragments.size() > index) {
            curFragment = mFragments.get(index);
        } else {
            Debug.e(getClass().getSimpleName(), "index " + index + " out of bounds");
        }
        return curFragment;
    }

}
