/*
 * Keeps a process-wide picture of activity state by counting lifecycle callbacks and remembering
 * recent activities. Start/stop and resume/pause counts in static fields drive isAppVisible and
 * isAppPaused. The singleton's fields hold the latest UIProtocol activity, the latest other
 * activity and the currently resumed one, and getTopActivity prefers the UIProtocol one. Creation
 * resets the counts only when neither tracked activity is set, and destruction clears whichever
 * reference pointed at the dying activity.
 */
package com.evvivan.framework.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evvivan.framework.utils.Logger;

/**
 * @desc This class will handle the activity lifecycle
 */
public class AppStateListener implements Application.ActivityLifecycleCallbacks
{
    private static AppStateListener mInstance;
    /**
     * These counters only grow; state is read from how they compare, not from their absolute
     * values.
     */
    private static int resumed;
    private static int paused;
    private static int started;
    private static int stopped;

    private UIProtocol currentUIProtocol = null;
    private Activity lastNonProtocolActivity = null;
    private Activity currentActivity = null;

    private AppStateListener()
    {
    }

    public synchronized static AppStateListener getInstance()
    {
        // Lazy creation under the class lock, so concurrent first callers share one instance.
        if ( mInstance == null )
        {
            mInstance = new AppStateListener();
        }
        return mInstance;
    }

    public static boolean isAppInForeground()
    {
        // Needs all three: starts outnumber stops, resumes outnumber pauses, and some resumed
        // activity has not been destroyed since.
        return isAppVisible() && !isAppPaused() && AppStateListener.getInstance().currentActivity != null;
    }

    public static boolean isAppVisible()
    {
        // Example: two starts and one stop give 2 > 1, so an activity is still visible.
        return started > stopped;
    }

    public static boolean isAppPaused()
    {
        // Equal counts mean every resume has been matched by a pause; resumed 3 and paused 3 give
        // true.
        return resumed <= paused;
    }

    Activity getTopActivity()
    {
        if ( currentUIProtocol != null )
        {
            return currentUIProtocol;
        }
        else
        {
            return lastNonProtocolActivity;
        }
    }

    Activity getCurrentActivity()
    {
        return this.currentActivity;
    }

    UIProtocol getCurrentUIProtocol()
    {
        return currentUIProtocol;
    }

    /* ActivityLifecycleCallbacks */

    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState )
    {
        Logger.debug( "AppStateListener", "onActivityCreated" );

        if ( currentUIProtocol == null && lastNonProtocolActivity == null )
        {
            // no activity tracked yet: reset the counts
            resumed = paused = started = stopped = 0;
        }

        // if uiprotocol activity is created update type to uiprotocol else non uiprotocol
        if ( (activity) instanceof UIProtocol )
        {
            currentUIProtocol = (UIProtocol) activity;
        }
        else
        {
            this.lastNonProtocolActivity = activity;
        }
    }

    @Override
    public void onActivityDestroyed( Activity activity )
    {
        Logger.debug( "AppStateListener", "onActivityDestroyed" );
        // An activity can sit in only one of the two references, because creation and resume store
        // it by its instanceof result.
        if ( activity == currentUIProtocol )
        {
            currentUIProtocol = null;
        }
        else if ( activity == lastNonProtocolActivity )
        {
            lastNonProtocolActivity = null;
        }
        if ( currentActivity == activity )
        {
            currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused( Activity activity )
    {
        Logger.debug( "AppStateListener", "onActivityPaused" );

        ++paused;
    }

    @Override
    public void onActivityResumed( Activity activity )
    {
        Logger.debug( "AppStateListener", "onActivityResumed" );
        ++resumed;
        // currentActivity is set only here, so it stays null from creation until the first resume.
        currentActivity = activity;
        // if uiprotocol activity is resumed update type to uiprotocol else non uiprotocol
        if ( (activity) instanceof UIProtocol )
        {
            currentUIProtocol = (UIProtocol) activity;
        }
        else
        {
            this.lastNonProtocolActivity = activity;
        }
    }

    @Override
    public void onActivityStarted( Activity activity )
    {
        Logger.debug( "AppStateListener", "onActivityStarted" );

        ++started;
    }

    @Override
    public void onActivityStopped( Activity activity )
    {
        Logger.debug( "AppStateListener", "onActivityStopped" );

        ++stopped;
    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState )
    {

    }
}
