/*
 * Builds conjugated forms of one Japanese verb in romaji, kana and kanji at once. The constructor
 * normalizes suru-type entries so their romaji ends in " suru" and their kana and kanji in する,
 * then stores the four values in public fields. conjugate splits each requested form into three
 * parts: a root from getStemWithoutEnding, an ending chosen by verb type from one of the stem
 * builders, and a fixed or derived suffix. Each part is a Hashtable keyed "romaji", "kana" and
 * "kanji", and the parts and their per-script concatenation are returned in a VocabWord. Each
 * helper reads only the stored fields through the final getters and builds a new table, so after
 * construction the helpers can be called in any order; most TYPE_ONE branches first call
 * getFinalKana to pick the kana row.
 */
package app.verbs;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import verbs.SortDialogFragment;

import android.content.Context;

import com.dorrevio.android.jasensei.R;

import java.util.Hashtable;

/**
 * VerbConjugator
 * Logic for producing conjugations of Japanese verbs.
 */
public class VerbConjugator {

    /**
     * Holds 0, the same value as TYPE_NONE. No stem builder below has a branch for 0, so for a
     * verb constructed with this type every builder returns an empty table, and conjugate ends up
     * padding root and ending with empty strings.
     */
    public final int TYPE_ZERO = 0;

    /**
     * Holds 1, the same value as TYPE_GODAN. This is the value the builders test for the branch
     * that, in most of them, reads getFinalKana and maps the final syllable onto the needed kana
     * row. The public TYPE_* constants are instance fields rather than static ones like the
     * private constants below, but each holds a fixed literal.
     */
    public final int TYPE_ONE = 1;

    /**
     * No verb type.
     */
    public final int TYPE_NONE = 0;

    /**
     * Verb type Godan.
     */
    public final int TYPE_GODAN = 1;

    /**
     * Verb type Ichidan.
     */
    public final int TYPE_TWO = 2;

    /**
     * Base verb in kanji.
     */
    public String kanji;

    /**
     * Base verb in kana.
     */
    public String kana;

    /**
     * Base verb in romaji.
     */
    public String romaji;

    /**
     * Base verb type (1 Godan, 2 Ichidan, 3 Suru, 4 Kuru, 5 Irregular).
     */
    public int verbType;

    /**
     * Verb type Suru.
     */
    private static final int TYPE_SURU = 3;

    /**
     * Verb type Kuru.
     */
    private static final int TYPE_KURU = 4;

    /**
     * Verb type Irregular.
     */
    private static final int TYPE_IRREGULAR = 5;

    /**
     * VerbConjugator constructor which receives data to be conjugated.
     * @param kanji verb in kanji
     * @param kana verb in kana
     * @param romaji verb in romaji
     * @param verb_type verb type
     */
    public VerbConjugator(String kanji, String kana, String romaji, int verb_type) {
        // Suru-type entries whose romaji ends in the particle " no" or " ni" lose it first. That
        // means three romaji characters (the space plus two letters) and one trailing kana and
        // kanji character, which assumes the particle is a single character in those two scripts.
        // Example: romaji "kekkon no", kana けっこんの and kanji 結婚の become "kekkon", けっこん and 結婚, and
        // the next step then adds する.
        if (verb_type == TYPE_SURU && (romaji.endsWith(" no") || romaji.endsWith(" ni"))) {
            romaji = romaji.substring(0, romaji.length() - 3);
            kana = kana.substring(0, kana.length() - 1);
            kanji = kanji.substring(0, kanji.length() - 1);
        }
        // Appends する to any suru-type entry whose romaji lacks the " suru" ending. Afterwards
        // every suru-type romaji ends in " suru", and getStemWithoutEnding relies on this when it
        // cuts four romaji characters and two kana and kanji characters. Only the romaji is
        // tested, so kana and kanji are extended exactly when the romaji is. Example: "benkyou",
        // べんきょう, 勉強 become "benkyou suru", べんきょうする, 勉強する.
        if (verb_type == TYPE_SURU && !romaji.endsWith(" suru")) {
            kanji += "する";
            kana +="する";
            romaji += " suru";
        }
        // The fields are assigned only after normalization. They are public and writable, so
        // assigning them directly later skips the suru handling above that the builders depend on.
        this.kanji = kanji;
        this.kana = kana;
        this.romaji = romaji;
        // verbType is stored as given with no range check; values outside 1 to 5 match no builder
        // branch and get empty tables back.
        this.verbType = verb_type;

        // Records the normalized verb as a Crashlytics custom key so crash reports carry it, e.g.
        // "benkyou suru-勉強する". It runs after the assignments so the getters already return the
        // normalized values.
        FirebaseCrashlytics.getInstance().setCustomKey("verbs_conjugator_selected_verb", getRomaji() + "-" + getKanji());
    }

    /**
     * Main method to conjugate verbs. Assembles stem and suffixes.
     * @param conjugationForm one of BASE_DICTIONARY, BASE_IMPERATIVE, PRESENT_AFFIRMATIVE_PLAIN, etc.
     * @param context Activity context
     * @return a VocabWord holding the stem, ending, suffix, gloss and combined forms
     */
    public VocabWord conjugate(SortDialogFragment conjugationForm, Context context) {

        // Receives the three parts, the gloss and their concatenation before the method returns.
        VocabWord conjugatedVerb = new VocabWord(); // VocabWord object to return

        // The root is computed once for every form, before the switch, because most cases only
        // choose an ending and a suffix. A few cases overwrite its entries in place, for example
        // blanking it for TYPE_IRREGULAR or appending "deki" for suru potentials. Example:
        // kaku/かく/書く gives "ka", か, 書.
        Hashtable<String, String> stem = getStemWithoutEnding();
        // Each case fills ending, suffix or both, and whatever stays empty is padded with empty
        // strings after the switch. Forms built on the te, past or tara builders put that
        // builder's table into suffix and leave ending empty. Most other forms put a stem
        // builder's table in ending and a literal in suffix.
        Hashtable<String, String> ending = new Hashtable<>();
        Hashtable<String, String> suffix = new Hashtable<>();
        Hashtable<String, String> primary = new Hashtable<>(); // combined stem, ending and suffix
        String gloss = ""; // note about exceptions or usage of the conjugated form

        // Dispatches on the requested form. The part order is fixed: root, then ending, then
        // suffix, per script. In the kana and kanji suffix strings an underscore stands where the
        // romaji has a space, e.g. "masen deshita" against ません_でした.
        switch (conjugationForm) {
            // BASE
            case BASE_DICTIONARY:
                // The dictionary builder returns the verb's own final syllable, so root plus
                // ending rebuilds the entry: "ka" + "ku" = "kaku". Suru gives "benkyou " + "suru",
                // because its root keeps the space.
                ending = getDictionaryStem();
                break;

            // Base forms show the follow-up word in parentheses, e.g. "kaka(nai)" and かか(ない) for
            // kaku.
            case BASE_NEGATIVE:
                ending = getNegativeStem();
                suffix.put("romaji", "(nai)");
                suffix.put("kana", "(ない)");
                suffix.put("kanji", "(ない)");
                // TYPE_IRREGULAR has root "a" and an empty negative stem, so without this blanking
                // the result would be "anai"; with it the form is just "nai"/ない. The same blanking
                // recurs in the other negative-stem cases below whose suffix starts with "na". The
                // passive and causative cases do not blank the root; they give this type the
                // ending "ra" instead.
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // Conjunctive stem with a bracketed masu: kaku gives "ka" + "ki" + "(masu)" =
            // "kaki(masu)". Ichidan roots take an empty ending, so taberu gives "tabe(masu)".
            case BASE_CONJUNCTIVE:
                ending =  getContinuativeStem();
                suffix.put("romaji", "(masu)");
                suffix.put("kana", "(ます)");
                suffix.put("kanji", "(ます)");
                break;

            // Conditional base with an e-row ending, e.g. "kake(ba)". Kuru has an empty root and
            // gets "kure" (kanji 来れ) from the builder.
            case BASE_CONDITIONAL:
                ending =  getConditionalStem();
                suffix.put("romaji", "(ba)");
                suffix.put("kana", "(ば)");
                suffix.put("kanji", "(ば)");
                break;

            // Imperative base: godan gets an e-row ending ("kake"). Ichidan and suru show two
            // variants in one slash-separated string, e.g. "tabero/yo".
            case BASE_IMPERATIVE:
                ending =  getImperativeStem();
                break;

            // The volitional builder returns the whole o-row ending: "kakou", "tabeyou", and for
            // kuru "koyou" with kanji 来よう.
            case BASE_VOLITIONAL:
                ending =  getVolitionalStem();
                break;

            // PRESENT AFFIRMATIVE PLAIN
            case PRESENT_AFFIRMATIVE_PLAIN:
                // Gives the same result as BASE_DICTIONARY.
                ending =  getDictionaryStem();
                break;

            // PRESENT NEGATIVE PLAIN
            case PRESENT_NEGATIVE_PLAIN:
                // Plain negative: a-row ending plus "nai", e.g. "kakanai". A final "u" maps to
                // "wa", so kau gives "kawanai". Suru gives "benkyou shinai" and kuru "konai"/来ない.
                ending = getNegativeStem();
                suffix.put("romaji", "nai");
                suffix.put("kana", "ない");
                suffix.put("kanji", "ない");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // PRESENT AFFIRMATIVE POLITE
            case PRESENT_AFFIRMATIVE_POLITE:
                // Polite forms hang off the continuative stem: "kakimasu", "tabemasu", "benkyou
                // shimasu", kuru "kimasu"/来ます. TYPE_IRREGULAR gives "arimasu" because its root "a"
                // stays here.
                ending = getContinuativeStem();
                suffix.put("romaji", "masu");
                suffix.put("kana", "ます");
                suffix.put("kanji", "ます");
                break;

            // PRESENT NEGATIVE POLITE
            case PRESENT_NEGATIVE_POLITE:
                // Example: "kakimasen"; TYPE_IRREGULAR gives "arimasen".
                ending = getContinuativeStem();
                suffix.put("romaji", "masen");
                suffix.put("kana", "ません");
                suffix.put("kanji", "ません");
                break;

            // PAST AFFIRMATIVE PLAIN
            case PAST_AFFIRMATIVE_PLAIN:
                // The past builder returns the complete ending, so it goes in the suffix slot and
                // ending stays empty: "ka" + "" + "ita" = "kaita". For 行く the builder substitutes
                // "tta", giving "itta", and this case also attaches a note loaded from the string
                // resource.
                suffix = getPastStem();
                // The builder matches any kanji ending in 行く, but this note is attached only when
                // the stored kanji is exactly 行く.
                if (kanji.equals("行く")) {
                    gloss = context.getString(R.string.verb_exception_not_iita);
                }
                break;

            // PAST NEGATIVE PLAIN
            case PAST_NEGATIVE_PLAIN:
                // Example: kaku gives "kakanakatta"; TYPE_IRREGULAR drops its root and gives
                // "nakatta".
                ending = getNegativeStem();
                suffix.put("romaji", "nakatta");
                suffix.put("kana", "なかった");
                suffix.put("kanji", "なかった");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // PAST AFFIRMATIVE POLITE
            case PAST_AFFIRMATIVE_POLITE:
                // Example: "kakimashita", 書きました.
                ending =  getContinuativeStem();
                suffix.put("romaji", "mashita");
                suffix.put("kana", "ました");
                suffix.put("kanji", "ました");
                break;

            // PAST NEGATIVE POLITE
            case PAST_NEGATIVE_POLITE:
                // Example: "kakimasen deshita" in romaji and かきません_でした in kana.
                ending = getContinuativeStem();
                suffix.put("romaji", "masen deshita");
                suffix.put("kana", "ません_でした");
                suffix.put("kanji", "ません_でした");
                break;

            // IMPERATIVE
            case IMPERATIVE_AFFIRMATIVE_PLAIN:
                // The plain request is the bare te form: "kaite", or "itte" for 行く through the
                // builder's exception, with an extra note when the kanji is exactly 行く.
                suffix = getTeStem();
                if (kanji.equals("行く")) {
                    gloss = context.getString(R.string.verb_exception_not_iite);
                }
                break;

            case IMPERATIVE_NEGATIVE_PLAIN:
                ending = getNegativeStem();
                suffix.put("romaji", "naide");
                suffix.put("kana", "ないで");
                suffix.put("kanji", "ないで");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case IMPERATIVE_AFFIRMATIVE_POLITE:
                // getTeStem returns a new table on each call, so appending " kudasai" to it
                // changes only this result: "kaite kudasai", かいて_ください.
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " kudasai");
                suffix.put("kana", suffix.get("kana") + "_ください");
                suffix.put("kanji", suffix.get("kanji") + "_ください");
                break;

            // Example: "kakanaide kudasai"; TYPE_IRREGULAR drops the root and yields "naide
            // kudasai".
            case IMPERATIVE_NEGATIVE_POLITE:
                ending = getNegativeStem();
                suffix.put("romaji", "naide kudasai");
                suffix.put("kana", "ないで_ください");
                suffix.put("kanji", "ないで_ください");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case IMPERATIVE_AFFIRMATIVE_DIRECTIVE:
                // Directive form: continuative stem plus "nasai", e.g. "kakinasai", "tabenasai".
                ending = getContinuativeStem();
                suffix.put("romaji", "nasai");
                suffix.put("kana", "なさい");
                suffix.put("kanji", "なさい");
                break;

            case IMPERATIVE_AFFIRMATIVE_BRUTAL:
                // Blunt imperative, with the same ending as BASE_IMPERATIVE. The note is added for
                // exactly the two types whose imperative string carries a slash-separated yo
                // variant: ichidan ("ro/yo") and suru ("shiro/seyo").
                ending = getImperativeStem();
                if (verbType == TYPE_TWO || verbType == TYPE_SURU) {
                    gloss = context.getString(R.string.verb_yo_literary_not_common);
                }
                break;

            case IMPERATIVE_NEGATIVE_BRUTAL:
                // Dictionary form plus "na": "kaku na" in romaji, but かくな and 書くな with no
                // separator in the other two scripts.
                ending = getDictionaryStem();
                suffix.put("romaji", " na");
                suffix.put("kana", "な");
                suffix.put("kanji", "な");
                break;

            // CONDITIONAL
            case CONDITIONAL_AFFIRMATIVE_TO:
                // Dictionary form plus "to": "kaku to", かく_と is not produced because the kana
                // suffix here has no underscore, giving かくと.
                ending = getDictionaryStem();
                suffix.put("romaji", " to");
                suffix.put("kana", "と");
                suffix.put("kanji", "と");
                break;

            case CONDITIONAL_NEGATIVE_TO:
                // Example: "kakanai to"; TYPE_IRREGULAR gives "nai to".
                ending = getNegativeStem();
                suffix.put("romaji", "nai to");
                suffix.put("kana", "ないと");
                suffix.put("kanji", "ないと");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case CONDITIONAL_AFFIRMATIVE_BA:
                // Example: "kake" + "ba" = "kakeba"; suru gives "benkyou sureba" and kuru 来れば.
                ending = getConditionalStem();
                suffix.put("romaji", "ba");
                suffix.put("kana", "ば");
                suffix.put("kanji", "ば");
                break;

            case CONDITIONAL_NEGATIVE_BA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakereba");
                suffix.put("kana", "なければ");
                suffix.put("kanji", "なければ");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case CONDITIONAL_AFFIRMATIVE_TARA:
                // The tara builder returns the full ending, so it sits in the suffix slot:
                // "kaitara", "tabetara", kuru "kitara"/来たら.
                suffix = getTaraStem();
                break;

            case CONDITIONAL_NEGATIVE_TARA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakattara");
                suffix.put("kana", "なかったら");
                suffix.put("kanji", "なかったら");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case CONDITIONAL_AFFIRMATIVE_NARA:
                // Example: "kaku nara", with kana かく_なら.
                ending = getDictionaryStem();
                suffix.put("romaji", " nara");
                suffix.put("kana", "_なら");
                suffix.put("kanji", "_なら");
                break;

            case CONDITIONAL_NEGATIVE_NARA:
                ending = getNegativeStem();
                suffix.put("romaji", "nai nara");
                suffix.put("kana", "ない_なら");
                suffix.put("kanji", "ない_なら");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // PROGRESSIVE
            case PROGRESSIVE_AFFIRMATIVE_PRESENT_PLAIN:
                // Progressive forms take the te table and append an auxiliary to each script, e.g.
                // "kaite iru", かいて_いる. Kuru gives "kite iru" with kanji 来て_いる, because its root is
                // empty and the te table carries 来.
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " iru");
                suffix.put("kana", suffix.get("kana") + "_いる");
                suffix.put("kanji", suffix.get("kanji") + "_いる");
                break;

