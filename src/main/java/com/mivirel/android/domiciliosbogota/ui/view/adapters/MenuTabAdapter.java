/*
 * Supplies the pages of an establishment's menu screen to a ViewPager: a categories page at
 * position 0 and, unless hideComments is set, a comments page at position 1. Both fragments are
 * created once in the constructor and returned on every getItem call.
 */
package com.mivirel.android.domiciliosbogota.ui.view.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mivirel.android.domiciliosbogota.ui.view.establishments.menu.main.categories.MenuCategoriesFragment;
import com.mivirel.android.domiciliosbogota.ui.view.establishments.menu.main.comments.MenuCommentsFragment;
import com.mivirel.android.limadelivery.R;

public class MenuTabAdapter extends FragmentStatePagerAdapter {

    private final MenuCategoriesFragment categoriesFragment;
    private final Context context;
    private int establishmentId;
    private String establishmentName;
    /**
     * Stays null when hideComments is true; getCount then reports 1, so getItem is not asked for
     * position 1.
     */
    private Fragment commentsFragment;
    private final boolean hideComments;

    public MenuTabAdapter(FragmentManager fm, int establishmentId, String establishmentName, int selectedMenuId, Context context, boolean hideComments) {
        super(fm);
        this.establishmentId = establishmentId;
        this.establishmentName = establishmentName;
        this.context = context;
        categoriesFragment = MenuCategoriesFragment.newInstance(this.establishmentId, this.establishmentName, selectedMenuId);
        if (!hideComments) {
            commentsFragment = MenuCommentsFragment.newInstance(this.establishmentId);
        }
        this.hideComments = hideComments;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 returns the comments fragment.
        return position == 0 ? categoriesFragment : commentsFragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? context.getString(R.string.tab_menu_tag) : context.getString(R.string.tab_comments_tag);
    }

    @Override
    public int getCount() {
        return hideComments ? 1 : 2;
    }

    /**
     * Forwards the search text to the categories page only; the comments page is not filtered.
     */
    public void filterCategories(String query) {
        categoriesFragment.filter(query);
    }
}
