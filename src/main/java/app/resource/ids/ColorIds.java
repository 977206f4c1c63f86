/*
 * Seven named int constants, all public static final, so code that reads them by name gets the
 * value compiled in and must be rebuilt if a value changes.
 */
package app.resource.ids;

public final class ColorIds {
    public static final int notification_action_color_filter = 2131099914;

    public static final int notification_icon_bg_color = 2131099915;


    public static final int notification_material_background_media_default_color = 2131099916;


    public static final int primary_text_default_material_dark = 2131099927;


    public static final int ripple_material_light = 2131099936;


    public static final int secondary_text_default_material_dark = 2131099945;


    public static final int secondary_text_default_material_light = 2131099946;


}
