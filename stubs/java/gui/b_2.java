// Stand-in for the AR framework's GUI setup: turns commands into Buttons in a bar at the bottom of the activity.
package gui;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class b_2 {
    private final Activity activity;
    private final LinearLayout bar;
    private boolean shown = false;

    public b_2(Activity activity) {
        this.activity = activity;
        bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
    }

    /** Adds a Button with the label that runs the command when tapped. */
    public void c(final d.a_2 command, String label) {
        Button button = new Button(activity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                command.e();
            }
        });
        bar.addView(button);
    }

    /** Shows the button bar at the bottom of the activity. */
    public void f() {
        if (!shown) {
            activity.addContentView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            shown = true;
        }
    }
}
