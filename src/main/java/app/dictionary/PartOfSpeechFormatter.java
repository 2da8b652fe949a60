/*
 * Turns dictionary part-of-speech keys into localized display labels and can strip parenthesized
 * notes from them. The mode passed to get controls both steps. Mode 0 first folds sub-type keys
 * into their main category, then strips the notes. Mode 1 keeps the exact key and strips the
 * notes. Any other mode keeps the full label. get hands its looked-up string to stripParentheses,
 * so the two methods form a single pipeline: key, then optional folding, then string lookup, then
 * optional cleanup.
 */
package app.dictionary;

import android.content.Context;

import com.dorrevio.android.jasensei.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static methods, so callers use it through the class name and never need an instance.
 */
public abstract class PartOfSpeechFormatter {

    /**
     * Returns part of speech according to input modes.
     * @param context . The context to get the localized string.
     * @param pos . The part of speech key.
     * @param expander_mode . Defines which kind of version of the label will be returned.
     * @return . The part of speech label.
     */
    public static String get(Context context, String pos, int expander_mode) {
        // Stays empty when the context is null or the key matches no case, so callers get ""
        // rather than null in those situations.
        String result = "";

        // With a null context nothing is resolved and "" is returned, even for a known key; a
        // non-null context with a null pos throws a NullPointerException at the startsWith calls
        // or at the string switch.
        if (context != null) {
            // Mode 0 collapses sub-types into their main part of speech
            if (expander_mode == 0) {
                // Order matters only for the first test: "adj-na" becomes "adj", while a bare
                // "adj" has no dash and stays as it is. Each verb test matches a whole family, so
                // "v5k-s" becomes "v5", "v2a-s" becomes "v2" and "vs-i" becomes "vs". Keys such as
                // "vk", "vr", "vz", "vi", "vt" and "vn" fit none of the prefixes and pass through
                // unchanged.
                if (pos.startsWith("adj-")) pos = "adj";
                else if (pos.startsWith("v1")) pos = "v1";
                else if (pos.startsWith("v2")) pos = "v2";
                else if (pos.startsWith("v4")) pos = "v4";
                else if (pos.startsWith("v5")) pos = "v5";
                else if (pos.startsWith("vs")) pos = "vs";
            }

            // Matches exact, case-sensitive keys; in mode 0 the sub-type cases under the folded
            // prefixes can no longer be reached, because the key has already been shortened.
            switch (pos) {
                case "exp":
                    result = context.getString(R.string.word_partofspeech_exp);
                    break;
                case "n":
                    result = context.getString(R.string.word_partofspeech_n);
                    break;
                case "pn":
                    result = context.getString(R.string.word_partofspeech_pn);
                    break;
                case "num":
                    result = context.getString(R.string.word_partofspeech_num);
                    break;
                case "aux":
                    result = context.getString(R.string.word_partofspeech_aux);
                    break;
                case "cop-da":
                    result = context.getString(R.string.word_partofspeech_cop_da);
                    break;
                case "adv":
                    result = context.getString(R.string.word_partofspeech_adv);
                    break;
                case "adv-to":
                    result = context.getString(R.string.word_partofspeech_adv_to);
                    break;
                case "prt":
                    result = context.getString(R.string.word_partofspeech_prt);
                    break;
                case "ctr":
                    result = context.getString(R.string.word_partofspeech_ctr);
                    break;
                case "pref":
                    result = context.getString(R.string.word_partofspeech_pref);
                    break;
                case "suf":
                    result = context.getString(R.string.word_partofspeech_suf);
                    break;
                case "int":
                    result = context.getString(R.string.word_partofspeech_int);
                    break;
                case "adj-ix":
                    result = context.getString(R.string.word_partofspeech_adj_ix);
                    break;
                case "adj-na":
                    result = context.getString(R.string.word_partofspeech_adj_na);
                    break;
                case "adj-no":
                    result = context.getString(R.string.word_partofspeech_adj_no);
                    break;
                case "adj-ku":
                    result = context.getString(R.string.word_partofspeech_adj_ku);
                    break;
                case "adj-shiku":
                    result = context.getString(R.string.word_partofspeech_adj_shiku);
                    break;
                case "adj-nari":
                    result = context.getString(R.string.word_partofspeech_adj_nari);
                    break;
                case "adj-pn":
                    result = context.getString(R.string.word_partofspeech_adj_pn);
                    break;
                case "conj":
                    result = context.getString(R.string.word_partofspeech_conj);
                    break;
                case "n-pr":
                    result = context.getString(R.string.word_partofspeech_n_pr);
                    break;
                case "n-pref":
                    result = context.getString(R.string.word_partofspeech_n_pref);
                    break;
                case "n-suf":
                    result = context.getString(R.string.word_partofspeech_n_suf);
                    break;
                case "n-t":
                    result = context.getString(R.string.word_partofspeech_n_t);
                    break;
                case "n-adv":
                    result = context.getString(R.string.word_partofspeech_n_adv);
                    break;
                case "unc":
                    result = context.getString(R.string.word_partofspeech_unc);
                    break;
                case "v1-s":
                    result = context.getString(R.string.word_partofspeech_v1_s);
                    break;
                case "v5r-i":
                    result = context.getString(R.string.word_partofspeech_v5r_i);
                    break;
                case "v5k-s":
                    result = context.getString(R.string.word_partofspeech_v5k_s);
                    break;
                case "v5u-s":
                    result = context.getString(R.string.word_partofspeech_v5u_s);
                    break;
                case "v5aru":
                    result = context.getString(R.string.word_partofspeech_v5aru);
                    break;
                case "vs-s":
                    result = context.getString(R.string.word_partofspeech_vs_s);
                    break;
                case "vs-i":
                    result = context.getString(R.string.word_partofspeech_vs_i);
                    break;
                case "vs-c":
                    result = context.getString(R.string.word_partofspeech_vs_c);
                    break;
                case "adj-f":
                    result = context.getString(R.string.word_partofspeech_adj_f);
                    break;
                case "adj-i":
                    result = context.getString(R.string.word_partofspeech_adj_i);
                    break;
                case "adj-t":
                    result = context.getString(R.string.word_partofspeech_adj_t);
                    break;
                case "aux-v":
                    result = context.getString(R.string.word_partofspeech_aux_v);
                    break;
                case "aux-adj":
                    result = context.getString(R.string.word_partofspeech_aux_adj);
                    break;
                case "v4b":
                    result = context.getString(R.string.word_partofspeech_v4b);
                    break;
                case "v5g":
                    result = context.getString(R.string.word_partofspeech_v5g);
                    break;
                case "v5s":
                    result = context.getString(R.string.word_partofspeech_v5s);
                    break;
                case "v5t":
                    result = context.getString(R.string.word_partofspeech_v5t);
                    break;
                case "v2r-s":
                    result = context.getString(R.string.word_partofspeech_v2r_s);
                    break;
                case "v5u":
                    result = context.getString(R.string.word_partofspeech_v5u);
                    break;
                // Besides an input of "v1" itself, this case receives every "v1"-prefixed key in
                // mode 0, for example "v1-s".
                case "v1":
                    result = context.getString(R.string.word_partofspeech_v1);
                    break;
                case "v2a-s":
                    result = context.getString(R.string.word_partofspeech_v2a_s);
                    break;
                case "v4h":
                    result = context.getString(R.string.word_partofspeech_v4h);
                    break;
                case "v2h-s":
                    result = context.getString(R.string.word_partofspeech_v2h_s);
                    break;
                case "v4k":
                    result = context.getString(R.string.word_partofspeech_v4k);
                    break;
                case "v2k-s":
                    result = context.getString(R.string.word_partofspeech_v2k_s);
                    break;
                case "v5n":
                    result = context.getString(R.string.word_partofspeech_v5n);
                    break;
                case "v5m":
                    result = context.getString(R.string.word_partofspeech_v5m);
                    break;
                case "v2t-k":
                    result = context.getString(R.string.word_partofspeech_v2t_k);
                    break;
                case "v2w-s":
                    result = context.getString(R.string.word_partofspeech_v2w_s);
                    break;
                case "v2g-k":
                    result = context.getString(R.string.word_partofspeech_v2g_k);
                    break;
                case "v2m-s":
                    result = context.getString(R.string.word_partofspeech_v2m_s);
                    break;
                case "v4s":
                    result = context.getString(R.string.word_partofspeech_v4s);
                    break;
                case "v2b-k":
                    result = context.getString(R.string.word_partofspeech_v2b_k);
                    break;
                case "v4t":
                    result = context.getString(R.string.word_partofspeech_v4t);
                    break;
                case "v2s-s":
                    result = context.getString(R.string.word_partofspeech_v2s_s);
                    break;
                case "v2z-s":
                    result = context.getString(R.string.word_partofspeech_v2z_s);
                    break;
                case "v2k-k":
                    result = context.getString(R.string.word_partofspeech_v2k_k);
                    break;
                case "v2d-s":
                    result = context.getString(R.string.word_partofspeech_v2d_s);
                    break;
                case "v5r":
                    result = context.getString(R.string.word_partofspeech_v5r);
                    break;
                case "v4r":
                    result = context.getString(R.string.word_partofspeech_v4r);
                    break;
                case "v2g-s":
                    result = context.getString(R.string.word_partofspeech_v2g_s);
                    break;
                case "v2y-s":
                    result = context.getString(R.string.word_partofspeech_v2y_s);
                    break;
                case "v5b":
                    result = context.getString(R.string.word_partofspeech_v5b);
                    break;
                case "v2y-k":
                    result = context.getString(R.string.word_partofspeech_v2y_k);
                    break;
                case "v2h-k":
                    result = context.getString(R.string.word_partofspeech_v2h_k);
                    break;
                case "v2n-s":
                    result = context.getString(R.string.word_partofspeech_v2n_s);
                    break;
                case "v2r-k":
                    result = context.getString(R.string.word_partofspeech_v2r_k);
                    break;
                case "v2t-s":
                    result = context.getString(R.string.word_partofspeech_v2t_s);
                    break;
                case "v4m":
                    result = context.getString(R.string.word_partofspeech_v4m);
                    break;
                case "vr":
                    result = context.getString(R.string.word_partofspeech_vr);
                    break;
                // In mode 0 "vs-s", "vs-i" and "vs-c" all arrive here, so they share one label.
                case "vs":
                    result = context.getString(R.string.word_partofspeech_vs);
                    break;
                case "vz":
                    result = context.getString(R.string.word_partofspeech_vz);
                    break;
                case "v4":
                    result = context.getString(R.string.word_partofspeech_v4);
                    break;
                // Reached in mode 0 by all the "v2..." sub-types, for example "v2k-k" or "v2y-s".
                case "v2":
                    result = context.getString(R.string.word_partofspeech_v2);
                    break;
                case "v5k":
                    result = context.getString(R.string.word_partofspeech_v5k);
                    break;
                // Reached in mode 0 by every "v5..." key, including "v5aru" and "v5r-i".
                case "v5":
                    result = context.getString(R.string.word_partofspeech_v5);
                    break;
                case "vk":
                    result = context.getString(R.string.word_partofspeech_vk);
                    break;
                case "vi":
                    result = context.getString(R.string.word_partofspeech_vi);
                    break;
                case "vt":
                    result = context.getString(R.string.word_partofspeech_vt);
                    break;
                // Reached in mode 0 by every "adj-" key, for example "adj-i" or "adj-na".
                case "adj":
                    result = context.getString(R.string.word_partofspeech_adj);
                    break;
                case "vn":
                    result = context.getString(R.string.word_partofspeech_vn);
                    break;
                // An unknown key leaves result as "", and stripParentheses then returns ""
                // unchanged.
                default:
                    break;
            }

            // Modes 0 and 1 both drop the parenthesized notes. A label of the form "Word (note)"
            // comes back as "Word", while any other mode value returns it in full.
            if (expander_mode == 0 || expander_mode == 1) {
                result = stripParentheses(result);
            }
        }

        return result;
    }

    /**
     * Returns input String from which every parenthesized part preceded by a whitespace has been removed, trimmed.
     * **/
    public static String stripParentheses(String string) {
        // Matches exactly one whitespace character followed by "(" and ")" with no ")" in between.
        // Group 1 holds only the parenthesized text, so the whitespace before it is not part of
        // what gets removed.
        Pattern pattern = Pattern.compile("\\s{1}(\\([^)]*\\))", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(string);
        // The matcher scans the string as it was passed in. Reassigning string inside the loop
        // does not affect which matches are found.
        while (matcher.find()) {
            // The pattern has a single group, so this loop runs once per match and reads group 1.
            for (int i = 1; i < matcher.groupCount() + 1; i++) {
                // String.replace removes every literal occurrence, not just the matched one. In "A
                // (x)(x)" the first match " (x)" removes both "(x)", even the one without leading
                // whitespace. In "A (x) B" the result is "A  B" with two inner spaces, because
                // only the ends are trimmed afterwards.
                string = string.replace(matcher.group(i), "");
            }
        }
        // Trimming removes the whitespace that the pattern matched but did not delete. For "Noun
        // (common)", the replace leaves "Noun " and the result is "Noun".
        return string.trim();
    }

}
