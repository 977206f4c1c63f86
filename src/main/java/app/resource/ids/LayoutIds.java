/*
 * Fifteen public static final int constants grouped in a final class; being compile-time
 * constants, their values are copied into any code that names them.
 */
package app.resource.ids;

public final class LayoutIds {
    /**
     * Values climb by exactly one per field in declaration order, from 2131558597 here to
     * 2131558611 for notification_template_part_time.
     */
    public static final int notification_action = 2131558597;


    public static final int notification_action_tombstone = 2131558598;


    public static final int notification_media_action = 2131558599;


    public static final int notification_media_cancel_action = 2131558600;


    public static final int notification_template_big_media = 2131558601;


    public static final int notification_template_big_media_custom = 2131558602;


    public static final int notification_template_big_media_narrow = 2131558603;


    public static final int notification_template_big_media_narrow_custom = 2131558604;


    public static final int notification_template_custom_big = 2131558605;


    public static final int notification_template_icon_group = 2131558606;


    public static final int notification_template_lines_media = 2131558607;


    public static final int notification_template_media = 2131558608;


    public static final int notification_template_media_custom = 2131558609;


    /**
     * The last two fields continue that same run, at 2131558610 and 2131558611.
     */
    public static final int notification_template_part_chronometer = 2131558610;


    public static final int notification_template_part_time = 2131558611;


}
