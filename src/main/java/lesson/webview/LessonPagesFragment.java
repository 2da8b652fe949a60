package lesson.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.tabs.TabLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dialogues.container.fragments.DialoguesGeneral2026Fragment;
import com.dorrevio.android.jasensei.modules.vocabulary.learning.fragments.VocabularyLearningListFragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.audiocache.Phrase;
import app.database.LessonExercises;
import app.database.LessonPagesDao;
import app.database.LessonsDao;
import app.database.PhraseDao;
import app.database.VocabularyListDao;
import app.db.model.Exercise;
import app.db.model.Lesson2;
import app.db.model.TextBlock;
import app.dictionary.WordList;
import app.prefs.AppPreferences;
import app.studytime.StudyTimeFacade;
import callbacks.PhraseSelectionListener;
import vocabulary5.VocabularySettings;

/**
 * Activités de Lessons : navigation entre les pages (fragment enfant)
 */
public class LessonPagesFragment extends Fragment {    
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public LottieAnimationView swipeAnimation;
    public PhraseSelectionListener listener;
    
    // id de la leçon courante
    public Long lessonId = 1L;
    public Lesson2 currentLesson = null;
    public List pages = new ArrayList();
    
    public LessonsDao lessonDao;
    public LessonPagesDao pageDao;
    public LessonExercises exerciseDao;
    public VocabularyListDao vocabularyDao;
    public PhraseDao phraseDao;

    public static LessonPagesFragment newInstance(Long lessonId) {
        LessonPagesFragment fragment = new LessonPagesFragment();
        Bundle args = new Bundle();
        args.putLong("ARGS_LESSON_ID", lessonId);
        fragment.setArguments(args);
        return fragment;
    }
    
    /**
     * Adapter du pager de pages
     */
    public class LessonPagerAdapter extends FragmentPagerAdapter {        
        public final List fragments = new ArrayList<>();
        public final List titles = new ArrayList<>();

        public LessonPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed; other pages the pager keeps alive stay at most
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
        
        /**
         * Every data-set change discards all pages instead of keeping any by position. Together
         * with the removal in reload, a rebuilt lesson never shows a stale page.
         */
        @Override
        public int getItemPosition(Object o) {
            // force la recréation des fragments
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        /**
         * The fragments and titles lists stay index-aligned because both grow only here. getItem
         * and getPageTitle read the same position.
         */
        public void addPage(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return (CharSequence) titles.get(position);
        }
    }
    
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching fails at once if the host does not implement PhraseSelectionListener, so
        // listener is non-null from attach to detach.
        if (context instanceof PhraseSelectionListener) {
            // garder en mémoire la référence du listener
            listener = (PhraseSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement IDialogues");
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the argument, the fragment falls back to lesson 1.
        if (getArguments() != null && getArguments().containsKey("ARGS_LESSON_ID")) {
            this.lessonId = getArguments().getLong("ARGS_LESSON_ID", 1L);
        }
        
        // All DAOs are opened here, before onViewCreated calls reload, which queries them.
        lessonDao = new LessonsDao(getContext());
        lessonDao.open();
        pageDao = new LessonPagesDao(getContext());
        pageDao.open();
        exerciseDao = new LessonExercises(getContext());
        exerciseDao.open();
        vocabularyDao = new VocabularyListDao(getContext());
        vocabularyDao.open2();
        phraseDao = new PhraseDao(getContext());
        phraseDao.open();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lessons_container_2025, container, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        
        // Study-time tracking and the background image run only while the fragment is started;
        // onStop undoes both.
        startTracking();
        
        JaSenseiApplication.setBackgroundImage(getContext());
    }
    
    @Override
    public void onStop() {
        super.onStop();
        
        stopTracking();
        
        JaSenseiApplication.releaseBackgroundImage(getContext());
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        swipeAnimation = (LottieAnimationView) view.findViewById(R.id.swipe_animation);
        
        reload();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (lessonDao != null) lessonDao.notifyChanged();
        if (pageDao != null) pageDao.notifyChanged();
        if (exerciseDao != null) exerciseDao.close();
        if (vocabularyDao != null) vocabularyDao.invalidateCache();
        if (phraseDao != null) phraseDao.resetHelper();
    }
    
    public void reload() {
        // retirer les fragments enfants précédents
        if (this.getChildFragmentManager().getFragments() != null) {
            // FragmentPagerAdapter finds existing page fragments by tag and reuses them instead of
            // calling getItem. The old children are removed first so the new adapter's fragments
            // are the ones shown.
            for (Fragment fragment : this.getChildFragmentManager().getFragments()) {
                this.getChildFragmentManager().beginTransaction().remove(fragment).commit();
            }
        }
        pages.clear();
        
        // réinitialiser l'adapter
        viewPager.setAdapter(null);
        
        // récupérer la leçon actuelle    
        Cursor cLesson = lessonDao.getLessonById(lessonId);
        if(cLesson != null) {
            // vérifier que la requête a retourné un et un seul résultat
            if(cLesson.getCount() == 1) {
                // récupérer l'élément
                cLesson.moveToFirst();
                // currentLesson is replaced only when exactly one row matches; otherwise the
                // previous value is kept.
                currentLesson = new Lesson2(cLesson);
            }        
            cLesson.close();
        }
        
        // récupérer la liste des pages de cette leçon
        Cursor cursor = this.pageDao.getLessonPages(this.lessonId);
        if(cursor != null) {
            if(cursor.getCount() > 0) {
                // parcourir les résultats
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    TextBlock lp = new TextBlock(cursor);
                    pages.add(lp);
                }
            }
            // fermer le curseur
            cursor.close();
        }       
        
        // faire le setup
        setupPages(viewPager);
    }
    
