/*
 * Drives the numbers, verbs, adjectives and counters screens under Robolectric, reaching most of
 * them the way a user would: the main menu, a module submenu, then a chosen link whose Intent is
 * started. Small helpers lay out a RecyclerView so that its rows exist, wait for a fragment to be
 * attached, and click views inside fragments, each followed by Screens.idle before any state is
 * read. Many tests reach into activity and fragment fields (DAOs, adapters, text views) to answer
 * quizzes from the data on screen and to check scores, favorites and stored preferences. Two tests
 * register a premium purchase with StoreHoldings and clear it in a finally block, so the tests
 * after them start without it.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.menudialogs.ModuleSubmenuFragment;

/** Jobs of the numbers, verbs, adjectives and counters modules. */
@RunWith(RobolectricTestRunner.class)
public class LangJobsTest {

    /**
     * Opens a screen through the module menus: the main menu, then the submenu of moduleId, then
     * the Intent of link linkId, which is started. Callers cast the result to the activity they
     * expect, so a link that leads elsewhere fails with a ClassCastException. The ids used below
     * are 2 for numbers, 9 for verbs, 10 for adjectives and 6 for counters.
     */
    private static Activity open(int moduleId, int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, moduleId);
        Intent i = Screens.choose(sub, linkId);
        return Screens.start(i);
    }

    /**
     * Forces a measure and layout before asking for the holder, because
     * findViewHolderForAdapterPosition returns null for rows that have not been laid out. The
     * height of 20000 pixels lets long lists lay out far down. Each call lays out again, so rows
     * are current after an adapter change. A position that has no holder, including -1, fails with
     * "no row".
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /**
     * Screens.idle runs first, so that a fragment just asked for is attached before the lookup.
     * The unchecked cast holds because the lookup is made by the same type. A fragment that is not
     * found fails the test and names the type.
     */
    private static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        Screens.idle();
        @SuppressWarnings("unchecked") T f = (T) Screens.fragment(activity, type);
        assertNotNull("not shown: " + type.getSimpleName(), f);
        return f;
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null if the tree has
     * none. It is used on a dialog's decor view to reach an input whose id the test does not know.
     */
    private static EditText findEdit(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /**
     * Throws a NullPointerException if the fragment has no view yet or the id is not in its
     * layout. Screens.idle follows the click, so its effects are in place before the caller reads
     * them.
     */
    private static void clickIn(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        Screens.idle();
    }

    @Test
    public void numbersLearningStarsNumbers() throws Exception {
        com.dorrevio.android.jasensei.modules.numbers.learning.activities.LearningActivity a =
                (com.dorrevio.android.jasensei.modules.numbers.learning.activities.LearningActivity) open(2, 20);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        // Eleven rows on this learning list; the old learning screen below has the same count.
        assertEquals(11, list.getAdapter().getItemCount());
        // The count is taken relative to the favorites already stored, so stars left by earlier
        // use do not change the expectation.
        int before = favorites(a.numberDao);
        // A row click toggles the number's star. Two different rows raise the count by 2, and
        // clicking row 4 a second time takes its star off again, leaving one more than before.
        row(list, 1).performClick();
        row(list, 4).performClick();
        assertEquals(before + 2, favorites(a.numberDao));
        row(list, 4).performClick();
        assertEquals(before + 1, favorites(a.numberDao));
    }

    /**
     * Counts the rows of the favorite-numbers cursor and closes the cursor before returning the
     * count.
     */
    private static int favorites(app.database.NumberDao dao) {
        Cursor c = dao.getFavoriteNumbers();
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void numbersOldLearningSearchesAndStars() throws Exception {
        // The older numbers menu is started directly, and its Learning button starts the activity
        // that Screens.nextStarted hands back.
        Activity menu = Screens.start(com.dorrevio.android.jasensei.modules.numbers.NumbersMenu.class, new Intent());
        Screens.click(menu, R.id.ButtonLearning);
        com.dorrevio.android.jasensei.modules.numbers.learning.activities.Learning l = Screens.start(Screens.nextStarted());
        ListView list = l.getListView();
        assertEquals(11, list.getAdapter().getCount());
        ((EditText) l.findViewById(R.id.numbers_searching_search_text)).setText("nana");
        // Typing "nana" in the search field filters the adapter down to a single row, and that
        // row's value reads "7".
        assertEquals(1, list.getAdapter().getCount());
        View r = list.getAdapter().getView(0, null, list);
        assertEquals("7", ((TextView) r.findViewById(R.id.numbers_learning_phrase_value)).getText().toString());
        // Starring from a filtered row shows the added-to-your-list toast. Clearing the search
        // text then brings back all 11 rows.
        r.findViewById(R.id.image_numbers_learning_phrase_favorite).performClick();
        assertEquals(l.getString(R.string.numbers_learning_number_added_to_your_list), ShadowToast.getTextOfLatestToast());
        ((EditText) l.findViewById(R.id.numbers_searching_search_text)).setText("");
        assertEquals(11, list.getAdapter().getCount());
    }

    @Test
    public void numbersTestAnswersTenReadings() throws Exception {
        com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup s =
                (com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup) open(2, 21);
        // Start builds the 10 questions. The first one is answered with an empty string, which
        // shows a toast starting with "Wrong: ".
        Screens.click(s, R.id.numbers_test_start_button);
        assertEquals(10, s.questions.size());
        s.answerText.setText("");
        Screens.click(s, R.id.numbers_test_validate_button);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Wrong: "));
        // Romaji indexed by value, 0 to 10. Each later question text is parsed as an integer and
        // used as the index, so a question outside 0..10 would throw.
        String[] romaji = {"zero", "ichi", "ni", "san", "yon", "go", "roku", "nana", "hachi", "kyuu", "juu"};
        // Nine passes answer the nine remaining questions, all correctly, which gives 9 right and
        // 1 wrong. After the tenth answer the results list is visible and holds one row per
        // question.
        for (int i = 1; i < 10; i++) {
            int value = Integer.parseInt(s.questionText.getText().toString());
            s.answerText.setText(romaji[value]);
            Screens.click(s, R.id.numbers_test_validate_button);
        }
        assertEquals(9, s.rightIds.size());
        assertEquals(1, s.wrongIds.size());
        assertEquals(View.VISIBLE, s.resultsList.getVisibility());
        assertEquals(10, s.resultsList.getAdapter().getCount());
    }

    @Test
    public void numberReadingRule() throws Exception {
        com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup s =
                (com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup) open(2, 21);
        // Builds a map from value to Vocabulary out of every stored number. moveToPosition(-1)
        // puts the cursor before the first row, so the first moveToNext reads row 0.
        Cursor c = s.numberDao.getAllNumbers();
        c.moveToPosition(-1);
        java.util.Map<Integer, app.vocabulary2.Vocabulary> byValue = new java.util.HashMap<>();
        while (c.moveToNext()) {
            app.vocabulary2.Vocabulary v = new app.vocabulary2.Vocabulary(c);
            byValue.put(v.getValue(), v);
        }
        c.close();
        // Wraps Setup.isRightAnswer so that each check below is just a number and an answer.
        java.util.function.BiPredicate<Integer, String> right = (n, answer) ->
                com.dorrevio.android.jasensei.modules.numbers.test.activities.Setup.isRightAnswer(byValue.get(n), answer);
        // For 4, each reading is accepted alone, "yon" or "shi", as is the kana "し". Case and a
        // trailing space are ignored, as "YON " passes.
        assertTrue(right.test(4, "yon") && right.test(4, "shi") && right.test(4, "し") && right.test(4, "YON "));
        // Kana answers pass (1 as "いち"), as do alternative readings such as "ku" for 9 and "rei"
        // for 0.
        assertTrue(right.test(1, "いち") && right.test(9, "ku") && right.test(0, "rei"));
        // Rejected: an empty answer, two readings joined with or without "|", and a correct
        // reading given for another number ("ni" for 3).
        assertFalse(right.test(4, "") || right.test(4, "yonshi") || right.test(4, "yon|shi") || right.test(3, "ni"));
    }

    @Test
    public void verbsLessonsOpenAtTheVerbsPage() throws Exception {
        // Link 35 of the verbs module opens the lessons list. Its value for the key
        // "last_page_postision" (spelled as it stands) in "lessons_module_prefs" reads "28|0".
        Activity a = open(9, 35);
        assertEquals("com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity", a.getClass().getName());
        assertEquals("28|0", app.prefs.AppPreferences.getPreferences(a, "lessons_module_prefs").getString("last_page_postision", ""));
    }

    @Test
    public void verbsFindGroupQuizScores() throws Exception {
        // Link 34 opens the find-the-group quiz. Without premium it loads the common list of 38
        // verbs.
        Activity a = open(9, 34);
        com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment q =
                shown((FragmentActivity) a, com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment.class);
        assertEquals(38, q.verbs.size());
        // Maps each verb's romaji to the button of its group. There are 38 entries, one for each
        // verb of the common list, so every question shown can be looked up. A romaji missing from
        // the map would make the unboxing of null throw.
        java.util.Map<String, Integer> groups = new java.util.HashMap<>();
        groups.put("iku", R.id.verbs_quizfindgroup_godan_button);
        groups.put("kaku", R.id.verbs_quizfindgroup_godan_button);
        groups.put("nomu", R.id.verbs_quizfindgroup_godan_button);
        groups.put("hanasu", R.id.verbs_quizfindgroup_godan_button);
        groups.put("miru", R.id.verbs_quizfindgroup_ichidan_button);
        groups.put("okiru", R.id.verbs_quizfindgroup_ichidan_button);
        for (String v : new String[]{"taberu", "deru", "ireru", "kariru", "koeru", "okureru", "oriru", "shinjiru", "ikiru", "wasureru",
                "kotaeru", "akeru", "kangaeru", "oshieru"}) groups.put(v, R.id.verbs_quizfindgroup_ichidan_button);
        for (String v : new String[]{"motsu", "noru", "shinu", "tsuku", "yomu", "kau", "asobu", "oyogu", "sumu", "toru", "wakaru",
                "warau", "yobu", "oku"}) groups.put(v, R.id.verbs_quizfindgroup_godan_button);
        groups.put("kekkon", R.id.verbs_quizfindgroup_irregular_button);
        groups.put("denwa", R.id.verbs_quizfindgroup_irregular_button);
        groups.put("benkyou", R.id.verbs_quizfindgroup_irregular_button);
        groups.put("kuru", R.id.verbs_quizfindgroup_irregular_button);
        // Five questions are answered with the matching button, so the last feedback reads
        // "Right!".
        for (int i = 0; i < 5; i++) {
            clickIn(q, groups.get(q.romajiText.getText().toString()));
        }
        assertEquals("Right!", q.feedbackText.getText().toString());
        String romaji = q.romajiText.getText().toString();
        // The sixth answer is made to miss: an irregular verb gets the godan button and any other
        // verb gets the irregular one. That makes the score 5 of 6.
        clickIn(q, groups.get(romaji) == R.id.verbs_quizfindgroup_irregular_button ? R.id.verbs_quizfindgroup_godan_button : R.id.verbs_quizfindgroup_irregular_button);
        assertTrue(q.feedbackText.getText().toString().startsWith("Wrong"));
        assertEquals("Score: 5 / 6", q.scoreText.getText().toString());
    }

    @Test
    public void verbsTrickyAndRandomListsAreLocked() throws Exception {
        Activity a = open(9, 34);
        com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment q =
                shown((FragmentActivity) a, com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment.class);
        // The options button opens VerbsQuizOptionsFragment over the quiz.
        clickIn(q, R.id.verbs_quizfindgroup_options_button);
        io.VerbsQuizOptionsFragment options = shown((FragmentActivity) a, io.VerbsQuizOptionsFragment.class);
        // Without premium, choosing the tricky-verbs list shows an AlertDialog, and the choice is
        // not taken. The common radio stays checked, selectedList stays 0, and the quiz keeps its
        // 38 verbs.
        clickIn(options, R.id.options_list_tricky_verbs_radio);
        AlertDialog premium = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(premium);
        assertTrue(((android.widget.RadioButton) options.getView().findViewById(R.id.options_list_common_verbs_radio)).isChecked());
        assertEquals(0, q.selectedList);
        assertEquals(38, q.verbs.size());
    }

    @Test
    public void verbsConjugationQuiz() throws Exception {
        // Link 37 opens the conjugation quiz, and Start shows the question panel.
        Activity a = open(9, 37);
        com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment q =
                shown((FragmentActivity) a, com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment.class);
        clickIn(q, R.id.verbs_quizconjugate_start_button);
        assertEquals(View.VISIBLE, q.questionPanel.getVisibility());
        // Maps each verb's kanji to the kana of its dictionary form, with する verbs given with する.
        // The pairs are stored flat, kanji at even indexes and kana at the odd index after each
        // one.
        java.util.Map<String, String> plain = new java.util.HashMap<>();
        String[] known = {"食べる", "たべる", "行く", "いく", "書く", "かく", "飲む", "のむ", "話す", "はなす", "見る", "みる",
                "起きる", "おきる", "勉強", "べんきょうする", "来る", "くる", "出る", "でる", "入れる", "いれる", "借りる", "かりる",
                "越える", "こえる", "遅れる", "おくれる", "降りる", "おりる", "信じる", "しんじる", "持つ", "もつ", "乗る", "のる", "死ぬ", "しぬ",
                "着く", "つく", "読む", "よむ", "生きる", "いきる", "忘れる", "わすれる", "買う", "かう", "遊ぶ", "あそぶ", "泳ぐ", "およぐ",
                "結婚", "けっこんする", "答える", "こたえる", "住む", "すむ", "撮る", "とる", "分かる", "わかる", "笑う", "わらう", "呼ぶ", "よぶ",
                "開ける", "あける", "考える", "かんがえる", "電話", "でんわする", "置く", "おく", "教える", "おしえる"};
        for (int i = 0; i < known.length; i += 2) plain.put(known[i], known[i + 1]);
        for (int i = 0; i < 3; i++) {
            String verb = q.verbText.getText().toString();
            // The verb text starts with the kanji followed by a space, so the part before the
            // first space is the lookup key. A text with no space would make substring throw.
            // Three answers in the dictionary form count as right.
            q.answerText.setText(plain.get(verb.substring(0, verb.indexOf(' '))));
            clickIn(q, R.id.verbs_quizconjugate_validate_button);
        }
        // An empty fourth answer is wrong, which makes the score 3 of 4.
        q.answerText.setText("");
        clickIn(q, R.id.verbs_quizconjugate_validate_button);
        assertTrue(q.feedbackText.getText().toString().startsWith("Wrong"));
        assertEquals("Score: 3 / 4", q.scoreText.getText().toString());
        // Start is pressed again before the form selector is opened. The selector then shows 75%
        // for the plain present affirmative, which is the 3 right answers out of 4 just given.
        clickIn(q, R.id.verbs_quizconjugate_start_button);
        clickIn(q, R.id.verbs_quizconjugate_select_button);
        verbs2.SelectInflectionFragment forms = shown((FragmentActivity) a, verbs2.SelectInflectionFragment.class);
        assertEquals("75%", ((TextView) formRow(forms, "PRESENT_AFFIRMATIVE_PLAIN").findViewById(R.id.overall_value)).getText().toString());
    }

    /** The row of the form dialog that holds a form (its categories opened). */
    private static View formRow(verbs2.SelectInflectionFragment forms, String code) {
        // expandAll opens every category, so the form rows become adapter items with positions
        // that row can lay out. The first VerbConjugationItem whose conjugation code equals code
        // is returned as a row view. If no item has that code, the method throws an
        // AssertionError.
        forms.adapter.expandAll();
        for (int i = 0; i < forms.adapter.getItemCount(); i++) {
            if (forms.adapter.getItem(i) instanceof verbs.VerbConjugationItem
                    && code.equals(((verbs.VerbConjugationItem) forms.adapter.getItem(i)).getConjugation().getCode())) return row(forms.recyclerView, i);
        }
        throw new AssertionError("no form " + code);
    }

    @Test
    public void verbsConjugationQuizTellsPlainFromPolite() throws Exception {
        // Registers an owned premium purchase, then opens link 100 and waits until the application
        // reports premium. The finally block clears the holdings so other tests see no purchase.
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        try {
            Activity buy = open(9, 100);
            assertTrue(Screens.await(() -> com.dorrevio.android.jasensei.JaSenseiApplication.isPremium(buy)));
            FragmentActivity a = (FragmentActivity) open(9, 37);
            com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment q =
                    shown(a, com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment.class);
            clickIn(q, R.id.verbs_quizconjugate_select_button);
            verbs2.SelectInflectionFragment forms = shown(a, verbs2.SelectInflectionFragment.class);
            // Reset first, then exactly two forms are chosen, the plain and the polite past
            // affirmative, and Apply takes them.
            forms.resetButton.performClick();
            formRow(forms, "PAST_AFFIRMATIVE_PLAIN").performClick();
            formRow(forms, "PAST_AFFIRMATIVE_POLITE").performClick();
            forms.applyButton.performClick();
            clickIn(q, R.id.verbs_quizconjugate_start_button);
            java.util.Set<String> labels = new java.util.TreeSet<>();
            // Each press of Validate with no answer is expected to move to a new question, and the
            // form label of each one is collected. The loop stops once both labels have been seen
            // and the current question asks for the plain form of 見る. It runs at most 2000 times.
            for (int i = 0; i < 2000; i++) {
                labels.add(q.formText.getText().toString());
                if (labels.size() == 2 && q.verbText.getText().toString().startsWith("見る ") && q.formText.getText().toString().contains("Plain")) break;
                clickIn(q, R.id.verbs_quizconjugate_validate_button);
            }
            // TreeSet sorts the labels, so the expected string does not depend on the order the
            // questions came in.
            assertEquals("[Past - Plain - Affirmative, Past - Polite - Affirmative]", labels.toString());
            // "みた" is the plain past of 見る, which the question on screen now asks for, so the
            // feedback must be the right-answer string.
            q.answerText.setText("みた");
            clickIn(q, R.id.verbs_quizconjugate_validate_button);
            assertEquals(a.getString(R.string.verbs_quiz_right), q.feedbackText.getText().toString());
        } finally {
            com.android.billingclient.api.StoreHoldings.clear();
        }
    }

    @Test
    public void verbConjugationRule() {
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        // The numeric type passed here is 2 for 食べる, 1 for the godan verbs, 3 for 勉強 with する and 4
        // for 来る. Irregular results are checked as well, such as いった for 行く and こない for 来る.
        assertEquals("たべない", conj("食べる", "たべる", "taberu", 2, "PRESENT_NEGATIVE_PLAIN", c));
        assertEquals("かかない", conj("書く", "かく", "kaku", 1, "PRESENT_NEGATIVE_PLAIN", c));
        assertEquals("いった", conj("行く", "いく", "iku", 1, "PAST_AFFIRMATIVE_PLAIN", c));
        assertEquals("はなしました", conj("話す", "はなす", "hanasu", 1, "PAST_AFFIRMATIVE_POLITE", c));
        assertEquals("べんきょうしない", conj("勉強", "べんきょう", "benkyou", 3, "PRESENT_NEGATIVE_PLAIN", c));
        assertEquals("こない", conj("来る", "くる", "kuru", 4, "PRESENT_NEGATIVE_PLAIN", c));
        assertEquals("のめば", conj("飲む", "のむ", "nomu", 1, "CONDITIONAL_AFFIRMATIVE_BA", c));
    }

    /**
     * Builds a VerbConjugator for one verb and converts the form code through
     * SortDialogFragment.fromLabel. It returns the "kana" entry of the conjugated word's primary
     * forms, obtained with false as the argument.
     */
    private static String conj(String kanji, String kana, String romaji, int type, String code, android.content.Context c) {
        app.verbs.VocabWord w = new app.verbs.VerbConjugator(kanji, kana, romaji, type)
                .conjugate(verbs.SortDialogFragment.fromLabel(code), c);
        return ((String) w.getPrimaryForms(false).get("kana"));
    }

    @Test
    public void verbsConjugatorListsTheVerbs() throws Exception {
        // Link 18 of the verbs module opens a vocabulary learning list. The test waits until it
        // holds 9 items and checks that the search button is hidden.
        FragmentActivity a = (FragmentActivity) open(9, 18);
        com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment f =
                shown(a, com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.listItems.size() == 9));
        java.util.Set<String> verbs = new java.util.HashSet<>();
        assertEquals(View.GONE, f.searchFab.getVisibility());
        // Only VocabularyWordItem rows are verbs; any other item in the adapter is skipped. Each
        // verb's row opens a details sheet whose title starts with the kanji and a space.
        for (int i = 0; i < f.adapter.getItemCount(); i++) {
            if (!(f.adapter.getItem(i) instanceof app.vocabulary6.VocabularyWordItem)) continue;
            String kanji = ((app.vocabulary6.VocabularyWordItem) f.adapter.getItem(i)).getWordEntry().getKanji();
            verbs.add(kanji);
            row(f.recyclerView, i).performClick();
            com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment sheet =
                    shown(a, com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment.class);
            assertTrue(sheet.titleView.getText().toString(), sheet.titleView.getText().toString().startsWith(kanji + " "));
            if (kanji.equals("食べる")) {
                // the sheet's writing buttons and kanji link (js/verbs_detailed_verb.js) call the bridge that the page is given
                com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment.DetailedVerbJavascriptInterface page =
                        (com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment.DetailedVerbJavascriptInterface) org.robolectric.Shadows.shadowOf(sheet.detailsWebView).getJavascriptInterface("AndroidVerb");
                // saveWritingPreference stores "kana" under "verbs_preferred_verb_writing" in
                // "verbs_module_prefs" and shows the upper-cased name as a toast.
                page.saveWritingPreference("kana");
                assertEquals("kana", app.prefs.AppPreferences.getPreferences(a, "verbs_module_prefs").getString("verbs_preferred_verb_writing", ""));
                assertEquals("KANA", ShadowToast.getTextOfLatestToast());
                // displayDetailedKanjiSheet adds a dialog fragment tagged
                // "fragment_detailed_kanji" whose arguments carry the chosen kanji in a list. The
                // dialog's text includes the meaning "Eat, food".
                page.displayDetailedKanjiSheet("食");
                Screens.idle();
                assertEquals("[食]", a.getSupportFragmentManager().findFragmentByTag("fragment_detailed_kanji").getArguments().getStringArrayList("args_selected_kanji_stringarray").toString());
                assertTrue(Screens.texts(((androidx.fragment.app.DialogFragment) a.getSupportFragmentManager().findFragmentByTag("fragment_detailed_kanji")).getDialog().getWindow().getDecorView()).contains("Eat, food"));
                // The sheet is closed and opened again so the saved preference is read. The HTML
                // it loads then shows the kana block (display:;).
                sheet.dismissNow();
                row(f.recyclerView, i).performClick();
                sheet = shown(a, com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments.ConjugatorDetailsDialogFragment.class);
                assertTrue(org.robolectric.Shadows.shadowOf(sheet.detailsWebView).getLastLoadDataWithBaseURL().data.contains("class='display_kana' style='display:;'"));
            }
            // Every sheet is dismissed before the next row is clicked, so shown finds the new
            // sheet.
            sheet.dismissNow();
        }
        // The set of kanji seen, sorted by TreeSet, must be exactly these nine verbs.
        assertEquals("[勉強する, 書く, 来る, 行く, 見る, 話す, 起きる, 食べる, 飲む]", new java.util.TreeSet<>(verbs).toString());
    }

    @Test
    public void verbsVocabularySwitchIsLocked() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, 9);
        // Each row view in the submenu carries its link id as its view id. Among the rows, 36 is
        // absent and 100, the link used above to buy premium, is present.
        ListView list = sub.getView().findViewById(R.id.list);
        boolean vocabularyRow = false;
        boolean premiumRow = false;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            int id = list.getAdapter().getView(i, null, list).getId();
            vocabularyRow |= id == 36;
            premiumRow |= id == 100;
        }
        assertFalse(vocabularyRow);
        assertTrue(premiumRow);
        assertEquals(9, sub.moduleId);
    }

    /**
     * Returns the adapter position of the AdjectiveItem with the given row id. If no such item is
     * in the adapter, it throws an AssertionError.
     */
    private static int adjectiveRow(com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity c, long id) {
        for (int i = 0; i < c.adapter.getItemCount(); i++) {
            if (c.adapter.getItem(i) instanceof app.adjectives.AdjectiveItem
                    && ((app.adjectives.AdjectiveItem) c.adapter.getItem(i)).getAdjective().getRowId() == id) return i;
        }
        throw new AssertionError("no adjective " + id);
    }

    /**
     * Clicks the star icon inside that adjective's row, not the row itself, which would open the
     * sheet instead. Screens.idle follows the click.
     */
    private static void star(com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity c, long id) {
        row(c.findViewById(R.id.recycler_view), adjectiveRow(c, id)).findViewById(R.id.image_adjective_favorite).performClick();
        Screens.idle();
    }

    @Test
    public void adjectivesConjugatorShowsASheetAndStars() throws Exception {
        com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity c =
                (com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity) open(10, 15);
        // The favorite state is read before the click, so the test holds whether 3490 starts
        // starred or not.
        boolean was = ((app.adjectives.AdjectiveItem) c.adapter.getItem(adjectiveRow(c, 3490L))).getAdjective().isFavorite();
        star(c, 3490L);
        assertEquals(!was, ((app.adjectives.AdjectiveItem) c.adapter.getItem(adjectiveRow(c, 3490L))).getAdjective().isFavorite());
        // The stored favorites are scanned by "_id" to check that the database follows the item's
        // state. A second click then puts both back.
        Cursor fav = c.adjectiveDao.queryFavorites();
        boolean stored = false;
        fav.moveToPosition(-1);
        while (fav.moveToNext()) stored |= fav.getLong(fav.getColumnIndexOrThrow("_id")) == 3490L;
        fav.close();
        assertEquals(!was, stored);
        star(c, 3490L);
        assertEquals(was, ((app.adjectives.AdjectiveItem) c.adapter.getItem(adjectiveRow(c, 3490L))).getAdjective().isFavorite());
        // Clicking the body of row 3486 opens the details sheet, whose title contains 危ない.
        row(c.findViewById(R.id.recycler_view), adjectiveRow(c, 3486L)).performClick();
        com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment d =
                shown(c, com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.class);
        assertTrue(d.sheetTitleView.getText().toString(), d.sheetTitleView.getText().toString().contains("危ない"));
        // the sheet's writing buttons and kanji link (js/adjectives_detailed_adjective.js) call the bridge that the page is given
        com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.DetailedAdjectiveJavascriptInterface page =
                (com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.DetailedAdjectiveJavascriptInterface) org.robolectric.Shadows.shadowOf(d.webView).getJavascriptInterface("AndroidAdjective");
        // The adjective bridge mirrors the verb one: the preference goes into
        // "adjectives_module_prefs" and the toast is the upper-cased name.
        page.saveWritingPreference("romaji");
        assertEquals("romaji", app.prefs.AppPreferences.getPreferences(c, "adjectives_module_prefs").getString("adjectives_preferred_adjective_writing", ""));
        assertEquals("ROMAJI", ShadowToast.getTextOfLatestToast());
        // The kanji sheet for 危 is tagged "fragment_detailed_kanji" and its text includes
        // "Danger".
        page.displayDetailedKanjiSheet("危");
        Screens.idle();
        assertEquals("[危]", c.getSupportFragmentManager().findFragmentByTag("fragment_detailed_kanji").getArguments().getStringArrayList("args_selected_kanji_stringarray").toString());
        assertTrue(Screens.texts(((androidx.fragment.app.DialogFragment) c.getSupportFragmentManager().findFragmentByTag("fragment_detailed_kanji")).getDialog().getWindow().getDecorView()).contains("Danger"));
        // Reopening the sheet after the preference was saved loads HTML with the romaji block
        // shown.
        d.dismissNow();
        row(c.findViewById(R.id.recycler_view), adjectiveRow(c, 3486L)).performClick();
        d = shown(c, com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.class);
        assertTrue(org.robolectric.Shadows.shadowOf(d.webView).getLastLoadDataWithBaseURL().data.contains("class='display_romaji' style='display:;'"));
        // a na-adjective's sheet title shows its marker once, in romaji and, with kana preferred, in kana
        d.dismissNow();
        row(c.findViewById(R.id.recycler_view), adjectiveRow(c, 3688L)).performClick();
        assertEquals("便利・な 「benri (na)」", shown(c, com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.class).sheetTitleView.getText().toString());
        shown(c, com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.class).dismissNow();
        // commit writes synchronously, so the sheet opened next already reads the kana preference
        // and shows the title in kana.
        app.prefs.AppPreferences.getPreferences(c, "adjectives_module_prefs").edit().putInt("adjectives_preferred_romaji", 1).commit();
        row(c.findViewById(R.id.recycler_view), adjectiveRow(c, 3688L)).performClick();
        assertEquals("便利・な 「べんり（な）」", shown(c, com.dorrevio.android.jasensei.modules.adjectives.conjugator.fragments.ConjugatorDetailsDialogFragment.class).sheetTitleView.getText().toString());
    }

    @Test
    public void adjectivesLessonSteps() throws Exception {
        com.dorrevio.android.jasensei.modules.adjectives.lesson.activities.Lesson l =
                (com.dorrevio.android.jasensei.modules.adjectives.lesson.activities.Lesson) open(10, 16);
        // The lesson has two steps. Previous is disabled on the first step and Next on the last,
        // and a Next click on the last step leaves it on "2 / 2".
        assertEquals("1 / 2", l.stepText.getText().toString());
        assertFalse(l.previousButton.isEnabled());
        Screens.click(l, R.id.lesson_next_button);
        assertEquals("2 / 2", l.stepText.getText().toString());
        assertFalse(l.nextButton.isEnabled());
        Screens.click(l, R.id.lesson_next_button);
        assertEquals("2 / 2", l.stepText.getText().toString());
        Screens.click(l, R.id.lesson_previous_button);
        assertEquals("1 / 2", l.stepText.getText().toString());
    }

    @Test
    public void adjectivesListsSaveSelectDelete() throws Exception {
        com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists m =
                (com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists) open(10, 17);
        // With no favorites, Save only shows the no-favorites toast.
        Screens.click(m, R.id.adjectives_lists_save_button);
        assertEquals(m.getString(R.string.adjectives_lists_no_favorites), ShadowToast.getTextOfLatestToast());
        // Stars are set from the conjugator screen, and ManageLists is opened again afterwards so
        // that it lists the two new favorites.
        com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity c =
                (com.dorrevio.android.jasensei.modules.adjectives.conjugator.activities.ConjugatorActivity) open(10, 15);
        star(c, 3486L);
        star(c, 3490L);
        m = (com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists) open(10, 17);
        assertEquals(2, m.favoritesView.getAdapter().getCount());
        Screens.click(m, R.id.adjectives_lists_save_button);
        // The save dialog's only input is found by searching its views. The name is typed into it
        // and the positive button is clicked, which leaves one saved list.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText("Colours");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(1, m.myListsView.getAdapter().getCount());
        // Taking a star off and calling refresh leaves one favorite. Clicking the saved list then
        // loads it back, which shows the loaded toast and two favorites.
        star(c, 3490L);
        m.refresh();
        assertEquals(1, m.favoritesView.getAdapter().getCount());
        m.myListsView.performItemClick(null, 0, 0);
        assertEquals(m.getString(R.string.adjectives_lists_list_loaded), ShadowToast.getTextOfLatestToast());
        assertEquals(2, m.favoritesView.getAdapter().getCount());
        View listRow = m.myListsView.getAdapter().getView(0, null, m.myListsView);
        // The row's delete icon asks for confirmation in a dialog. After the positive button there
        // are no lists, and the stored value for "adjectives_my_lists" is "[]".
        listRow.findViewById(R.id.delete_list).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(0, m.myListsView.getAdapter().getCount());
        assertEquals("[]", app.prefs.AppPreferences.getPreferences(m, "adjectives_module_prefs").getString("adjectives_my_lists", ""));
        // Clears the favorites starred by this test.
        m.adjectiveDao.resetFavorites();
    }

    @Test
    public void countersLearningOpensACounter() throws Exception {
        com.dorrevio.android.jasensei.modules.counters.learning.activities.LearningActivity a =
                (com.dorrevio.android.jasensei.modules.counters.learning.activities.LearningActivity) open(6, 27);
        RecyclerView list = a.findViewById(R.id.recycler_view);
        int pos = -1;
        // Searches for the 匹 counter's position. If it is not found, pos stays -1 and row fails
        // with "no row -1".
        for (int i = 0; i < a.adapter.getItemCount() && pos < 0; i++) {
            if (a.adapter.getItem(i) instanceof app.ui.counters.CounterItem
                    && ((app.ui.counters.CounterItem) a.adapter.getItem(i)).getCounter().getKanji().equals("匹")) pos = i;
        }
        row(list, pos).performClick();
        Fragment d = shown(a, com.dorrevio.android.jasensei.modules.counters.learning.dialogs.DetailedCountersFragment.class);
        String texts = Screens.texts(d.getView());
        // Without premium the counter's detail shows the counter together with the become-premium
        // prompt.
        assertTrue(texts, texts.contains("匹") && texts.contains(a.getString(R.string.become_premium_to_get_whole_content)));
    }

    @Test
    public void countersLessonSteps() throws Exception {
        com.dorrevio.android.jasensei.modules.counters.lesson.activities.Lesson l =
                (com.dorrevio.android.jasensei.modules.counters.lesson.activities.Lesson) open(6, 28);
        // The step total is the size of counterIds. Previous is disabled on step 1, and pressing
        // it keeps step 1.
        int total = l.counterIds.size();
        assertEquals("1 / " + total, l.stepText.getText().toString());
        assertFalse(l.previousButton.isEnabled());
        Screens.click(l, R.id.lesson_previous_button);
        assertEquals("1 / " + total, l.stepText.getText().toString());
        String first = Screens.texts(l);
        Screens.click(l, R.id.lesson_next_button);
        assertEquals("2 / " + total, l.stepText.getText().toString());
        assertTrue(l.previousButton.isEnabled());
        // Moving to step 2 enables Previous and must change the text on screen.
        assertFalse(first.equals(Screens.texts(l)));
    }

    /** Find the counter: every counter chosen in the setup, then its Start. */
    private static com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities.CounterFindCounterQuizActivity startWithAllCounters(FragmentActivity a, com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment s) throws ClassNotFoundException {
        // The add button opens CounterSelectFragment. Select all and Apply choose every counter
        // before Start starts the quiz activity.
        clickIn(s, R.id.counters_add_button);
        app.quizdialog.CounterSelectFragment select = shown(a, app.quizdialog.CounterSelectFragment.class);
        clickIn(select, R.id.select_all_button);
        clickIn(select, R.id.apply_button);
        clickIn(s, R.id.start_button);
        return Screens.start(Screens.nextStarted());
    }

    @Test
    public void countersFindCounterQuiz() throws Exception {
        FragmentActivity a = (FragmentActivity) open(6, 41);
        com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment s =
                shown(a, com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment.class);
        // Start with no counters chosen shows the select-two-counters alert and leaves the
        // activity open.
        clickIn(s, R.id.start_button);
        assertEquals(View.VISIBLE, s.alertMessage.getVisibility());
        assertEquals(a.getString(R.string.texts_select_two_counters), s.alertMessage.getText().toString());
        assertFalse(a.isFinishing());
        com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities.CounterFindCounterQuizActivity q = startWithAllCounters(a, s);
        assertTrue(q.views.multichoiceRecyclerView.getChildCount() > 0);
        // Maps each question word to the kanji of its counter. A question word outside these four
        // fails assertNotNull and names the word.
        java.util.Map<String, String> counterOf = new java.util.HashMap<>();
        counterOf.put("egg", "個");
        counterOf.put("apple", "個");
        counterOf.put("student", "人");
        counterOf.put("teacher", "人");
        int asked = 0;
        Intent results = null;
        // The loop stops when a results Intent is started, or after 40 questions.
        while (results == null && asked < 40) {
            String expected = counterOf.get(q.currentQuestion.primaryText);
            assertNotNull(q.currentQuestion.primaryText, expected);
            int pick = 0;
            // The first question is answered wrong on purpose and every later one right. pick
            // moves through the choices until it finds one whose containing of the expected kanji
            // differs from wrong. If no choice fits, get throws.
            boolean wrong = asked == 0;
            while (q.currentQuestion.choices.get(pick).text.contains(expected) == wrong) pick++;
            // answerChoice is called twice for each question. The results Intent is looked for
            // only after the second call.
            q.answerChoice(pick);
            asked++;
            q.answerChoice(pick);
            results = Screens.nextStarted();
        }
        assertNotNull(results);
        // One wrong answer and asked - 1 right ones. The result rows are then checked from
        // position 1, which must name question 1 and carry the correct-answer label with its
        // argument left empty.
        assertEquals(1, results.getIntExtra("extra_wrong", -1));
        assertEquals(asked - 1, results.getIntExtra("extra_right", -1));
        Activity r = Screens.start(results);
        assertEquals("CounterFindCounterResultActivity", r.getClass().getSimpleName());
        String first = Screens.texts(row(r.findViewById(R.id.result_recyclerview), 1));
        assertTrue(first, first.contains(r.getString(R.string.question_number, 1)) && first.contains(r.getString(R.string.counter_quiz_result_correct_answer, "").trim()));
    }

    @Test
    public void countersFindCounterSelfValidationShowsTheAnswerAndFlips() throws Exception {
        FragmentActivity a = (FragmentActivity) open(6, 41);
        com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment s =
                shown(a, com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.fragments.CounterFindCounterSetupFragment.class);
        // Self-validation mode: the user says whether they knew the answer instead of choosing
        // one.
        clickIn(s, R.id.answer_mode_self_validation_button);
        com.dorrevio.android.jasensei.modules.counters.quiz_find_counter.activities.CounterFindCounterQuizActivity q = startWithAllCounters(a, s);
        Screens.click(q, R.id.self_validation_know_btn);
        // The main looper is advanced by one second so that work posted with a delay has run
        // before the correction area is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, q.views.correctionDataArea.getVisibility());
        assertEquals(View.VISIBLE, q.views.correctionRightAnswerKanji.getVisibility());
        // The correction shows the kanji and the reading on two lines.
        assertEquals(q.currentQuestion.kanji + "\n" + q.currentQuestion.reading, q.views.correctionRightAnswerKanji.getText().toString());
        assertEquals(View.VISIBLE, q.views.selfValidationOopsButton.getVisibility());
        assertEquals(q.getString(R.string.auto_validation_i_was_wrong), q.views.selfValidationOopsButton.getText().toString());
        Screens.click(q, R.id.self_validation_oops_btn);
        assertEquals("0", q.views.scoreboardRightText.getText().toString());
        assertEquals("1", q.views.scoreboardWrongText.getText().toString());
        assertEquals(View.VISIBLE, q.views.correctionRightAnswerKanji.getVisibility());
    }

    @Test
    public void countersCountWithCounterQuiz() throws Exception {
        FragmentActivity a = (FragmentActivity) open(6, 42);
        com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.fragments.CounterCountWithCounterSetupFragment s =
                shown(a, com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.fragments.CounterCountWithCounterSetupFragment.class);
        // Start with no counter chosen shows the select-one-counter alert and leaves the activity
        // open.
        clickIn(s, R.id.start_button);
        assertEquals(View.VISIBLE, s.countersAlertMessage.getVisibility());
        assertEquals(a.getString(R.string.texts_select_one_counter), s.countersAlertMessage.getText().toString());
        assertFalse(a.isFinishing());
        clickIn(s, R.id.extra_advanced_options_btn);
        counters.quiz.AdvancedOptionsFragment options = shown(a, counters.quiz.AdvancedOptionsFragment.class);
        // Complete and balanced are exclusive choices, so picking balanced unchecks complete.
        clickIn(options, R.id.options_question_selection_complete);
        clickIn(options, R.id.options_question_selection_balanced);
        assertFalse(options.completeRadio.isChecked());
        clickIn(s, R.id.counters_add_button);
        Fragment select = shown(a, counters.quiz.SelectCountersFragment.class);
        // Before any counter is chosen, the selection fragment shows the select-one-counter hint.
        String none = Screens.texts(select.getView());
        assertTrue(none, none.contains(a.getString(R.string.texts_select_one_counter)));
        clickIn(select, R.id.select_all_button);
        clickIn(select, R.id.apply_button);
        clickIn(s, R.id.start_button);
        com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.activities.CounterCountWithCounterQuizActivity q = Screens.start(Screens.nextStarted());
        // In the default mode Reveal shows feedback that starts with the kana of the current
        // value. The know-not button records the unknown label and false as the first result.
        Screens.click(q, R.id.quiz_reveal_button);
        assertTrue(q.feedbackText.getText().toString().startsWith(q.currentValue.getKana()));
        Screens.click(q, R.id.self_validation_know_not_btn);
        assertEquals(q.getString(R.string.counter_quiz_result_self_validation_unknown) + " false", q.userValues.get(0) + " " + q.results.get(0));
        // The setup is opened afresh and switched to typed answers.
        a = (FragmentActivity) open(6, 42);
        s = shown(a, com.dorrevio.android.jasensei.modules.counters.quiz_count_with_counter.fragments.CounterCountWithCounterSetupFragment.class);
        clickIn(s, R.id.answer_mode_input_button);
        clickIn(s, R.id.start_button);
        q = Screens.start(Screens.nextStarted());
        // Maps each question's Japanese text to its kana reading, in kanji-then-kana pairs.
        // Irregular sound changes are given as they are, for example 一本 as いっぽん and 一人 as ひとり.
        java.util.Map<String, String> readings = new java.util.HashMap<>();
        String[] known = {"何本", "なんぼん", "何枚", "なんまい", "何匹", "なんびき", "何冊", "なんさつ", "何人", "なんにん", "何台", "なんだい",
                "何個", "なんこ", "一個", "いっこ", "二個", "にこ", "三個", "さんこ", "六個", "ろっこ", "十個", "じゅっこ",
                "一本", "いっぽん", "二本", "にほん", "三本", "さんぼん", "四本", "よんほん", "五本", "ごほん", "六本", "ろっぽん",
                "八本", "はっぽん", "十本", "じゅっぽん", "一枚", "いちまい", "二枚", "にまい", "三枚", "さんまい", "四枚", "よんまい", "五枚", "ごまい",
                "一匹", "いっぴき", "二匹", "にひき", "三匹", "さんびき", "四匹", "よんひき", "六匹", "ろっぴき", "一冊", "いっさつ", "二冊", "にさつ",
                "三冊", "さんさつ", "八冊", "はっさつ", "一人", "ひとり", "二人", "ふたり", "三人", "さんにん", "四人", "よにん",
                "一台", "いちだい", "二台", "にだい", "三台", "さんだい"};
        for (int i = 0; i < known.length; i += 2) readings.put(known[i], known[i + 1]);
        Intent results = null;
        int asked = 0;
        while (results == null && asked < 40) {
            String expected = readings.get(q.currentValue.getJapaneseText());
            boolean wrong = asked == 0;
            // The first answer is "x", which is wrong. The second is the value's romaji, and the
            // rest are kana, so romaji is accepted as a right answer as well. A text missing from
            // the map would set a null answer.
            q.answerInput.setText(wrong ? "x" : asked == 1 ? q.currentValue.getRomaji() : expected);
            Screens.click(q, R.id.quiz_validate_button);
            assertTrue(q.feedbackText.getText().toString().startsWith(wrong ? "Wrong." : "Correct!"));
            asked++;
            // Next moves on. After the last question it starts the results Intent, which ends the
            // loop.
            q.nextButton.performClick();
            Screens.idle();
            results = Screens.nextStarted();
        }
        assertNotNull(results);
        // The results carry the counts and each question's typed value and outcome: "x" and false
        // first, and the romaji answer counted true.
        assertEquals(asked, results.getIntExtra("extra_total", -1));
        assertEquals(asked - 1, results.getIntExtra("extra_right", -1));
        assertEquals(1, results.getIntExtra("extra_wrong", -1));
        assertEquals("x", results.getStringArrayListExtra("extra_user_values").get(0));
        assertFalse(results.getBooleanArrayExtra("extra_results")[0]);
        assertTrue(results.getBooleanArrayExtra("extra_results")[1]);
        Screens.start(results);
    }

    /**
     * Picking an action-bar list entry finishes this menu and starts another, which is returned.
     * The entries used here lead from vocabulary by 10 to counters, from counters by 6 to verbs,
     * from verbs by 5 to adjectives and from adjectives by 9 to particles.
     */
    private static Activity navigate(androidx.appcompat.app.AppCompatActivity menu, int module) throws Exception {
        menu.getSupportActionBar().setSelectedNavigationItem(module);
        Screens.idle();
        assertTrue(menu.isFinishing());
        return Screens.start(Screens.nextStarted());
    }

    @Test
    public void oldModuleMenusAreReachedThroughTheActionBarListAndOpenTheirScreens() throws Exception {
        // The old main menu is started directly, and its vocabulary button opens the first old
        // module menu.
        Activity old = Screens.start(com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_vocabulary);
        com.dorrevio.android.jasensei.modules.vocabulary.VocabularyMenu vocabulary = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.counters.CountersMenu counters = (com.dorrevio.android.jasensei.modules.counters.CountersMenu) navigate(vocabulary, 10);
        Screens.click(counters, R.id.ButtonLesson);
        com.dorrevio.android.jasensei.modules.counters.lesson.activities.Lesson lesson = Screens.start(Screens.nextStarted());
        assertEquals("1 / " + lesson.counterIds.size(), lesson.stepText.getText().toString());
        com.dorrevio.android.jasensei.modules.verbs.VerbsMenu verbs = (com.dorrevio.android.jasensei.modules.verbs.VerbsMenu) navigate(counters, 6);
        Screens.click(verbs, R.id.ButtonConjugator);
        // The old verbs conjugator button opens the same nine-verb learning list as link 18.
        FragmentActivity conjugator = Screens.start(Screens.nextStarted());
        com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment f =
                shown(conjugator, com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.listItems.size() == 9));
        com.dorrevio.android.jasensei.modules.adjectives.AdjectivesMenu adjectives = (com.dorrevio.android.jasensei.modules.adjectives.AdjectivesMenu) navigate(verbs, 5);
        Screens.click(adjectives, R.id.ButtonManageLists);
        com.dorrevio.android.jasensei.modules.adjectives.lists.activities.ManageLists lists = Screens.start(Screens.nextStarted());
        Screens.click(lists, R.id.adjectives_lists_save_button);
        assertEquals(lists.getString(R.string.adjectives_lists_no_favorites), ShadowToast.getTextOfLatestToast());
        com.dorrevio.android.jasensei.modules.particles.ParticlesMenu particles = (com.dorrevio.android.jasensei.modules.particles.ParticlesMenu) navigate(adjectives, 9);
        // For particles only the class of the started Intent is checked; the activity is not
        // started.
        Screens.click(particles, R.id.ButtonLearning);
        assertEquals(com.dorrevio.android.jasensei.modules.particles.learning.activities.LearningActivity.class.getName(),
                Screens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void verbsChooseTheFormsAndTheTrickyListHaveTheirVerbs() throws Exception {
        FragmentActivity c = (FragmentActivity) open(9, 37);
        com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment q =
                shown(c, com.dorrevio.android.jasensei.modules.verbs.quiz_conjugate.fragments.QuizConjugateSetupFragment.class);
        // Without premium the form selector opens on 食べる and lists its forms.
        clickIn(q, R.id.verbs_quizconjugate_select_button);
        verbs2.SelectInflectionFragment forms = shown(c, verbs2.SelectInflectionFragment.class);
        assertEquals("食べる", forms.conjugation.getKanji());
        assertTrue(forms.adapter.getItemCount() > 0);
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        try {
            Activity buy = open(9, 100);
            assertTrue(Screens.await(() -> com.dorrevio.android.jasensei.JaSenseiApplication.isPremium(buy)));
            // With premium the tricky list is taken. selectedList becomes 1 and the quiz holds 31
            // verbs.
            FragmentActivity a = (FragmentActivity) open(9, 34);
            com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment g =
                    shown(a, com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment.class);
            clickIn(g, R.id.verbs_quizfindgroup_options_button);
            clickIn(shown(a, io.VerbsQuizOptionsFragment.class), R.id.options_list_tricky_verbs_radio);
            assertEquals(1, g.selectedList);
            assertEquals(31, g.verbs.size());
            // The kanji on screen is read before answering, since the wrong-answer feedback must
            // contain it.
            String kanji = g.kanjiText.getText().toString();
            int group = com.dorrevio.android.jasensei.modules.verbs.quiz_find_group.fragments.QuizFindGroupMainFragment.groupOf(g.verbs.get(0));
            // The button is chosen to disagree with groupOf for the first verb, so the feedback
            // starts with "Wrong". This takes the first verb of the list to be the one asked.
            clickIn(g, group == 1 ? R.id.verbs_quizfindgroup_ichidan_button : R.id.verbs_quizfindgroup_godan_button);
            assertTrue(g.feedbackText.getText().toString(), g.feedbackText.getText().toString().startsWith("Wrong") && g.feedbackText.getText().toString().contains(kanji));
        } finally {
            com.android.billingclient.api.StoreHoldings.clear();
        }
    }

    // the conjugator lists its verbs even when a today's review list is the saved vocabulary list
    @Test
    public void verbsConjugatorListsTheVerbsWhenATodaysReviewIsTheSavedList() throws Exception {
        // commit stores -98 under "learning_selected_list" before the screen opens, so the list is
        // loaded with that value in place.
        app.prefs.AppPreferences.getPreferences(org.robolectric.RuntimeEnvironment.getApplication(), "vocabulary_module_prefs")
                .edit().putLong("learning_selected_list", -98L).commit();
        FragmentActivity a = (FragmentActivity) open(9, 18);
        com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment f =
                shown(a, com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment.class);
        assertTrue(Screens.await(() -> f.listItems.size() == 9));
    }
}
