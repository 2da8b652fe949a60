/*
 * Drives the kanji and radicals screens, plus a few kana speed-reading screens, through
 * Robolectric along the paths a user takes. Most tests open the main menu, pick a module's submenu
 * row by module id and link id, and start the activity that row launches. They then click views
 * and read back texts, fragments, dialogs, toasts and database rows. The private helpers find list
 * rows by kanji, walk view trees by type or by exact text, and tap views by id and label, while
 * Screens starts activities, waits and collects texts. Paid-user tests first record a purchase
 * through premium(), and clearPurchases() runs after every test to wait for background sync work
 * and drop that purchase.
 */
package com.dorrevio.android.jasensei;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dorrevio.android.jasensei.modules.kanji.flashcards.activities.KanjiFlashcardsMainActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.Extractor;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;
import com.dorrevio.android.jasensei.modules.kanji.quiz.fragments.KanjiQuizAdvancedOptionsFragment;
import com.dorrevio.android.jasensei.modules.main.activities.BuyGooglePlay2025;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.radicals.learning.activities.RadicalsLearningListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import app.menudialogs.ModuleSubmenuFragment;
import app.kanji.skills.RadicalLearningFragment;
import app.quiz4.MultipleChoiceQuestion;
import kanjilearning.KanjiItem;

