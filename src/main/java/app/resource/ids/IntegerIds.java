/*
 * Two public static final int constants, inlined wherever they are read.
 */
package app.resource.ids;

public final class IntegerIds {
    public static final int cancel_button_image_alpha = 2131427332;


    public static final int status_bar_notification_info_maxnum = 2131427347;


}