            case PROGRESSIVE_NEGATIVE_PRESENT_PLAIN:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " inai");
                suffix.put("kana", suffix.get("kana") + "_いない");
                suffix.put("kanji", suffix.get("kanji") + "_いない");
                break;

            case PROGRESSIVE_AFFIRMATIVE_PRESENT_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " imasu");
                suffix.put("kana", suffix.get("kana") + "_います");
                suffix.put("kanji", suffix.get("kanji") + "_います");
                break;

            case PROGRESSIVE_NEGATIVE_PRESENT_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " imasen");
                suffix.put("kana", suffix.get("kana") + "_いません");
                suffix.put("kanji", suffix.get("kanji") + "_いません");
                break;

            case PROGRESSIVE_AFFIRMATIVE_PAST_PLAIN:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " ita");
                suffix.put("kana", suffix.get("kana") + "_いた");
                suffix.put("kanji", suffix.get("kanji") + "_いた");
                break;

            case PROGRESSIVE_NEGATIVE_PAST_PLAIN:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " inakatta");
                suffix.put("kana", suffix.get("kana") + "_いなかった");
                suffix.put("kanji", suffix.get("kanji") + "_いなかった");
                break;

            case PROGRESSIVE_AFFIRMATIVE_PAST_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " imashita");
                suffix.put("kana", suffix.get("kana") + "_いました");
                suffix.put("kanji", suffix.get("kanji") + "_いました");
                break;

            case PROGRESSIVE_NEGATIVE_PAST_POLITE:
                // Example: "kaite imasen deshita", かいて_いません_でした.
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " imasen deshita");
                suffix.put("kana", suffix.get("kana") + "_いません_でした");
                suffix.put("kanji", suffix.get("kanji") + "_いません_でした");
                break;

            // I-WANT
            case I_WANT_AFFIRMATIVE_PRESENT_PLAIN:
                // Desiderative forms append a fixed suffix to the continuative stem: "kakitai",
                // "tabetai", "benkyou shitai", kuru "kitai"/来たい, TYPE_IRREGULAR "aritai".
                ending = getContinuativeStem();
                suffix.put("romaji", "tai");
                suffix.put("kana", "たい");
                suffix.put("kanji", "たい");
                break;

            case I_WANT_NEGATIVE_PRESENT_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "takunai");
                suffix.put("kana", "たくない");
                suffix.put("kanji", "たくない");
                break;

            case I_WANT_AFFIRMATIVE_PRESENT_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "tai desu");
                suffix.put("kana", "たい_です");
                suffix.put("kanji", "たい_です");
                break;

            case I_WANT_NEGATIVE_PRESENT_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "takunai desu");
                suffix.put("kana", "たくない_です");
                suffix.put("kanji", "たくない_です");
                break;

            case I_WANT_AFFIRMATIVE_PAST_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "takatta");
                suffix.put("kana", "たかった");
                suffix.put("kanji", "たかった");
                break;

            case I_WANT_NEGATIVE_PAST_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "takunakatta");
                suffix.put("kana", "たくなかった");
                suffix.put("kanji", "たくなかった");
                break;

            case I_WANT_AFFIRMATIVE_PAST_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "takatta desu");
                suffix.put("kana", "たかった_です");
                suffix.put("kanji", "たかった_です");
                break;

            case I_WANT_NEGATIVE_PAST_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "takunakatta desu");
                suffix.put("kana", "たくなかった_です");
                suffix.put("kanji", "たくなかった_です");
                break;

            case I_WANT_AFFIRMATIVE_CONDITIONAL:
                ending = getContinuativeStem();
                suffix.put("romaji", "takereba");
                suffix.put("kana", "たければ");
                suffix.put("kanji", "たければ");
                break;

            case I_WANT_NEGATIVE_CONDITIONAL:
                ending = getContinuativeStem();
                suffix.put("romaji", "takunakereba");
                suffix.put("kana", "たくなければ");
                suffix.put("kanji", "たくなければ");
                break;

            // Third-person desire uses the same pattern with "tagaru" and its inflections, e.g.
            // "kakitagaru", "kakitagaranakatta".
            case HE_WANTS_AFFIRMATIVE_PRESENT_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagaru");
                suffix.put("kana", "たがる");
                suffix.put("kanji", "たがる");
                break;

            case HE_WANTS_NEGATIVE_PRESENT_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagaranai");
                suffix.put("kana", "たがらない");
                suffix.put("kanji", "たがらない");
                break;

            case HE_WANTS_AFFIRMATIVE_PRESENT_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagarimasu");
                suffix.put("kana", "たがります");
                suffix.put("kanji", "たがります");
                break;

            case HE_WANTS_NEGATIVE_PRESENT_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagarimasen");
                suffix.put("kana", "たがりません");
                suffix.put("kanji", "たがりません");
                break;

            case HE_WANTS_AFFIRMATIVE_PAST_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagatta");
                suffix.put("kana", "たがった");
                suffix.put("kanji", "たがった");
                break;

            case HE_WANTS_NEGATIVE_PAST_PLAIN:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagaranakatta");
                suffix.put("kana", "たがらなかった");
                suffix.put("kanji", "たがらなかった");
                break;

            case HE_WANTS_AFFIRMATIVE_PAST_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagarimashita");
                suffix.put("kana", "たがりました");
                suffix.put("kanji", "たがりました");
                break;

            case HE_WANTS_NEGATIVE_PAST_POLITE:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagarimasen deshita");
                suffix.put("kana", "たがりません_でした");
                suffix.put("kanji", "たがりません_でした");
                break;

            case HE_WANTS_AFFIRMATIVE_CONDITIONAL:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagareba");
                suffix.put("kana", "たがれば");
                suffix.put("kanji", "たがれば");
                break;

            case HE_WANTS_NEGATIVE_CONDITIONAL:
                ending = getContinuativeStem();
                suffix.put("romaji", "tagaranakereba");
                suffix.put("kana", "たがらなければ");
                suffix.put("kanji", "たがらなければ");
                break;

            // PASSIVE AFFIRMATIVE PRESENT
            case PASSIVE_AFFIRMATIVE_PRESENT_PLAIN:
                // Passive: a-row negative stem, then the passive suffix, then the inflection. Kaku
                // traces as "ka" + "ka" + "re" + "ru" = "kakareru", and taberu as "tabe" + "" +
                // "rare" + "ru" = "taberareru".
                ending = getNegativeStem();
                // Without this step the suru result would read "benkyou shireru"; with "sa" it is
                // "benkyou sareru".
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                // getPassiveSuffix returns "rare" for ichidan and kuru and "re" for the other
                // types; kuru gives "ko" + "rare" + "ru" = "korareru", 来られる. The table is new, so
                // appending the inflection here is local to this result.
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "ru");
                suffix.put("kana", suffix.get("kana") + "る");
                suffix.put("kanji", suffix.get("kanji") + "る");
                break;

            // PASSIVE NEGATIVE PRESENT
            case PASSIVE_NEGATIVE_PRESENT_PLAIN:
                // Same parts with "nai": "kakarenai".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "nai");
                suffix.put("kana", suffix.get("kana") + "ない");
                suffix.put("kanji", suffix.get("kanji") + "ない");
                break;

            // PASSIVE AFFIRMATIVE POLITE
            case PASSIVE_AFFIRMATIVE_PRESENT_POLITE:
                // Polite passive: "kakaremasu".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masu");
                suffix.put("kana", suffix.get("kana") + "ます");
                suffix.put("kanji", suffix.get("kanji") + "ます");
                break;

            // PASSIVE NEGATIVE POLITE
            case PASSIVE_NEGATIVE_PRESENT_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masen");
                suffix.put("kana", suffix.get("kana") + "ません");
                suffix.put("kanji", suffix.get("kanji") + "ません");
                break;

            // PASSIVE AFFIRMATIVE PAST
            case PASSIVE_AFFIRMATIVE_PAST_PLAIN:
                // Example: "kakareta".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "ta");
                suffix.put("kana", suffix.get("kana") + "た");
                suffix.put("kanji", suffix.get("kanji") + "た");
                break;

            // PASSIVE NEGATIVE PAST
            case PASSIVE_NEGATIVE_PAST_PLAIN:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "nakatta");
                suffix.put("kana", suffix.get("kana") + "なかった");
                suffix.put("kanji", suffix.get("kanji") + "なかった");
                break;

            // PASSIVE AFFIRMATIVE PAST POLITE
            case PASSIVE_AFFIRMATIVE_PAST_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "mashita");
                suffix.put("kana", suffix.get("kana") + "ました");
                suffix.put("kanji", suffix.get("kanji") + "ました");
                break;

            // PASSIVE NEGATIVE PAST POLITE
            case PASSIVE_NEGATIVE_PAST_POLITE:
                // Example: "kakaremasen deshita".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getPassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masen deshita");
                suffix.put("kana", suffix.get("kana") + "ません_でした");
                suffix.put("kanji", suffix.get("kanji") + "ません_でした");
                break;

            // CAUSATIVE AFFIRMATIVE PRESENT
            case CAUSATIVE_AFFIRMATIVE_PRESENT_PLAIN:
                // Causative: negative stem, then causative suffix, then inflection. Suru blanks
                // the ending because its suffix already starts with "sa": "benkyou " + "" + "sase"
                // + "ru" = "benkyou saseru". Godan gives "ka" + "ka" + "se" + "ru" = "kakaseru";
                // ichidan gives "tabesaseru" and kuru "kosaseru".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    // TYPE_IRREGULAR: "a" + "ra" + "se" + "ru" = "araseru".
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "ru");
                suffix.put("kana", suffix.get("kana") + "る");
                suffix.put("kanji", suffix.get("kanji") + "る");
                break;

            // CAUSATIVE NEGATIVE PRESENT
            case CAUSATIVE_NEGATIVE_PRESENT_PLAIN:
                // Example: "kakasenai".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "nai");
                suffix.put("kana", suffix.get("kana") + "ない");
                suffix.put("kanji", suffix.get("kanji") + "ない");
                break;

            // CAUSATIVE AFFIRMATIVE POLITE
            case CAUSATIVE_AFFIRMATIVE_PRESENT_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masu");
                suffix.put("kana", suffix.get("kana") + "ます");
                suffix.put("kanji", suffix.get("kanji") + "ます");
                break;

            // CAUSATIVE NEGATIVE POLITE
            case CAUSATIVE_NEGATIVE_PRESENT_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masen");
                suffix.put("kana", suffix.get("kana") + "ません");
                suffix.put("kanji", suffix.get("kanji") + "ません");
                break;

            // CAUSATIVE AFFIRMATIVE PAST
            case CAUSATIVE_AFFIRMATIVE_PAST_PLAIN:
                // Example: "kakaseta".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "ta");
                suffix.put("kana", suffix.get("kana") + "た");
                suffix.put("kanji", suffix.get("kanji") + "た");
                break;

            // CAUSATIVE NEGATIVE PAST
            case CAUSATIVE_NEGATIVE_PAST_PLAIN:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "nakatta");
                suffix.put("kana", suffix.get("kana") + "なかった");
                suffix.put("kanji", suffix.get("kanji") + "なかった");
                break;

            // CAUSATIVE AFFIRMATIVE PAST POLITE
            case CAUSATIVE_AFFIRMATIVE_PAST_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "mashita");
                suffix.put("kana", suffix.get("kana") + "ました");
                suffix.put("kanji", suffix.get("kanji") + "ました");
                break;

            // CAUSATIVE NEGATIVE PAST POLITE
            case CAUSATIVE_NEGATIVE_PAST_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "");
                    ending.put("kana", "");
                    ending.put("kanji", "");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativeSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masen deshita");
                suffix.put("kana", suffix.get("kana") + "ません_でした");
                suffix.put("kanji", suffix.get("kanji") + "ません_でした");
                break;

            // CAUSATIVE PASSIVE AFFIRMATIVE PRESENT
            case CAUSATIVE_PASSIVE_AFFIRMATIVE_PRESENT_PLAIN:
                // Causative passive uses the passive-style overrides, "sa" for suru and "ra" for
                // TYPE_IRREGULAR, because the causative-passive suffix for those types begins with
                // "se". Suru gives "benkyou " + "sa" + "serare" + "ru" = "benkyou saserareru".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                // Godan: "ka" + "ka" + "serare" + "ru" = "kakaserareru". Ichidan and kuru take
                // "saserare", e.g. "tabesaserareru", "kosaserareru".
                suffix = getCausativePassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "ru");
                suffix.put("kana", suffix.get("kana") + "る");
                suffix.put("kanji", suffix.get("kanji") + "る");
                break;

            // CAUSATIVE PASSIVE NEGATIVE PRESENT
            case CAUSATIVE_PASSIVE_NEGATIVE_PRESENT_PLAIN:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativePassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "nai");
                suffix.put("kana", suffix.get("kana") + "ない");
                suffix.put("kanji", suffix.get("kanji") + "ない");
                break;

            // CAUSATIVE PASSIVE AFFIRMATIVE POLITE
            case CAUSATIVE_PASSIVE_AFFIRMATIVE_PRESENT_POLITE:
                // Example: "kakaseraremasu".
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativePassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masu");
                suffix.put("kana", suffix.get("kana") + "ます");
                suffix.put("kanji", suffix.get("kanji") + "ます");
                break;

            // CAUSATIVE PASSIVE NEGATIVE POLITE
            case CAUSATIVE_PASSIVE_NEGATIVE_PRESENT_POLITE:
                ending = getNegativeStem();
                if(verbType == TYPE_SURU) {
                    ending.put("romaji", "sa");
                    ending.put("kana", "さ");
                    ending.put("kanji", "さ");
                } else if (verbType == TYPE_IRREGULAR) {
                    ending.put("romaji", "ra");
                    ending.put("kana", "ら");
                    ending.put("kanji", "ら");
                }
                suffix = getCausativePassiveSuffix();
                suffix.put("romaji", suffix.get("romaji") + "masen");
                suffix.put("kana", suffix.get("kana") + "ません");
                suffix.put("kanji", suffix.get("kanji") + "ません");
                break;

            // I WANT HIM TO DO AFFIRMATIVE
            case I_WANT_HIM_TO_DO_AFFIRMATIVE_PRESENT_PLAIN:
                // Te form plus ほしい and its inflections: "kaite hoshii", かいて_ほしい.
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshii");
                suffix.put("kana", suffix.get("kana") + "_ほしい");
                suffix.put("kanji", suffix.get("kanji") + "_ほしい");
                break;

            case I_WANT_HIM_TO_DO_NEGATIVE_PRESENT_PLAIN:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshikunai");
                suffix.put("kana", suffix.get("kana") + "_ほしくない");
                suffix.put("kanji", suffix.get("kanji") + "_ほしくない");
                break;

            case I_WANT_HIM_TO_DO_AFFIRMATIVE_PRESENT_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshii desu");
                suffix.put("kana", suffix.get("kana") + "_ほしい_です");
                suffix.put("kanji", suffix.get("kanji") + "_ほしい_です");
                break;

            case I_WANT_HIM_TO_DO_NEGATIVE_PRESENT_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshikunai desu");
                suffix.put("kana", suffix.get("kana") + "_ほしくない_です");
                suffix.put("kanji", suffix.get("kanji") + "_ほしくない_です");
                break;

            case I_WANT_HIM_TO_DO_AFFIRMATIVE_PAST_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshikatta desu");
                suffix.put("kana", suffix.get("kana") + "_ほしかった_です");
                suffix.put("kanji", suffix.get("kanji") + "_ほしかった_です");
                break;

            case I_WANT_HIM_TO_DO_NEGATIVE_PAST_POLITE:
                suffix = getTeStem();
                suffix.put("romaji", suffix.get("romaji") + " hoshikunakatta desu");
                suffix.put("kana", suffix.get("kana") + "_ほしくなかった_です");
                suffix.put("kanji", suffix.get("kanji") + "_ほしくなかった_です");
                break;

            // MUST
            case MUST_AFFIRMATIVE_PRESENT_PLAIN_TEWA:
                // Obligation forms are the negative stem plus a fixed phrase: "kakanakute wa
                // ikenai". TYPE_IRREGULAR drops its root and yields "nakute wa ikenai".
                ending = getNegativeStem();
                suffix.put("romaji", "nakute wa ikenai");
                suffix.put("kana", "なくて_は_いけない");
                suffix.put("kanji", "なくて_は_いけない");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_POLITE_TEWA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakute wa ikemasen");
                suffix.put("kana", "なくて_は_いけません");
                suffix.put("kanji", "なくて_は_いけません");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_ORAL_TEWA:
                ending = getNegativeStem();
                // The parentheses are part of the literal suffix in all three scripts: "kakanakute
                // wa dame (da)".
                suffix.put("romaji", "nakute wa dame (da)");
                suffix.put("kana", "なくて_は_だめ_(だ)");
                suffix.put("kanji", "なくて_は_だめ_(だ)");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_ORAL_CONTRACTED_TEWA:
                ending = getNegativeStem();
                // Contracted form: "kakanakucha (ikenai)".
                suffix.put("romaji", "nakucha (ikenai)");
                suffix.put("kana", "なくちゃ_(いけない)");
                suffix.put("kanji", "なくちゃ_(いけない)");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_PLAIN_BA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakereba ikenai");
                suffix.put("kana", "なければ_いけない");
                suffix.put("kanji", "なければ_いけない");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_POLITE_BA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakereba ikemasen");
                suffix.put("kana", "なければ_いけません");
                suffix.put("kanji", "なければ_いけません");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_ORAL_BA:
                ending = getNegativeStem();
                suffix.put("romaji", "nakereba dame (da)");
                suffix.put("kana", "なければ_だめ_(だ)");
                suffix.put("kanji", "なければ_だめ_(だ)");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_ORAL_CONTRACTED_BA:
                ending = getNegativeStem();
                // Example: "kakanakya (ikenai)".
                suffix.put("romaji", "nakya (ikenai)");
                suffix.put("kana", "なきゃ_(いけない)");
                suffix.put("kanji", "なきゃ_(いけない)");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_PLAIN_TO:
                // Example: "kakanai to ikenai".
                ending = getNegativeStem();
                suffix.put("romaji", "nai to ikenai");
                suffix.put("kana", "ない_と_いけない");
                suffix.put("kanji", "ない_と_いけない");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_POLITE_TO:
                ending = getNegativeStem();
                suffix.put("romaji", "nai to ikemasen");
                suffix.put("kana", "ない_と_いけません");
                suffix.put("kanji", "ない_と_いけません");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            case MUST_AFFIRMATIVE_PRESENT_ORAL_TO:
                ending = getNegativeStem();
                suffix.put("romaji", "nai to dame (da)");
                suffix.put("kana", "ない_と_だめ_(だ)");
                suffix.put("kanji", "ない_と_だめ_(だ)");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // MUST NOT
            case MUST_NOT_NEGATIVE_PRESENT_PLAIN:
                // Prohibitions put the te table in the ending slot rather than in suffix, as the
                // te cases above do; the concatenation is the same either way. Example: "ka" +
                // "ite" + " wa ikenai" = "kaite wa ikenai", and 行く gives "itte wa ikenai".
                ending = getTeStem();
                suffix.put("romaji", " wa ikenai");
                suffix.put("kana", "_は_いけない");
                suffix.put("kanji", "_は_いけない");
                break;

            case MUST_NOT_NEGATIVE_PRESENT_POLITE:
                ending = getTeStem();
                suffix.put("romaji", " wa ikemasen");
                suffix.put("kana", "_は_いけません");
                suffix.put("kanji", "_は_いけません");
                break;

            case MUST_NOT_NEGATIVE_PRESENT_ORAL:
                ending = getTeStem();
                suffix.put("romaji", " wa dame (da)");
                suffix.put("kana", "_は_だめ_(だ)");
                suffix.put("kanji", "_は_だめ_(だ)");
                break;

            case MUST_NOT_NEGATIVE_PRESENT_ORAL_CONTRACTED:
                // The contracted prohibition uses getPotentialStem, which holds the contracted
                // te-wa endings, in the suffix slot. Kaku gives "ka" + "icha" + " (ikenai)" =
                // "kaicha (ikenai)", 行く gives "iccha (ikenai)" and taberu "tabecha (ikenai)".
                suffix = getPotentialStem();
                suffix.put("romaji", suffix.get("romaji") + " (ikenai)");
                suffix.put("kana", suffix.get("kana") + "_(いけない)");
                suffix.put("kanji", suffix.get("kanji") + "_(いけない)");
                break;

            // HAJIMERU
            case START_TO_DO_AFFIRMATIVE_PRESENT_PLAIN:
                // Compound with hajimeru after the continuative stem. The kanji column uses 始める
                // while the kana column keeps はじめる, so kaku gives 書き始める and かきはじめる.
                ending = getContinuativeStem();
                suffix.put("romaji", "hajimeru");
                suffix.put("kana", "はじめる");
                suffix.put("kanji", "始める");
                break;

            // OWARU
            case FINISH_TO_DO_AFFIRMATIVE_PRESENT_PLAIN:
                // Same shape with owaru: "kakiowaru", 書き終わる.
                ending = getContinuativeStem();
                suffix.put("romaji", "owaru");
                suffix.put("kana", "おわる");
                suffix.put("kanji", "終わる");
                break;

            // TSUZUKERU
            case CONTINUE_TO_DO_AFFIRMATIVE_PRESENT_PLAIN:
                // Same shape with tsuzukeru: "kakitsuzukeru", 書き続ける.
                ending = getContinuativeStem();
                suffix.put("romaji", "tsuzukeru");
                suffix.put("kana", "つづける");
                suffix.put("kanji", "続ける");
                break;

            // PROBABILITY MIGHT
            case PROBABILITY_MIGHT_PRESENT_PLAIN:
                // Dictionary form plus " ka mo shirenai": "kaku ka mo shirenai".
                ending = getDictionaryStem();
                suffix.put("romaji", " ka mo shirenai");
                suffix.put("kana", "_か_も_しれない");
                suffix.put("kanji", "_か_も_しれない");
                break;

            case PROBABILITY_MIGHT_PRESENT_POLITE:
                ending = getDictionaryStem();
                suffix.put("romaji", " ka mo shiremasen");
                suffix.put("kana", "_か_も_しれません");
                suffix.put("kanji", "_か_も_しれません");
                break;

            // CAPACITY - aff
            case CAPACITY_AFFIRMATIVE_PRESENT_PLAIN_KOTOGADEKIRU:
                // Potential built with koto ga dekiru; only the kanji column writes 出来る: "kaku
                // koto ga dekiru", 書く_こと_が_出来る.
                ending = getDictionaryStem();
                suffix.put("romaji", " koto ga dekiru");
                suffix.put("kana", "_こと_が_できる");
                suffix.put("kanji", "_こと_が_出来る");
                break;

            // CAPACITY - neg
            case CAPACITY_NEGATIVE_PRESENT_PLAIN_KOTOGADEKIRU:
                ending = getDictionaryStem();
                suffix.put("romaji", " koto ga dekinai");
                suffix.put("kana", "_こと_が_できない");
                suffix.put("kanji", "_こと_が_出来ない");
                break;

            // CAPACITY - aff
            case CAPACITY_AFFIRMATIVE_PRESENT_PLAIN:
                // Suru potential replaces する with dekiru. The root keeps its space, so "benkyou "
                // + "deki" + "" + "ru" = "benkyou dekiru", 勉強出来る.
                if (verbType == TYPE_SURU) {
                    stem.put("romaji", stem.get("romaji") + "deki");
                    stem.put("kana", stem.get("kana") + "でき");
                    stem.put("kanji", stem.get("kanji") + "出来");
                    suffix.put("romaji", "ru");
                    suffix.put("kana", "る");
                    suffix.put("kanji", "る");
                    // Each break in these nested ifs leaves the whole switch, so at most one
                    // branch runs and control never falls through to the next case label.
                    break;
                }
                // Godan potential is the e-row stem plus "ru", taken from getConditionalStem:
                // "kakeru", 書ける.
                if (verbType == TYPE_ONE) {
                    ending =  getConditionalStem();
                    suffix.put("romaji", "ru");
                    suffix.put("kana", "る");
                    suffix.put("kanji", "る");
                    break;
                }
                // TYPE_IRREGULAR gets empty strings in all three parts, so its primary form is
                // empty.
                if (verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                } else {
                    // Ichidan and kuru reach this branch and take the passive shape: "taberareru",
                    // and kuru "korareru"/来られる.
                    ending = getNegativeStem();
                    suffix = getPassiveSuffix();
                    suffix.put("romaji", suffix.get("romaji") + "ru");
                    suffix.put("kana", suffix.get("kana") + "る");
                    suffix.put("kanji", suffix.get("kanji") + "る");
                    break;
                }

            // CAPACITY - neg
            case CAPACITY_NEGATIVE_PRESENT_PLAIN:
                // Here the suru branch is chosen from the romaji rather than verbType. Because the
                // constructor makes every suru-type romaji end in " suru", those verbs land here,
                // e.g. "benkyou dekinai".
                if (getRomaji().equals("suru") || getRomaji().endsWith(" suru")) {
                    stem.put("romaji", stem.get("romaji") + "deki");
                    stem.put("kana", stem.get("kana") + "でき");
                    stem.put("kanji", stem.get("kanji") + "出来");
                    suffix.put("romaji", "nai");
                    suffix.put("kana", "ない");
                    suffix.put("kanji", "ない");
                    break;
                }
                // Godan: "kakenai".
                if (verbType == TYPE_ONE) {
                    ending =  getConditionalStem();
                    suffix.put("romaji", "nai");
                    suffix.put("kana", "ない");
                    suffix.put("kanji", "ない");
                    break;
                }
                // Same blanking as the affirmative case; other types fall to the passive shape:
                // "taberarenai".
                if (verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                } else {
                    ending = getNegativeStem();
                    suffix = getPassiveSuffix();
                    suffix.put("romaji", suffix.get("romaji") + "nai");
                    suffix.put("kana", suffix.get("kana") + "ない");
                    suffix.put("kanji", suffix.get("kanji") + "ない");
                    break;
                }

            // CAPACITY - aff
            case CAPACITY_AFFIRMATIVE_PRESENT_ORAL_CONTRACTED:
                // Contracted potential without ra: suru, TYPE_ONE and TYPE_IRREGULAR get empty
                // parts, which leaves an empty primary form.
                if (verbType == TYPE_SURU || verbType == TYPE_ONE || verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                }
                // Kuru is detected by its romaji: "" + "ko" + "reru" = "koreru", 来れる, with no
                // note.
                if (getRomaji().equals("kuru") || getRomaji().endsWith(" kuru")) {
                    ending = getNegativeStem();
                    suffix.put("romaji", "reru");
                    suffix.put("kana", "れる");
                    suffix.put("kanji", "れる");
                    break;
                } else {
                    // Other verbs that reach here, such as ichidan, take "re" + "ru": "tabe" +
                    // "re" + "ru" = "tabereru", with a note from the string resource attached.
                    ending = getConditionalStem();
                    suffix.put("romaji", "ru");
                    suffix.put("kana", "る");
                    suffix.put("kanji", "る");
                    gloss = context.getString(R.string.verb_used_but_incorrect);
                    break;
                }

            // CAPACITY - neg
            case CAPACITY_NEGATIVE_PRESENT_ORAL_CONTRACTED:
                // Negative counterpart with the same branch order: "korenai" for kuru and, with
                // the note, "taberenai" for ichidan.
                if (verbType == TYPE_SURU || verbType == TYPE_ONE || verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                }
                if (getRomaji().equals("kuru") || getRomaji().endsWith(" kuru")) {
                    ending = getNegativeStem();
                    suffix.put("romaji", "renai");
                    suffix.put("kana", "れない");
                    suffix.put("kanji", "れない");
                    break;
                } else {
                    ending = getConditionalStem();
                    suffix.put("romaji", "nai");
                    suffix.put("kana", "ない");
                    suffix.put("kanji", "ない");
                    gloss = context.getString(R.string.verb_used_but_incorrect);
                    break;
                }

            // Polite potential: "benkyou dekimasu", "kakemasu", "taberaremasu"; TYPE_IRREGULAR is
            // again empty.
            case CAPACITY_AFFIRMATIVE_PRESENT_POLITE:
                if (verbType == TYPE_SURU) {
                    stem.put("romaji", stem.get("romaji") + "deki");
                    stem.put("kana", stem.get("kana") + "でき");
                    stem.put("kanji", stem.get("kanji") + "出来");
                    suffix.put("romaji", "masu");
                    suffix.put("kana", "ます");
                    suffix.put("kanji", "ます");
                    break;
                }
                if (verbType == TYPE_ONE) {
                    ending = getConditionalStem();
                    suffix.put("romaji", "masu");
                    suffix.put("kana", "ます");
                    suffix.put("kanji", "ます");
                    break;
                }
                if (verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                } else {
                    ending = getNegativeStem();
                    suffix = getPassiveSuffix();
                    suffix.put("romaji", suffix.get("romaji") + "masu");
                    suffix.put("kana", suffix.get("kana") + "ます");
                    suffix.put("kanji", suffix.get("kanji") + "ます");
                    break;
                }

            // CAPACITY - neg
            case CAPACITY_NEGATIVE_PRESENT_POLITE:
                // Example: "benkyou dekimasen", "kakemasen", "taberaremasen".
                if (verbType == TYPE_SURU) {
                    stem.put("romaji", stem.get("romaji") + "deki");
                    stem.put("kana", stem.get("kana") + "でき");
                    stem.put("kanji", stem.get("kanji") + "出来");
                    suffix.put("romaji", "masen");
                    suffix.put("kana", "ません");
                    suffix.put("kanji", "ません");
                    break;
                }
                if (verbType == TYPE_ONE) {
                    ending = getConditionalStem();
                    suffix.put("romaji", "masen");
                    suffix.put("kana", "ません");
                    suffix.put("kanji", "ません");
                    break;
                }
                if (verbType == TYPE_IRREGULAR) {
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                    ending.put("romaji", ""); ending.put("kana", ""); ending.put("kanji", "");
                    suffix.put("romaji", ""); suffix.put("kana", ""); suffix.put("kanji", "");
                    break;
                } else {
                    ending = getNegativeStem();
                    suffix = getPassiveSuffix();
                    suffix.put("romaji", suffix.get("romaji") + "masen");
                    suffix.put("kana", suffix.get("kana") + "ません");
                    suffix.put("kanji", suffix.get("kanji") + "ません");
                    break;
                }

            // ALLOW AFFIRMATIVE
            case ALLOW_AFFIRMATIVE_PRESENT_PLAIN:
                // Permission: te ending plus "mo ii", joined without a space in romaji: "kaitemo
                // ii", 書いても_いい.
                ending = getTeStem();
                suffix.put("romaji", "mo ii");
                suffix.put("kana", "も_いい");
                suffix.put("kanji", "も_いい");
                break;

            // ADVICE AFFIRMATIVE
            case ADVICE_AFFIRMATIVE_PLAIN:
                // Past ending plus " hou ga ii": "kaita hou ga ii", with 方 in the kanji column
                // only.
                ending = getPastStem();
                suffix.put("romaji", " hou ga ii");
                suffix.put("kana", "_ほう_が_いい");
                suffix.put("kanji", "_方_が_いい");
                break;

            case ADVICE_NEGATIVE_PLAIN:
                // Example: "kakanai hou ga ii"; TYPE_IRREGULAR gives "nai hou ga ii".
                ending = getNegativeStem();
                suffix.put("romaji", "nai hou ga ii");
                suffix.put("kana", "ない_ほう_が_いい");
                suffix.put("kanji", "ない_方_が_いい");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // REGRET AFFIRMATIVE
            case REGRET_AFFIRMATIVE_PLAIN:
                // Conditional stem plus "ba yokatta": "kakeba yokatta".
                ending = getConditionalStem();
                suffix.put("romaji", "ba yokatta");
                suffix.put("kana", "ば_よかった");
                suffix.put("kanji", "ば_よかった");
                break;

            case REGRET_NEGATIVE_PLAIN:
                // Example: "kakanakereba yokatta".
                ending = getNegativeStem();
                suffix.put("romaji", "nakereba yokatta");
                suffix.put("kana", "なければ_よかった");
                suffix.put("kanji", "なければ_よかった");
                if (verbType == TYPE_IRREGULAR){
                    stem.put("romaji", ""); stem.put("kana", ""); stem.put("kanji", "");
                }
                break;

            // TRY TO DO
            case TRY_AFFIRMATIVE_PRESENT_PLAIN:
                // Te ending plus " miru": "kaite miru"; the past variant below uses " mita".
                ending = getTeStem();
                suffix.put("romaji", " miru");
                suffix.put("kana", "_みる");
                suffix.put("kanji", "_みる");
                break;

            case TRY_AFFIRMATIVE_PAST_PLAIN:
                ending = getTeStem();
                suffix.put("romaji", " mita");
                suffix.put("kana", "_みた");
                suffix.put("kanji", "_みた");
                break;

            // WHILE DOING SOMETHING
            case GERUND_NAGARA:
                // Continuative stem plus "nagara": "kakinagara".
                ending = getContinuativeStem();
                suffix.put("romaji", "nagara");
                suffix.put("kana", "ながら");
                suffix.put("kanji", "ながら");
                break;

            // A form with no case leaves ending, suffix and gloss empty, so the result is just the
            // root, e.g. "ka" for kaku.
            default:
                break;
        }
        // Empty tables are padded so the concatenation below finds all three keys in each part; a
        // table that already has entries is left as it is.
        if (stem.size() == 0) {
            stem.put("romaji", "");
            stem.put("kana", "");
            stem.put("kanji", "");
        }
        if (ending.size() == 0) {
            ending.put("romaji", "");
            ending.put("kana", "");
            ending.put("kanji", "");
        }
        if (suffix.size() == 0) {
            suffix.put("romaji", "");
            suffix.put("kana", "");
            suffix.put("kanji", "");
        }
        // The three parts are stored separately under these setters, in addition to the joined
        // form set below.
        conjugatedVerb.setTags(stem);
        conjugatedVerb.setReadings(ending);
        conjugatedVerb.setSecondaryForms(suffix);
        conjugatedVerb.setGloss(gloss);

        // Joins root, ending and suffix per script. For kaku in PAST_AFFIRMATIVE_POLITE: "ka" +
        // "ki" + "mashita" = "kakimashita", and 書 + き + ました = 書きました.
        primary.put("romaji", stem.get("romaji") + ending.get("romaji") + suffix.get("romaji"));
        primary.put("kana", stem.get("kana") + ending.get("kana") + suffix.get("kana"));
        primary.put("kanji", stem.get("kanji") + ending.get("kanji") + suffix.get("kanji"));
        conjugatedVerb.setPrimaryForms(primary);

        return conjugatedVerb;
    }


    /**
     * getConditionalStem Method to transform the ending of a japanese verb to a conditional ending.
     * For instance, for verb kudasu, its conjugated ending to express a conditional version would be kudaseba.
     * @return a Hashtable containing the conjugated conditional stem
     */
    public Hashtable<String, String> getConditionalStem() {

        // Declared as a raw Hashtable, so the puts are unchecked, but only String pairs are stored
        // before it is returned as Hashtable<String, String>. A type that matches no branch gets
        // an empty table.
        Hashtable conjugatedStem = new Hashtable<>();

        // Ichidan: the root already ends before る, so "re" gives "tabere", and with "ba"
        // "tabereba".
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "re");
            conjugatedStem.put("kana", "れ");
            conjugatedStem.put("kanji", "れ");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: maps the final syllable to its e-row counterpart, e.g. "ku" to "ke" (kakeba),
            // "tsu" to "te" (mateba), "u" to "e" (kaeba for kau). conjugate also uses this e-row
            // value for godan potentials.
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "ke");
                conjugatedStem.put("kana", "け");
                conjugatedStem.put("kanji", "け");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "ge");
                conjugatedStem.put("kana", "げ");
                conjugatedStem.put("kanji", "げ");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "se");
                conjugatedStem.put("kana", "せ");
                conjugatedStem.put("kanji", "せ");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "te");
                conjugatedStem.put("kana", "て");
                conjugatedStem.put("kanji", "て");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "ne");
                conjugatedStem.put("kana", "ね");
                conjugatedStem.put("kanji", "ね");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "be");
                conjugatedStem.put("kana", "べ");
                conjugatedStem.put("kanji", "べ");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "me");
                conjugatedStem.put("kana", "め");
                conjugatedStem.put("kanji", "め");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "re");
                conjugatedStem.put("kana", "れ");
                conjugatedStem.put("kanji", "れ");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "e");
                conjugatedStem.put("kana", "え");
                conjugatedStem.put("kanji", "え");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: the root keeps its trailing space, so "benkyou " + "sure" + "ba" = "benkyou
            // sureba".
            conjugatedStem.put("romaji", "sure");
            conjugatedStem.put("kana", "すれ");
            conjugatedStem.put("kanji", "すれ");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: the root is empty, so the whole form comes from here, with 来 in the kanji
            // column: 来れば.
            conjugatedStem.put("romaji", "kure");
            conjugatedStem.put("kana", "くれ");
            conjugatedStem.put("kanji", "来れ");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: root "a" + "re" = "are".
            conjugatedStem.put("romaji", "re");
            conjugatedStem.put("kana", "れ");
            conjugatedStem.put("kanji", "れ");
        }
        return conjugatedStem;
    }

    /**
     * getContinuativeStem Method to transform the ending of a japanese verb to a continuative ending.
     * For instance, for verb kudasu, its conjugated ending to express a continuative version would be kudashi.
     * @return a Hashtable containing the conjugated continuative stem
     */
    public Hashtable<String, String> getContinuativeStem() {

        // Same raw-table handling as getConditionalStem; returns the stem used before masu, tai,
        // nasai and similar suffixes.
        Hashtable conjugatedStem = new Hashtable<>();

        // Ichidan uses the bare root, so the ending is empty: "tabe" + "masu".
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "");
            conjugatedStem.put("kana", "");
            conjugatedStem.put("kanji", "");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: i-row of the final syllable, with "su" to "shi", "tsu" to "chi" and "u" to
            // "i": "kaki", "machi", "kai".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "ki");
                conjugatedStem.put("kana", "き");
                conjugatedStem.put("kanji", "き");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "gi");
                conjugatedStem.put("kana", "ぎ");
                conjugatedStem.put("kanji", "ぎ");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "shi");
                conjugatedStem.put("kana", "し");
                conjugatedStem.put("kanji", "し");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "chi");
                conjugatedStem.put("kana", "ち");
                conjugatedStem.put("kanji", "ち");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "ni");
                conjugatedStem.put("kana", "に");
                conjugatedStem.put("kanji", "に");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "bi");
                conjugatedStem.put("kana", "び");
                conjugatedStem.put("kanji", "び");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "mi");
                conjugatedStem.put("kana", "み");
                conjugatedStem.put("kanji", "み");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "ri");
                conjugatedStem.put("kana", "り");
                conjugatedStem.put("kanji", "り");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "i");
                conjugatedStem.put("kana", "い");
                conjugatedStem.put("kanji", "い");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shi".
            conjugatedStem.put("romaji", "shi");
            conjugatedStem.put("kana", "し");
            conjugatedStem.put("kanji", "し");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "ki" with kanji 来, e.g. 来ます.
            conjugatedStem.put("romaji", "ki");
            conjugatedStem.put("kana", "き");
            conjugatedStem.put("kanji", "来");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "a" + "ri" = "ari".
            conjugatedStem.put("romaji", "ri");
            conjugatedStem.put("kana", "り");
            conjugatedStem.put("kanji", "り");
        }
        return conjugatedStem;
    }

    /**
     * getDictionaryStem Method to transform the ending of a japanese verb to a dictionary ending.
     * @return a Hashtable containing the conjugated dictionary stem
     */
    public Hashtable<String, String> getDictionaryStem() {

        // Returns the verb's own final syllable, so the root from getStemWithoutEnding plus this
        // value rebuilds the entry.
        Hashtable<String, String> conjugatedStem = new Hashtable<>();

        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "ru");
            conjugatedStem.put("kana", "る");
            conjugatedStem.put("kanji", "る");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: echoes the detected final syllable, e.g. "ku" for kaku, "tsu" for matsu.
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "ku");
                conjugatedStem.put("kana", "く");
                conjugatedStem.put("kanji", "く");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "gu");
                conjugatedStem.put("kana", "ぐ");
                conjugatedStem.put("kanji", "ぐ");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "su");
                conjugatedStem.put("kana", "す");
                conjugatedStem.put("kanji", "す");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "tsu");
                conjugatedStem.put("kana", "つ");
                conjugatedStem.put("kanji", "つ");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "nu");
                conjugatedStem.put("kana", "ぬ");
                conjugatedStem.put("kanji", "ぬ");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "bu");
                conjugatedStem.put("kana", "ぶ");
                conjugatedStem.put("kanji", "ぶ");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "mu");
                conjugatedStem.put("kana", "む");
                conjugatedStem.put("kanji", "む");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "ru");
                conjugatedStem.put("kana", "る");
                conjugatedStem.put("kanji", "る");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "u");
                conjugatedStem.put("kana", "う");
                conjugatedStem.put("kanji", "う");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: the full "suru", because the root ends just before it: "benkyou suru".
            conjugatedStem.put("romaji", "suru");
            conjugatedStem.put("kana", "する");
            conjugatedStem.put("kanji", "する");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: the whole verb, 来る, since the root is empty.
            conjugatedStem.put("romaji", "kuru");
            conjugatedStem.put("kana", "くる");
            conjugatedStem.put("kanji", "来る");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "a" + "ru" = "aru", ある.
            conjugatedStem.put("romaji", "ru");
            conjugatedStem.put("kana", "る");
            conjugatedStem.put("kanji", "る");
        }
        return conjugatedStem;
    }

    /**
     * getImperativeStem Method to transform the ending of a japanese verb to an imperative ending.
     * @return a Hashtable containing the conjugated imperative stem
     */
    public Hashtable<String, String> getImperativeStem() {

        Hashtable<String, String> conjugatedStem = new Hashtable<>();

        // Ichidan: two variants in one string, e.g. "tabero/yo"; conjugate attaches a note for
        // this type in the blunt imperative.
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "ro/yo");
            conjugatedStem.put("kana", "ろ/よ");
            conjugatedStem.put("kanji", "ろ/よ");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: same e-row table as the conditional stem, giving "kake", "mate", "kae".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "ke");
                conjugatedStem.put("kana", "け");
                conjugatedStem.put("kanji", "け");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "ge");
                conjugatedStem.put("kana", "げ");
                conjugatedStem.put("kanji", "げ");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "se");
                conjugatedStem.put("kana", "せ");
                conjugatedStem.put("kanji", "せ");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "te");
                conjugatedStem.put("kana", "て");
                conjugatedStem.put("kanji", "て");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "ne");
                conjugatedStem.put("kana", "ね");
                conjugatedStem.put("kanji", "ね");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "be");
                conjugatedStem.put("kana", "べ");
                conjugatedStem.put("kanji", "べ");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "me");
                conjugatedStem.put("kana", "め");
                conjugatedStem.put("kanji", "め");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "re");
                conjugatedStem.put("kana", "れ");
                conjugatedStem.put("kanji", "れ");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "e");
                conjugatedStem.put("kana", "え");
                conjugatedStem.put("kanji", "え");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shiro/seyo".
            conjugatedStem.put("romaji", "shiro/seyo");
            conjugatedStem.put("kana", "しろ/せよ");
            conjugatedStem.put("kanji", "しろ/せよ");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: the complete form "koi", 来い.
            conjugatedStem.put("romaji", "koi");
            conjugatedStem.put("kana", "こい");
            conjugatedStem.put("kanji", "来い");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "are".
            conjugatedStem.put("romaji", "re");
            conjugatedStem.put("kana", "れ");
            conjugatedStem.put("kanji", "れ");
        }
        return conjugatedStem;
    }

    /**
     * getNegativeStem Method to transform the ending of a japanese verb to a negative ending.
     * @return a Hashtable containing the conjugated negative stem
     */
    public Hashtable<String, String> getNegativeStem() {

        // The a-row stem shared by the nai forms and, with overrides in conjugate, by the passive
        // and causative forms.
        Hashtable<String, String> conjugatedStem = new Hashtable<>();

        // Ichidan: empty, so "tabe" + "nai".
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "");
            conjugatedStem.put("kana", "");
            conjugatedStem.put("kanji", "");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: a-row of the final syllable, with "u" becoming "wa": "kaka", "mata", "kawa".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "ka");
                conjugatedStem.put("kana", "か");
                conjugatedStem.put("kanji", "か");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "ga");
                conjugatedStem.put("kana", "が");
                conjugatedStem.put("kanji", "が");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "sa");
                conjugatedStem.put("kana", "さ");
                conjugatedStem.put("kanji", "さ");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "ta");
                conjugatedStem.put("kana", "た");
                conjugatedStem.put("kanji", "た");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "na");
                conjugatedStem.put("kana", "な");
                conjugatedStem.put("kanji", "な");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "ba");
                conjugatedStem.put("kana", "ば");
                conjugatedStem.put("kanji", "ば");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "ma");
                conjugatedStem.put("kana", "ま");
                conjugatedStem.put("kanji", "ま");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "ra");
                conjugatedStem.put("kana", "ら");
                conjugatedStem.put("kanji", "ら");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "wa");
                conjugatedStem.put("kana", "わ");
                conjugatedStem.put("kanji", "わ");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "shi" gives "benkyou shinai"; conjugate swaps it for "sa" or an empty string
            // in the passive and causative cases.
            conjugatedStem.put("romaji", "shi");
            conjugatedStem.put("kana", "し");
            conjugatedStem.put("kanji", "し");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "ko" with kanji 来, giving こない and 来ない.
            conjugatedStem.put("romaji", "ko");
            conjugatedStem.put("kana", "こ");
            conjugatedStem.put("kanji", "来");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: empty; conjugate blanks the root "a" in the nai forms so they read
            // "nai".
            conjugatedStem.put("romaji", "");
            conjugatedStem.put("kana", "");
            conjugatedStem.put("kanji", "");
        }
        return conjugatedStem;
    }

    /**
     * getVolitionalStem Method to transform the ending of a japanese verb to a volitional ending.
     * @return a Hashtable containing the conjugated volitional stem
     */
    public Hashtable<String, String> getVolitionalStem() {

        Hashtable<String, String> conjugatedStem = new Hashtable<>();

        // Ichidan: "tabe" + "you".
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "you");
            conjugatedStem.put("kana", "よう");
            conjugatedStem.put("kanji", "よう");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: o-row of the final syllable plus "u": "kakou", "matou", "kaou".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "kou");
                conjugatedStem.put("kana", "こう");
                conjugatedStem.put("kanji", "こう");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "gou");
                conjugatedStem.put("kana", "ごう");
                conjugatedStem.put("kanji", "ごう");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "sou");
                conjugatedStem.put("kana", "そう");
                conjugatedStem.put("kanji", "そう");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "tou");
                conjugatedStem.put("kana", "とう");
                conjugatedStem.put("kanji", "とう");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "nou");
                conjugatedStem.put("kana", "のう");
                conjugatedStem.put("kanji", "のう");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "bou");
                conjugatedStem.put("kana", "ぼう");
                conjugatedStem.put("kanji", "ぼう");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "mou");
                conjugatedStem.put("kana", "もう");
                conjugatedStem.put("kanji", "もう");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "rou");
                conjugatedStem.put("kana", "ろう");
                conjugatedStem.put("kanji", "ろう");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "ou");
                conjugatedStem.put("kana", "おう");
                conjugatedStem.put("kanji", "おう");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shiyou".
            conjugatedStem.put("romaji", "shiyou");
            conjugatedStem.put("kana", "しよう");
            conjugatedStem.put("kanji", "しよう");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "koyou", 来よう.
            conjugatedStem.put("romaji", "koyou");
            conjugatedStem.put("kana", "こよう");
            conjugatedStem.put("kanji", "来よう");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "arou".
            conjugatedStem.put("romaji", "rou");
            conjugatedStem.put("kana", "ろう");
            conjugatedStem.put("kanji", "ろう");
        }
        return conjugatedStem;
    }

    /**
     * Method to transform the ending of a japanese verb to a causative suffix.
     * @return a Hashtable containing the conjugated causative suffix referring to the verb argument
     */
    public Hashtable<String, String> getCausativeSuffix() {

        Hashtable<String, String> causativeSuffix = new Hashtable<>();

        // Ichidan, suru and kuru take "sase"; godan and TYPE_IRREGULAR take "se", which follows
        // their a-row ending, e.g. "kaka" + "se".
        if (getVerbType() == TYPE_TWO) {
            causativeSuffix.put("romaji", "sase");
            causativeSuffix.put("kana", "させ");
            causativeSuffix.put("kanji", "させ");
        } else if (getVerbType() == TYPE_ONE) {
            causativeSuffix.put("romaji", "se");
            causativeSuffix.put("kana", "せ");
            causativeSuffix.put("kanji", "せ");
        } else if (getVerbType() == TYPE_SURU) {
            causativeSuffix.put("romaji", "sase");
            causativeSuffix.put("kana", "させ");
            causativeSuffix.put("kanji", "させ");
        } else if (getVerbType() == TYPE_KURU) {
            causativeSuffix.put("romaji", "sase");
            causativeSuffix.put("kana", "させ");
            causativeSuffix.put("kanji", "させ");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            causativeSuffix.put("romaji", "se");
            causativeSuffix.put("kana", "せ");
            causativeSuffix.put("kanji", "せ");
        }
        return causativeSuffix;
    }

    /**
     * Method to transform the ending of a japanese verb to the contracted te-wa (~cha) form.
     * @return a Hashtable containing the contracted te-wa form referring to the verb argument
     */
    public Hashtable<String, String> getPotentialStem() {

        Hashtable<String, String> potentialStem = new Hashtable<>();

        // The values mirror getTeStem with te-wa contracted to cha or ja: ichidan "tabete" becomes
        // "tabecha".
        if (getVerbType() == TYPE_TWO) {
            potentialStem.put("romaji", "cha");
            potentialStem.put("kana", "ちゃ");
            potentialStem.put("kanji", "ちゃ");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: ku gives "kaicha", gu "-ija", su "-shicha", tsu, ru and u "-ccha", nu, bu and
            // mu "-nja".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                potentialStem.put("romaji", "icha");
                potentialStem.put("kana", "いちゃ");
                potentialStem.put("kanji", "いちゃ");
            } else if (finalKana.get("romaji").equals("gu")) {
                potentialStem.put("romaji", "ija");
                potentialStem.put("kana", "いじゃ");
                potentialStem.put("kanji", "いじゃ");
            } else if (finalKana.get("romaji").equals("su")) {
                potentialStem.put("romaji", "shicha");
                potentialStem.put("kana", "しちゃ");
                potentialStem.put("kanji", "しちゃ");
            } else if (finalKana.get("romaji").equals("tsu")) {
                potentialStem.put("romaji", "ccha");
                potentialStem.put("kana", "っちゃ");
                potentialStem.put("kanji", "っちゃ");
            } else if (finalKana.get("romaji").equals("nu")) {
                potentialStem.put("romaji", "nja");
                potentialStem.put("kana", "んじゃ");
                potentialStem.put("kanji", "んじゃ");
            } else if (finalKana.get("romaji").equals("bu")) {
                potentialStem.put("romaji", "nja");
                potentialStem.put("kana", "んじゃ");
                potentialStem.put("kanji", "んじゃ");
            } else if (finalKana.get("romaji").equals("mu")) {
                potentialStem.put("romaji", "nja");
                potentialStem.put("kana", "んじゃ");
                potentialStem.put("kanji", "んじゃ");
            } else if (finalKana.get("romaji").equals("ru")) {
                potentialStem.put("romaji", "ccha");
                potentialStem.put("kana", "っちゃ");
                potentialStem.put("kanji", "っちゃ");
            } else if (finalKana.get("romaji").equals("u")) {
                potentialStem.put("romaji", "ccha");
                potentialStem.put("kana", "っちゃ");
                potentialStem.put("kanji", "っちゃ");
            }

            // Exceptions 行く, 問う and 乞う
            if (getKanji().substring(getKanji().length() - 2).equals("行く")) {
                // Any kanji ending in 行く switches to the sokuon form, so iku gives "i" + "ccha" =
                // "iccha" rather than "icha". The substring takes the last two characters, so the
                // kanji must have at least two.
                potentialStem.put("romaji", "ccha");
                potentialStem.put("kana", "っちゃ");
                potentialStem.put("kanji", "っちゃ");
            }
            // Kanji ending in 問う or 乞う keep their u: tou gives "to" + "ucha" = "toucha". This
            // check runs after the table, so it overrides the "ccha" that the "u" ending chose.
            if (getKanji().substring(getKanji().length() - 2).equals("問う") || getKanji().substring(getKanji().length() - 2).equals("乞う")) {
                potentialStem.put("romaji", "ucha");
                potentialStem.put("kana", "うちゃ");
                potentialStem.put("kanji", "うちゃ");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shicha".
            potentialStem.put("romaji", "shicha");
            potentialStem.put("kana", "しちゃ");
            potentialStem.put("kanji", "しちゃ");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "kicha", 来ちゃ.
            potentialStem.put("romaji", "kicha");
            potentialStem.put("kana", "きちゃ");
            potentialStem.put("kanji", "来ちゃ");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "a" + "ccha" = "accha".
            potentialStem.put("romaji", "ccha");
            potentialStem.put("kana", "っちゃ");
            potentialStem.put("kanji", "っちゃ");
        }
        return potentialStem;
    }

    /**
     * Method to extract the final kana of a japanese verb (used in conjugations).
     * @return a Hashtable containing the final kana of the verb argument
     */
    public Hashtable<String, String> getFinalKana() {

        // Detects the final syllable that the TYPE_ONE branches switch on; the callers compare
        // only the "romaji" entry.
        Hashtable<String, String> finalKana = new Hashtable<>();

        // Ichidan: last two romaji characters and last kana and kanji character, e.g. "ru" and る.
        if (getVerbType() == TYPE_TWO) {
            finalKana.put("romaji", getRomaji().substring(getRomaji().length() - 2));
            finalKana.put("kana", getKana().substring(getKana().length() - 1));
            finalKana.put("kanji", getKanji().substring(getKanji().length() - 1));
        } else if (getVerbType() == TYPE_ONE) {
            // Godan kana and kanji keep their raw last character; the romaji entry is normalized
            // to one of nine syllables.
            finalKana.put("kana", getKana().substring(getKana().length() - 1));
            finalKana.put("kanji", getKanji().substring(getKanji().length() - 1));
            // A two-character romaji is taken as ending in "u" and checked first, so the
            // three-character substring below is never taken on it. A romaji shorter than two
            // characters makes that substring throw.
            if (getRomaji().length() == 2) {
                finalKana.put("romaji", "u");
            } else if (getRomaji().substring(getRomaji().length() - 3).equals("tsu")) {
                finalKana.put("romaji", "tsu");
            } else {
                // Consonant-plus-u endings are read from the last two letters: "kaku" gives "ku",
                // "yomu" gives "mu".
                String potentialKana = getRomaji().substring(getRomaji().length() - 2);
                if (potentialKana.equals("ku")) {
                    finalKana.put("romaji", "ku");
                } else if (potentialKana.equals("gu")) {
                    finalKana.put("romaji", "gu");
                } else if (potentialKana.equals("su")) {
                    finalKana.put("romaji", "su");
                } else if (potentialKana.equals("nu")) {
                    finalKana.put("romaji", "nu");
                } else if (potentialKana.equals("bu")) {
                    finalKana.put("romaji", "bu");
                } else if (potentialKana.equals("mu")) {
                    finalKana.put("romaji", "mu");
                } else if (potentialKana.equals("ru")) {
                    finalKana.put("romaji", "ru");
                } else {
                    // Anything else, such as the vowel-plus-u ending of "kau", maps to "u", which
                    // selects the wa, i, u, e, o row in the builders.
                    finalKana.put("romaji", "u");
                }
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru, kuru and TYPE_IRREGULAR are conjugated from fixed tables, so their final
            // syllable is left empty.
            finalKana.put("romaji", "");
            finalKana.put("kana", "");
            finalKana.put("kanji", "");
        } else if (getVerbType() == TYPE_KURU) {
            finalKana.put("romaji", "");
            finalKana.put("kana", "");
            finalKana.put("kanji", "");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            finalKana.put("romaji", "");
            finalKana.put("kana", "");
            finalKana.put("kanji", "");
        }
        return finalKana;
    }

    /**
     * Getter method for verb type argument passed in constructor.
     * @return verb type parameter
     */
    public final int getVerbType() {
        // The builders read the type through this getter; it is final, so a subclass cannot change
        // what they see.
        return verbType;
    }

    /**
     * Getter method for kana reading argument passed in constructor.
     * @return kana parameter
     */
    public final String getKana() {
        return kana;
    }

    /**
     * Getter method for kanji spelling argument passed in constructor.
     * @return kanji spelling
     */
    public final String getKanji() {
        return kanji;
    }

    /**
     * Method to transform the ending of a japanese verb to a causative-passive suffix.
     * @return a Hashtable containing the conjugated causative passive suffix referring to the verb argument
     */
    public Hashtable<String, String> getCausativePassiveSuffix() {

        Hashtable<String, String> causativePassiveSuffix = new Hashtable<>();

        // Ichidan and kuru take "saserare": "tabesaserareru", "kosaserareru".
        if (getVerbType() == TYPE_TWO) {
            causativePassiveSuffix.put("romaji", "saserare");
            causativePassiveSuffix.put("kana", "させられ");
            causativePassiveSuffix.put("kanji", "させられ");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan, suru and TYPE_IRREGULAR take "serare"; conjugate puts "sa" for suru and "ra"
            // for TYPE_IRREGULAR in front of it.
            causativePassiveSuffix.put("romaji", "serare");
            causativePassiveSuffix.put("kana", "せられ");
            causativePassiveSuffix.put("kanji", "せられ");
        } else if (getVerbType() == TYPE_SURU) {
            causativePassiveSuffix.put("romaji", "serare");
            causativePassiveSuffix.put("kana", "せられ");
            causativePassiveSuffix.put("kanji", "せられ");
        } else if (getVerbType() == TYPE_KURU) {
            causativePassiveSuffix.put("romaji", "saserare");
            causativePassiveSuffix.put("kana", "させられ");
            causativePassiveSuffix.put("kanji", "させられ");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            causativePassiveSuffix.put("romaji", "serare");
            causativePassiveSuffix.put("kana", "せられ");
            causativePassiveSuffix.put("kanji", "せられ");
        }
        return causativePassiveSuffix;
    }

    /**
     * Method to transform the ending of a japanese verb to a passive suffix.
     * @return a Hashtable containing the conjugated passive suffix
     */
    public Hashtable<String, String> getPassiveSuffix() {
        // conjugate also reuses this suffix for the potential of ichidan and kuru, so those two
        // forms come out the same here.
        Hashtable<String, String> passiveSuffix = new Hashtable<>();
        // Ichidan and kuru: "rare".
        if (getVerbType() == TYPE_TWO) {
            passiveSuffix.put("romaji", "rare");
            passiveSuffix.put("kana", "られ");
            passiveSuffix.put("kanji", "られ");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan, suru and TYPE_IRREGULAR: "re", placed after "kaka", "sa" or "ara"
            // respectively.
            passiveSuffix.put("romaji", "re");
            passiveSuffix.put("kana", "れ");
            passiveSuffix.put("kanji", "れ");
        } else if (getVerbType() == TYPE_SURU) {
            passiveSuffix.put("romaji", "re");
            passiveSuffix.put("kana", "れ");
            passiveSuffix.put("kanji", "れ");
        } else if (getVerbType() == TYPE_KURU) {
            passiveSuffix.put("romaji", "rare");
            passiveSuffix.put("kana", "られ");
            passiveSuffix.put("kanji", "られ");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            passiveSuffix.put("romaji", "re");
            passiveSuffix.put("kana", "れ");
            passiveSuffix.put("kanji", "れ");
        }
        return passiveSuffix;
    }

    /**
     * Getter method for romaji reading argument passed in constructor.
     * @return romaji parameter
     */
    public final String getRomaji() {
        return romaji;
    }

    /**
     * Method to transform the ending of a japanese verb to a verb stem without ending (RV => R).
     * @return a Hashtable containing the verb root
     */
    public Hashtable<String, String> getStemWithoutEnding() {

        Hashtable<String, String> stem = new Hashtable<>();
        // Computed for every type but consulted only in the TYPE_ONE branch.
        Hashtable<String, String> finalKana = getFinalKana();

        // Ichidan: drops two romaji characters and one kana and kanji character, which assumes the
        // entry ends in ru and る: "taberu" gives "tabe", 食べ.
        if (getVerbType() == TYPE_TWO) {
            stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 2));
            stem.put("kana", getKana().substring(0, getKana().length() - 1));
            stem.put("kanji", getKanji().substring(0, getKanji().length() - 1));
        } else if (getVerbType() == TYPE_ONE) {
            // Godan kana and kanji lose their last character: かく becomes か, 書く becomes 書.
            stem.put("kana", getKana().substring(0, getKana().length() - 1));
            stem.put("kanji", getKanji().substring(0, getKanji().length() - 1));

            // The romaji tail that matches the detected syllable is cut, trying one, then two,
            // then three characters: "kau" matches "u" at one, "kaku" matches "ku" at two, "matsu"
            // matches "tsu" at three. The one-character test succeeds only when the syllable is
            // the bare "u".
            if (getRomaji().substring(getRomaji().length() - 1).equals(finalKana.get("romaji"))) {
                stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 1));
            } else if (getRomaji().substring(getRomaji().length() - 2).equals(finalKana.get("romaji"))) {
                stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 2));
            } else if (getRomaji().substring(getRomaji().length() - 3).equals(finalKana.get("romaji"))) {
                stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 3));
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: cuts "suru" but keeps the space before it, and cuts する from kana and kanji:
            // "benkyou suru" gives "benkyou ". This depends on the constructor having ensured the
            // " suru" ending.
            stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 4));
            stem.put("kana", getKana().substring(0, getKana().length() - 2));
            stem.put("kanji", getKanji().substring(0, getKanji().length() - 2));
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "kuru" gives an empty root, while a compound such as "motte kuru" keeps "motte
            // ".
            stem.put("romaji", getRomaji().substring(0, getRomaji().length() - 4));
            stem.put("kana", getKana().substring(0, getKana().length() - 2));
            stem.put("kanji", getKanji().substring(0, getKanji().length() - 2));
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR has the fixed root "a"/あ whatever the stored strings hold; conjugate
            // blanks it for the nai-based forms.
            stem.put("romaji", "a");
            stem.put("kana", "あ");
            stem.put("kanji", "あ");
        }
        return stem;
    }

    /**
     * Method to transform the ending of a japanese verb to a past ending.
     * @return a Hashtable containing the conjugated past ending
     */
    public Hashtable<String, String> getPastStem() {

        Hashtable<String, String> past = new Hashtable<>();

        // Ichidan: "tabeta".
        if (getVerbType() == TYPE_TWO) {
            past.put("romaji", "ta");
            past.put("kana", "た");
            past.put("kanji", "た");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan sound changes: ku to "ita", gu to "ida", su to "shita", tsu, ru and u to
            // "tta", nu, bu and mu to "nda": "kaita", "matta", "yonda".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                past.put("romaji", "ita");
                past.put("kana", "いた");
                past.put("kanji", "いた");
            } else if (finalKana.get("romaji").equals("gu")) {
                past.put("romaji", "ida");
                past.put("kana", "いだ");
                past.put("kanji", "いだ");
            } else if (finalKana.get("romaji").equals("su")) {
                past.put("romaji", "shita");
                past.put("kana", "した");
                past.put("kanji", "した");
            } else if (finalKana.get("romaji").equals("tsu")) {
                past.put("romaji", "tta");
                past.put("kana", "った");
                past.put("kanji", "った");
            } else if (finalKana.get("romaji").equals("nu")) {
                past.put("romaji", "nda");
                past.put("kana", "んだ");
                past.put("kanji", "んだ");
            } else if (finalKana.get("romaji").equals("bu")) {
                past.put("romaji", "nda");
                past.put("kana", "んだ");
                past.put("kanji", "んだ");
            } else if (finalKana.get("romaji").equals("mu")) {
                past.put("romaji", "nda");
                past.put("kana", "んだ");
                past.put("kanji", "んだ");
            } else if (finalKana.get("romaji").equals("ru")) {
                past.put("romaji", "tta");
                past.put("kana", "った");
                past.put("kanji", "った");
            } else if (finalKana.get("romaji").equals("u")) {
                past.put("romaji", "tta");
                past.put("kana", "った");
                past.put("kanji", "った");
            }
            // Overrides the ku result for any kanji ending in 行く: "i" + "tta" = "itta". The kanji
            // needs at least two characters for the substring.
            if (getKanji().substring(getKanji().length() - 2).equals("行く")) { // iku exception
                past.put("romaji", "tta");
                past.put("kana", "った");
                past.put("kanji", "った");
            }
            // 問う and 乞う keep their u: "to" + "uta" = "touta".
            if (getKanji().substring(getKanji().length() - 2).equals("問う") || getKanji().substring(getKanji().length() - 2).equals("乞う")) { // 問う and 乞う exceptions
                past.put("romaji", "uta");
                past.put("kana", "うた");
                past.put("kanji", "うた");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shita".
            past.put("romaji", "shita");
            past.put("kana", "した");
            past.put("kanji", "した");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "kita", 来た.
            past.put("romaji", "kita");
            past.put("kana", "きた");
            past.put("kanji", "来た");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "a" + "tta" = "atta".
            past.put("romaji", "tta");
            past.put("kana", "った");
            past.put("kanji", "った");
        }
        return past;
    }

    /**
     * Method to transform the ending of a japanese verb to a ~tara ending.
     * @return a Hashtable containing the conjugated ~tara ending
     */
    public Hashtable<String, String> getTaraStem() {

        Hashtable<String, String> conjugatedStem = new Hashtable<>();

        // Each value here is the matching getPastStem value with "ra" added; ichidan gives
        // "tabetara".
        if (getVerbType() == TYPE_TWO) {
            conjugatedStem.put("romaji", "tara");
            conjugatedStem.put("kana", "たら");
            conjugatedStem.put("kanji", "たら");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan: "kaitara", "mattara", "yondara"; 行く and 問う or 乞う are overridden below just as
            // in getPastStem.
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                conjugatedStem.put("romaji", "itara");
                conjugatedStem.put("kana", "いたら");
                conjugatedStem.put("kanji", "いたら");
            } else if (finalKana.get("romaji").equals("gu")) {
                conjugatedStem.put("romaji", "idara");
                conjugatedStem.put("kana", "いだら");
                conjugatedStem.put("kanji", "いだら");
            } else if (finalKana.get("romaji").equals("su")) {
                conjugatedStem.put("romaji", "shitara");
                conjugatedStem.put("kana", "したら");
                conjugatedStem.put("kanji", "したら");
            } else if (finalKana.get("romaji").equals("tsu")) {
                conjugatedStem.put("romaji", "ttara");
                conjugatedStem.put("kana", "ったら");
                conjugatedStem.put("kanji", "ったら");
            } else if (finalKana.get("romaji").equals("nu")) {
                conjugatedStem.put("romaji", "ndara");
                conjugatedStem.put("kana", "んだら");
                conjugatedStem.put("kanji", "んだら");
            } else if (finalKana.get("romaji").equals("bu")) {
                conjugatedStem.put("romaji", "ndara");
                conjugatedStem.put("kana", "んだら");
                conjugatedStem.put("kanji", "んだら");
            } else if (finalKana.get("romaji").equals("mu")) {
                conjugatedStem.put("romaji", "ndara");
                conjugatedStem.put("kana", "んだら");
                conjugatedStem.put("kanji", "んだら");
            } else if (finalKana.get("romaji").equals("ru")) {
                conjugatedStem.put("romaji", "ttara");
                conjugatedStem.put("kana", "ったら");
                conjugatedStem.put("kanji", "ったら");
            } else if (finalKana.get("romaji").equals("u")) {
                conjugatedStem.put("romaji", "ttara");
                conjugatedStem.put("kana", "ったら");
                conjugatedStem.put("kanji", "ったら");
            }
            // Example: 行く gives "ittara".
            if (getKanji().substring(getKanji().length() - 2).equals("行く")) { // iku exception
                conjugatedStem.put("romaji", "ttara");
                conjugatedStem.put("kana", "ったら");
                conjugatedStem.put("kanji", "ったら");
            }
            // Example: 問う gives "toutara".
            if (getKanji().substring(getKanji().length() - 2).equals("問う") || getKanji().substring(getKanji().length() - 2).equals("乞う")) { // 問う and 乞う exceptions
                conjugatedStem.put("romaji", "utara");
                conjugatedStem.put("kana", "うたら");
                conjugatedStem.put("kanji", "うたら");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shitara".
            conjugatedStem.put("romaji", "shitara");
            conjugatedStem.put("kana", "したら");
            conjugatedStem.put("kanji", "したら");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: 来たら.
            conjugatedStem.put("romaji", "kitara");
            conjugatedStem.put("kana", "きたら");
            conjugatedStem.put("kanji", "来たら");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "attara".
            conjugatedStem.put("romaji", "ttara");
            conjugatedStem.put("kana", "ったら");
            conjugatedStem.put("kanji", "ったら");
        }
        return conjugatedStem;
    }

    /**
     * Method to transform the ending of a japanese verb to a verb stem in the form of a te sound.
     * @return a Hashtable containing the verb root with the te sound
     */
    public Hashtable<String, String> getTeStem() {

        // The te ending used by the progressive, request, want-him-to, permission, attempt and
        // prohibition forms in conjugate.
        Hashtable<String, String> te = new Hashtable<>();

        // Ichidan: "tabete".
        if (getVerbType() == TYPE_TWO) {
            te.put("romaji", "te");
            te.put("kana", "て");
            te.put("kanji", "て");
        } else if (getVerbType() == TYPE_ONE) {
            // Godan sound changes mirror getPastStem with te or de in place of ta or da: "kaite",
            // "oyoide", "matte", "yonde".
            Hashtable<String, String> finalKana = getFinalKana();
            if (finalKana.get("romaji").equals("ku")) {
                te.put("romaji", "ite");
                te.put("kana", "いて");
                te.put("kanji", "いて");
            } else if (finalKana.get("romaji").equals("gu")) {
                te.put("romaji", "ide");
                te.put("kana", "いで");
                te.put("kanji", "いで");
            } else if (finalKana.get("romaji").equals("su")) {
                te.put("romaji", "shite");
                te.put("kana", "して");
                te.put("kanji", "して");
            } else if (finalKana.get("romaji").equals("tsu")) {
                te.put("romaji", "tte");
                te.put("kana", "って");
                te.put("kanji", "って");
            } else if (finalKana.get("romaji").equals("nu")) {
                te.put("romaji", "nde");
                te.put("kana", "んで");
                te.put("kanji", "んで");
            } else if (finalKana.get("romaji").equals("bu")) {
                te.put("romaji", "nde");
                te.put("kana", "んで");
                te.put("kanji", "んで");
            } else if (finalKana.get("romaji").equals("mu")) {
                te.put("romaji", "nde");
                te.put("kana", "んで");
                te.put("kanji", "んで");
            } else if (finalKana.get("romaji").equals("ru")) {
                te.put("romaji", "tte");
                te.put("kana", "って");
                te.put("kanji", "って");
            } else if (finalKana.get("romaji").equals("u")) {
                te.put("romaji", "tte");
                te.put("kana", "って");
                te.put("kanji", "って");
            }
            // 行く: "itte".
            if (getKanji().substring(getKanji().length() - 2).equals("行く")) { // iku exception
                te.put("romaji", "tte");
                te.put("kana", "って");
                te.put("kanji", "って");
            }
            // 問う or 乞う: "toute".
            if (getKanji().substring(getKanji().length() - 2).equals("問う") || getKanji().substring(getKanji().length() - 2).equals("乞う")) { // 問う and 乞う exceptions
                te.put("romaji", "ute");
                te.put("kana", "うて");
                te.put("kanji", "うて");
            }
        } else if (getVerbType() == TYPE_SURU) {
            // Suru: "benkyou shite".
            te.put("romaji", "shite");
            te.put("kana", "して");
            te.put("kanji", "して");
        } else if (getVerbType() == TYPE_KURU) {
            // Kuru: "kite", 来て.
            te.put("romaji", "kite");
            te.put("kana", "きて");
            te.put("kanji", "来て");
        } else if (getVerbType() == TYPE_IRREGULAR) {
            // TYPE_IRREGULAR: "atte".
            te.put("romaji", "tte");
            te.put("kana", "って");
            te.put("kanji", "って");
        }
        return te;
    }
}
