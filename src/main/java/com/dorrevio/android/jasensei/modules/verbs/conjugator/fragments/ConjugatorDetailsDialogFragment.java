/*
 * Looks up one verb by id, renders its conjugation tables as an HTML body, and shows that body in
 * a WebView inside a dialog whose page can call back into Java through a JavaScript bridge.
 * onCreateView wires the views, opens the verb DAO, reads display preferences and premium status,
 * and then calls loadWebContent, which asks buildConjugationHtml for the body and wraps it in a
 * full page. buildConjugationHtml reads displayMode, romajiFirst and premiumUnlocked as shared
 * state, so they must be set before it runs. The bridge methods and the lifecycle callbacks report
 * activity and context changes to the study-time timeout bridge, and scroll reports are debounced.
 */
package com.dorrevio.android.jasensei.modules.verbs.conjugator.fragments;

import app.verb.Verb;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.kana.KanaConverter;

import app.database.VerbsDao;

import app.display.DialogWindowUtils;

import app.htmlpage.HtmlPageBuilder;

import app.prefs.AppPreferences;

import app.studytime.StudyTimeFacade;

import app.webpage.BootstrapPage;

import androidx.core.content.ContextCompat;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.dialogs.DetailedKanjiFragment;

import java.util.ArrayList;

/**
 * Dialog fragment whose public fields are filled in by onCreateView; selectVerb and loadWebContent
 * depend on them, so neither may run before the view exists, or the DAO, title view and WebView
 * references are still null.
 */
public class ConjugatorDetailsDialogFragment extends DialogFragment
{
    /**
     * Opened in onCreateView and reset in onDestroy; buildConjugationHtml queries it on every
     * render, including each call to selectVerb.
     */
    public VerbsDao verbDatabase;
    /**
     * Id of the verb to render, first taken from the fragment arguments and later replaced by
     * selectVerb; a missing argument reads as 0.
     */
    public long selectedVerbId;
    /**
     * Read once per render: buildConjugationHtml makes only the matching span class visible, and
     * any other string hides all three. onCreateView overwrites it from the stored preference and
     * falls back to this initial value.
     */
    public String displayMode = "kanji"; //values can be "romaji", "kana", and "kanji"
    /**
     * Target of loadWebContent; JavaScript and the AndroidVerb bridge are enabled on it in
     * onCreateView before the first load.
     */
    public WebView detailsWebView;
    /**
     * When true, the title shows the romaji reading between the brackets instead of kana; set from
     * the verbs_preferred_romaji preference, where 0 means true.
     */
    public boolean romajiFirst;
    /**
     * Selects the filled table of other constructions over the locked placeholder table; only
     * onCreateView changes it, and only to true.
     */
    public boolean premiumUnlocked = false;
    /**
     * Elapsed-realtime stamp of the last accepted startPlayback call; starting at 0 lets the first
     * call pass the debounce check.
     */
    public long lastPlaybackTime = 0L;
    /**
     * Minimum gap in milliseconds between accepted startPlayback calls; calls that come sooner are
     * dropped, not queued.
     */
    private static final long PLAYBACK_DEBOUNCE_MS = 900L;

    /**
     * Static entry point the JavaScript bridge uses to reach the private stopPlayback of a given
     * fragment instance; the fragment passed in must not be null.
     */
    public static void stopPlaybackForFragment(ConjugatorDetailsDialogFragment fragment)
    {
        fragment.stopPlayback();
    }

    /**
     * Static entry point the bridge uses for scroll reports, so they still pass through the
     * debounce inside startPlayback.
     */
    public static void startPlaybackForFragment(ConjugatorDetailsDialogFragment fragment)
    {
        fragment.startPlayback();
    }

    /**
     * Header above the WebView; buildConjugationHtml writes the kanji and reading into it as a
     * side effect of building the HTML, and onCreateView may recolor its background.
     */
    public TextView titleView;

    /**
     * Contract for a host that supplies the selected verb id; the boxed Long return type lets an
     * implementation report no selection with null.
     */
    public interface IVerbsDetailsCallBacks
    {
        Long getSelectedVerbId();
    }
    
