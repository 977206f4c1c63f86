/*
 * Pager adapter with no pages: the count is zero and no view ever matches a page object.
 */
package com.evvivan.ruc.childadapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;

public class PlaceholderPagerAdapter extends PagerAdapter
{

    @Override
    public boolean isViewFromObject(View v, Object obj)
    {
        return false;
    }

    @Override
    public int getCount()
    {
        return 0;
    }

}