/** Kanji (module 5) and radicals (module 13) jobs, reached from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class KanjiJobsTest {

    /**
     * Goes from the main menu to the module's submenu, picks the chosen row and starts the
     * activity it launched, so a test gets the screen reached by those taps. The generic return
     * lets the caller assign it to the activity type it expects; a different type fails with a
     * ClassCastException at that assignment.
     */
    private static <T extends android.app.Activity> T open(int moduleId, int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, moduleId);
        return Screens.start(Screens.choose(sub, linkId));
    }

    /**
     * Resolves a string resource through the application, so expected texts follow the app's
     * resources instead of being copied into the test.
     */
    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Format-argument form, used to build the result screen's numbered question label.
     */
    private static String str(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Collects the texts of the dialog's whole window, so assertions can look for a reading or a
     * label anywhere in it.
     */
    private static String dialogText(Dialog dialog) {
        return Screens.texts(dialog.getWindow().getDecorView());
    }

    /**
     * Returns the adapter position of the first KanjiItem whose character equals kanji. The
     * instanceof check skips header rows, and a missing kanji fails the test at once instead of
     * letting it click some other row.
     */
    private static int kanjiPosition(LearningValneRenActivity list, String kanji) {
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) {
            Object item = list.listAdapter.getItem(i);
            if (item instanceof KanjiItem && kanji.equals(((KanjiItem) item).kanji.getKanji())) return i;
        }
        throw new AssertionError("no row " + kanji);
    }

    /**
     * Lists the characters of the kanji rows in adapter order, leaving header rows out, so tests
     * can check both order and membership.
     */
    private static ArrayList<String> listedKanji(LearningValneRenActivity list) {
        ArrayList<String> out = new ArrayList<>();
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) {
            Object item = list.listAdapter.getItem(i);
            if (item instanceof KanjiItem) out.add(((KanjiItem) item).kanji.getKanji());
        }
        return out;
    }

    // kanji learning: the rows come in stroke order, one header a stroke count (the first reads "1 stroke"); open the sheet of several kanji; 明's shows its On and Kun readings
    @Test
    public void kanjiLearningOpensTheSheetOfEachKanji() throws Exception {
        // Row 4 of module 5 opens the kanji learning list.
        LearningValneRenActivity list = open(5, 4);
        assertTrue(listedKanji(list).containsAll(java.util.Arrays.asList("一", "水", "学")));
        ArrayList<Integer> strokes = new ArrayList<>();
        // Stroke counts of the kanji rows only, in display order. Comparing them with a sorted
        // copy proves the list never goes down in strokes from one row to the next.
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) if (list.listAdapter.getItem(i) instanceof KanjiItem) strokes.add(((KanjiItem) list.listAdapter.getItem(i)).kanji.getStrokeCount());
        ArrayList<Integer> sorted = new ArrayList<>(strokes);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, strokes);
        // One header per distinct stroke count: kanji with 1, 4, 4 and 8 strokes give 3 distinct
        // values and so 3 headers.
        assertEquals(new java.util.HashSet<>(strokes).size(), list.listAdapter.getHeaderItems().size());
        assertEquals("1 stroke", ((kanjilearning.KanjiHeaderItem) list.listAdapter.getHeaderItems().get(0)).getTitle());
        for (String kanji : new String[]{"水", "学"}) {
            // A null view is enough for onItemClick. After Screens.idle() the sheet is looked up
            // by the tag the list gives it.
            list.onItemClick(null, kanjiPosition(list, kanji));
            Screens.idle();
            DetailedKanjiFragment sheet = (DetailedKanjiFragment) list.getSupportFragmentManager().findFragmentByTag("KANJI_DIALOG_DETAILED_KANJI");
            assertEquals(kanji, sheet.currentKanji.getKanji());
            // The sheet is dismissed before the next kanji, so the tag lookup in the next round
            // finds the new sheet and not this one.
            sheet.dismiss();
            Screens.idle();
        }
        String readings = dialogText(openSheet(list, "明").getDialog());
        // The readings are matched as one block of lines, so the On and Kun labels and the order
        // of the readings under each label are checked together.
        assertTrue(readings, readings.contains("On\nメイ\nミョウ\nKun\nあ.かり\nあか.るい"));
        // Writes a tracking row for 山 straight into the database. Reopening the list on the next
        // line makes the list read it.
        new app.database.KanjiTrackingQuery(list).withDatabase().insertElement(((KanjiItem) list.listAdapter.getItem(kanjiPosition(list, "山"))).kanji.getKanjiId(), 0, 0, 2.5f, 0, 0, 0, 0.0f, 0);
        list = open(5, 4); // 山 due today to recognize, 川 not studied
        String[] rows = new String[2];
        KanjiItem.KanjiViewHolder due = null;
        for (int i = 0; i < 2; i++) {
            int at = kanjiPosition(list, i == 0 ? "山" : "川");
            // Rows are created and bound through the adapter directly, whatever the recycler has
            // on screen. Round 0 binds 山 and keeps its holder for the contrast check; round 1
            // binds 川.
            androidx.recyclerview.widget.RecyclerView.ViewHolder row = list.listAdapter.createViewHolder(list.listRecyclerView, list.listAdapter.getItemViewType(at));
            list.listAdapter.bindViewHolder(row, at);
            rows[i] = Screens.texts(row.itemView);
            if (i == 0) due = (KanjiItem.KanjiViewHolder) row;
        }
        // The two rows differ only in their last two texts: "!!" then "-" for 山, which now has a
        // tracking row, and "-" twice for the untracked 川. Each row must also show its reading.
        assertTrue(rows[0], rows[0].contains("サン") && rows[0].endsWith("\n!!\n-\n"));
        assertTrue(rows[1], rows[1].endsWith("\n-\n-\n"));
        // the "!!" reads on its red pill (WCAG contrast 4.5:1 or more)
        double contrast = androidx.core.graphics.ColorUtils.calculateContrast(due.recognitionValue.getCurrentTextColor(), due.recognitionPill.getCardBackgroundColor().getDefaultColor());
        assertTrue(String.valueOf(contrast), contrast >= 4.5);
    }

    // kanji sheet (from the learning list): its meaning; a personal note stays with its kanji; a blank note brings the prompt back
    @Test
    public void kanjiSheetKeepsAPersonalNoteForItsKanji() throws Exception {
        LearningValneRenActivity list = open(5, 4);
        DetailedKanjiFragment sheet = openSheet(list, "水");
        String shown = dialogText(sheet.getDialog());
        // With no note stored yet, the sheet shows its tap-to-enter prompt next to the meaning.
        assertTrue(shown, shown.contains("Water") && shown.contains(str(R.string.tap_to_enter_personal_note)));
        // The note is saved with spaces around it. The check looks only for its words, so it holds
        // whether or not the spaces are kept.
        writeNote(list, sheet, "  rain and rivers ");
        assertEquals(str(R.string.personal_note_saved), ShadowToast.getTextOfLatestToast());
        assertTrue(dialogText(sheet.getDialog()).contains("rain and rivers"));
        sheet.dismiss();
        Screens.idle();
        // Another kanji's sheet still shows the prompt and none of the note's words, so the note
        // is tied to 水 alone.
        sheet = openSheet(list, "学");
        shown = dialogText(sheet.getDialog());
        assertTrue(shown, shown.contains("Study") && shown.contains(str(R.string.tap_to_enter_personal_note)) && !shown.contains("rain"));
        sheet.dismiss();
        Screens.idle();
        // Reopening 水's sheet reads the saved note back.
        sheet = openSheet(list, "水");
        assertTrue(dialogText(sheet.getDialog()).contains("rain and rivers"));
        // A note made only of spaces clears the stored note: the prompt comes back and the old
        // words are gone.
        writeNote(list, sheet, "   ");
        shown = dialogText(sheet.getDialog());
        assertTrue(shown, shown.contains(str(R.string.tap_to_enter_personal_note)) && !shown.contains("rain"));
    }

    /**
     * Opens the detail sheet of the given kanji from the list and returns it, found by the list's
     * sheet tag. findFragmentByTag gives null if no sheet was added.
     */
    private static DetailedKanjiFragment openSheet(LearningValneRenActivity list, String kanji) {
        list.onItemClick(null, kanjiPosition(list, kanji));
        Screens.idle();
        return (DetailedKanjiFragment) list.getSupportFragmentManager().findFragmentByTag("KANJI_DIALOG_DETAILED_KANJI");
    }

    /**
     * Taps the sheet's note field to open the note editor, types into its content field and saves.
     * The editor is found by its own tag, and a Screens.idle() follows each click so the dialog of
     * one step is in place before the next step uses it.
     */
    private static void writeNote(LearningValneRenActivity list, DetailedKanjiFragment sheet, String note) {
        sheet.getDialog().findViewById(R.id.kanji_personal_note).performClick();
        Screens.idle();
        androidx.fragment.app.DialogFragment editor = (androidx.fragment.app.DialogFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_kanji_add_note");
        ((EditText) editor.getView().findViewById(R.id.note_content)).setText(note);
        editor.getView().findViewById(R.id.save_button).performClick();
        Screens.idle();
    }

    // kanji learning: the search form finds kanji by meaning and by character; nothing found hides the detail button
    @Test
    public void kanjiSearchFindsByMeaningAndCharacter() throws Exception {
        // The args_force_search_mode extra starts the learning activity on its search form and not
        // on the list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningValneRenActivity.class);
        intent.putExtra("args_force_search_mode", true);
        LearningValneRenActivity search = Screens.start(LearningValneRenActivity.class, intent);
        GridView grid = search.findViewById(R.id.kanji_search_result_grid);

        ((EditText) search.findViewById(R.id.kanji_search_meaning_text)).setText("water");
        Screens.click(search, R.id.kanji_search_search_button);
        // Searching the meaning "water" yields one kanji, and a non-empty result shows the button
        // that opens the results in detail.
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.kanji_search_display_in_detail_button).getVisibility());

        // Search again returns to the form and reset clears its fields, so the meaning from the
        // first search no longer filters the direct-input search.
        Screens.click(search, R.id.kanji_search_search_again_button);
        Screens.click(search, R.id.kanji_search_reset_button);
        ((EditText) search.findViewById(R.id.kanji_search_direct_input)).setText("日本です");
        Screens.click(search, R.id.kanji_search_search_button);
        // Of "日本です" only 日 and 本 are kanji, so the grid holds 2 cells and the kana add none.
        assertEquals(2, grid.getAdapter().getCount());
        Screens.click(search, R.id.kanji_search_display_in_detail_button);
        DetailedKanjiFragment sheet = (DetailedKanjiFragment) search.getSupportFragmentManager().findFragmentByTag("detailed_kanji_sheet");
        // The detail sheet opened from the results carries both found kanji, 2 in its list.
        assertEquals(2, sheet.kanjiList.size());
        sheet.dismiss();
        Screens.idle();

        Screens.click(search, R.id.kanji_search_search_again_button);
        Screens.click(search, R.id.kanji_search_reset_button);
        ((EditText) search.findViewById(R.id.kanji_search_meaning_text)).setText("zzz");
        Screens.click(search, R.id.kanji_search_search_button);
        // With no match the grid is empty and the detail button becomes GONE, not merely hidden.
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.GONE, search.findViewById(R.id.kanji_search_display_in_detail_button).getVisibility());
    }

    // kanji flashcards: flip a card, go to the next ones; the first card has no previous
    @Test
    public void kanjiFlashcardsFlipAndMoveOn() throws Exception {
        // Row 32 of module 5 opens the kanji flashcards. Their deck holds 57 cards, counted in the
        // text as "n / 57".
        KanjiFlashcardsMainActivity cards = open(5, 32);
        String total = " / 57";
        assertTrue(Screens.texts(cards).contains("1" + total));
        // On the first card the previous button is disabled.
        assertFalse(cards.findViewById(R.id.kanji_flashcards_previous_button).isEnabled());
        String[][] expected = {{"起", "Rise, wake up"}, {"勉", "Exertion"}, {"強", "Strong"}};
        for (int i = 0; i < expected.length; i++) {
            String texts = Screens.texts(cards);
            // Each card starts face down, with its character, its position and the flip hint;
            // after the tap its meaning shows. Going through three cards moves the counter from 1
            // to 3.
            assertTrue(texts, texts.contains((i + 1) + total) && texts.contains(expected[i][0]) && texts.contains(str(R.string.kanji_flashcards_tap_to_flip)));
            Screens.click(cards, R.id.kanji_flashcards_card);
            assertTrue(Screens.texts(cards).contains(expected[i][1]));
            Screens.click(cards, R.id.kanji_flashcards_next_button);
        }
        // After three moves forward, the previous button is enabled.
        assertTrue(cards.findViewById(R.id.kanji_flashcards_previous_button).isEnabled());
    }

    // kanji flashcards: Browse lists the deck's kanji under stroke headers ("1 stroke"); picking one closes the list and shows it
    @Test
    public void kanjiFlashcardsBrowsePicksACard() throws Exception {
        KanjiFlashcardsMainActivity cards = open(5, 32);
        Screens.click(cards, R.id.kanji_flashcards_browse_button);
        androidx.recyclerview.widget.RecyclerView list = Screens.fragment(cards, app.kanji8.KanjiFlashcardsBrowseFragment.class).getView().findViewById(R.id.kanji_recyclerview);
        // The browse list fills in later, so the test waits until its adapter holds rows.
        assertTrue(Screens.await(() -> list.getAdapter().getItemCount() > 0));
        // Measuring and laying out the recycler at 1080×12000 px makes it create child rows whose
        // texts can be read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(12000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 12000);
        assertTrue(Screens.texts(list), Screens.texts(list).contains("起") && Screens.texts(list).contains("強"));
        assertTrue(Screens.texts(list), Screens.texts(list).contains("1 stroke\n"));
        // The browse view's sort menu offers sorting by strokes and leaves out sorting by list
        // order.
        list.getRootView().findViewById(R.id.top_menu_sort_button).performClick();
        Screens.idle();
        String sort = dialogText(ShadowDialog.getLatestDialog());
        assertTrue(sort, sort.contains(str(R.string.kk_sort_strokes)) && !sort.contains(str(R.string.kk_sort_list_order)));
        ShadowDialog.getLatestDialog().dismiss();
        // Clicks the laid-out child row whose texts contain 強.
        for (int i = 0; i < list.getChildCount(); i++) if (Screens.texts(list.getChildAt(i)).contains("強")) list.getChildAt(i).performClick();
        Screens.idle();
        // Picking a card closes the browse fragment. The deck then shows 強 in place of the first
        // card, 起, and still counts 57 cards.
        assertNull(Screens.fragment(cards, app.kanji8.KanjiFlashcardsBrowseFragment.class));
        String texts = Screens.texts(cards);
        assertTrue(texts, texts.contains("強") && !texts.contains("起") && texts.contains(" / 57"));
    }

    // kanji quiz: with nothing learned yet, the review has no kanji to ask
    @Test
    public void kanjiQuizWithNothingToReviewSaysSo() throws Exception {
        // Row 5 of module 5 opens the kanji quiz setup. On a fresh database nothing is tracked
        // yet.
        FragmentActivity setup = open(5, 5);
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        // No item queue is built, and the latest dialog is the nothing-to-review alert.
        assertNull(test.itemQueue);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(str(R.string.alert_no_items_to_review)));
    }

    // kanji quiz: repetitive review of the whole list, answering each question, ends on the result (logged out: points pending)
    @Test
    public void kanjiQuizAnswersTheListAndShowsTheResult() throws Exception {
        FragmentActivity setup = open(5, 5);
        // The advanced options turn on repetitive mode and widen the review scope to never-learned
        // kanji, so a user with no history still gets questions.
        Screens.click(setup, R.id.kanji_quiz_setup_advanced_options_button);
        KanjiQuizAdvancedOptionsFragment options = (KanjiQuizAdvancedOptionsFragment) setup.getSupportFragmentManager().findFragmentByTag("kanji_quiz_advanced_options");
        options.getView().findViewById(R.id.options_repetitive_mode_toggle).performClick();
        options.getView().findViewById(R.id.options_intensive_review_scope_include_never_learned).performClick();
        options.dismiss();
        Screens.idle();
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        assertNotNull(test.itemQueue);
        int asked = test.itemQueue.getQuestions().getSize();
        // The default list yields 25 questions.
        assertEquals(25, asked);
        test.startTime -= 60000; // a quiz of a minute: its results count for points
        boolean wrongGiven = false;
        // Answers until the quiz turns busy at its end. The 80-round bound makes a quiz that never
        // ends fail here instead of looping forever.
        for (int i = 0; i < 80 && !test.busy; i++) {
            MultipleChoiceQuestion q = (MultipleChoiceQuestion) test.itemQueue.getQuestions().getCurrent();
            int right = (int) q.getProperties().get("rightAnswerPosition");
            int choice = right;
            // Only the first question not yet answered gets a wrong choice: position 1 when the
            // right one is 0, otherwise 0. Every later question gets the right position.
            if (!wrongGiven && !q.isAnswered()) {
                choice = right == 0 ? 1 : 0;
                wrongGiven = true;
            }
            // Calls the choices adapter's child-click listener directly with the chosen position
            // and a null view, the way a tap on that choice reaches it.
            test.choicesAdapter.getOnItemChildClickListener().onItemChildClick(test.choicesAdapter, null, choice);
            Screens.idle();
        }
        final Intent[] result = new Intent[1];
        // Waits for the result activity's intent and stores it in a one-element array, because the
        // lambda cannot assign a local variable.
        assertTrue(Screens.await(() -> (result[0] = Screens.nextStarted()) != null));
        // Repetitive mode put the missed question back once: 25 + 1 = 26 questions in the deck,
        // and exactly one counted incorrect.
        assertEquals(asked + 1, test.itemQueue.getQuestions().getSize());
        assertEquals(1, test.itemQueue.getQuestions().getIncorrectCount());
        // Score board for this run: 24 right of 25 is 96 %, then 25 asked and 1 wrong.
        assertResultShownAndPointsPending(Screens.start(result[0]), "96 %\n25\n1\n", asked);
    }

    /** Logged out, a quiz's result screen shows its score board, a row per item asked, and that the points are pending. */
    static void assertResultShownAndPointsPending(FragmentActivity shown, String scoreBoard, int asked) {
        // Waits until the delayed-points text appears, then checks the score board, the label of
        // question 1, and that the result adapter holds one item more than the questions asked: 26
        // for 25.
        assertTrue(Screens.await(() -> Screens.texts(shown).contains(str(R.string.end_quiz_points_delayed))));
        String texts = Screens.texts(shown);
        assertTrue(texts, texts.contains(scoreBoard) && texts.contains(str(R.string.question_number, 1)));
        assertEquals(1 + asked, ((com.dorrevio.android.jasensei.modules.common.QuizResultFragment) Screens.fragment(shown,
                com.dorrevio.android.jasensei.modules.common.QuizResultFragment.class)).adapter.getItemCount());
    }

    // extractor: the kanji of a typed text open in the learning list, in their order; a text without kanji is refused
    @Test
    public void extractorListsTheKanjiOfAText() throws Exception {
        // Row 7 of module 5 opens the extractor.
        Extractor extractor = open(5, 7);
        EditText text = extractor.findViewById(R.id.text_container);
        text.setText("hello");
        Screens.click(extractor, R.id.extract_button);
        // Text without any kanji gives the no-kanji toast and starts no activity.
        assertEquals(str(R.string.no_kanji_found), ShadowToast.getTextOfLatestToast());
        assertNull(Screens.nextStarted());

        text.setText("山に水、日本の山");
        Screens.click(extractor, R.id.extract_button);
        LearningValneRenActivity list = Screens.start(Screens.nextStarted());
        // From "山に水、日本の山" the list keeps the order of first appearance, drops the kana and the
        // punctuation, and lists the repeated 山 once: 山, 水, 日, 本.
        assertEquals(java.util.Arrays.asList("山", "水", "日", "本"), listedKanji(list));
    }

    // extractor: a photo goes to the camera, then the crop screen, then text recognition; a picture without text finds no kanji
    @Test
    public void extractorPhotoIsCroppedAndReadForKanji() throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Grants the camera permission and registers an activity that answers ACTION_IMAGE_CAPTURE
        // in the default category, so the extractor's capture intent resolves inside the test.
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.ComponentName camera = new android.content.ComponentName("com.example.camera", "com.example.camera.Capture");
        org.robolectric.shadows.ShadowPackageManager pm = org.robolectric.Shadows.shadowOf(app.getPackageManager());
        pm.addActivityIfNotPresent(camera);
        android.content.IntentFilter filter = new android.content.IntentFilter(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(camera, filter);
        Extractor extractor = open(5, 7);
        // The while loop below drains the intents started for result while the screen opened, so
        // the next one read belongs to the camera button.
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(extractor);
        while (shadow.getNextStartedActivityForResult() != null) ;
        Screens.click(extractor, R.id.camera_button);

        Intent capture = shadow.getNextStartedActivityForResult().intent;
        java.io.File photo = new java.io.File(app.getExternalFilesDir(null), "shared_pictures/kanji_from_image.jpg");
        // The capture must write to shared_pictures/kanji_from_image.jpg under the external files
        // directory, handed over as a content URI from the FileProvider authority that ends in
        // ".provider".
        assertEquals(androidx.core.content.FileProvider.getUriForFile(app, app.getPackageName() + ".provider", photo), capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT));
        // Writes a plain white 40×30 JPEG to that file before the capture result is delivered, so
        // the picture holds no text at all.
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        picture.eraseColor(android.graphics.Color.WHITE);
        try (java.io.OutputStream out = new java.io.FileOutputStream(photo)) {
            picture.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadow.receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        Screens.idle();

        // After the capture result the extractor starts uCrop's screen, reading and writing the
        // same file URI. No toast has been shown at this point.
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals(com.yalantis.ucrop.UCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(android.net.Uri.fromFile(photo), crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_INPUT_URI));
        assertEquals(android.net.Uri.fromFile(photo), crop.getParcelableExtra(com.yalantis.ucrop.UCrop.EXTRA_OUTPUT_URI));
        assertNull(ShadowToast.getTextOfLatestToast());
        // Creating the crop activity with that intent already sets RESULT_OK. Its result intent is
        // handed back to the extractor as the crop result.
        com.yalantis.ucrop.UCropActivity cropScreen = org.robolectric.Robolectric.buildActivity(com.yalantis.ucrop.UCropActivity.class, crop).create().get();
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(cropScreen).getResultCode());
        shadow.receiveResult(crop, android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(cropScreen).getResultIntent());
        Screens.idle();

        // Text recognition on the blank picture finds nothing: the no-kanji toast shows and the
        // text field stays empty.
        assertEquals(str(R.string.no_kanji_found), ShadowToast.getTextOfLatestToast());
        assertEquals("", ((EditText) extractor.findViewById(R.id.text_container)).getText().toString());
    }

    // kanji lists: locked for a free user, the offer leads to the purchase screen
    @Test
    public void kanjiListsAreLockedForFreeUsers() throws Exception {
        assertLocked(5, 8);
    }

    // radicals lists: locked for a free user
    @Test
    public void radicalsListsAreLockedForFreeUsers() throws Exception {
        assertLocked(13, 43);
    }

    /**
     * For a free user, choosing the row starts nothing, so choose returns null, and a premium
     * dialog opens instead. Its positive button starts the BuyGooglePlay2025 activity.
     */
    private static void assertLocked(int moduleId, int linkId) throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        ModuleSubmenuFragment sub = Screens.openModule(menu, moduleId);
        assertNull(Screens.choose(sub, linkId));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialogText(dialog).contains(str(R.string.listmanager2026_premium_dialog_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(BuyGooglePlay2025.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * Records an owned purchase in StoreHoldings, then opens row 100 of module 5 so the app reads
     * it, and waits until the application reports premium. The drain loop then empties the started
     * intents, so the test reads only the ones it starts itself.
     */
    private static void premium() throws Exception {
        com.android.billingclient.api.StoreHoldings.own("{\"orderId\":\"GPA.1234-5678-9012-34567\",\"packageName\":\"com.dorrevio.android.jasensei\","
                + "\"productId\":\"jasensei_premium\",\"purchaseTime\":1451606400000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token-2016\",\"acknowledged\":true}");
        android.app.Activity buy = Screens.start(Screens.choose(Screens.openModule(Screens.mainMenu(), 5), 100));
        assertTrue(Screens.await(() -> JaSenseiApplication.isPremium(buy)));
        while (Screens.nextStarted() != null) ;
    }

    /**
     * JUnit runs this after every test. StoreHoldings.clear() drops the purchase that premium()
     * recorded, so the next test starts as a free user.
     */
    @org.junit.After
    public void clearPurchases() {
        // A purchase starts sync tasks on AsyncTask's pool: the next test starts once they have ended.
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // The result of await is not asserted, so a pool still busy when the wait ends does not
        // fail the test.
        Screens.await(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        com.android.billingclient.api.StoreHoldings.clear();
    }

    // kanji lists for a paid user: the general lists, a list's sheet; a personal copy needs a name
    @Test
    public void listsOpenForAPaidUserAndCopyAListUnderAName() throws Exception {
        // With premium owned, row 8 of module 5 opens the list manager, which lists JLPT lists
        // with their item counts.
        premium();
        com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListManager2026Activity lists = open(5, 8);
        String texts = Screens.texts(lists);
        assertTrue(texts, texts.contains("JLPT") && texts.contains(" items)"));
                // decks holds null at some positions. The first position with a deck is the row
                // clicked to open its sheet.
                int row = 0;
        while (lists.decks.get(row) == null) row++;
        lists.listsView.performItemClick(null, row, 0);
        Screens.idle();
        String sheet = Screens.texts(lists);
        // A built-in list's sheet shows the general list type.
        assertTrue(sheet, sheet.contains(str(R.string.listmanager2026_type_general)));
                Screens.click(lists, R.id.listmanager2026_button_create_personal_copy);
        androidx.appcompat.app.AlertDialog copy = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        com.google.android.material.textfield.TextInputLayout input = (com.google.android.material.textfield.TextInputLayout) findType(copy.getWindow().getDecorView(), com.google.android.material.textfield.TextInputLayout.class);
        // A name made only of spaces is refused: the input shows the empty-name error and the copy
        // dialog stays open.
        input.getEditText().setText("  ");
        copy.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(str(R.string.listmanager2026_create_list_empty_name), String.valueOf(input.getError()));
        assertTrue(copy.isShowing());
        // A real name creates the copy, confirmed by a toast and shown in the list manager.
        input.getEditText().setText("My kanji");
        copy.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(str(R.string.listmanager2026_personal_copy_created), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(Screens.texts(lists).contains("My kanji"));
        // its add-items help: Book references sorts by meaning, and the kanji learning list follows
        Screens.click(lists, R.id.listmanager2026_button_view_items);
        ((com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment) Screens.fragment(lists, com.dorrevio.android.jasensei.modules.common.listmanager2026.ui.ListItems2026Fragment.class)).addButton.performClick();
        Screens.idle();
        // The add-items dialog's search help opens the options that hold the Book references
        // button used below.
        ShadowDialog.getLatestDialog().findViewById(R.id.listmanager2026_add_items_search_help).performClick();
        Screens.idle();
        // after a restart (statics at their defaults), a saved Meaning descending read back from the file opens the dialog and Apply keeps it
        android.content.SharedPreferences prefs = app.prefs.AppPreferences.getPreferences(lists, "kanji_module_prefs");
        // The file gets meaning descending while the statics hold strokes ascending. new String
        // makes a "DESC" instance that is not the literal's, so the dialog shows DESC only if it
        // reads the value by content.
        prefs.edit().putString("kanji_learning_sort_column", "translation_trad").putString("kanji_learning_sort_direction", new String("DESC")).commit();
        kanji.prefs.KanjiPrefs.sortColumn = "strokes";
        kanji.prefs.KanjiPrefs.sortDirection = "ASC";
        View books = ShadowDialog.getLatestDialog().findViewById(R.id.options_book_references_button);
        books.performClick();
        Screens.idle();
        com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SortDialogFragment sort = (com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SortDialogFragment) Screens.fragment(lists, com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.SortDialogFragment.class);
        // The sort dialog shows the column and direction from the file, not the statics.
        assertEquals("translation_trad DESC", sort.sortColumn + " " + sort.sortDirection);
        sort.applyButton.performClick();
        Screens.idle();
        // Apply writes DESC back to the file.
        assertEquals("DESC", prefs.getString("kanji_learning_sort_direction", ""));
        books.performClick();
        Screens.idle();
        // Tapping Meaning and then Apply, and then reopening the learning list, gives kanji whose
        // English meanings come out in ascending order.
        ShadowDialog.getLatestDialog().findViewById(R.id.sort_meaning_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_apply).performClick();
        Screens.idle();
        LearningValneRenActivity list = open(5, 4);
        ArrayList<String> meanings = new ArrayList<>();
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) if (list.listAdapter.getItem(i) instanceof KanjiItem) meanings.add(((KanjiItem) list.listAdapter.getItem(i)).kanji.getMeaningEn());
        ArrayList<String> sorted = new ArrayList<>(meanings);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, meanings);
    }

    /**
     * Depth-first search from view, the view itself included, for the first view of the given
     * type; null if there is none.
     */
    private static View findType(View view, Class<?> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findType(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    // radicals learning: the list of radicals opens the sheet of each tapped radical
    @Test
    public void radicalsLearningOpensTheSheetOfEachRadical() throws Exception {
        // Row 29 of module 13 opens the radicals learning list.
        RadicalsLearningListActivity list = open(13, 29);
        int opened = 0;
        // Opens the sheets of the first three radical rows, skipping other rows. Each sheet must
        // show the radical tapped, compared by row id, and is dismissed before the next.
        for (int i = 0; i < list.listAdapter.getItemCount() && opened < 3; i++) {
            Object item = list.listAdapter.getItem(i);
            if (!(item instanceof app.radicals.RadicalItem)) continue;
            list.onItemClick(null, i);
            Screens.idle();
            RadicalLearningFragment sheet = (RadicalLearningFragment) list.getSupportFragmentManager().findFragmentByTag("RADICALS_DIALOG_DETAILED_RADICAL");
            assertEquals(((app.radicals.RadicalItem) item).getRadical().getRowId(), sheet.currentRadical.getRowId());
            sheet.dismiss();
            Screens.idle();
            opened++;
        }
        // Fails if the list holds fewer than three radicals.
        assertEquals(3, opened);
        for (int i = 0; i < list.listAdapter.getItemCount(); i++) {
            Object item = list.listAdapter.getItem(i);
            // Opens the sheet of the 山 radical. The loop clicks any row whose element is 山.
            if (item instanceof app.radicals.RadicalItem && "山".equals(((app.radicals.RadicalItem) item).getRadical().getElement())) list.onItemClick(null, i);
        }
        Screens.idle();
        RadicalLearningFragment mountain = (RadicalLearningFragment) list.getSupportFragmentManager().findFragmentByTag("RADICALS_DIALOG_DETAILED_RADICAL");
        // Row 1 of 山's sheet is a header. Scrolling to it makes its view holder exist, so its
        // content view can be clicked.
        assertTrue(mountain.listAdapter.getItem(1) instanceof app.radicals.learning.RadicalHeaderItem);
        mountain.listRecyclerView.scrollToPosition(1);
        Screens.idle();
        ((eu.davidea.viewholders.FlexibleViewHolder) mountain.listRecyclerView.findViewHolderForAdapterPosition(1)).getContentView().performClick();
        Screens.idle();
        ArrayList<String> shown = new ArrayList<>();
        // The kanji rows shown after that click must include 山 itself.
        for (Object row : mountain.listAdapter.getCurrentItems()) if (row instanceof app.radicals.learning.KanjiRowItem) shown.add(((app.radicals.learning.KanjiRowItem) row).kanji.getCharacter());
        assertTrue(shown.toString(), shown.contains("山"));
    }

    /**
     * Opens the sheet of the first radical row in the list and returns it, found by the list's
     * sheet tag.
     */
    private static RadicalLearningFragment openFirstRadicalSheet(RadicalsLearningListActivity list) {
        int i = 0;
        while (!(list.listAdapter.getItem(i) instanceof app.radicals.RadicalItem)) i++;
        list.onItemClick(null, i);
        Screens.idle();
        return (RadicalLearningFragment) list.getSupportFragmentManager().findFragmentByTag("RADICALS_DIALOG_DETAILED_RADICAL");
    }

    // radical sheet for a paid user: its recognition control opens the review dialog, and "Next review today" makes the radical due today
    @Test
    public void radicalSheetReviewControlSetsTheRadicalDueToday() throws Exception {
        premium();
        RadicalsLearningListActivity list = open(13, 29);
        RadicalLearningFragment sheet = openFirstRadicalSheet(list);
        // Lays the sheet's recycler out at 1080×4000 px so the row holding the recognition control
        // is bound before the view lookup.
        sheet.listRecyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        sheet.listRecyclerView.layout(0, 0, 1080, 4000);
        sheet.listRecyclerView.findViewById(R.id.progress_tracking_recognition).performClick();
        Screens.idle();
        app.kanji.skills.RadicalKanjiFragment srs = (app.kanji.skills.RadicalKanjiFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_srs_manager_radicals_dialog");
        // A slider value of 0 is worded as a next review today.
        srs.primarySlider.setValue(0f);
        assertEquals(str(R.string.srs_next_review_today), srs.primaryPhraseText.getText().toString());
        srs.primaryApplyButton.performClick();
        // Runs the main-looper work due within the next second, after the apply.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        java.util.Hashtable days = new java.util.Hashtable();
        // Reads the radical's days until due from the database into days. 0 means due today.
        new app.database.RadicalDao(list).open6().putDaysUntilDue(0, new ArrayList<>(java.util.Arrays.asList(sheet.currentRadical.getRowId())), days);
        assertEquals(0, days.get(sheet.currentRadical.getRowId()));
    }

    // radicals flashcards: today's review holds nothing yet, which the deck reports
    @Test
    public void radicalsFlashcardsWithNothingToReviewSaySo() throws Exception {
        // Row 39 of module 13 opens the radicals flashcards.
        FragmentActivity cards = open(13, 39);
        Screens.click(cards, R.id.top_menu_select_inflection_button);
        app.radicals2.RadicalsListSelectorDialog selector = (app.radicals2.RadicalsListSelectorDialog) Screens.fragment(cards, app.radicals2.RadicalsListSelectorDialog.class);
        // Picking today's recognition review with nothing tracked gives the toast that the list
        // holds no items.
        selector.getView().findViewById(R.id.select_review_button_recognition).performClick();
        Screens.idle();
        assertEquals(str(R.string.flashcards_no_items_found_in_list), ShadowToast.getTextOfLatestToast());
    }

    // radicals quiz: today's review chosen with nothing learned yet has no radical to ask
    @Test
    public void radicalsQuizWithNothingToReviewSaysSo() throws Exception {
        // Row 30 of module 13 opens the radicals quiz setup.
        FragmentActivity setup = open(13, 30);
        Screens.click(setup, R.id.quiz_setup_list_button);
        app.radicals2.RadicalsListSelectorDialog selector = (app.radicals2.RadicalsListSelectorDialog) Screens.fragment(setup, app.radicals2.RadicalsListSelectorDialog.class);
        selector.getView().findViewById(R.id.select_review_button_recognition).performClick();
        Screens.idle();
        // After the choice, the setup names today's review as its source.
        assertTrue(Screens.texts(setup).contains(str(R.string.todays_review)));
        Screens.click(setup, R.id.quiz_setup_start_button);
        // The quiz activity starts, but it only shows the nothing-to-review alert.
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(str(R.string.alert_no_items_to_review)));
    }

    /** Starts the radicals quiz from its setup in repetitive review, never-learned radicals included. */
    private static com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test startRepetitiveReview(FragmentActivity setup) throws Exception {
        // Opens the radicals quiz options by their own tag and sets them like the kanji quiz.
        // Dismissing them and running Screens.idle() comes before Start.
        Screens.click(setup, R.id.quiz_setup_options_button);
        androidx.fragment.app.DialogFragment options = (androidx.fragment.app.DialogFragment) setup.getSupportFragmentManager().findFragmentByTag("fragment_radicals_quiz_advanced_options");
        options.getView().findViewById(R.id.options_repetitive_mode_toggle).performClick();
        options.getView().findViewById(R.id.options_intensive_review_scope_include_never_learned).performClick();
        options.dismiss();
        Screens.idle();
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        return test;
    }

    // radicals quiz: repetitive review of the default list with never-learned radicals, one "don't know", ends on the result (logged out: points pending)
    @Test
    public void radicalsQuizAnswersTheDefaultListToTheResult() throws Exception {
        FragmentActivity setup = open(13, 30);
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = startRepetitiveReview(setup);
        assertNotNull(test.itemQueue);
        // The default list gives 45 questions.
        assertEquals(45, test.itemQueue.getQuestions().getSize());
        // The question draws its radical: the KanjiVG view holds strokes.
        assertFalse(((com.dorrevio.android.jasensei.views.KanjiVGView) test.findViewById(R.id.question_radical_drawing)).strokes.isEmpty());
        test.startTime -= 60000; // a quiz of a minute: its results count for points
        // One "don't know" first, then "know" until the quiz turns busy, with 120 rounds as the
        // bound.
        Screens.click(test, R.id.self_validation_know_not_btn);
        for (int i = 0; i < 120 && !test.busy; i++) {
            Screens.click(test, R.id.self_validation_know_btn);
            Screens.idle();
        }
        final Intent[] result = new Intent[1];
        assertTrue(Screens.await(() -> (result[0] = Screens.nextStarted()) != null));
        // The missed radical is asked again: 45 + 1 = 46 questions, one counted incorrect.
        assertEquals(46, test.itemQueue.getQuestions().getSize());
        assertEquals(1, test.itemQueue.getQuestions().getIncorrectCount());
        // 44 of 45 is 97.8 %, shown as "97 %", so the percentage is cut rather than rounded; 45
        // asked and 1 wrong follow.
        assertResultShownAndPointsPending(Screens.start(result[0]), "97 %\n45\n1\n", 45);
    }

    // radicals quiz, writing: after a wrong drawing the question word keeps its size and shows whole above the Snap button
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void radicalsWritingQuizKeepsTheWordInViewAfterAWrongDrawing() throws Exception {
        FragmentActivity setup = open(13, 30);
        // Writing is chosen as the skill before the repetitive review is set up and started.
        Screens.click(setup, R.id.quiz_setup_writing_button);
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = startRepetitiveReview(setup);
        View pad = test.findViewById(R.id.drawing_surface);
        // One drag from (20, 20) to (200, 160) px, drawn with no regard to the radical, then the
        // strokes are validated.
        pad.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 20, 20, 0));
        pad.onTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 200, 160, 0));
        Screens.click(test, R.id.drawing_validate_strokes);
        // A wrong drawing brings up the review sheet.
        assertEquals(View.VISIBLE, test.findViewById(R.id.drawing_reviewsheet).getVisibility());
        android.widget.TextView word = test.findViewById(R.id.question_radical_text);
        // The question word keeps the medium question text size, within 0.01 px.
        assertEquals(test.getResources().getDimension(R.dimen.quiz_text_question_primary_medium), word.getTextSize(), 0.01f);
        android.graphics.Rect shown = new android.graphics.Rect(), snap = new android.graphics.Rect();
        test.findViewById(R.id.drawing_snap).getGlobalVisibleRect(snap);
        // The word's visible rect is as tall as the view, so nothing of it is clipped, and it ends
        // at or above the Snap button's top. The radical's name must show whole too.
        assertTrue(word.getGlobalVisibleRect(shown) && shown.height() == word.getHeight() && shown.bottom <= snap.top);
        View reading = test.findViewById(R.id.question_radical_name);
        assertTrue(reading.getGlobalVisibleRect(shown) && shown.height() == reading.getHeight());
    }

    // radicals flashcards: the default list, flip a card and swipe to the next ones
    @Test
    public void radicalsFlashcardsFlipAndMoveOn() throws Exception {
        FragmentActivity cards = open(13, 39);
        com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment f = (com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment) Screens.fragment(cards, com.dorrevio.android.jasensei.modules.radicals.flashcards.fragments.RadicalsFlashcardsMainFragment.class);
        String[][] expected = {{"one", "いち"}, {"sun, day", "ひ | にち"}, {"tree", "き | きへん"}};
        // The answer button carries the kk_radical_answer label.
        assertEquals(str(R.string.kk_radical_answer), ((android.widget.TextView) cards.findViewById(R.id.button_answer)).getText().toString());
        for (int i = 0; i < expected.length; i++) {
            String texts = Screens.texts(cards);
            // Each card shows the list name, its position out of 4 and its meaning, but not its
            // reading until Answer is tapped. A left swipe, called on the container's
            // SwipeListener, goes to the next card.
            assertTrue(texts, texts.contains("Frequent radicals") && texts.contains((i + 1) + " / 4") && texts.contains(expected[i][0]) && !texts.contains(expected[i][1]));
            Screens.click(cards, R.id.button_answer);
            Screens.idle();
            assertTrue(Screens.texts(cards).contains(expected[i][1]));
            ((app.swipe.SwipeListener) org.robolectric.Shadows.shadowOf(f.dataContainer).getOnTouchListener()).onSwipeLeft();
            Screens.idle();
        }
    }

    // radicals flashcards for a paid user: Browse, mark a card, add the others to a new private list from a dialog wide enough to show its form
    @Test
    public void radicalsFlashcardsBrowseAddsTheUnmarkedCardsToANewList() throws Exception {
        premium();
        FragmentActivity cards = open(13, 39);
        Screens.click(cards, R.id.top_menu_browse_button);
        app.flashcards.ui.RadicalFlashcardsBrowseFragment browse = (app.flashcards.ui.RadicalFlashcardsBrowseFragment) Screens.fragment(cards, app.flashcards.ui.RadicalFlashcardsBrowseFragment.class);
        // Waits until the browse adapter exists and holds rows.
        assertTrue(Screens.await(() -> browse.adapter != null && browse.adapter.getItemCount() > 0));
        int card = 0;
        while (!(browse.adapter.getItem(card) instanceof app.flashcards.FlashcardItem)) card++;
        // Swipes the first flashcard row left, which marks it and brings up the bottom menu.
        browse.adapter.onItemSwiped(card, androidx.recyclerview.widget.ItemTouchHelper.LEFT);
        Screens.idle();
        assertEquals(View.VISIBLE, browse.bottomMenu.getVisibility());
        browse.addToListButton.performClick();
        Screens.idle();
        app.radicals2.RadicalListManagerDialog dialog = (app.radicals2.RadicalListManagerDialog) Screens.fragment(cards, app.radicals2.RadicalListManagerDialog.class);
        dialog.createPrivateListButton.performClick();
        // The list name is typed after the dialog switches to creating a private list.
        dialog.listNameInput.setText("My radicals");
        Screens.idle();
        // the dialog is as wide as its form: the Create button has room for its word
        android.widget.Button create = dialog.createListButton;
        // The Create button must be wider than its label, as its own paint measures the text.
        assertTrue(create.getWidth() + " px", create.getWidth() > create.getPaint().measureText(create.getText().toString()));
        create.performClick();
        Screens.idle();
        assertEquals(str(R.string.list_created_and_kanji_added), ShadowToast.getTextOfLatestToast());
        app.database.RadicalsListsDbAdapter lists = new app.database.RadicalsListsDbAdapter(cards).open();
        android.database.Cursor created = lists.queryPrivateByName(app.prefs.AppPreferences.getLanguage(cards), "My radicals", true);
        assertTrue(created.moveToFirst());
        // The deck's 4 cards minus the one marked leave 3 radicals in the new list.
        assertEquals(3, new app.kanji.RadicalSet(created).getElementList().size());
        created.close();
        lists.closeHelper();
        // the marks are kept for the next opening of Browse until reset
        browse.resetButton.performClick();
        Screens.idle();
    }

    // search rules: "=" with a stroke count, the reversed JLPT spinner, a one-letter meaning ignored
    @Test
    public void kanjiSearchFiltersFollowTheSpinners() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearningValneRenActivity.class);
        intent.putExtra("args_force_search_mode", true);
        LearningValneRenActivity search = Screens.start(LearningValneRenActivity.class, intent);
        GridView grid = search.findViewById(R.id.kanji_search_result_grid);
        // Each case gives the positions of the first strokes spinner, the second strokes spinner
        // and the JLPT spinner, and found holds the expected grid count at the same index. Every
        // case also types the meaning "w".
        int[][] cases = {{1, 3, 0}, {1, 3, 1}, {1, 3, 2}, {0, 3, 0}, {2, 4, 0}};
        int[] found = {5, 5, 0, 57, 7};
        for (int i = 0; i < cases.length; i++) {
            // Reset comes before each case so no filter carries over. Search again after each case
            // returns to the form.
            Screens.click(search, R.id.kanji_search_reset_button);
            ((android.widget.Spinner) search.findViewById(R.id.kanji_search_number_strokes_spinner_1)).setSelection(cases[i][0]);
            ((android.widget.Spinner) search.findViewById(R.id.kanji_search_number_strokes_spinner_2)).setSelection(cases[i][1]);
            ((android.widget.Spinner) search.findViewById(R.id.kanji_search_jlpt_spinner)).setSelection(cases[i][2]);
            ((EditText) search.findViewById(R.id.kanji_search_meaning_text)).setText("w");
            Screens.click(search, R.id.kanji_search_search_button);
            assertEquals("case " + i, found[i], grid.getAdapter().getCount());
            Screens.click(search, R.id.kanji_search_search_again_button);
        }
    }

    // flashcards slider: a drag shows the card at the rounded value face up; other changes move nothing
    @Test
    public void kanjiFlashcardsSliderJumpsOnlyOnUserDrags() throws Exception {
        KanjiFlashcardsMainActivity cards = open(5, 32);
        com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment deck =
                (com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment) Screens.fragment(cards, com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment.class);
        // A change that does not come from the user, fromUser false, to 4 leaves the deck at
        // position 0.
        com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment.onSliderValueChanged(deck, deck.cardSlider, 4f, false);
        assertEquals(0, deck.position);
        // Flips the first card face up.
        Screens.click(cards, R.id.kanji_flashcards_card);
        // A drag to 5.6 rounds to 6, the seventh card, shown as "7 / 57" and face down even though
        // the card before it was flipped.
        com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment.onSliderValueChanged(deck, deck.cardSlider, 5.6f, true);
        assertEquals(6, deck.position);
        assertFalse(deck.backShown);
        assertTrue(Screens.texts(cards).contains("7 / 57"));
        // 57 lies past the last index, 56, so the position stays at 6.
        com.dorrevio.android.jasensei.modules.kanji.flashcards.fragments.KanjiFlashcardsMainFragment.onSliderValueChanged(deck, deck.cardSlider, 57f, true);
        assertEquals(6, deck.position);
    }

    // repetitive review: only the "include never learned" scope lets untracked kanji of the list in
    @Test
    public void kanjiQuizRepetitiveScopeDecidesWhetherUnlearnedKanjiCount() throws Exception {
        FragmentActivity setup = open(5, 5);
        Screens.click(setup, R.id.kanji_quiz_setup_advanced_options_button);
        KanjiQuizAdvancedOptionsFragment options = (KanjiQuizAdvancedOptionsFragment) setup.getSupportFragmentManager().findFragmentByTag("kanji_quiz_advanced_options");
        options.getView().findViewById(R.id.options_repetitive_mode_toggle).performClick();
        // With the learned-only scope and nothing learned, no queue is built.
        options.getView().findViewById(R.id.options_intensive_review_scope_learned_only).performClick();
        options.dismiss();
        Screens.idle();
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        assertNull(test.itemQueue);
        assertTrue(dialogText(ShadowDialog.getLatestDialog()).contains(str(R.string.alert_no_items_to_review)));
    }

    // old menus: the kanji test keeps the group saved last time, refuses a too-short group, then counts the answers through to the result
    @Test
    public void oldKanjiMenuTestCountsAnswers() throws Exception {
        // Stores jouyou 1 and group 2 in the kanji preferences before the old menus open.
        RuntimeEnvironment.getApplication().getSharedPreferences("kanji_module_prefs", 0).edit().putInt("jouyou", 1).putInt("group", 2).commit();
        Screens.mainMenu();
        com.dorrevio.android.jasensei.modules.main.activities.MainMenu old = Screens.start(com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class, new Intent());
        Screens.click(old, R.id.button_main_menu_kanji);
        com.dorrevio.android.jasensei.modules.kanji.KanjiMenu menu = Screens.start(Screens.nextStarted());
        Screens.click(menu, R.id.ButtonTest);
        android.app.Activity setup = Screens.start(Screens.nextStarted());
        android.widget.Spinner jouyou = setup.findViewById(R.id.spinner_kanji_test_jouyou);
        // The group spinner comes back at the saved position 2.
        assertEquals(2, ((android.widget.Spinner) setup.findViewById(R.id.spinner_kanji_test_group)).getSelectedItemPosition());
        // Jouyou position 4 gives a group that is too short: starting shows the too-low alert.
        jouyou.setSelection(4);
        Screens.idle();
        Screens.click(setup, R.id.button_kanji_test_start);
        android.app.Activity tooShort = Screens.start(Screens.nextStarted());
        android.app.AlertDialog alert = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.kanji_test_alert_kana_list_too_low), org.robolectric.Shadows.shadowOf(alert).getMessage().toString());
        // The alert's neutral button finishes the activity that raised it.
        alert.getButton(android.app.AlertDialog.BUTTON_NEUTRAL).performClick();
        Screens.idle();
        assertTrue(tooShort.isFinishing());
        // Jouyou position 0 gives a group long enough to start.
        jouyou.setSelection(0);
        Screens.idle();
        Screens.click(setup, R.id.button_kanji_test_start);
        com.dorrevio.android.jasensei.modules.kanji.test.activities.Test test = Screens.start(Screens.nextStarted());
        int[] buttons = {R.id.button_kanji_test_multichoice_1, R.id.button_kanji_test_multichoice_2, R.id.button_kanji_test_multichoice_3, R.id.button_kanji_test_multichoice_4};
        // quizSession is private, so reflection reads its question list.
        java.lang.reflect.Field session = test.getClass().getDeclaredField("quizSession");
        session.setAccessible(true);
        app.quiz4.QuestionDeck deck = (app.quiz4.QuestionDeck) session.get(test).getClass().getMethod("getQuestionList").invoke(session.get(test));
        // The session holds 20 questions.
        assertEquals(20, deck.getSize());
        for (int i = 0; i < 20; i++) {
            MultipleChoiceQuestion q = (MultipleChoiceQuestion) deck.getCurrent();
            int right = (int) q.getProperties().get("rightAnswerPosition");
            // The first answer is wrong, button 2 when the right position is 0 and otherwise
            // button 1, and the other 19 are right.
            Screens.click(test, buttons[i == 0 ? (right == 0 ? 1 : 0) : right]);
            // After three answers the counters read 2 right and 1 wrong.
            if (i == 2) {
                assertEquals("2", ((android.widget.TextView) test.findViewById(R.id.text_kanji_test_total_right_questions)).getText().toString());
                assertEquals("1", ((android.widget.TextView) test.findViewById(R.id.text_kanji_test_total_wrong_questions)).getText().toString());
            }
            // Runs the main-looper work due within the next 700 ms before the next answer.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(700, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
        final Intent[] next = new Intent[1];
        assertTrue(Screens.await(() -> (next[0] = Screens.nextStarted()) != null));
        android.app.Activity result = Screens.start(next[0]);
        // 19 right and 1 wrong of 20 make 95 %, and the result list holds one row per question, 20
        // in all.
        assertEquals("19", ((android.widget.TextView) result.findViewById(R.id.text_kanji_test_result_right_answers)).getText().toString());
        assertEquals("1", ((android.widget.TextView) result.findViewById(R.id.text_kanji_test_result_wrong_answers)).getText().toString());
        assertEquals("95 %", ((android.widget.TextView) result.findViewById(R.id.text_kanji_test_result_percentage)).getText().toString());
        assertEquals(20, ((android.app.ListActivity) result).getListAdapter().getCount());
    }

    // a kanji sheet's quiz runs on that kanji alone; the menu's quiz row drops it again
    @Test
    public void kanjiQuizFromTheMenuDropsAKanjiForcedBySheet() throws Exception {
        LearningValneRenActivity list = open(5, 4);
        list.onItemClick(null, kanjiPosition(list, "水"));
        Screens.idle();
        ((DetailedKanjiFragment) list.getSupportFragmentManager().findFragmentByTag("KANJI_DIALOG_DETAILED_KANJI")).launchQuiz();
        // launchQuiz from 水's sheet starts a quiz setup whose list spinner selects 水.
        FragmentActivity forced = Screens.start(Screens.nextStarted());
        android.widget.Spinner lists = forced.findViewById(R.id.kanji_quiz_setup_list_spinner);
        assertEquals("水", lists.getSelectedItem());
        // The menu's setup selects the JLPT N5 Beginner list, and none of its spinner items is 水.
        FragmentActivity setup = open(5, 5);
        lists = setup.findViewById(R.id.kanji_quiz_setup_list_spinner);
        assertEquals("JLPT N5 Beginner", lists.getSelectedItem());
        for (int i = 0; i < lists.getCount(); i++) assertFalse("水".equals(lists.getItemAtPosition(i)));
    }

    @Test
    public void strokeScorerRewardsAMatchingDrawingAndPenalisesMisses() {
        // Four strokes each accepted at accuracy 90 give a full 100 after clamping.
        app.quiz.StrokeScorer good = new app.quiz.StrokeScorer(4);
        for (int i = 0; i < 4; i++) assertEquals(app.quiz.StrokeScorer.StrokeOutcome.ACCEPTED, good.recordStroke(i, 90, true).outcome);
        assertEquals(100, app.quiz.StrokeScorer.clampScore(good.computeScore()));
        app.quiz.StrokeScorer bad = new app.quiz.StrokeScorer(4);
        // Stroke 0 missed twice gives first and then final error. A good try on it afterwards is
        // ignored as already scored.
        assertEquals(app.quiz.StrokeScorer.StrokeOutcome.FIRST_ERROR, bad.recordStroke(0, 0, false).outcome);
        assertEquals(app.quiz.StrokeScorer.StrokeOutcome.FINAL_ERROR, bad.recordStroke(0, 0, false).outcome);
        assertEquals(app.quiz.StrokeScorer.StrokeOutcome.IGNORED_ALREADY_SCORED, bad.recordStroke(0, 95, true).outcome);
        // Stroke 1 drawn right at 75 after one miss earns 5.625, and a clean stroke 2 at 60 earns
        // 12.5. computeScore then gives 13.
        bad.recordStroke(1, 0, false);
        assertEquals(5.625, bad.recordStroke(1, 75, true).awardedPoints, 1e-9);
        assertEquals(12.5, bad.recordStroke(2, 60, true).awardedPoints, 1e-9);
        assertEquals(13, bad.computeScore());
        // Index 7 lies outside the four strokes: it is not validated, and the score then drops to
        // 9.
        assertFalse(bad.recordStroke(7, 90, true).validated);
        assertEquals(9, bad.computeScore());
        // clampScore keeps 89 as it is and raises -5 to 0.
        assertEquals(89, app.quiz.StrokeScorer.clampScore(89));
        assertEquals(0, app.quiz.StrokeScorer.clampScore(-5));
    }

    @Test
    public void radicalSheetDrawingWithNothingDrawnOffersTheFeedback() throws Exception {
        RadicalsLearningListActivity list = open(13, 29);
        RadicalLearningFragment sheet = openFirstRadicalSheet(list);
        // The draw button shows the drawing layout. One drag adds one path, and the erase button
        // removes it again.
        sheet.drawButton.performClick();
        assertEquals(View.VISIBLE, sheet.drawLayout.getVisibility());
        android.view.MotionEvent down = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0);
        android.view.MotionEvent up = android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 60, 60, 0);
        sheet.drawingValidatorView.onTouchEvent(down);
        sheet.drawingValidatorView.onTouchEvent(up);
        assertEquals(1, sheet.drawingValidatorView.drawnPaths.size());
        sheet.eraseStrokeButton.performClick();
        assertEquals(0, sheet.drawingValidatorView.drawnPaths.size());
        // Validating with nothing drawn shows the feedback button, which opens the drawing
        // feedback dialog found by its tag.
        sheet.validateStrokesButton.performClick();
        Screens.idle();
        assertEquals(View.VISIBLE, sheet.displayErrorFeedbackButton.getVisibility());
        sheet.displayErrorFeedbackButton.performClick();
        Screens.idle();
        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("fragment_drawing_feedback_dialog"));
        // Validating again hides the feedback button.
        sheet.validateStrokesButton.performClick();
        assertEquals(View.GONE, sheet.displayErrorFeedbackButton.getVisibility());
    }

    @Test
    public void kanaSpeedReadingStatisticsSwitchBetweenOverallAndMission() throws Exception {
        // Row 38 of module 4 opens the kana speed-reading setup.
        android.app.Activity setup = open(4, 38);
        Screens.click(setup, R.id.button_kana_display_stats);
        android.app.Activity stats = Screens.start(Screens.nextStarted());
        assertEquals(View.VISIBLE, stats.findViewById(R.id.overall_graph_area).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.history_graph_area).getVisibility());
        // The mission radio button swaps which graph shows. The choice is stored as 0, and the
        // read uses 1 as its default, so the check passes only if 0 was written.
        stats.findViewById(R.id.radioButtonSelectedMission).performClick();
        assertEquals(View.VISIBLE, stats.findViewById(R.id.history_graph_area).getVisibility());
        assertEquals(View.GONE, stats.findViewById(R.id.overall_graph_area).getVisibility());
        assertEquals(0, stats.getSharedPreferences("kana_module_prefs", 0).getInt("kana_spdrdg_stats_selected_mode", 1));
    }

    // generator: nothing in the program starts it; started by name it shows its empty text, back leads to the old main menu
    @Test
    public void generatorStartedByNameGoesBackToTheOldMenu() throws Exception {
        // After the main menu opens, the drain loop empties the intents it started, so the intent
        // read after Back is the one Back started.
        Screens.mainMenu();
        while (Screens.nextStarted() != null) ;
        com.dorrevio.android.jasensei.modules.kanji.Generate generate = Screens.start(com.dorrevio.android.jasensei.modules.kanji.Generate.class, new Intent());
        assertEquals("", ((android.widget.TextView) generate.findViewById(R.id.textGenerate)).getText().toString());
        // Back is consumed, and it starts the old MainMenu with FLAG_ACTIVITY_CLEAR_TOP set.
        assertTrue(generate.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK)));
        Intent back = Screens.nextStarted();
        assertEquals(com.dorrevio.android.jasensei.modules.main.activities.MainMenu.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    // recognizer: nothing in the program starts it; started by name its pad holds the seventh kanji (暑, its placeholder stroke), no stroke is the wrong count, the stroke matches
    @Test
    public void recognizerStartedByNameChecksTheDrawingOfItsKanji() throws Exception {
        Screens.mainMenu();
        com.dorrevio.android.jasensei.modules.kanji.KanjiRecognizer recognizer = Screens.start(com.dorrevio.android.jasensei.modules.kanji.KanjiRecognizer.class, new Intent());
        com.dorrevio.android.jasensei.views.PrivoTorValidatorView pad = recognizer.findViewById(R.id.drawing_area);
        // The pad holds one reference stroke.
        assertEquals(1, pad.referenceStrokes.size());
        // k scales the 109-unit stroke space to the pad's shorter side, so the stroke from (20,
        // 54) to (89, 54) is drawn in pad pixels.
        float k = Math.min(pad.getWidth(), pad.getHeight()) / 109f;
        assertTrue(k > 0);
        float[][] strokes = {{20, 54, 89, 54}};
        for (int s = 0; s < strokes.length; s++) {
            // Before any stroke, the stroke count is wrong.
            if (s == 0) assertFalse(pad.hasRightStrokeCount());
            float[] p = strokes[s];
            for (int j = 0; j < p.length; j += 2) {
                // The first point of a stroke is ACTION_DOWN, the last is ACTION_UP and any point
                // between is ACTION_MOVE; event times come from j.
                int action = j == 0 ? android.view.MotionEvent.ACTION_DOWN : j == p.length - 2 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                pad.onTouchEvent(android.view.MotionEvent.obtain(0, j, action, p[j] * k, p[j + 1] * k, 0));
            }
        }
        assertTrue(pad.hasRightStrokeCount());
        // After the stroke, the rectangle accuracy must exceed 90, each shape score must be at
        // least 3, and each length accuracy must exceed 90.
        assertTrue(pad.getRectangleAccuracy() > 90);
        for (Object score : pad.getShapeAccuracies()) assertTrue(String.valueOf(score), (Double) score >= 3);
        for (Object length : pad.getLengthAccuracies()) assertTrue(String.valueOf(length), (Double) length > 90);
    }

    // kanji quiz, writing: a drawing scored wrong offers its feedback, which opens the drawing feedback dialog
    @Test
    public void kanjiQuizDrawingFeedbackOpensTheFeedbackDialog() throws Exception {
        FragmentActivity setup = open(5, 5);
        // The writing skill is chosen, then repetitive mode with never-learned kanji.
        Screens.click(setup, R.id.kanji_quiz_setup_skill_writing);
        Screens.click(setup, R.id.kanji_quiz_setup_advanced_options_button);
        KanjiQuizAdvancedOptionsFragment options = (KanjiQuizAdvancedOptionsFragment) setup.getSupportFragmentManager().findFragmentByTag("kanji_quiz_advanced_options");
        options.getView().findViewById(R.id.options_repetitive_mode_toggle).performClick();
        options.getView().findViewById(R.id.options_intensive_review_scope_include_never_learned).performClick();
        options.dismiss();
        Screens.idle();
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        // Validating with nothing drawn scores the drawing wrong and shows the feedback button.
        Screens.click(test, R.id.drawing_validate_strokes);
        assertEquals(View.VISIBLE, test.findViewById(R.id.drawing_display_error_feedback).getVisibility());
        Screens.click(test, R.id.drawing_display_error_feedback);
        assertNotNull(test.getSupportFragmentManager().findFragmentByTag("fragment_drawing_feedback_dialog"));
    }

    // radicals quiz: a new user learns new radicals from the today panel's learning tile, once radicals are among its modules;
    // each question draws its radical and "I did not know it" shows its meanings; the Quiz row then reviews again
    @Test
    public void radicalsLearningFromTheTodayPanelAsksNewRadicals() throws Exception {
        MainMenuActivity menu = Screens.mainMenu();
        app.mainmenu2.TodayFragment today = (app.mainmenu2.TodayFragment) Screens.fragment(menu, app.mainmenu2.TodayFragment.class);
        // Opens the today panel's module settings sheet, ticks radicals and applies. Then the
        // radicals learning tile starts the quiz setup.
        tapCard(laidOut(today), R.id.today_learning_settings_button, null);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) today.getChildFragmentManager().findFragmentByTag("today_learning_modules_bottom_sheet");
        tapCard(sheet.getView(), R.id.today_learning_module_option_card, str(R.string.module_name_radicals));
        tapCard(sheet.getView(), R.id.today_learning_modules_apply_button, null);
        tapCard(laidOut(today), R.id.today_learning_module_action_card, str(R.string.module_name_radicals));
        FragmentActivity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        assertNotNull(test.itemQueue);
        // A learning quiz has level 0 and asks 5 new radicals.
        assertEquals(0, test.itemQueue.getLevel());
        assertEquals(5, test.itemQueue.getQuestions().getSize());
        assertFalse(((com.dorrevio.android.jasensei.views.KanjiVGView) test.findViewById(R.id.question_radical_drawing)).strokes.isEmpty());
        Screens.click(test, R.id.self_validation_know_not_btn);
        app.kanji.Radical asked = new app.kanji.Radical(test.radicalsDao.queryById(test.itemQueue.getQuestions().getCurrent().getLastReview(), null));
        // "Don't know" shows the radical's English meanings, with each "|" turned into ", ".
        assertEquals(asked.getMeaning("en").replace("|", ", "), ((android.widget.TextView) test.findViewById(R.id.correction_right_answer_txt)).getText().toString());
        // after that learning quiz, the submenu's Quiz row reviews again
        Screens.click(open(13, 30), R.id.quiz_setup_start_button);
        // The submenu's quiz then runs at level 1.
        assertEquals(1, ((com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test) Screens.start(Screens.nextStarted())).itemQueue.getLevel());
    }

    // kanji quiz: today's learning tile asks new kanji; with a kanji due, the menu's Quiz then reviews again
    @Test
    public void kanjiLearningFromTheTodayPanelLeavesTheQuizRowAReview() throws Exception {
        app.mainmenu2.TodayFragment today = (app.mainmenu2.TodayFragment) Screens.fragment(Screens.mainMenu(), app.mainmenu2.TodayFragment.class);
        tapCard(laidOut(today), R.id.today_learning_module_action_card, str(R.string.module_name_kanji));
        FragmentActivity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test learning = Screens.start(Screens.nextStarted());
        assertEquals(0, learning.itemQueue.getLevel());
        // the kanji asked, put back to new from their sheets (state 3), are the next learning's kanji again
        ArrayList<Long> asked = askedIds(learning);
        // resetElements puts the asked kanji back to new.
        learning.trackingDao.resetElements(asked);
        tapCard(laidOut((app.mainmenu2.TodayFragment) Screens.fragment(Screens.mainMenu(), app.mainmenu2.TodayFragment.class)), R.id.today_learning_module_action_card, str(R.string.module_name_kanji));
        Screens.click(Screens.start(Screens.nextStarted()), R.id.kanji_quiz_setup_start_button);
        learning = Screens.start(Screens.nextStarted());
        // Compared as sorted ids, the next learning quiz asks the same kanji again.
        assertEquals(asked, askedIds(learning));
        // put the kanji asked in review as the kanji sheet's review dialog does (due at once)
        learning.trackingDao.insertElement(((app.kanji2.KanjiEntry) learning.itemQueue.getQuestions().getCurrent().getTag()).getKanjiId(), 0, 0, 2.5f, 0, 0, 0, 0f, 0);
        Screens.click(open(5, 5), R.id.kanji_quiz_setup_start_button);
        // With a kanji due, the menu's quiz runs at level 1.
        assertEquals(1, ((com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test) Screens.start(Screens.nextStarted())).itemQueue.getLevel());
    }

    // kanji quiz: 山 and 川, put in review from their sheets (due today), are asked by the menu's Quiz on its built-in list
    @Test
    public void kanjiQuizFromTheMenuAsksTheDueKanjiOfItsList() throws Exception {
        premium();
        LearningValneRenActivity list = open(5, 4);
        for (String kanji : new String[]{"山", "川"}) {
            DetailedKanjiFragment sheet = openSheet(list, kanji);
            // onProgressClick opens the SRS options dialog. Apply keeps its defaults, and a second
            // of main-looper work follows.
            sheet.onProgressClick();
            Screens.idle();
            app.srs.BaseSrsOptionsFragment srs = (app.srs.BaseSrsOptionsFragment) list.getSupportFragmentManager().findFragmentByTag("fragment_kanji_srs_options");
            srs.primaryApplyButton.performClick();
            org.robolectric.shadows.ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            srs.dismiss();
            sheet.dismiss();
            Screens.idle();
        }
        Screens.click(open(5, 5), R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        assertNotNull(test.itemQueue);
        assertEquals(1, test.itemQueue.getLevel());
        ArrayList<String> asked = new ArrayList<>();
        // Collects the kanji of every question; sorted, they are exactly 山 and 川.
        for (int i = 0; i < test.itemQueue.getQuestions().getSize(); i++) asked.add(((app.kanji2.KanjiEntry) test.itemQueue.getQuestions().get(i).getTag()).getKanji());
        java.util.Collections.sort(asked);
        assertEquals(java.util.Arrays.asList("山", "川"), asked);
    }

    /**
     * Kanji ids of every question in the queue, sorted so two quizzes can be compared whatever
     * order they ask in.
     */
    private static ArrayList<Long> askedIds(com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test test) {
        ArrayList<Long> ids = new ArrayList<>();
        for (int i = 0; i < test.itemQueue.getQuestions().getSize(); i++) ids.add(((app.kanji2.KanjiEntry) test.itemQueue.getQuestions().get(i).getTag()).getKanjiId());
        java.util.Collections.sort(ids);
        return ids;
    }

    /**
     * Measures and lays out the today panel's recycler at 1080×4000 px so its cards exist as views
     * tapCard can search, and returns the recycler.
     */
    static View laidOut(app.mainmenu2.TodayFragment today) {
        today.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        today.recyclerView.layout(0, 0, 1080, 4000);
        return today.recyclerView;
    }

    /** Taps the view of that id which holds the label (any, for a null label), inside root. */
    static void tapCard(View root, int id, String label) {
        // A matching view is clicked and its own children are not searched. Siblings are still
        // searched, so every match outside an already matched view gets clicked.
        if (root.getId() == id && (label == null || Screens.texts(root).contains(label))) {
            root.performClick();
            Screens.idle();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) tapCard(((android.view.ViewGroup) root).getChildAt(i), id, label);
        }
    }

    // kanji sheet of 大: the reading chip おお.きい lists the word that uses that reading
    @Test
    public void kanjiSheetReadingChipListsItsWords() throws Exception {
        LearningValneRenActivity list = open(5, 4);
        DetailedKanjiFragment sheet = openSheet(list, "大");
        // The chip is found by its exact text, and on failure the message carries the whole
        // sheet's text.
        View chip = findText(sheet.getDialog().getWindow().getDecorView(), "おお.きい");
        assertNotNull(dialogText(sheet.getDialog()), chip);
        chip.performClick();
        Screens.idle();
        AlertDialog words = (AlertDialog) ShadowDialog.getLatestDialog();
        // The reading lists one word: 大きい, with its kana in parentheses.
        assertEquals(1, words.getListView().getAdapter().getCount());
        assertEquals("大きい (おおきい)", words.getListView().getAdapter().getItem(0).toString());
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; contentEquals
     * compares by characters, so styled text matches too.
     */
    private static View findText(View view, String text) {
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    // kana speed reading statistics on a device set to Arabic: a result stored today is a bar of the last 15 days
    @Test
    public void kanaSpeedReadingStatisticsChartTodaysResultOnAnArabicDevice() throws Exception {
        java.util.Locale device = java.util.Locale.getDefault();
        // Sets Arabic as the default locale for this test and restores it in finally, so later
        // tests run with the device's locale.
        java.util.Locale.setDefault(new java.util.Locale("ar"));
        try {
            android.app.Activity setup = open(4, 38);
            app.database.SpeedResultDb results = new app.database.SpeedResultDb(setup).open();
            // A result stored through SpeedResultDb before the statistics open.
            results.insertResult(1, 60000, 40, 39, 120f, 1, 0, 0, 0, 1, 40, "");
            results.close();
            Screens.click(setup, R.id.button_kana_display_stats);
            FragmentActivity stats = Screens.start(Screens.nextStarted());
            com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgStatisticsFragment chart =
                    (com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgStatisticsFragment) Screens.fragment(stats, com.dorrevio.android.jasensei.modules.kana.speed_reading.fragments.KanaSpdRdgStatisticsFragment.class);
            // Waits until the overall chart has data, then expects a single bar.
            assertTrue(Screens.await(() -> chart.overallGraph.getData() != null));
            assertEquals(1, chart.overallGraph.getData().getDataSetByIndex(0).getEntryCount());
        } finally {
            java.util.Locale.setDefault(device);
        }
    }

    // radical sheet: changing its options reloads the list without stacking another divider
    @Test
    public void radicalSheetReloadKeepsOneDivider() throws Exception {
        RadicalsLearningListActivity list = open(13, 29);
        RadicalLearningFragment sheet = openFirstRadicalSheet(list);
        // The number of item decorations before the reload must equal the number after it.
        int decorations = sheet.listRecyclerView.getItemDecorationCount();
        sheet.onOptionsChanged();
        Screens.idle();
        assertEquals(decorations, sheet.listRecyclerView.getItemDecorationCount());
    }

    // kanji learning without the review sheet: after a miss, a tap on a choice moves on; it is no answer counted toward the repetitions
    @Test
    public void kanjiLearningWithoutReviewSheetMovesOnAfterAMiss() throws Exception {
        app.mainmenu2.TodayFragment today = (app.mainmenu2.TodayFragment) Screens.fragment(Screens.mainMenu(), app.mainmenu2.TodayFragment.class);
        tapCard(laidOut(today), R.id.today_learning_module_action_card, str(R.string.module_name_kanji));
        FragmentActivity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.kanji_quiz_setup_advanced_options_button);
        KanjiQuizAdvancedOptionsFragment options = (KanjiQuizAdvancedOptionsFragment) setup.getSupportFragmentManager().findFragmentByTag("kanji_quiz_advanced_options");
        // The toggle turns the review sheet off, read back from the settings as 0.
        options.getView().findViewById(R.id.options_review_sheet_toggle).performClick();
        options.dismiss();
        Screens.idle();
        assertEquals(0, app.kanji.settings.KanjiSettings.getDisplayReviewSheet());
        Screens.click(setup, R.id.kanji_quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.kanji.quiz.activities.Test learning = Screens.start(Screens.nextStarted());
        assertEquals(0, learning.itemQueue.getLevel());
        MultipleChoiceQuestion missed = (MultipleChoiceQuestion) learning.itemQueue.getQuestions().getCurrent();
        int right = (int) missed.getProperties().get("rightAnswerPosition");
        // A wrong choice first and then the right one: the repetitions counter of that question
        // stays at 0.
        learning.choicesAdapter.getOnItemChildClickListener().onItemChildClick(learning.choicesAdapter, null, right == 0 ? 1 : 0);
        Screens.idle();
        learning.choicesAdapter.getOnItemChildClickListener().onItemChildClick(learning.choicesAdapter, null, right);
        Screens.idle();
        assertEquals(0, (int) missed.getProperties().get("learning_repetitions"));
    }

    // radicals quiz: a new user's learning quiz from the today panel ends on a result screen titled with the radicals module
    @Test
    public void radicalsQuizResultIsTitledRadicals() throws Exception {
        app.mainmenu2.TodayFragment today = (app.mainmenu2.TodayFragment) Screens.fragment(Screens.mainMenu(), app.mainmenu2.TodayFragment.class);
        tapCard(laidOut(today), R.id.today_learning_settings_button, null);
        androidx.fragment.app.DialogFragment sheet = (androidx.fragment.app.DialogFragment) today.getChildFragmentManager().findFragmentByTag("today_learning_modules_bottom_sheet");
        tapCard(sheet.getView(), R.id.today_learning_module_option_card, str(R.string.module_name_radicals));
        tapCard(sheet.getView(), R.id.today_learning_modules_apply_button, null);
        tapCard(laidOut(today), R.id.today_learning_module_action_card, str(R.string.module_name_radicals));
        FragmentActivity setup = Screens.start(Screens.nextStarted());
        Screens.click(setup, R.id.quiz_setup_start_button);
        com.dorrevio.android.jasensei.modules.radicals.quiz.activities.Test test = Screens.start(Screens.nextStarted());
        // Answers "know" until the quiz turns busy, with 120 rounds as the bound.
        for (int i = 0; i < 120 && !test.busy; i++) {
            Screens.click(test, R.id.self_validation_know_btn);
            Screens.idle();
        }
        final Intent[] result = new Intent[1];
        assertTrue(Screens.await(() -> (result[0] = Screens.nextStarted()) != null));
        androidx.appcompat.app.AppCompatActivity shown = Screens.start(result[0]);
        // The result activity's action bar title is the radicals module name.
        assertEquals(str(R.string.module_name_radicals), shown.getSupportActionBar().getTitle().toString());
    }
}