    public final void trackLessonPage() {
        try {
            // Any exception is swallowed so a tracking failure never interrupts a page change.
            StudyTimeFacade.getInstance().getContextBridge().onMediumActivity();
        } catch (Exception e) {
            // ignore tracking failures
        }
    }

    private void startTracking() {
        try {
            StudyTimeFacade.getInstance().getContextBridge().onContextEntered();
        } catch (Exception e) {
            // ignore tracking failures
        }
    }

    private void stopTracking() {
        try {
            StudyTimeFacade.getInstance().getContextBridge().onContextExited();
        } catch (Exception e) {
            // ignore tracking failures
        }
    }
    
    /**
     * Remplissage de la section exercices avec les exercices (ou une notice si le module d'exercices n'est pas disponible)
     * @param page Le code HTML d'une page
     * @return la page avec les exercices
     */
    public final String fillExercises(String page) {
        String oData = "";
        SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "lessons_module_prefs");
        
        // A flag of 0, or no flag at all, means the exercises module is absent. The notice is then
        // put first and only the first exercise is rendered after it.
        if(preferences.getInt("module_installed", 0) == 0) {
            // module d'exercices de leçons non disponibles, afficher une notice d'informations
            oData += "<div class='alert alert-info' style='text-align:center'><i class='fa fa-info-circle'></i> "+getString(R.string.lessons_get_more_exercises)+"</div>";
        }
        
        // récupérer la liste des exercices pour cette leçon
        Cursor cursor = this.exerciseDao.getLessonExercises(this.lessonId);
        if(cursor != null) {
            // parcourir les exercices
            int exerciceCount = 0;
            cursor.moveToPosition(-1);
            while(cursor.moveToNext()) {
                // Numbering starts at 1 and is shared by the element ids and the button. Exercise
                // 3 gets exercice_enonce_3, exercice_correction_3 and show_correction(3).
                exerciceCount++;
                Exercise exercise = new Exercise(cursor);
                oData += "<div id='exercice_enonce_"+exerciceCount+"'><h3>"+getString(R.string.exercise)+" "+exerciceCount+"</h3>"+exercise.getStatementFor(AppPreferences.getLanguage(getContext()))+"<input type='button' class='btn btn-success' value='"+getString(R.string.correction)+"' onclick='show_correction("+exerciceCount+")' /><div id='exercice_correction_"+exerciceCount+"' style='display:none;'>"+exercise.getCorrectionFor(AppPreferences.getLanguage(getContext()))+"</div></div><br/>";

                if(preferences.getInt("module_installed", 0) == 0) {
                    // module non installé --> un seul exercice affiché
                    break;
                }
            }
            // fermer le curseur
            cursor.close();
        }
        
