/*
 * Breaks a string into tokens in one left-to-right pass: ASCII characters gather into a Latin run,
 * each Han character that pinyin4j can read becomes its own pinyin token, and any other character
 * becomes an unknown token. A pending Latin run is flushed before each non-ASCII token and at the
 * end, so the tokens keep the input's order; "ab中c" gives LATIN "ab", PINYIN "中" with "ZHONG",
 * then LATIN "c".
 */
package com.drarinor.applib.widget.thirdparty.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * Splits text into tokens: runs of Latin text, and single Chinese characters with their pinyin
 * (first reading, upper case, no tone).
 */
public class PinyinEngine {

    /**
     * One shared instance; its output format is set once in the constructor and not changed after.
     */
    private static final PinyinEngine INSTANCE = new PinyinEngine();

    public static PinyinEngine getInstance() {
        return INSTANCE;
    }

    public static class PinyinToken {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String text;
        /**
         * For Latin and unknown tokens this holds the same string as text.
         */
        public String pinyin;

        public PinyinToken(int type, String text, String pinyin) {
            this.type = type;
            this.text = text;
            this.pinyin = pinyin;
        }
    }

    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinEngine() {
        format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    public ArrayList<PinyinToken> tokenize(String input) {
        ArrayList<PinyinToken> tokens = new ArrayList<>();
        if (input == null || input.length() == 0) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            String[] readings = null;
            // Only the basic CJK Unified Ideographs range is looked up; on a format error or when
            // no reading comes back, the character falls through to the other branches.
            if (c >= 0x4E00 && c <= 0x9FA5) {
                try {
                    readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    readings = null;
                }
            }
            if (readings != null && readings.length > 0) {
                if (latin.length() > 0) {
                    tokens.add(new PinyinToken(PinyinToken.LATIN, latin.toString(), latin.toString()));
                    latin.setLength(0);
                }
                // A character with several readings keeps only its first; pinyin4j writes ü as U:
                // in this format, which becomes V.
                tokens.add(new PinyinToken(PinyinToken.PINYIN, String.valueOf(c), readings[0].replace("U:", "V")));
            } else if (c < 0x80) {
                latin.append(c);
            } else {
                if (latin.length() > 0) {
                    tokens.add(new PinyinToken(PinyinToken.LATIN, latin.toString(), latin.toString()));
                    latin.setLength(0);
                }
                tokens.add(new PinyinToken(PinyinToken.UNKNOWN, String.valueOf(c), String.valueOf(c)));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new PinyinToken(PinyinToken.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }
}
