// Stand-in for the AR framework's setup: runs the five setup hooks (fields, worlds, events, update loop, GUI).
package system;

import android.app.Activity;

public abstract class f_2 extends ArSetup {
    private Activity activity;

    /** Initialises the fields. */
    public abstract void a();

    /** Adds the worlds to the renderer. */
    public abstract void a(gl.c_2 renderer, gl.f_2 factory, f.f_2 currentPosition);

    /** Adds the actions to the events. */
    public abstract void a(e_2 eventManager, gl.CustomGLSurfaceView view, j.j_2 updater);

    /** Adds the elements to the update loop. */
    public abstract void a(j.j_2 updater);

    /** Adds the GUI elements. */
    public abstract void a(gui.b_2 gui, Activity activity);

    public Activity d() {
        return activity;
    }

    @Override
    protected void build(Activity activity) {
        this.activity = activity;
        a();
        a(new gl.c_2(), gl.f_2.c(), new f.f_2(0d, 0d));
        j.j_2 updater = new j.j_2();
        a(e_2.i(), new gl.CustomGLSurfaceView(activity), updater);
        a(updater);
        a(new gui.b_2(activity), activity);
    }
}
