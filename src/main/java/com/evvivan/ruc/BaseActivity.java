/*
 * Serves as a base for activities that show one tagged fragment at a time in a container. It
 * reports creation, resume and destruction to AppStateListener. The tag of the shown fragment is
 * kept in currentTag, saved across recreation, and used both to find the fragment to hide and as
 * the name of the back-stack entry. showFailure can be called from any thread and shows an alert
 * on the UI thread.
 */
package com.evvivan.ruc;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.evvivan.framework.ui.ActivityUiManager;
import com.evvivan.framework.ui.AppStateListener;
import com.evvivan.framework.utils.Logger;

public abstract class BaseActivity extends Activity {

    /**
     * Stays null until the first showFragment call, unless onCreate restores it from saved state.
     */
    private String currentTag = null;

    public Fragment getCurrentFragment()
    {
        return getFragmentManager().findFragmentByTag(currentTag);
    }

    public String getCurrentTag()
    {
        return currentTag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The activity is reported as created before the saved tag is restored.
        AppStateListener.getInstance().onActivityCreated(this, savedInstanceState);
        if (savedInstanceState != null)
        {
            currentTag = savedInstanceState.getString("currentTag");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putString("currentTag", currentTag);
    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        AppStateListener.getInstance().onActivityDestroyed(this);
    }

    /**
     * reports this activity as the active one to the activity tracker.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        AppStateListener.getInstance().onActivityResumed(this);
    }

    public void showFragmentWithAnimation(int containerId, Fragment newFrag, String newTag, boolean addToBackStack, int enterAnim, int exitAnim, int popEnterAnim, int popExitAnim)
    {
        // Animation resource ids must not be negative, and 0 means no animation. The container id
        // must be positive and the fragment must not be null; otherwise the method throws before
        // any transaction begins.
        if(enterAnim < 0 || exitAnim < 0 || popEnterAnim < 0 || popExitAnim <0 || containerId <= 0 || newFrag == null)
        {
            throw new IllegalArgumentException();
        }

        FragmentManager manager = getFragmentManager();
        String prevFragTag = getCurrentTag();
        Fragment oldFrag = getCurrentFragment();

        FragmentTransaction transaction = manager.beginTransaction();

        // Custom animations apply only to the operations added after them.
        if (enterAnim + exitAnim + popEnterAnim + popExitAnim> 0)
        {
            // Pop animations are set only when at least one of them is non-zero. With
            // showFragment's four zeros no animation is set at all.
            if ((popEnterAnim + popExitAnim) > 0)
            {
                transaction.setCustomAnimations(enterAnim, exitAnim, popEnterAnim, popExitAnim);
            }
            else
            {
                transaction.setCustomAnimations(enterAnim, exitAnim);
            }
        }

        // Hiding the old fragment matters on the add path, where it stays in the container and
        // would otherwise remain visible under the new one.
        if(oldFrag != null)
        {
            transaction.hide(oldFrag);
        }

        if(addToBackStack)
        {
            // Because add keeps the old fragment, popping the entry, which is named after the
            // previous tag, brings the hidden fragment back.
            transaction.add(containerId, newFrag, newTag);
            transaction.addToBackStack(prevFragTag);
        }
        else
        {
            transaction.replace(containerId, newFrag, newTag);
        }

        // The tag is updated before commit, so getCurrentFragment returns the new fragment after
        // executePendingTransactions.
        currentTag = newTag;

        transaction.commit();
        // Runs the committed transaction at once instead of later on the main thread, so the
        // fragment lookup and the logged back-stack count already include it.
        manager.executePendingTransactions();
        Logger.debug("BaseActivity", "BackStackEntryCount: " + manager.getBackStackEntryCount());
    }

    public void showFragment(int containerId, Fragment newFrag, String newTag, boolean addToBackStack)
    {
        showFragmentWithAnimation(containerId, newFrag, newTag, addToBackStack, 0, 0, 0, 0);
    }


    /**
     * shows failure dialog .
     *
     * @param message     : failure message, selects the text shown in the dialog
     */
    public void showFailure(final String message)
    {
        // When the message equals the no_network string, a no-connection alert is shown; any other
        // message shows the unable-to-fetch alert. Both alerts pop the back stack when clicked.
        Logger.debug("BaseActivity", "failure" + message);
        this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ActivityUiManager.getInstance().dismissProgress();

                if (message.equals(BaseActivity.this.getResources().getString(R.string.no_network)))
                {
                    ActivityUiManager.getInstance().showAlert(BaseActivity.this.getString(R.string.app_name),
                            BaseActivity.this.getResources().getString(R.string.no_network_conection), "",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            });
                }
                else
                {
                    ActivityUiManager.getInstance().showAlert(BaseActivity.this.getString(R.string.app_name),
                            BaseActivity.this.getResources().getString(R.string.text_unable_fetch), "",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            });
                }
            }
        });
    }
}
