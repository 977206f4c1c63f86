package com.evvivan.ruc.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the app's fonts from assets/font once and hands out the cached typefaces.
 */
public class FontManager {

    public enum TypeFaceEnum {
        PROXIMANOVA_SEMI_BOLD("font/proximanova_semibold.ttf"),
        PROXIMANOVA_BOLD("font/proximanova_bold.ttf");

        private final String assetPath;

        TypeFaceEnum(String assetPath) {
            this.assetPath = assetPath;
        }

        /**
         * The id is the enum's position, as set by the customFont attribute.
         */
        public static TypeFaceEnum enumForId(int id) {
            TypeFaceEnum[] values = values();
            return id >= 0 && id < values.length ? values[id] : null;
        }
    }

    private static final Map<TypeFaceEnum, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, TypeFaceEnum font) {
        if (font == null) {
            return null;
        }
        Typeface typeface = cache.get(font);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), font.assetPath);
            cache.put(font, typeface);
        }
        return typeface;
    }
}
