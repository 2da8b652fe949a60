/*
 * Scores how close a given answer is to an expected one, as a confidence from 0 to 100. The
 * constructor cleans both strings once and splits them into per-character lists. confidence then
 * subtracts a length penalty and, depending on mode, either a Latin letter-pattern penalty (mode
 * 0) or the kanji, を-particle and kana penalties (mode 1), and clamps the result at 0. The penalty
 * methods only read the shared fields, so after construction they can run in any order; any other
 * mode value applies only the length penalty.
 */
package app.answer;

import android.util.Log;

import app.kana.KanaConverter;
import app.text.TextReplacer;

import java.util.ArrayList;
import java.util.Arrays;

public class ProximityParser {
    /**
     * Script labels that are compared with the result of KanaConverter.detectScript for each
     * character.
     */
    public static final String HIRAGANA = "hiragana";
    public static final String KATAKANA = "katakana";
    public static final String KANJI = "kanji";
    /**
     * Left out of kana counting and scored separately by particleTestPenalty.
     */
    public static final String PARTICLE_WO = "を";

    public boolean debug = false;
    /**
     * 0 selects Latin letter-pattern scoring and 1 selects kana and kanji scoring; see confidence.
     */
    public int mode;

    public String rawExpected;
    public String expected;

    public String rawGiven;
    public String given;

    /**
     * One entry per UTF-16 char of the cleaned text. An empty text still gives a single empty
     * entry, because splitting an empty string with an empty pattern yields one empty string.
     */
    public ArrayList expectedChars;
    public ArrayList givenChars;

    public ProximityParser(String expected, String given, int mode, TextReplacer textReplacer) {
        this.mode = mode;
        rawExpected = expected;
        rawGiven = given;
        this.expected = cleanText(expected, textReplacer);
        this.given = cleanText(given, textReplacer);
        expectedChars = new ArrayList(Arrays.asList(this.expected.split("")));
        givenChars = new ArrayList(Arrays.asList(this.given.split("")));
        if (debug) {
            Log.d("ProximityParser", "Element 1 Clean: " + this.expected);
            Log.d("ProximityParser", "Element 2 Clean: " + this.given);
        }
    }

    /**
     * Removes ASCII and ideographic spaces, then each ASCII-parenthesized span non-greedily, so
     * a(b)c(d) becomes ac, and only then applies the TextReplacer rules to what is left.
     */
    public final String cleanText(String str, TextReplacer textReplacer) {
        String replacedStr = str.replace(" ", "");
        replacedStr = replacedStr.replace("　", "");
        replacedStr = replacedStr.replaceAll("\\(.*?\\)", "");
        replacedStr = textReplacer.applyReplacements(replacedStr);
        return replacedStr;
    }

    /**
     * Penalizes a length mismatch from 0 to 50. The shorter length is taken as an integer percent
     * of the longer, that percent is subtracted from 100, and the rest is halved and rounded; 4
     * against 5 chars gives 80 percent and a penalty of 10, and one empty side gives 50.
     */
    public final int elementsSizePenalty() {
        // Uses isEmpty rather than the list size, because the list of an empty text still holds
        // one empty entry.
        int expectedSize = expected.isEmpty() ? 0 : expectedChars.size();
        int givenSize = given.isEmpty() ? 0 : givenChars.size();
        int largest = expectedSize > givenSize ? expectedSize : givenSize;
        int smallest = expectedSize < givenSize ? expectedSize : givenSize;
        int penality = 0;
        int comparePerc =
                smallest > 0 && largest > 0 ? smallest * 100 / largest :
                        smallest == 0 && largest == 0 ? 100:
                                0;
        if (comparePerc > 100) {
            comparePerc = 100;
        }
        penality = (int) Math.round(0.5 * (100 - comparePerc));
        if (debug) {
            Log.d("ProximityParser", "Elements Size" + " EXPECTED:" + expectedChars.size() + " GIVEN:" + givenChars.size());
            Log.d("ProximityParser", "Elements Size Penality:" + penality);
        }
        return penality;
    }

