/*
 * Supplies Iconics with a glyph font: the Icon enum pairs each icon name with its character,
 * getCharacters builds the name-to-character map from the enum once and reuses it, and the icon
 * count and name list are both read from that map. The font file is loaded on the first
 * getTypeface call and kept in a static field, and every Icon hands back the one shared instance
 * as its typeface.
 */
package com.prirarix.baselib.widget;

import android.content.Context;
import android.graphics.Typeface;

import com.mikepenz.iconics.typeface.IIcon;
import com.mikepenz.iconics.typeface.ITypeface;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

/**
 * The app's icon font for Iconics (prefix "ico", as the icon names start), read from assets/fonts/WhistleIconFont.ttf.
 */
public final class WhistleIconFont implements ITypeface {

    private static final String TTF_FILE = "fonts/WhistleIconFont.ttf";

    private static final WhistleIconFont INSTANCE = new WhistleIconFont();

    private static Typeface typeface;

    private static HashMap<String, Character> chars;

    @Override
    public IIcon getIcon(String key) {
        // Looks up the enum constant by its exact name, so an unknown key throws
        // IllegalArgumentException rather than returning null.
        return Icon.valueOf(key);
    }

    @Override
    public HashMap<String, Character> getCharacters() {
        // Built on the first call only; later calls return the same map, so the enum stays the one
        // source of icon names.
        if (chars == null) {
            HashMap<String, Character> map = new HashMap<>();
            for (Icon icon : Icon.values()) {
                map.put(icon.name(), icon.character);
            }
            chars = map;
        }
        return chars;
    }

    @Override
    public String getMappingPrefix() {
        return "ico";
    }

    @Override
    public String getFontName() {
        return "WhistleIconFont";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public int getIconCount() {
        return getCharacters().size();
    }

    @Override
    public Collection<String> getIcons() {
        // Returns a fresh list on each call, so a caller can change it without touching the cached
        // map.
        return new LinkedList<>(getCharacters().keySet());
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public String getUrl() {
        return "";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getLicenseUrl() {
        return "";
    }

    @Override
    public Typeface getTypeface(Context context) {
        // The asset is read once; later calls ignore the context passed in and return the cached
        // typeface.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), TTF_FILE);
        }
        return typeface;
    }

    public enum Icon implements IIcon {
        ico_check_gou('\u2713'),
        ico_front_back('\u21c4'),
        ico_menu_more_big('\u22ef'),
        ico_main_search('\u26b2'),
        ico_sent_notice_refresh('\u21bb'),
        ico_person_email('\u2709'),
        ico_person_landline('\u260e'),
        ico_msg_default('\u270e'),
        ico_message_pressed('\u270e'),
        ico_app_subscribe('\u2606'),
        ico_app_subscribed('\u2605'),
        ico_teacher_flag('\u2691'),
        ico_person_phone('\u2706');

        final char character;

        Icon(char character) {
            this.character = character;
        }

        @Override
        public String getFormattedName() {
            // Wraps the name in braces, e.g. {ico_check_gou}.
            return "{" + name() + "}";
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public char getCharacter() {
            return character;
        }

        @Override
        public ITypeface getTypeface() {
            return INSTANCE;
        }
    }
}
