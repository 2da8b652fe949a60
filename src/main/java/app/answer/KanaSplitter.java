/*
 * Splits kana text into single characters but keeps a small ya, yu or yo (hiragana or katakana)
 * joined to the kana before it, so きょう becomes きょ and う.
 */
package app.answer;

import android.text.TextUtils;

public abstract class KanaSplitter {
    public static final String[] splitMora(String str) {
        String joined = TextUtils.join("|", str.split(""));
        if (joined.startsWith("|")) {
            joined = joined.substring(1);
        }
        return joined.replaceAll("\\|ゃ", "ゃ")
                .replaceAll("\\|ょ", "ょ")
                .replaceAll("\\|ゅ", "ゅ")
                .replaceAll("\\|ャ", "ャ")
                .replaceAll("\\|ョ", "ョ")
                .replaceAll("\\|ュ", "ュ")
                .split("\\|");
    }
}
