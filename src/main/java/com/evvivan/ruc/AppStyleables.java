package com.evvivan.ruc;

/**
 * Attribute arrays of the app's custom views, as declared in res/values/attrs.xml.
 */
public final class AppStyleables {

    public static final int[] ExpandablePanel = R.styleable.ExpandablePanel;

    public static final int[] MyView = R.styleable.MyView;

    public static final int[] EditTextWithCustomFont = R.styleable.EditTextWithCustomFont;

    private AppStyleables() {
    }
}
