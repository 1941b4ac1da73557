/*
 * Converts text to lowercase pinyin. The text is split into tokens by PinyinEngine; tokens of type
 * 2 become pinyin and all others keep their source text. In person-name or place-name mode, each
 * such token is first looked up in a JSON asset of source/pinyin pairs, and the engine's pinyin is
 * kept when there is no match. The asset is read and parsed again for every token that is
 * converted this way.
 */
package com.drarinor.applib.widget.thirdparty.pinyin;

import com.drarinor.applib.utils.CacheManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PinYin {

    public static String toPinyin(String mString) {
        return toPinyin(mString, PinYinType.DEFAULT);
    }

    public static String toPinyin(String mString, PinYinType type) {
        ArrayList<PinyinEngine.PinyinToken> tokens = PinyinEngine.getInstance().tokenize(mString);

        StringBuilder builder = new StringBuilder();
        if (tokens != null && tokens.size() > 0) {
            for (PinyinEngine.PinyinToken token : tokens) {
                // tokens of type 2 are written as pinyin, all others as their source text
                if (2 == token.type) {
                    switch (type) {
                        case PERSON_NAME:
                            builder.append(convertPersonName(token));
                            break;
                        case PLACE_NAME:
                            builder.append(convertPlaceName(token));
                            break;
                        default:
                            builder.append(token.pinyin);
                            break;
                    }
                } else {
                    builder.append(token.text);
                }
            }
        }
        // Lowercasing applies to the whole result, so non-pinyin text is lowercased as well; a
        // null or empty token list gives an empty string.
        return builder.toString().toLowerCase();
    }

    private static String convertPersonName(PinyinEngine.PinyinToken token) {
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        Gson gson = new Gson();

        String json = CacheManager.getInstance().readAssetFile("PersonNamePinyin.json");
        // Parsing into the raw ArrayList class makes Gson build each JSON object as a string-keyed
        // map, which is how the "source" and "pinyin" keys are read later.
        List<Map<String, String>> list = gson.fromJson(json, arrayList.getClass());
        return findPinyin(list, token);
    }

    private static String convertPlaceName(PinyinEngine.PinyinToken token) {
        ArrayList<Map<String, String>> arrayList = new ArrayList<>();
        Gson gson = new Gson();

        String json = CacheManager.getInstance().readAssetFile("PlaceNamePinyin.json");
        List<Map<String, String>> list = gson.fromJson(json, arrayList.getClass());
        return findPinyin(list, token);
    }

    /**
     * Scans the entries in order and takes the first one whose "source" equals the token text
     * exactly. When nothing matches, the engine's own pinyin is returned unchanged.
     */
    private static String findPinyin(List<Map<String, String>> list, PinyinEngine.PinyinToken token) {
        String pinyin = token.pinyin;
        for (Map<String, String> map : list) {
            if (map.get("source").equals(token.text)) {
                pinyin = map.get("pinyin");
                break;
            }
        }
        return pinyin;
    }

    public enum PinYinType {
        PERSON_NAME,
        PLACE_NAME,
        DEFAULT
    }
}