    /**
     * Counts each kana except を on both sides. For every expected kana occurrence whose count
     * differs from the given count, it adds (max - min) * 8 / max, truncated, so a kana repeated
     * in the expected text is charged once per occurrence. Kana found only in the given answer
     * cost nothing.
     */
    public final int kanaPenalty() {
        int penality = 0;
        KanaConverter converter = new KanaConverter();
        ArrayList okExpectedChar = new ArrayList();
        ArrayList okGivenChars = new ArrayList();

        // Entries of length 0 are skipped before detectScript, which covers the single empty entry
        // of an empty text.
        if (expectedChars.size() > 0) {
            for (int l = 0; l < expectedChars.size(); l++) {
                // check kana chars only but not を
                if (
                        ((String) expectedChars.get(l)).length() > 0
                        && (converter.detectScript((String) expectedChars.get(l)).equals(HIRAGANA) ||
                            converter.detectScript((String) expectedChars.get(l)).equals(KATAKANA))
                        && !((String) expectedChars.get(l)).equals(PARTICLE_WO)
                ) {
                    okExpectedChar.add((String) expectedChars.get(l));
                }

            }
        }
        if (givenChars.size() > 0) {
            for (int l = 0; l < givenChars.size(); l++) {
                // check kana chars only but not を
                if (
                        ((String) givenChars.get(l)).length() > 0
                        && (converter.detectScript((String) givenChars.get(l)).equals(HIRAGANA) ||
                            converter.detectScript((String) givenChars.get(l)).equals(KATAKANA))
                        && !((String) givenChars.get(l)).equals(PARTICLE_WO)
                ) {
                    okGivenChars.add((String) givenChars.get(l));
                }

            }
        }
        if (okExpectedChar.size() > 0) {
            for (int e = 0; e < okExpectedChar.size(); e++) {
                String e_char = (String) okExpectedChar.get(e);
                int e_qty = 0;
                int g_qty = 0;
                for (int y = 0; y < okExpectedChar.size(); y++) {
                    if (((String) okExpectedChar.get(y)).equals(e_char)) {
                        e_qty++;
                    }
                }
                for (int w = 0; w < okGivenChars.size(); w++) {
                    if (((String) okGivenChars.get(w)).equals(e_char)) {
                        g_qty++;
                    }
                }
                if (e_qty != g_qty) {
                    int charPen = 0;
                    // Example: an expected count of 3 and a given count of 1 give 2 * 8 / 3 =
                    // 5.33, truncated to 5; a kana missing entirely costs 8.
                    charPen = (int) (((e_qty > g_qty ? e_qty : g_qty) - (e_qty < g_qty ? e_qty : g_qty)) * (8.0 / (e_qty > g_qty ? e_qty : g_qty)));
                    penality += charPen;
                    if (debug) {
                        Log.d("ProximityParser", "Kana matching EXPECTED:" + e_char + " found x" + e_qty + " GIVEN:" + e_char + " found x" + g_qty);
                        Log.d("ProximityParser", "Kana matching Penality: " + penality);
                    }
                }
            }
        }
        // check か
        String lastExpectedChar = (String) expectedChars.get(expectedChars.size() - 1);
        // Both lists always hold at least one entry, so reading the last index is valid. An
        // expected answer ending in か costs 35 when the given answer ends in anything else,
        // including an empty answer.
        String lastInputChar = (String) givenChars.get(givenChars.size() - 1);
        if (lastExpectedChar.equals("か") && !lastInputChar.equals(lastExpectedChar) ) {
            penality += 35;
            if (debug) {
                Log.d("ProximityParser", "Kana matching KA for question not pronounced");
                Log.d("ProximityParser", "Kana matching KA Penality: " + penality);
            }
        }
        return penality;
    }

