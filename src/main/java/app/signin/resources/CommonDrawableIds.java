/*
 * Twenty-one public static final int constants in a final class, all read by name and inlined at
 * compile time; names are in alphabetical order and values rise with them.
 */
package app.signin.resources;

public final class CommonDrawableIds {
    /**
     * This field and the eighteen after it form one unbroken run, from 2131230930 to 2131230948.
     */
    public static final int common_full_open_on_phone = 2131230930;


    /**
     * The signin button names vary by icon or text, then dark, light or disabled, then focused,
     * normal or normal_background, each kept in sorted position.
     */
    public static final int common_google_signin_btn_icon_dark = 2131230931;


    public static final int common_google_signin_btn_icon_dark_focused = 2131230932;


    public static final int common_google_signin_btn_icon_dark_normal = 2131230933;


    public static final int common_google_signin_btn_icon_dark_normal_background = 2131230934;


    public static final int common_google_signin_btn_icon_disabled = 2131230935;


    public static final int common_google_signin_btn_icon_light = 2131230936;


    public static final int common_google_signin_btn_icon_light_focused = 2131230937;


    public static final int common_google_signin_btn_icon_light_normal = 2131230938;


    public static final int common_google_signin_btn_icon_light_normal_background = 2131230939;


    public static final int common_google_signin_btn_text_dark = 2131230940;


    public static final int common_google_signin_btn_text_dark_focused = 2131230941;


    public static final int common_google_signin_btn_text_dark_normal = 2131230942;


    public static final int common_google_signin_btn_text_dark_normal_background = 2131230943;


    public static final int common_google_signin_btn_text_disabled = 2131230944;


    public static final int common_google_signin_btn_text_light = 2131230945;


    public static final int common_google_signin_btn_text_light_focused = 2131230946;


    public static final int common_google_signin_btn_text_light_normal = 2131230947;


    public static final int common_google_signin_btn_text_light_normal_background = 2131230948;


    /**
     * The last two values jump ahead to 2131231036 and 2131231037, a separate consecutive pair.
     */
    public static final int googleg_disabled_color_18 = 2131231036;


    public static final int googleg_standard_color_18 = 2131231037;


}