        // Every {exercices} or {exercises} occurrence receives the same block. Without a cursor,
        // only the notice or an empty string is inserted.
        page = page.replace("{exercices}", oData).replace("{exercises}", oData);
        return page;
    }
    
    // exemple HTML:
    // Text... Here is an {PHRASE_2} ...
    // Bien *poli* {PHRASE_5} {PHRASE_6}
    public final String replacePhraseTags(String page, PhraseDao phraseDao) {
        // Only digits can follow PHRASE_, so parseLong fails only past the long range, as with a
        // 20-digit id. Such a tag stays in the text as written.
        Pattern pattern = Pattern.compile("\\{PHRASE_\\d+\\}");
        Matcher matcher = pattern.matcher(page);
        StringBuffer sb = new StringBuffer();
        
        while (matcher.find()) {
            String tag = matcher.group(0); // ex: {PHRASE_2}
            String idStr = tag.replace("{PHRASE_", "").replace("}", "");
            
            long phraseId;
            try {
                phraseId = Long.parseLong(idStr);
            } catch (NumberFormatException e) {
                // ignorer si ID invalide
                continue;
            }
                
            // utiliser phraseDao.getPhraseById pour récupérer la phrase
            Cursor cursor = phraseDao.getPhraseById(phraseId);
            // A tag whose phrase has no row never reaches appendReplacement. The next
            // appendReplacement or appendTail copies it into the result unchanged.
            if (cursor != null && cursor.moveToFirst()) {
                // créer l'objet Phrase
                Phrase phrase = new Phrase(cursor);
                cursor.close();
                
                // générer le HTML avec toHtml adapté à cette page
                String replacement = phrase.toHtml(
                    getContext(),
                    AppPreferences.getLanguage(getContext()),
                    true,
                    true,
                    true,
                    true,
                    false,
                    true,
                    true,
                    true,
                    true,
                    true
                );
                
                matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
                continue;
            }
            
            // This closes the cursor when it returned no row; the found path has already closed
            // it.
            if (cursor != null) cursor.close();
        }
        
        matcher.appendTail(sb);
        return sb.toString();
    }