    /**
     * Combines two penalties. The count penalty is 0.2 * (100 - the smaller kanji count as a
     * percent of the larger), truncated, giving 0 to 20. The lexical penalty is 70 / the larger
     * count for each expected kanji occurrence absent from the given kanji.
     */
    public final int kanjiPenalty() {
        int penality = 0;
        KanaConverter converter = new KanaConverter();
        ArrayList okExpectedChar = new ArrayList();
        ArrayList okGivenChars = new ArrayList();

        if (expectedChars.size() > 0) {
            for (int l = 0; l < expectedChars.size(); l++) {
                // check kanji chars only
                if (( (String) expectedChars.get(l)).length()>0 && converter.detectScript((String) expectedChars.get(l)).equals(KANJI)) {
                    okExpectedChar.add((String) expectedChars.get(l));
                }

            }
        }
        if (givenChars.size() > 0) {
            for (int l = 0; l < givenChars.size(); l++) {
                // check kanji chars only
                if (( (String) givenChars.get(l)).length()>0 && converter.detectScript((String) givenChars.get(l)).equals(KANJI)) {
                    okGivenChars.add((String) givenChars.get(l));
                }

            }
        }
        int largest = okExpectedChar.size() > okGivenChars.size() ? okExpectedChar.size() : okGivenChars.size();
        ArrayList smallest = okExpectedChar.size() < okGivenChars.size() ? okExpectedChar : okGivenChars;

        int comparePerc =
                smallest.size() > 0 && largest > 0 ? smallest.size() * 100 / largest :
                        smallest.size() == 0 && largest == 0 ? 100:
                                0;
        if (comparePerc > 100) {
            comparePerc = 100;
        }
        penality = (int) (0.2 * (100 - comparePerc));
        if (debug) {
            Log.d("ProximityParser", "Kanji quantity EXPECTED:" + smallest.size() + " GIVEN:" + largest);
            Log.d("ProximityParser", "Kanji quantity Penality: " + penality);
        }

        int diffQty = 0;
        for (int l = 0; l < okExpectedChar.size(); l++) {
            if (!okGivenChars.contains(okExpectedChar.get(l))) {
                diffQty++;
            }
        }
        int lexicalPenality = 0;
        if (diffQty > 0 && largest > 0) {
            // Example: expected 日本 against given 日 gives 50 percent and 10 points, plus one
            // missing kanji at 70 / 2 = 35, for a total of 45.
            lexicalPenality = (int) (diffQty * (70.0 / largest));
            penality = penality + lexicalPenality;
        }
        if (debug) {
            Log.d("ProximityParser", "Kanji differences EXPECTED:" + okExpectedChar.toString() + " GIVEN:" + okGivenChars.toString());
            Log.d("ProximityParser", "Kanji differences Penality: " + lexicalPenality);
        }
        return penality;
    }

    /**
     * Works on the cleaned strings. Per-character count differences are charged at about 115
     * divided by the longer length. Then 20 points are added for each check that fails: the first
     * two chars of expected must appear in the given answer, and, for five or more chars, so must
     * the chars fourth and third from the end. The total can pass 100; confidence clamps the final
     * score.
     */
    public final int letterPatternPenalty() {
        int penality = 0;
        String[] firstChars = expected.replace(" ", "").split("");
        String[] secondChars = given.replace(" ", "").split("");

        int largest = firstChars.length > secondChars.length ? firstChars.length : secondChars.length;

        // letters variations
        int charPen = 0;
        int totalPen = 0;
        if (firstChars.length > 0) {
            for (int l = 0; l < firstChars.length; l++) {
                String s_char = firstChars[l];
                int s_qty = 0;
                int l_qty = 0;
                for (int y = 0; y < firstChars.length; y++) {
                    if (firstChars[y].equals(s_char)) {
                        s_qty++;
                    }
                }
                for (int w = 0; w < secondChars.length; w++) {
                    if (secondChars[w].equals(s_char)) {
                        l_qty++;
                    }
                }
                int diff = (s_qty - l_qty);
                if (diff < 0) {
                    diff = diff * -1;
                }
                if (diff > 0) {
                    // Example: abc against abd has a largest length of 3; only c differs and costs
                    // 1 * 114.999... / 3, truncated to 38, while d is never charged because only
                    // expected chars are looped over.
                    charPen = (int) (diff * (114.99999999999999 / largest));
                    totalPen = totalPen + charPen;
                }
            }
        }
        if (debug) {
            Log.d("ProximityParser", "Words lettersVariations EXPECTED:" + firstChars.length + " GIVEN:" + secondChars.length);
            Log.d("ProximityParser", "Words lettersVariations Penality: " + totalPen);
        }
        penality = penality + totalPen;

        // first 2 letters & 2 letters before the ending
        String firstTest = "";
        String secondTest = "";
        int firstPen = 0;
        int secondPen = 0;
        if (expected.length() >= 2) {
            firstTest = expected.substring(0, 2);
            // Uses contains rather than startsWith, so the pair may appear anywhere in the given
            // answer.
            if (!given.contains(firstTest)) {
                firstPen = 20;
            }
        }
        // For sakura this checks ku, taken from index length - 4 up to but excluding length - 2.
        if ( expected.length() >= 5) {
            secondTest = expected.substring(
                    (expected.length() - 4),// start recuperations from 4 characters before the ending
                    (expected.length() - 2)// drop last 2 character in the copy
            );
            if (!given.contains(secondTest)) {
                secondPen = 20;
            }
        }
        if (debug) {
            Log.d("ProximityParser", "2-first-letter patterns EXPECTED:" + firstTest + " - " + secondTest);
            Log.d("ProximityParser", "2-first-letter patterns Penality: " + (firstPen+secondPen));
        }
        penality = penality + (firstPen+secondPen);

        return penality;
    }

