// Stand-in for the AR framework's setup base: run/attach start the sensor hub and build the AR world; the activity forwards its lifecycle here.
package system;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

public abstract class ArSetup {

    /** Builds the AR world for the activity. */
    protected abstract void build(Activity activity);

    public void run(Activity activity) {
        SensorHub.getInstance().start(activity);
        build(activity);
    }

    public void attach(Activity activity) {
        run(activity);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return false;
    }

    public boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
        return false;
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
        SensorHub.getInstance().stop();
    }
}
