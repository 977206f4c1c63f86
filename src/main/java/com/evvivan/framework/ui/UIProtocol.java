/*
 * Base activity for screens that swap BaseFragment instances in one container through the support
 * FragmentManager. showFragment drives navigation: back-stack entries are named with the
 * fragment's tag, which lets getCurrentFragment and popBackStackTo find them by tag. A fragment
 * shown without a back-stack entry is remembered in currentTag and removed on the next call.
 * Subclasses supply the container id and header and back-button handling, and receive
 * onFragmentChanged after each swap.
 */
package com.evvivan.framework.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.evvivan.framework.utils.StringUtils;
import com.evvivan.ruc.ui.BaseFragment;

public abstract class UIProtocol extends FragmentActivity
{
    /**
     * Tag of the fragment shown without a back-stack entry; null when the last shown fragment went
     * onto the back stack.
     */
    private String currentTag;

    public boolean hasFragment(String tag) {
        return (getSupportFragmentManager().findFragmentByTag(tag) != null);
    }

    public BaseFragment getCurrentFragment() {
        // Returns null when the back stack is empty, even if a fragment shown without the back
        // stack is on screen.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            return null;
        }

        String tag = getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();

        return (BaseFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    public int getBackStackCount() {
        return getSupportFragmentManager().getBackStackEntryCount();
    }

    public boolean popBackStack() {
        return getSupportFragmentManager().popBackStackImmediate();
    }
    public void clearBackStack() {
        // A null name with the inclusive flag pops every entry.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public boolean popBackStackTo(String tag) {
        if (hasFragment(tag)) {
            // Flag 0 pops the entries above the one named tag and keeps that entry, so its
            // fragment becomes current again.
            return getSupportFragmentManager().popBackStackImmediate(tag, 0);
        }
        return false;
    }

    // A fragment shown without back stack entry is removed when the next one is shown.
    public void showFragment(BaseFragment fragment, boolean addToBack)
    {
        if (!StringUtils.isEmpty(currentTag)) {
            Fragment oldFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
            if (oldFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                // Zero animations make the removal instant.
                ft.setCustomAnimations(0, 0, 0, 0);
                ft.hide(oldFragment);
                ft.remove(oldFragment);
                ft.commitAllowingStateLoss();
                // Running the removal now ensures getCurrentFragment and the following replace see
                // the container without it.
                getSupportFragmentManager().executePendingTransactions();
                currentTag = null;
            }
        }

        if (!addToBack) {
            // Example: showFragment(A, false) then showFragment(B, true) stores A's tag on the
            // first call, and the second call removes A, clears currentTag and pushes B under its
            // own tag.
            currentTag = fragment.getFragmentTag();
        } else {
            currentTag = null;
        }

        ActivityUiManager.getInstance().prepareForFragmentChange();

        BaseFragment oldFragment = getCurrentFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(fragment.getFragmentEnterAnimationId(), fragment.getFragmentExitAnimationId(),
                fragment.getFragmentPopEnterAnimationId(), fragment.getFragmentPopExitAnimationId());
        if (oldFragment != null)
            ft.hide(oldFragment);
        ft.replace(getContainerId(), fragment, fragment.getFragmentTag());

        if (addToBack)
            ft.addToBackStack(fragment.getFragmentTag());

        ft.commitAllowingStateLoss();
        // Executed before onFragmentChanged so the subclass sees the new fragment already in
        // place.
        getSupportFragmentManager().executePendingTransactions();
        onFragmentChanged();
    }

    public abstract void onFragmentChanged();

    public abstract int getContainerId();

    public abstract void setHeader(String title, String subTitle, View.OnClickListener onClickListener, int rightIconID);

    public abstract void setSubtitle(String subTitle);

    public abstract void showBackButton();

    public abstract void hideBackButton();

}
