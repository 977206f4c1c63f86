package com.evvivan.ruc.childadapter;

/**
 * One home menu entry: a title string resource, an icon drawable resource and the screen it opens.
 */
public class HomeMenuItem {

    private final int title;
    private final int iconResource;
    private final Class<?> fragmentClass;

    public HomeMenuItem(int title, int iconResource, Class<?> fragmentClass) {
        this.title = title;
        this.iconResource = iconResource;
        this.fragmentClass = fragmentClass;
    }

    public int getTitle() {
        return title;
    }

    public int getIconResource() {
        return iconResource;
    }
}