    /**
     * No penalty is ever negative, so the score cannot rise above 100 and only the lower bound
     * needs clamping.
     */
    public int confidence() {
        int score = 100;

        // Size / Length
        score = score - elementsSizePenalty();

        // Latin Comparisons
        if (mode == 0) {// Latin letter pattern matching
            score = score - letterPatternPenalty();

        } else if (mode == 1) {// kana & kanji matching
            score = score - kanjiPenalty();
            // the を test : exact origin identification
            score = score - particleTestPenalty();
            score = score - kanaPenalty();
        }

        if (score < 0) {
            score = 0;
        }
        if (debug) {
            Log.d("ProximityParser", "Confidence Score:" + score+"%");
        }
        return score;
    }

    /**
     * Finds the first を after position 0 in each answer and charges 50 when both contain one but
     * the chars before them differ. A を missing from either side, or found only at the start,
     * costs nothing.
     */
    public final int particleTestPenalty() {
        int penality = 0;
        boolean isExpectedParticleFound = false;
        boolean isInputParticleFound = false;
        String particleExpectedPrecedentChar = "";
        String particleInputPrecedentChar = "";

        // find the particle
        if (expectedChars.size() > 0) {
            for (int l = 0; l < expectedChars.size(); l++) {
                if (((String) expectedChars.get(l)).equals(PARTICLE_WO) && l > 0) {
                    isExpectedParticleFound = true;
                    particleExpectedPrecedentChar = ((String) expectedChars.get(l-1));
                    break;
                }
            }
        }
        if (expectedChars.size() > 0) {
            for (int l = 0; l < givenChars.size(); l++) {
                if (((String) givenChars.get(l)).equals(PARTICLE_WO) && l > 0) {
                    isInputParticleFound = true;
                    particleInputPrecedentChar = ((String) givenChars.get(l-1));
                    break;
                }
            }
        }

        // test the origin
        if (isExpectedParticleFound && isInputParticleFound) {
            if (!particleExpectedPrecedentChar.equals(particleInputPrecedentChar)) {
                // reduce confidence by halve
                penality = 50;
            }
        }

        if (debug) {
            if (isExpectedParticleFound && isInputParticleFound) {
                Log.d("ProximityParser", "The を Test EXPECTED:" + particleExpectedPrecedentChar + " GIVEN:" + particleInputPrecedentChar);
                Log.d("ProximityParser", "The を Test EXPECTED:" + particleExpectedPrecedentChar + " GIVEN:" + particleInputPrecedentChar);
            } else {
                Log.d("ProximityParser", "The を Test None found");
            }
        }
        return penality;
    }
}
