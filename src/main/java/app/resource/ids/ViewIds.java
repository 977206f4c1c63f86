/*
 * Thirty-three public static final int constants, one per name, held in a final class so callers
 * refer to them by name and get the numbers inlined at compile time.
 */
package app.resource.ids;

public final class ViewIds {
    /**
     * Values ascend with declaration order but skip ahead between many neighbours, for example
     * 2131361889 here, then 2131361897 for action_container.
     */
    public static final int action0 = 2131361889;


    public static final int action_container = 2131361897;


    public static final int action_divider = 2131361899;


    public static final int action_image = 2131361900;


    public static final int action_text = 2131361906;


    public static final int actions = 2131361907;


    public static final int async = 2131361931;


    public static final int blocking = 2131361969;


    public static final int cancel_action = 2131362007;


    public static final int chronometer = 2131362024;


    public static final int end_padder = 2131362326;


    public static final int forever = 2131362452;


    public static final int icon = 2131362543;


    public static final int icon_group = 2131362544;


    public static final int info = 2131362601;


    public static final int italic = 2131362611;


    /**
     * line1 and line3 hold adjacent values, 2131362645 and 2131362646, with no field between them.
     */
    public static final int line1 = 2131362645;


    public static final int line3 = 2131362646;


    public static final int media_actions = 2131362686;


    public static final int normal = 2131362746;


    public static final int notification_background = 2131362749;


    public static final int notification_main_column = 2131362750;


    public static final int notification_main_column_container = 2131362751;


    public static final int right_icon = 2131362890;


    public static final int right_side = 2131362894;


    public static final int status_bar_latest_event_content = 2131363099;


    /**
     * The three tag_ fields form one consecutive run, from 2131363128 to 2131363130.
     */
    public static final int tag_transition_group = 2131363128;


    public static final int tag_unhandled_key_event_manager = 2131363129;


    public static final int tag_unhandled_key_listeners = 2131363130;


    /**
     * text and text2 likewise sit one apart, at 2131363137 and 2131363138.
     */
    public static final int text = 2131363137;


    public static final int text2 = 2131363138;


    public static final int time = 2131363166;


    public static final int title = 2131363173;


}