    /**
     * Returns the body HTML for one verb, or an empty string when the DAO finds no row for the id.
     * Sections are appended in a fixed order: header, writing buttons, optional kanji-details
     * button, verbal bases, present/past, imperative/conditional, progressive, to-want, other
     * constructions, then the closing tags. It also sets titleView, so it must run on the main
     * thread after onCreateView.
     */
    private String buildConjugationHtml(long verbID)
    {
        // Stays empty unless a row is found, and that empty string is what the caller loads for an
        // unknown id.
        String html = "";
        // The cursor is closed in both branches below, and every later read goes through the Verb
        // object rather than the cursor.
        Cursor cursor = verbDatabase.getVerbById(verbID);
        if (cursor.getCount() > 0)
        {
            // Only "fr" selects French meanings below; every other language string falls back to
            // English.
            String user_lang = AppPreferences.getLanguage(getActivity());
            final Verb verb = new Verb(cursor);
            cursor.close();
            // All three writing systems start hidden, and the branches below unhide at most one.
            // These strings are pasted into the style attribute of every conjugation span, so they
            // decide which script the page shows when it first loads.
            String displayRomajiStyle = "display:none;";
            String displayKanaStyle = "display:none;";
            String displayKanjiStyle = "display:none;";
            String extra = "";

            // An empty value ("display:;") is dropped by CSS, so the matching spans fall back to
            // their default display while the other two stay hidden. Example: displayMode "kana"
            // gives romaji and kanji "display:none;" and kana "display:;". A value outside the
            // three known modes leaves every span hidden.
            if (displayMode.equals("romaji"))
            {
                displayRomajiStyle = "display:;";
                displayKanaStyle = "display:none;";
                displayKanjiStyle = "display:none;";
            }
            else if (displayMode.equals("kana"))
            {
                displayRomajiStyle = "display:none;";
                displayKanaStyle = "display:;";
                displayKanjiStyle = "display:none;";
            }
            else if (displayMode.equals("kanji"))
            {
                displayRomajiStyle = "display:none;";
                displayKanaStyle = "display:none;";
                displayKanjiStyle = "display:";
            }

            //group
            switch (verb.getGroup())
            {
                // Group codes 1 to 4 map to the godan, ichidan and two irregular labels; any other
                // code leaves extra empty, so the heading renders as an empty grey span.
                case 1:
                    extra = getString(R.string.verb_group_godan);
                    break;
                case 2:
                    extra = getString(R.string.verb_group_ichidan);
                    break;
                case 3:
                    extra = getString(R.string.verb_group_irregular_suru);
                    break;
                case 4:
                    extra = getString(R.string.verb_group_irregular_kuru);
                    break;
            }

            String meaning = "";

            // Exact, case-sensitive comparison, so any other spelling of the language code takes
            // the English branch.
            if (user_lang.equals("fr"))
            {
                meaning = verb.getSensFr();
            }
            else //default fallback to English
            {
                meaning = verb.getSensEn();
            }

            String kana = verb.getKana();
            String romaji = verb.getRomaji();

            // The title reading defaults to kana and switches to romaji when romajiFirst is set.
            String header_title = kana;
            if (romajiFirst)
            {
                header_title = romaji;
            }

            // Reused buffer: each sheet below is assigned to ps and then appended to html, except
            // the other-constructions sheet, which is kept in its own variable and appended near
            // the end.
            String ps = ""; //place holder

            // The title is the kanji spelling followed by the chosen reading between the two
            // bracket characters given by the escapes; this is the only UI change made here
            // outside the returned HTML.
            titleView.setText(verb.getKanji() + " \u300C" + header_title + "\u300D");

            // Opens the container-fluid div that the bottom part closes. The meaning uses the pipe
            // as a sense separator, so a stored "a|b" is shown as "a, b".
            html += "<div class='container-fluid full-width'><h1 style='text-align:center'><span style='color:#555;'>" + extra + "</span></h1><p style='text-align:center'>" + meaning.replace("|", ", ") + "</p>";
            // The three buttons link to page functions named display_romaji, display_kana and
            // display_kanji; those names match the span classes used in every filled table cell
            // below.
            html += "<p style='text-align:center'>\t<a href='javascript:display_romaji()' class='btn btn-inverse' id='display_romaji_button'>Romaji</a>\t<a href='javascript:display_kana()' class='btn btn-inverse' id='display_kana_button'>Kana</a>\t<a href='javascript:display_kanji()' class='btn btn-inverse' id='display_kanji_button'>Kanji</a></p>";

            // Collects the kanji characters of the spelling, in order, for the kanji-details
            // button.
            KanaConverter catcher = new KanaConverter();
            // split("") yields one string per char; the length check below drops any empty element
            // such a split can produce.
            String[] kanjis = verb.getKanji().split("");
            ArrayList<String> valid_kanjis = new ArrayList<String>();

            for (int i = 0; i < kanjis.length; i++)
            {
                // Only characters the converter classifies as kanji are kept, so kana endings are
                // skipped. Example: a spelling of two kanji followed by one kana yields a
                // two-character kanjis_input.
                if (kanjis[i].length() > 0 && catcher.detectScript(kanjis[i]) == "kanji")
                {
                    valid_kanjis.add(kanjis[i]);
                }
            }
            // Skipped when the spelling has no kanji, for example a verb written only in kana, so
            // no details button is emitted.
            if (valid_kanjis.size() > 0)
            {
                String kanjis_input = "";
                for (int i = 0; i < valid_kanjis.size(); i++)
                {
                    kanjis_input += valid_kanjis.get(i);
                }

                // Always true once valid_kanjis is non-empty, because every element added has
                // length above zero.
                if (kanjis_input.length() > 0)
                {
                    // The href calls the page function displayDetailedKanjiSheet with the
                    // collected kanji as a single-quoted string literal; the bridge exposes a
                    // method of the same name that splits such a string back into single
                    // characters.
                    html += "<p style='text-align:center'><a class='btn' href=\"javascript:displayDetailedKanjiSheet('" + kanjis_input + "')\">" + getString(R.string.verb_kanji_details) + "</a></p>";
                }
            }

            //---------------------------
            //OTHER CONJUGATIONS SHEET
            //---------------------------
            if (premiumUnlocked)
            {
                // Full table of twelve derived constructions. Each cell holds three spans, one per
                // writing system, and each span is the stem followed by a colored ending from a
                // Verb form map and, for nine of the rows, a fixed green suffix. Example: with
                // stem S and te-form ending T, the try-to-do romaji span reads S, then T in green,
                // then "miru" in green. Orange marks masuStem and dictionaryForm endings; green
                // marks passive, causative, te and past endings.
                ps += "<div class='section_subheading'>" + getString(R.string.verbs_other_constructions) + "</div>" +
                        "\t\t\t\t\t\t<div class='row-fluid'>" +
                        "\t\t\t\t<div class='span12'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_passive) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.passive().get("romaji") + "</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.passive().get("kana") + "</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.passive().get("kanji") + "</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_causative) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.causative().get("romaji") + "</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.causative().get("kana") + "</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.causative().get("kanji") + "</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_causative_passive) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.causativePassive().get("romaji") + "</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.causativePassive().get("kana") + "</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.causativePassive().get("kanji") + "</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_want_him_to) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green;'>hoshii</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green;'>\u307B\u3057\u3044</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green;'>\u307B\u3057\u3044</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_start) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green;'>hajimeru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green;'>\u306F\u3058\u3081\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green;'>\u59CB\u3081\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_finish) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green;'>owaru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green;'>\u304A\u308F\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green;'>\u7D42\u308F\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_continue) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green;'>tsuzukeru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green;'>\u3064\u305A\u3051\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green;'>\u7D9A\u3051\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_may_might) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span><span style='color:green;'>kamoshiranai</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span><span style='color:green;'>\u304B\u3082\u3057\u308C\u306A\u3044</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span><span style='color:green;'>\u304B\u3082\u3057\u308C\u306A\u3044</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_can_be_able) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span><span style='color:green;'>koto ga dekiru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span><span style='color:green;'>\u3053\u3068 \u304C \u3067\u304D\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span><span style='color:green;'>\u3053\u3068 \u304C \u3067\u304D\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_can_allowed) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green;'>mo ii desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green;'>\u3082 \u3044\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green;'>\u3082 \u3044\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_advice) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.past().get("romaji") + "</span><span style='color:green;'>hou ga ii desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.past().get("kana") + "</span><span style='color:green;'>\u307B\u3046\u304C\u3044\u3044\u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.past().get("kanji") + "</span><span style='color:green;'>\u307B\u3046\u304C\u3044\u3044\u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_try_to_do) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green;'>miru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green;'>\u307F\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green;'>\u307F\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t</div>";
            }
            else
            {
                // Locked variant with the same twelve row labels. The first row's second cell uses
                // rowspan='12', so one "Premium" cell covers the value column of all twelve rows,
                // which is why the later rows have only a label cell. Adding or removing a row
                // here means changing that rowspan as well.
                ps += "<div class='section_subheading'>" + getString(R.string.verbs_other_constructions) + "</div>" +
                        "\t\t\t\t\t\t<div class='row-fluid'>" +
                        "\t\t\t\t<div class='span12'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_passive) + "</td>" +
                        "\t\t\t\t\t\t<td rowspan='12' style='text-align:center; font-size:1.3em; font-weight:bold; color:red; vertical-align:middle'>Premium" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_causative) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_causative_passive) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_want_him_to) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_start) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_finish) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_continue) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_may_might) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_can_be_able) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_can_allowed) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_advice) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_try_to_do) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t</div>";
            }
            // the other constructions sheet is appended after the main tables
            String otherConstructions = ps;
            //---------------------------
            //BASE CONJUGATIONS SHEET
            //---------------------------
            ps = "<br/><div class='row-fluid'>\t<div class='span12'>\t\t<!--<div class='window blue'>-->\t\t\t<div class='section_subheading'>" + getString(R.string.verbs_verbal_bases) + "</div>\t\t\t\t\t\t<div class='row-fluid'>\t\t\t\t<div class='span6'>\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>\t\t\t\t<tbody>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.negative().get("romaji") + "</span>(nai)</span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.negative().get("kana") + "</span>(\u306A\u3044)</span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.negative().get("kanji") + "</span>(\u306A\u3044)</span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_dictionary_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span></span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span></span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span></span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_conjunctive_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span>(masu)</span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span>(\u307E\u3059)</span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span>(\u307E\u3059)</span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t</tbody>\t\t\t</table>\t\t\t\t</div>\t\t\t\t<div class='span6'>\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>\t\t\t\t<tbody>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_conditional_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.conditional().get("romaji") + "</span>(ba)</span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.conditional().get("kana") + "</span>(\u3070)</span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.conditional().get("kanji") + "</span>(\u3070)</span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_imperative_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.imperative().get("romaji") + "</span></span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.imperative().get("kana") + "</span></span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.imperative().get("kanji") + "</span></span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_volitional_base) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.volitional().get("romaji") + "</span></span>\t\t\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.volitional().get("kana") + "</span></span>\t\t\t\t\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.volitional().get("kanji") + "</span></span>\t\t\t\t\t\t</td>\t\t\t\t\t</tr>\t\t\t\t</tbody>\t\t\t</table>\t\t\t\t</div>\t\t\t</div>";
            // Verbal-bases sheet: it opens a row-fluid and a span12 that stay open until the
            // bottom part, then two span6 tables of three rows each, with the negative, dictionary
            // and conjunctive bases on the left and the conditional, imperative and volitional
            // bases on the right. Every ending is orange, and the parenthesized suffix, where
            // present, names the form it feeds; stem S with negative ending N renders S, N, then
            // "(nai)" in romaji. The commented-out window div pairs with the commented-out closing
            // tag in the bottom part.
            html += ps;
            //---------------------------
            //PRESENT FUTURE & PAST SHEET
            //---------------------------
            ps = "\t\t\t\t\t\t\t\t\t<div class='row-fluid'>\t\t\t\t<div class='span6'>\t\t\t\t\t<div class='section_subheading'>" + getString(R.string.verbs_present_future) + "</div>\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>\t\t\t\t<tbody>\t\t\t\t\t<tr>\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>\t\t\t\t\t\t<td>\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span></span>\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.negative().get("romaji") + "</span><span style='color:green'>nai</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.negative().get("kana") + "</span><span style='color:green'>\u306A\u3044</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.negative().get("kanji") + "</span><span style='color:green'>\u306A\u3044</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>masu</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u307E\u3059</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u307E\u3059</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>masen</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u307E\u305B\u3093</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u307E\u305B\u3093</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t\t<div class='span6'>" +
                    "\t\t\t\t\t<div class='section_subheading'>" + getString(R.string.verbs_past) + "</div>" +
                    "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                    "\t\t\t\t<tbody>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.past().get("romaji") + "</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.past().get("kana") + "</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.past().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.negative().get("romaji") + "</span><span style='color:green'>nakatta</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.negative().get("kana") + "</span><span style='color:green'>\u306A\u304B\u3063\u305F</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.negative().get("kanji") + "</span><span style='color:green'>\u306A\u304B\u3063\u305F</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>mashita</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u307E\u3057\u305F</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u307E\u3057\u305F</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>masen deshita</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u307E\u305B\u3093 \u3067\u3057\u305F</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u307E\u305B\u3093 \u3067\u3057\u305F</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t</div>";
            // Present/future and past tables side by side, four rows each: plain and polite,
            // affirmative and negative. The past affirmative plain row uses the green past ending
            // alone, and every other row is an orange base ending plus, in most rows, a green
            // suffix. Example: stem S and masu-stem ending M give S, M, then "masen deshita" in
            // the romaji span of the past negative polite row, with no spaces between the parts.
            html += ps;
            //---------------------------
            //IMPERATIVE & CONDITIONAL SHEET
            //---------------------------
            ps = "\t\t\t<div class='row-fluid'>" +
                    "\t\t\t\t<div class='span6'>" +
                    "\t\t\t\t\t<div class='section_subheading'>" + getString(R.string.verbs_imperative) + "</div>" +
                    "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                    "\t\t\t\t<tbody>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_plain) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_polite) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> kudasai</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u304F\u3060\u3055\u3044</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u304F\u3060\u3055\u3044</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_domineering) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>nasai</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u306A\u3055\u3044</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u306A\u3055\u3044</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_arrogant) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.imperative().get("romaji") + "</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.imperative().get("kana") + "</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.imperative().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t\t<div class='span6'>" +
                    "\t\t\t\t\t<div class='section_subheading'>" + getString(R.string.verbs_conditional) + "</div>" +
                    "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                    "\t\t\t\t<tbody>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_form_in_to) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span><span style='color:green'>to</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span><span style='color:green'>\u3068</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span><span style='color:green'>\u3068</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_form_in_ba) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.conditional().get("romaji") + "</span><span style='color:green'>ba</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.conditional().get("kana") + "</span><span style='color:green'>\u3070</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.conditional().get("kanji") + "</span><span style='color:green'>\u3070</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_form_in_tara) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.provisional().get("romaji") + "</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.provisional().get("kana") + "</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.provisional().get("kanji") + "</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t\t<tr>" +
                    "\t\t\t\t\t\t<td>" + getString(R.string.verbs_form_in_nara) + "</td>" +
                    "\t\t\t\t\t\t<td>" +
                    "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("romaji") + "</span><span style='color:green'> nara</span></span>" +
                    "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kana") + "</span><span style='color:green'> \u306A\u3089</span></span>" +
                    "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.dictionaryForm().get("kanji") + "</span><span style='color:green'> \u306A\u3089</span></span>" +
                    "\t\t\t\t\t\t</td>" +
                    "\t\t\t\t\t</tr>" +
                    "\t\t\t\t</tbody>" +
                    "\t\t\t</table>" +
                    "\t\t\t\t</div>" +
                    "\t\t\t</div>";
            // Imperative and conditional tables. The imperative rows are te-form alone, te-form
            // plus " kudasai", masu-stem plus "nasai", and the imperative ending. The conditional
            // rows are dictionary form plus "to", conditional ending plus "ba", the provisional
            // ending alone, and dictionary form plus " nara". Suffixes that start with a space
            // render with a gap after the ending.
            html += ps;
            //---------------------------
            //PROGRESSIVE & DURATIVE SHEET
            //---------------------------
            if (!verb.getKanji().equals("\u5728\u308B") && !verb.getKanji().equals("\u5C45\u308B") && !verb.getKanji().equals("\u6709\u308B") && !verb.getKanji().equals("\u3044\u308B"))
            {
                // Built only when the kanji spelling matches none of the four escaped spellings
                // compared above. Eight rows pair the green te-form ending with a space-led
                // suffix, split into present/future and past tables, and each table has a
                // colspan='2' title row in place of a section heading per column.
                ps = "<div class='section_subheading'>" + getString(R.string.verbs_progressive_durative) + "</div>" +
                        "\t\t\t<div class='row-fluid'>" +
                        "\t\t\t\t<div class='span6'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td colspan='2' style='text-align:center; font-weight:bold'>" + getString(R.string.verbs_present_future) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> iru</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u308B</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u308B</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> inai</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u306A\u3044</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u306A\u3044</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> imasu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u307E\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u307E\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> imasen</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u307E\u305B\u3093</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u307E\u305B\u3093</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t\t<div class='span6'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td colspan='2' style='text-align:center; font-weight:bold'>" + getString(R.string.verbs_past) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> ita</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> inakatta</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u306A\u304B\u3063\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u306A\u304B\u3063\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> imashita</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u307E\u3057\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u307E\u3057\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:green;'>" + verb.teForm().get("romaji") + "</span><span style='color:green'> imasen deshita</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:green;'>" + verb.teForm().get("kana") + "</span><span style='color:green'> \u3044\u307E\u305B\u3093 \u3067\u3057\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:green;'>" + verb.teForm().get("kanji") + "</span><span style='color:green'> \u3044\u307E\u305B\u3093 \u3067\u3057\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t</div>";
                html += ps;
            }
            //---------------------------
            //TO WANT SHEET
            //---------------------------
            if (!verb.getKanji().equals("\u6709\u308B"))
            {
                // Skipped only for the last of the four spellings excluded from the progressive
                // sheet, so the other three still get this one. All eight rows use the orange
                // masu-stem ending followed by a green suffix with no leading space; stem S and
                // masu-stem ending M give S, M, then "takunakatta desu".
                ps = "<div class='section_subheading'>" + getString(R.string.verbs_to_want) + "</div>" +
                        "\t\t\t<div class='row-fluid'>" +
                        "\t\t\t\t<div class='span6'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td colspan='2' style='text-align:center; font-weight:bold'>" + getString(R.string.verbs_present_future) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>tai</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u3044</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u3044</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takunai</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304F\u306A\u3044</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304F\u306A\u3044</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>tai desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takunai desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304F\u306A\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304F\u306A\u3044 \u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t\t<div class='span6'>" +
                        "\t\t\t\t\t<table class='table' align='center' style='background-color:#FFF'>" +
                        "\t\t\t\t<tbody>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td colspan='2' style='text-align:center; font-weight:bold'>" + getString(R.string.verbs_past) + "</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takatta</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304B\u3063\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304B\u3063\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_plain) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takunakatta</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304F\u306A\u304B\u3063\u305F</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304F\u306A\u304B\u3063\u305F</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_affirmative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takatta desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304B\u3063\u305F \u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304B\u3063\u305F \u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t\t<tr>" +
                        "\t\t\t\t\t\t<td>" + getString(R.string.verbs_negative_polite) + "</td>" +
                        "\t\t\t\t\t\t<td>" +
                        "\t\t\t\t\t\t\t<span class='display_romaji' style='" + displayRomajiStyle + "'>" + verb.stem().get("romaji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("romaji") + "</span><span style='color:green'>takunakatta desu</span></span>" +
                        "\t\t\t\t\t<span class='display_kana' style='" + displayKanaStyle + "'>" + verb.stem().get("kana") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kana") + "</span><span style='color:green'>\u305F\u304F\u306A\u304B\u3063\u305F \u3067\u3059</span></span>" +
                        "\t\t\t<span class='display_kanji' style='" + displayKanjiStyle + "'>" + verb.stem().get("kanji") + "<span style='color:#FF7F00;'>" + verb.masuStem().get("kanji") + "</span><span style='color:green'>\u305F\u304F\u306A\u304B\u3063\u305F \u3067\u3059</span></span>" +
                        "\t\t\t\t\t\t</td>" +
                        "\t\t\t\t\t</tr>" +
                        "\t\t\t\t</tbody>" +
                        "\t\t\t</table>" +
                        "\t\t\t\t</div>" +
                        "\t\t\t</div>";
                html += ps;
            }
            // Built first but appended here, so the premium or locked table sits below the to-want
            // sheet in both branches.
            html += otherConstructions;
            //----------------------
            //BOTTOM PART
            //----------------------
            ps = "\t\t<!--</div>-->" +
                    "\t</div></div></div>";
            // The commented marker mirrors the commented-out window div. The three closing divs
            // end the span12 and row-fluid opened by the bases sheet and the container-fluid
            // opened with the header, so adding or removing an open tag above means adjusting
            // these.
            html += ps;
            // The outer wrapper adds vertical margins and is only added when a verb was found, so
            // the not-found case returns a bare empty string.
            html = "<div style='margin-top:20px; margin-bottom:20px;'>" + html + "</div>";
        }
        else
        {
            // No row for the id: the cursor is still closed, and the title view keeps its previous
            // text.
            cursor.close();
        }
        return  html;
    }

    /**
     * Reports medium activity to the study-time timeout bridge and does not touch the WebView. Any
     * exception raised while reaching the bridge is swallowed, so the calling bridge method
     * carries on.
     */
    private void stopPlayback()
    {
        try
        {
            StudyTimeFacade.getInstance().getTimeoutBridge().onMediumActivity();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Reports weak activity at most once per debounce window; the timestamp is updated before the
     * bridge call, so a failing call still starts a new window.
     */
    private void startPlayback()
    {
        // elapsedRealtime is monotonic, so wall-clock changes cannot shorten or extend the window.
        long now = SystemClock.elapsedRealtime();
        // Dropped calls return before touching the timestamp. Example with 900 ms: calls at 1000,
        // 1500 and 2000 accept 1000, drop 1500 (500 < 900) and accept 2000 (1000 >= 900), so a
        // steady stream 500 ms apart is reported every other time rather than suppressed
        // indefinitely.
        if (now - lastPlaybackTime < PLAYBACK_DEBOUNCE_MS)
        {
            return;
        }
        lastPlaybackTime = now;

        try
        {
            StudyTimeFacade.getInstance().getTimeoutBridge().onWeakActivity();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Called from onStart: tells the bridge the context resumed; failures are ignored like the
     * other bridge calls.
     */
    private void resumePlayback()
    {
        try
        {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextResumedPaused();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Called from onStop: tells the bridge the context was exited; failures are ignored.
     */
    private void pausePlayback()
    {
        try
        {
            StudyTimeFacade.getInstance().getTimeoutBridge().onContextExited();
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Renders selectedVerbId into a complete page and loads it; it is public so selectVerb and
     * onCreateView share one path. It must run on the main thread after onCreateView has assigned
     * the DAO, title view and WebView.
     */
    public void loadWebContent()
    {
        String conjugationsHTML = buildConjugationHtml(selectedVerbId);

        // The night-mode flag comes from a resource boolean, so the page theme follows the
        // resource configuration rather than a stored preference.
        BootstrapPage bootStrapPage = new BootstrapPage(getResources().getBoolean(R.bool.night_mode));
        // conjugationsHTML is passed as the page body content, and the builder and page objects
        // supply the surrounding markup.
        HtmlPageBuilder pageBuilder = new HtmlPageBuilder(bootStrapPage, "JA Sensei", "Sample Publisher", "", conjugationsHTML);
        pageBuilder.setBaseName("sans_serif.css");
        pageBuilder.setBaseContent("verbs_detailed_verb.js");

        String finalHTML = pageBuilder.render();

        // Loads the page from the string as UTF-8 with no base URL; each call replaces the
        // previously shown page.
        detailsWebView.loadDataWithBaseURL(null, finalHTML, "text/html", "UTF-8", null);
        // A new client is set on every load. It routes page console output to logcat under the
        // "Javascript Console" tag with line number and source, and returning true marks each
        // message as handled.
        detailsWebView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage)
            {
                Log.d("Javascript Console", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });
    }

    public class DetailedVerbJavascriptInterface
    {
        /**
         * Fragment whose activity, preferences and activity hooks the bridge methods use; set once
         * in the constructor.
         */
        ConjugatorDetailsDialogFragment verbFragement;

        /** Instantiate the interface for the given fragment */
        public DetailedVerbJavascriptInterface(ConjugatorDetailsDialogFragment fragment)
        {
            verbFragement = fragment;
        }

        /**
         * Takes a string of kanji from the page, reports medium activity, splits the string into
         * one-character strings and opens the kanji-details dialog with them. An empty string
         * opens no dialog. Example: a two-kanji string becomes a list of two strings under the
         * args_selected_kanji_stringarray key.
         */
        @JavascriptInterface
        public void displayDetailedKanjiSheet(String kanjis)
        {
            stopPlaybackForFragment(verbFragement);
            FragmentManager manager = verbFragement.getActivity().getSupportFragmentManager();
            DetailedKanjiFragment detailedFragment = new DetailedKanjiFragment();
            KanaConverter catcher = new KanaConverter();
            String[] kanjiSelectedstring = kanjis.split("");
            ArrayList<String> kanjiSelectedArray = new ArrayList<String>();

            for (int i = 0; i < kanjiSelectedstring.length; i++)
            {
                // Drops empty pieces that split("") can yield, so only real characters reach the
                // list.
                if (kanjiSelectedstring[i].length() > 0)
                {
                    kanjiSelectedArray.add(kanjiSelectedstring[i]);
                }

            }

            if (kanjiSelectedArray.size() > 0)
            {
                // The list travels in the arguments bundle, which the framework keeps with the
                // fragment if it is recreated.
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("args_selected_kanji_stringarray", kanjiSelectedArray);
                detailedFragment.setArguments(bundle);
                // A freshly created fragment is never added yet, so the tag lookup is what stops a
                // second details dialog from opening when the link is tapped again while one is
                // showing.
                if (!detailedFragment.isAdded() && manager.findFragmentByTag("fragment_detailed_kanji") == null)
                {
                    detailedFragment.show(manager, "fragment_detailed_kanji");
                }
            }

        }

        /**
         * Shows the given text as a short toast on the fragment's activity.
         */
        @JavascriptInterface
        public void showToast(final String toast)
        {
            Toast.makeText(verbFragement.getActivity(), toast, Toast.LENGTH_SHORT).show();
        }

        /**
         * Persists the writing system chosen in the page under verbs_preferred_verb_writing, which
         * onCreateView reads into displayMode the next time the view is created; the current page
         * is not rebuilt. commit() writes synchronously before the confirmation toast, so "kana"
         * is confirmed as "KANA".
         */
        @JavascriptInterface
        public void saveWritingPreference(final String value)
        {
            stopPlaybackForFragment(verbFragement);
            SharedPreferences preferences = AppPreferences.getPreferences(verbFragement.getActivity(), "verbs_module_prefs");
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("verbs_preferred_verb_writing", value);
            editor.commit();

            showToast(value.toUpperCase());
        }

        /**
         * Scroll reports from the page count as weak activity and pass through the 900 ms debounce
         * in startPlayback, so fast scrolling produces at most one report per window.
         */
        @JavascriptInterface
        public void onTextScrolled()
        {
            startPlaybackForFragment(verbFragement);
        }
    }


    /**
     * Public no-argument constructor so the framework can recreate the fragment; all inputs come
     * through the arguments bundle instead.
     */
    public ConjugatorDetailsDialogFragment()
    {

    }

    /**
     * Switches the dialog to another verb and re-renders at once; the view must already exist,
     * because loadWebContent uses the DAO and WebView set in onCreateView.
     */
    public void selectVerb(long verbId)
    {
        selectedVerbId = verbId;
        loadWebContent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    /**
     * Keeps the default dialog; its title bar is removed in onCreateView.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * Sets up views and state in a fixed order: title feature, inflate, open the DAO, find views,
     * read arguments, configure the WebView and bridge, read preferences and premium status, and
     * only then render, because buildConjugationHtml reads all of them. The arguments bundle must
     * be set, since getArguments() is dereferenced without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        /*
         * GETTING REFERENCES
         */
        if (this.getDialog() != null && this.getDialog().getWindow() != null)
        {
            // requestFeature must come before the dialog content is set, which is why it precedes
            // the inflate; the guard skips it when there is no dialog window.
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        final View view = inflater.inflate(R.layout.fragment_verbs_conjugator_details, container, false);
        verbDatabase = new VerbsDao(getActivity());
        // Opened on each view creation and paired with resetDatabase in onDestroy; every render
        // queries through this instance.
        verbDatabase.open();

        titleView = (TextView)view.findViewById(R.id.sheet_title);

        detailsWebView = (WebView)view.findViewById(R.id.readalong_verb_view);
        // getLong returns 0 when the key is absent, and buildConjugationHtml then returns an empty
        // body unless a verb with id 0 exists.
        selectedVerbId = this.getArguments().getLong("args_selected_verb_id");

        if (this.getArguments().containsKey("args_display_close_button"))
        {
            int closeId = this.getArguments().getInt("args_display_close_button");
        }

        // When the flag is true, the title bar gets the dark blue color resource; a false or
        // absent flag leaves the layout's color.
        if (this.getArguments().containsKey("args_display_background_color"))
        {
            boolean isVocab = this.getArguments().getBoolean("args_display_background_color");
            if (isVocab)
            {
                int darkBlue = ContextCompat.getColor(getActivity(), R.color.ja_dark_blue); //Dark blue
                titleView.setBackgroundColor(darkBlue);
            }
        }

        // Required for the javascript: links in the generated body and for the page's calls into
        // AndroidVerb.
        detailsWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a client keeps link navigation inside this WebView; the empty onPageFinished
        // adds no further behavior.
        detailsWebView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String url)
            {
            }
        });

        // Expose the JavaScript interface to the page as "AndroidVerb"
        detailsWebView.addJavascriptInterface(new DetailedVerbJavascriptInterface(this), "AndroidVerb");

        //get preferred romaji display
        SharedPreferences preferences = AppPreferences.getPreferences(getActivity(), "verbs_module_prefs");
        // A missing key reads as 0, so romaji-first is the default; any other stored int shows
        // kana in the title.
        romajiFirst = false;
        int preferredRomaji = preferences.getInt("verbs_preferred_romaji", 0);
        if (preferredRomaji == 0)
        {
            romajiFirst = true;
        }
        // Falls back to the current displayMode, "kanji" by default, when nothing was saved;
        // saveWritingPreference writes this same key.
        displayMode = preferences.getString("verbs_preferred_verb_writing", displayMode);

        // Checked on each view creation; premiumUnlocked is only ever switched on, so a value that
        // is already true stays true.
        if (JaSenseiApplication.isPremium(getActivity()))
        {
            premiumUnlocked = true;
        }

        // Runs last, after every field that buildConjugationHtml reads has been set.
        loadWebContent();

        return view;
    }


    /**
     * resetDatabase runs after the superclass teardown and pairs with open() in onCreateView; it
     * assumes onCreateView ran, since verbDatabase is only assigned there.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        verbDatabase.resetDatabase();
    }

    /**
     * Reports the resumed context, then sizes the dialog: full screen unless the screen_is_large
     * resource is true, in which case a width ratio of 0.5 is applied. Sizing happens here because
     * the dialog window is showing by onStart.
     */
    @Override
    public void onStart()
    {
        super.onStart();
        resumePlayback();

        if(getActivity() != null)
        {
            if(!getActivity().getResources().getBoolean(R.bool.screen_is_large))
            {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.defaultFullScreen());
            }
            else
            {
                DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
            }
        }
    }

    /**
     * pausePlayback runs before super.onStop, so the bridge hears about the exit while the
     * fragment is still started.
     */
    @Override
    public void onStop()
    {
        pausePlayback();
        super.onStop();
    }
}
