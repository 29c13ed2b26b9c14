/*
 * Gives a ViewPager one PromoPagerFragment per object in a JSONArray, passing each the pager
 * width. intializeAdapter must run before the pager calls getCount, because the array starts as
 * null.
 */
package com.mivirel.android.limadelivery.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mivirel.android.limadelivery.ui.fragment.PromoPagerFragment;

import org.json.JSONArray;
import org.json.JSONException;

public class AdvertPageAdapter extends FragmentPagerAdapter {
    private JSONArray jsonArray;
    private int widthPager;

    public AdvertPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void intializeAdapter (JSONArray jsonArray, int width_Pager) {
        this.jsonArray = jsonArray;
        widthPager = width_Pager;
    }

    @Override
    public Fragment getItem(int pos) {
        PromoPagerFragment promoPagerFrag = null;

        try {
            // If the entry at pos is not a JSON object, the exception is logged and null is
            // returned.
            promoPagerFrag = PromoPagerFragment.newInstance(jsonArray.getJSONObject(pos), widthPager);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return promoPagerFrag;
    }

    @Override
    public int getCount() {
        return jsonArray.length();
    }


}