    // METHODE AJOUT DE SECTION AVANCEE (AUDIOBOOK)
    public final String loadAudiobookPromotion() {
        String oData = "", language = AppPreferences.getLanguage(getContext());
        // Any language other than French falls back to the English asset, so de loads
        // ja_audiobook_promotion_en.
        language = language.equals("fr")?"fr":"en";
        SharedPreferences appPrefs = AppPreferences.getPreferences(getContext(), "application_prefs");
        // The counter is read before it is incremented, and it grows on every call, even when the
        // audiobook app is installed. The promotion can appear on the 3rd, 7th, 13th, 17th, 29th,
        // 71st, 121st and 201st call, and never after that.
        int j = appPrefs.getInt("ad_ja_audiobook_counter", 0);

        SharedPreferences.Editor editor = appPrefs.edit();
        editor.putInt("ad_ja_audiobook_counter", j + 1);
        editor.commit();

        boolean showAd = (j == 2 || j == 6 || j == 12 || j == 16 || j == 28 || j == 70 || j == 120 || j == 200);
        PackageManager packageManager = getContext().getPackageManager();

        boolean isAppInstalled = true;
        try {
            // NameNotFoundException is the only signal that the audiobook app is absent.
            packageManager.getPackageInfo("com.dorrevio.android.japaneseaudiobook", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            isAppInstalled = false;
        }

        // Afficher la promotion si l'application japaneseaudiobook n'est pas installée
        if (!isAppInstalled && showAd) {
            StringBuilder builder = new StringBuilder();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(this.getContext().getAssets().open("data/lessons/ja_audiobook_promotion_" + language)))) {
                String line;
                while ((line = in.readLine()) != null) builder.append(line);
                if(builder.length() > 0) {
                    oData = builder.toString();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // An empty string tells setupPages to add no promotion page.
        return oData;
    }

    /**
     * Mettre à jour les onglets
     * @param viewPager 
     */
    public final void setupPages(ViewPager viewPager) {
        // création de l'adapter
        LessonPagerAdapter adapter = new LessonPagerAdapter(this.getChildFragmentManager());
        
        // retirer les onglets précédent (s'ils existent)
        tabLayout.removeAllTabs();
        
        // lier les onglets au pager
        tabLayout.setupWithViewPager(viewPager);

        // ajout des pages de la leçon
        for(int i=0; i<pages.size(); i++) {
            // {DIALOGUE} takes precedence over {vocabulaire}. Either placeholder replaces the
            // whole page, HTML and title, with a module fragment.
            String htmlData = ((TextBlock)pages.get(i)).getText();
            
            if(htmlData.contains("{DIALOGUE}")) {
                // ajout du module de dialogues en fonction du contenu
                Bundle args = new Bundle();
                // The dialogues fragment receives only the lesson mode flag, not lessonId.
                args.putBoolean("ARGS_SET_LESSONS_MODE", true);
                Fragment dialoguesFragment = new DialoguesGeneral2026Fragment();
                dialoguesFragment.setArguments(args);
                adapter.addPage(dialoguesFragment, this.getString(R.string.module_name_dialogues).toUpperCase());
            } else if(htmlData.contains("{vocabulaire}")) {
                // ajout du module de vocabulaire en fonction du contenu au lieu d'utiliser le html actuel
                Bundle args = new Bundle();
                // Ids are zero-padded to at least three digits: lesson 7 gives LEVOC007 and lesson
                // 1234 gives LEVOC1234.
                String listCloudId = "LEVOC" + String.format("%03d", lessonId);
                // trouver la liste
                Cursor cursor = vocabularyDao.findByCloudId(null, listCloudId);
                if(cursor != null) {
                    if(cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        WordList vocList = new WordList(cursor);
                        // obtention des ids de la liste
                        ArrayList<Long> wordIds = vocList.getElementIds();
                        ArrayList<Integer> intWordIds = new ArrayList<>();
                        for(Long wordId : wordIds) {
                            // The Bundle entry is an Integer list, so each long id is narrowed
                            // with intValue.
                            intWordIds.add(wordId.intValue());
                        }
                        args.putIntegerArrayList("VOCABULARY_SELECTED_WORD_IDS", intWordIds);
                        SharedPreferences.Editor editor = AppPreferences.getPreferences(getContext(), "vocabulary_module_prefs").edit();
                        // List mode 4 and the selected list id are committed synchronously, before
                        // the vocabulary fragment is created.
                        editor.putInt("vocabulary_selector_list_mode", 4);
                        editor.putLong("learning_selected_list", vocList.getId());
                        editor.commit();
                    }
                    cursor.close();
                }
                // When no list matches, the fragment is still added, with empty arguments.
                Fragment vocabularyListFragment = new VocabularyLearningListFragment();
                vocabularyListFragment.setArguments(args);
                VocabularySettings.displayMode = VocabularySettings.modeJlpt;
                adapter.addPage(vocabularyListFragment, this.getString(R.string.module_name_vocabulary).toUpperCase());
            } else {
                // in case of list "exercises"
                if(htmlData.contains("{exercices}") || htmlData.contains("{exercises}")) {
                    // remplacer les noeuds de texte par les exercices
                    htmlData = fillExercises(htmlData);
                }

                // localisation des patterns avec tags phrases et essayer de remplacer
                htmlData = replacePhraseTags(htmlData, phraseDao);

                // première page : ajout de l'en-tête avec le titre de la leçon
                if(i == 0) {
                    // Only page 0 gets the header, and only when it is a plain HTML page; a
                    // dialogue or vocabulary first page gets none.
                    String keywords = "<div class='page-header'><div class='hidden-xs'><h1 class='text-center' style='color:#3b6694; font-size:2.1em; line-height:1.6em'>"+this.currentLesson.getKeywords(AppPreferences.getLanguage(getContext()))+"</h1></div><div class='visible-xs-block'><h1 class='text-center' style='color:#3b6694; font-size:1.7em; line-height:1.2em'>"+this.currentLesson.getKeywords(AppPreferences.getLanguage(getContext()))+"</h1></div></div>";
                    htmlData = keywords + htmlData;
                }
                
                Fragment lessonFragment = new LessonWebpageFragment();
                Bundle args = new Bundle();
                args.putString("pageHtml", htmlData);
                lessonFragment.setArguments(args);
                // rajouter ce fragment à la liste des pages
                adapter.addPage(lessonFragment, ((TextBlock)pages.get(i)).getTitle().toUpperCase());
            }
        }

        // This call bumps the promotion counter, so every reload counts as one view.
        final String audiobookPromotionHTML = loadAudiobookPromotion();
        if(!audiobookPromotionHTML.isEmpty()) {
            // afficher la promotion de JA Japanese Audiobook
            Fragment lessonFragment = new LessonWebpageFragment();
            Bundle args = new Bundle();
            args.putString("pageHtml", audiobookPromotionHTML);
            lessonFragment.setArguments(args);
            // rajouter ce fragment à la liste des pages
            adapter.addPage(lessonFragment, "JA AUDIOBOOK");
        }

        // ajout de la fonction de quiz
        adapter.addPage(LessonQuizIntroFragment.newInstance(lessonId), this.getString(R.string.quiz).toUpperCase());

        // The tabs were bound to the pager before the adapter was set. TabLayout rebuilds its tabs
        // from getPageTitle when the adapter changes.
        viewPager.setAdapter(adapter);

        // D'abord sauvegarder la position
        savePagePosition(0);
        // Ensuite lancer l'animation si nécessaire
        if (viewPager.getAdapter() != null && viewPager.getAdapter().getCount()>1) {
            // The quiz page is always last, so the hint needs at least one other page. It stays
            // visible until a page change stores the flag.
            SharedPreferences preferences = AppPreferences.getPreferences(getContext(), "lessons_module_prefs");
            boolean hasSwiped = preferences.getBoolean("lessons_swipe_page_display_information", false);
            if (!hasSwiped) {
                swipeAnimation.setVisibility(View.VISIBLE);
            }
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                savePagePosition(position);
                trackLessonPage();
                // Any page selection, including a tab tap, counts as the swipe that hides the hint
                // for good.
                if (swipeAnimation.getVisibility() == View.VISIBLE) {
                    swipeAnimation.setVisibility(View.GONE);

                    // Sauvegarder le flag la première fois
                    SharedPreferences prefs = AppPreferences.getPreferences(getContext(), "lessons_module_prefs");
                    prefs.edit().putBoolean("lessons_swipe_page_display_information", true).apply();
                }
            }
        });

    }

    /**
     * Sauvegarde la position du pager en fonction de la leçon et de la page.
     *
     * La méthode écrit une valeur sous la forme
     * <code>"<lessonId>|<pagePosition>"</code> dans les préférences
     * du module Lessons.
     *
     * @param position la position de la page actuellement affichée dans le ViewPager.
     */
    public final void savePagePosition(int position) {
        Context context = getContext();
        if (context == null) return;
        SharedPreferences prefs = AppPreferences.getPreferences(context, "lessons_module_prefs");
        if (prefs == null) return;

        SharedPreferences.Editor editor = prefs.edit();
        // Negative positions are stored as 0, so lesson 12 on page 3 is saved as 12|3. Calling
        // this with 0 right after setAdapter records the first page of a freshly built lesson.
        String valueToSave = lessonId + "|" + Math.max(position, 0);
        editor.putString("last_page_postision", valueToSave);
        editor.apply();
    }

}
