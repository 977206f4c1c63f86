package com.evvivan.ruc;

/**
 * Attribute array of TextViewWithCustomFont, as declared in res/values/attrs.xml.
 */
public final class Styleable {

    public static final int[] TextViewWithCustomFont = R.styleable.TextViewWithCustomFont;

    private Styleable() {
    }
}
