// Stand-in for the chat-UI library's util HanziToPinyin: turns names into pinyin for sorting,
// handing the Chinese characters on to pinyin4j (com.belerweb:pinyin4j).
package com.hyphenate.util;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.ArrayList;

/**
 * Converts Chinese characters to pinyin (a character's first reading, without its tone, in upper
 * case); other characters are kept as they are.
 */
public class HanziToPinyin {
    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    /** A piece of converted text. */
    public static class Token {
        public String target;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    /** The input as one token whose target is its pinyin: "张三a" gives "ZHANGSANa". */
    public ArrayList<Token> get(String input) {
        StringBuilder pinyin = new StringBuilder();
        for (char c : input.toCharArray()) {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c);
            pinyin.append(readings == null || readings.length == 0 ? String.valueOf(c)
                    : readings[0].replaceAll("[0-9]", "").toUpperCase());
        }
        Token token = new Token();
        token.target = pinyin.toString();
        ArrayList<Token> tokens = new ArrayList<>();
        tokens.add(token);
        return tokens;
    }
}
