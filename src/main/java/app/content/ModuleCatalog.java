/*
 * Maps an integer module type to a new ContentItem describing one content module: its localized
 * title and descriptions, icon resource, archive and data file names, size and timestamp values,
 * lock flag, launch activity class and the DAO objects that read its content. getModule fills
 * local variables in one case of its switch, then copies all of them into the item through its
 * setters in a single block after the switch. An unrecognized type returns null instead. The
 * Context given to the constructor is the only shared state; it resolves every string resource and
 * is passed to each DAO that is built.
 */
package app.content;

import android.content.Context;

import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.dalrenix.list.activities.DalrenixList;
import com.dorrevio.android.jasensei.modules.dialogues.list.activities.DialoguesList;
import com.dorrevio.android.jasensei.modules.lessons.list.activities.LessonsMainActivity;
import com.dorrevio.android.jasensei.modules.main.activities.MainMenuActivity;
import com.dorrevio.android.jasensei.modules.reading.list.activities.ReadingList;
import com.dorrevio.android.jasensei.modules.situations.list.activities.SituationsList;

import java.util.ArrayList;

import app.database.AdjectiveDao;
import app.database.BaseDao;
import app.database.CountersDao;
import app.database.CultureBookDao;
import app.database.GrammarDao;
import app.database.KanaDao;
import app.database.KanjiDb;
import app.database.LearningTipDao;
import app.database.LessonExercises;
import app.database.NumberDao;
import app.database.ParticleDao;
import app.database.ReadingDao;
import app.database.SituationDao;
import app.database.VerbsDao;
import app.database.VocabularyDao;

/**
 * Builds the description of each content module of the application
 */

public class ModuleCatalog {

    /**
     * Used for every getString call and passed to each DAO constructor. It is public and can be
     * reassigned, so a new value affects later getModule calls. If it is null, getModule throws a
     * NullPointerException for every known type, because each case begins with context.getString.
     * An unknown type returns null without touching it.
     */
    public Context context;

    /**
     * Only stores the reference; no resource is read and no DAO is built until getModule runs.
     */
    public ModuleCatalog (Context context) {
        this.context = context;
    }

    /**
     * Known types are 0 to 16, 30 to 35, 50 to 52, 60 and 100, and any other value returns null,
     * so callers must check the result. Each call builds a fresh ContentItem and fresh DAO
     * instances, so two calls with the same type never share objects. For example, getModule(12)
     * yields type 12, sort order 60, unlocked, one CultureBookDao, DalrenixList as activity class
     * and size 1000000.
     */
    public ContentItem getModule(int moduleType) {
        // Created before the switch so that the default branch can replace it with null, which the
        // null check after the switch uses to skip every setter.
        ContentItem item = new ContentItem();
        // These initial values are what the item receives for any field a case does not assign.
        // For example, case 13 assigns no size, ref or dataFile, so its item reports size 0, an
        // empty detail and an empty summary.
        String name = "";
        String ref = "";
        String label = "";
        String code = "";
        String group = "";
        String category = "";
        String prefs = "";
        String installedRef = "";
        String dataFile = "";
        String zipFileName = "";
        // Most cases store an R.drawable icon id here. Cases 60, 30 to 35 and 50 to 52 set none
        // and keep -1, and case 100 sets 0.
        int rank = -1;
        // Raw list of DAO objects handed to setItems. Cases 100 and 0 add nothing, so their items
        // carry an empty list; every other known case adds exactly one newly constructed DAO.
        ArrayList daoList = new ArrayList<>();
        // Every known case assigns a class, so a non-null result always has an activity class. It
        // is MainMenuActivity except in cases 3, 60, 11, 12, 14, 16 and 50 to 52.
        Class activityClass = null;
        boolean locked = false;
        long size = 0;
        long zipTimestamp = 0;
        // In every known case this ends equal to moduleType. Most cases copy the parameter, while
        // cases 30 to 35 write the same literal as their case label.
        int type = 0;
        // Only case 7, which sets 30, and case 12, which sets 60, change this from 0.
        int sortOrder = 0;
        String note = "";

        // Each case only assigns locals, so the order of statements inside a case has no effect.
        // Each case ends in break, so no value carries over from one case into the next.
        switch (moduleType) {
            // Has no group, category, prefs string, installed flag, data file or DAO, and sets
            // rank 0 rather than a drawable id.
            case 100:
                // Every known case reads its title through the context first, so the text follows
                // the locale of the context's resources at call time.
                code = context.getString(R.string.module_name_free_version_base_content);
                name = ".common_free";
                ref = "vh950zdeb38jqak9r7sw8p2fz47dj";
                type = moduleType;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 5000000;
                zipFileName = "common_{locale}_610_{date}.zip";
                size = 10000000;
                rank = 0;
                break;
            // Has the same name and label pair as case 14 but builds no DAO, and sets locked to
            // false explicitly, which matches the default.
            case 0:
                code = context.getString(R.string.module_name_dorbeno);
                group = context.getString(R.string.dorbeno_installation_info);
                type = moduleType;
                prefs = "dorbeno_module_prefs";
                installedRef = "module_installed";
                // The {locale} and {date} tokens are not replaced by this method; the item
                // receives the template unchanged through setUrl.
                zipFileName = "dorbeno_{locale}_532_{date}.zip";
                size = 54603776;
                name = ".dorbeno";
                label = ".vocabulary";
                ref = "cn7hz268a3qen2dvdjg19i26d3ivh";
                category = context.getString(R.string.module_short_description_dorbeno);
                rank = R.drawable.module_icon_dorbeno;
                activityClass = MainMenuActivity.class;
                locked = false;
                zipTimestamp = 25000000;
                dataFile = "dorbeno_data_517.zip";
                note = "jasensei_premium";
                break;
            // Shares the VocabularyDao type and the prefs string with cases 30 to 35. Its
            // installedRef "module_installed" is what separates it from those packs, each of which
            // has its own installedRef.
            case 1:
                code = context.getString(R.string.module_name_vocabulary);
                group = context.getString(R.string.vocabulary_installation_info);
                category = context.getString(R.string.module_short_description_vocabulary);
                rank = R.drawable.module_icon_vocabulary;
                daoList.add(new VocabularyDao(context));
                type = moduleType;
                prefs = "vocabulary_module_prefs";
                installedRef = "module_installed";
                name = ".vocabulary";
                ref = "70xd614dca51fa8zp4r7fo0yDl0tt";
                activityClass = MainMenuActivity.class;
                zipTimestamp = 30000000;
                zipFileName = "vocabulary_{locale}_532_{date}.zip";
                size = 60265700;
                // Stored through setSummary, not a setter named after data files.
                dataFile = "vocabulary_data_593.zip";
                note = "jasensei_premium";
                break;
            case 2:
                code = context.getString(R.string.module_name_numbers);
                group = context.getString(R.string.numbers_installation_info);
                type = moduleType;
                installedRef = "module_installed";
                name = ".numbers";
                prefs = "numbers_module_prefs";
                zipFileName = "numbers_{locale}_532_{date}.zip";
                size = 28265700;
                dataFile = "numbers_data_303.zip";
                ref = "ueai5q6zgwqbh76lakm094u3jnupz";
                category = context.getString(R.string.module_short_description_numbers);
                rank = R.drawable.module_icon_numbers;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 7000000;
                daoList.add(new NumberDao(context));
                note = "jasensei_premium";
                break;
            // Sets no group or category, so both reach the item as empty strings.
            case 4:
                code = context.getString(R.string.module_name_kana);
                type = moduleType;
                installedRef = "module_installed";
                name = ".kana";
                zipFileName = "kana_{locale}_532_{date}.zip";
                dataFile = "kana_data.zip";
                ref = "ez4961azs4800a8016gj85651mnqr";
                rank = R.drawable.module_icon_kana;
                daoList.add(new KanaDao(context));
                activityClass = MainMenuActivity.class;
                note = "jasensei_premium";
                zipTimestamp = 1000000;
                size = 1000000;
                prefs = "kana_module_prefs";
                break;
            case 5:
                code = context.getString(R.string.module_name_kanji);
                group = context.getString(R.string.kanji_installation_info);
                category = context.getString(R.string.module_short_description_kanji);
                type = moduleType;
                installedRef = "module_installed";
                // Case 13 also constructs a KanjiDb, so these two module types read through the
                // same DAO class.
                daoList.add(new KanjiDb(context));
                name = ".kanji";
                zipFileName = "kanji_{locale}_532_{date}.zip";
                dataFile = "kanji_data_541.zip";
                ref = "w8qmpr6e7wedp05ssn46kuza69f9x";
                rank = R.drawable.module_icon_kanji;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                size = 1000000;
                note = "jasensei_premium";
                prefs = "kanji_module_prefs";
                break;
            // Shares LessonsMainActivity and the prefs string "lessons_module_prefs" with case 60.
            // The two are told apart by installedRef and note.
            case 3:
                code = context.getString(R.string.module_name_lessons);
                group = context.getString(R.string.lessons_installation_info);
                category = context.getString(R.string.module_short_description_lessons);
                daoList.add(new BaseDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".lessons";
                zipFileName = "lessons_{locale}_610_{date}.zip";
                dataFile = "lessons_data_610.zip";
                ref = "zksw5a2e5p1olu89dfnb5ddm4i0a6";
                rank = R.drawable.module_icon_lessons_2022;
                zipTimestamp = 15000000;
                activityClass = LessonsMainActivity.class;
                note = "jasensei_premium";
                size = 30000000;
                prefs = "lessons_module_prefs";
                break;
            // Reuses case 3's name ".lessons" and prefs string but has its own installedRef, note
            // and LessonExercises DAO, and it is locked.
            case 60:
                code = context.getString(R.string.module_name_lessons_exercises);
                group = context.getString(R.string.lessons_exercises_installation_info);
                category = context.getString(R.string.module_short_description_lessons_exercises);
                daoList.add(new LessonExercises(context));
                type = moduleType;
                installedRef = "module_exercises_installed";
                name = ".lessons";
                zipFileName = "lessons_exercises_{locale}_544_{date}.zip";
                size = 1000000;
                dataFile = "lessons_exercises_data.zip";
                ref = "f8z5jq78g5rhf7v5jb4lka3840v9c";
                zipTimestamp = 1000000;
                activityClass = LessonsMainActivity.class;
                note = "jasensei_lessons_exercises";
                locked = true;
                prefs = "lessons_module_prefs";
                break;
            case 6:
                code = context.getString(R.string.module_name_counters);
                group = context.getString(R.string.counters_installation_info);
                type = moduleType;
                installedRef = "module_installed";
                name = ".counters";
                // The only case whose label is ".images"; the others either leave the label empty
                // or use ".vocabulary".
                label = ".images";
                zipFileName = "counters_{locale}_532_{date}.zip";
                size = 1000000;
                dataFile = "counters_data_610.zip";
                ref = "41pzp5601r761egzt11620ee1s83a";
                category = context.getString(R.string.module_short_description_counters);
                rank = R.drawable.module_icon_counters;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                daoList.add(new CountersDao(context));
                note = "jasensei_premium";
                prefs = "counters_module_prefs";
                break;
            // Sets installedRef to an empty string, while cases 14, 15 and 16 set it to null, so
            // setExtra receives both forms and callers must handle either. The explicit
            // zipTimestamp of 0 equals the default.
            case 13:
                code = context.getString(R.string.module_name_radicals);
                type = moduleType;
                installedRef = "";
                name = ".radicals";
                zipFileName = "radicals_{locale}_532_{date}.zip";
                rank = R.drawable.module_icon_radicals;
                daoList.add(new KanjiDb(context));
                activityClass = MainMenuActivity.class;
                note = "jasensei_premium";
                zipTimestamp = 0;
                prefs = "radicals_module_prefs";
                break;
            // Sets zipFileName and note to empty strings, the same as their defaults, and passes
            // null as installedRef. It has no group or category, and its prefs string does not
            // follow the "<module>_module_prefs" pattern used by the other cases.
            case 15:
                code = context.getString(R.string.module_name_learning_tips);
                type = moduleType;
                daoList.add(new LearningTipDao(context));
                installedRef = null;
                name = ".learning_tips";
                zipFileName = "";
                note = "";
                zipTimestamp = 10000000;
                size = 10000000;
                activityClass = MainMenuActivity.class;
                rank = R.drawable.module_icon_learning_tips;
                prefs = "pritevia_preferences_file";
                ref = "u8LgyVk3F9zHdfdm59tb9755A0sgv";
                break;
            // One of only two cases with a non-zero sort order, 30 here; the other is case 12 with
            // 60.
            case 7:
                code = context.getString(R.string.module_name_particles);
                group = context.getString(R.string.particles_installation_info);
                category = context.getString(R.string.module_short_description_particles);
                daoList.add(new ParticleDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".particles";
                zipFileName = "particles_{locale}_550_{date}.zip";
                dataFile = "particles_data_517.zip";
                ref = "0p99paj3jvb0mq68z68h7jsdfub1j";
                rank = R.drawable.module_icon_particles;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                size = 1000000;
                sortOrder = 30;
                note = "jasensei_premium";
                prefs = "particles_module_prefs";
                break;
            case 8:
                code = context.getString(R.string.module_name_grammar);
                group = context.getString(R.string.grammar_installation_info);
                category = context.getString(R.string.module_short_description_grammar);
                daoList.add(new GrammarDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".grammar";
                zipFileName = "grammar_{locale}_551_{date}.zip";
                dataFile = "grammar_data_551.zip";
                ref = "a14v153abfdz5ee6kp0gt4pdb16jq";
                rank = R.drawable.module_icon_grammar;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                size = 1000000;
                note = "jasensei_premium";
                prefs = "grammar_module_prefs";
                break;
            case 9:
                code = context.getString(R.string.module_name_verbs);
                group = context.getString(R.string.verbs_installation_info);
                category = context.getString(R.string.module_short_description_verbs);
                daoList.add(new VerbsDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".verbs";
                zipFileName = "verbs_{locale}_532_{date}.zip";
                dataFile = "verbs_data_500.zip";
                ref = "a04o9ps681j060jp9edv0q5jvmj0d";
                rank = R.drawable.module_icon_verbs;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                size = 1000000;
                note = "jasensei_premium";
                prefs = "verbs_module_prefs";
                break;
            case 10:
                code = context.getString(R.string.module_name_adjectives);
                group = context.getString(R.string.adjectives_installation_info);
                category = context.getString(R.string.module_short_description_adjectives);
                daoList.add(new AdjectiveDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".adjectives";
                zipFileName = "adjectives_{locale}_532_{date}.zip";
                dataFile = "adjectives_data_500.zip";
                ref = "e1jgd60ej3pvd5ho68a9j5das0r74";
                rank = R.drawable.module_icon_adjectives;
                activityClass = MainMenuActivity.class;
                zipTimestamp = 1000000;
                size = 1000000;
                note = "jasensei_premium";
                prefs = "adjectives_module_prefs";
                break;
            case 12:
                code = context.getString(R.string.module_name_dalrenix);
                group = context.getString(R.string.dalrenix_installation_info);
                category = context.getString(R.string.module_short_description_dalrenix);
                daoList.add(new CultureBookDao(context));
                type = moduleType;
                installedRef = "module_installed";
                name = ".dalrenix";
                zipFileName = "dalrenix_{locale}_572_{date}.zip";
                dataFile = "dalrenix_data.zip";
                ref = "ve3vepj5m045madgzjsm7975r792f";
                rank = R.drawable.module_icon_dalrenix;
                activityClass = DalrenixList.class;
                zipTimestamp = 1000000;
                size = 1000000;
                sortOrder = 60;
                note = "jasensei_premium";
                prefs = "dalrenix_module_prefs";
                break;
            // Has no zipFileName, so its url is empty, and its dataFile keeps a {textId} token
            // that this method leaves unreplaced. The name and label pair is the same as case 0's,
            // but it is locked and has installedRef null.
            case 14:
                code = context.getString(R.string.module_name_reading);
                group = context.getString(R.string.reading_installation_info);
                category = context.getString(R.string.module_short_description_reading);
                daoList.add(new ReadingDao(context));
                type = moduleType;
                installedRef = null;
                name = ".dorbeno";
                label = ".vocabulary";
                dataFile = "reading_data_560_{textId}.zip";
                ref = "rfvwe7594020sgfdmtb97u8LgyVkv";
                rank = R.drawable.module_icon_reading;
                note = "";
                activityClass = ReadingList.class;
                locked = true;
                size = 10000000;
                zipTimestamp = 10000000;
                prefs = "reading_module_prefs";
                break;
            // Constructs the same ReadingDao class as case 14, with a {dialogueId} token left in
            // its data file name. Like case 14, it has no archive name and no installed flag.
            case 16:
                code = context.getString(R.string.module_name_dialogues);
                group = context.getString(R.string.dialogues_installation_info);
                category = context.getString(R.string.module_short_description_dialogues);
                daoList.add(new ReadingDao(context));
                type = moduleType;
                installedRef = null;
                name = ".dialogues";
                label = ".vocabulary";
                dataFile = "dialogue_data_570_{dialogueId}.zip";
                ref = "eR8ze73VQ02m4dqdmtrP5u8LQc07z";
                rank = R.drawable.module_icon_dialogues;
                note = "";
                activityClass = DialoguesList.class;
                locked = true;
                size = 10000000;
                zipTimestamp = 10000000;
                prefs = "dialogues_module_prefs";
                break;
            // One of six locked vocabulary packs, cases 30 to 35. They share VocabularyDao, name
            // ".vocabulary", MainMenuActivity and the prefs string with case 1, and differ only in
            // strings, installedRef, note, file names, size and timestamp.
            case 34:
                code = context.getString(R.string.module_name_vocabulary_medium);
                group = context.getString(R.string.vocabulary_installation_info_medium);
                category = context.getString(R.string.module_short_description_vocabulary_medium);
                daoList.add(new VocabularyDao(context));
                type = 34;
                locked = true;
                installedRef = "module_medium_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_medium_{locale}_532_{date}.zip";
                size = 22065700;
                dataFile = "vocabulary_data_medium_532.zip";
                ref = "a5qkh3z2eoi35e04al8k540n9sdj";
                zipTimestamp = 11000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_topic_medium";
                prefs = "vocabulary_module_prefs";
                break;
            case 35:
                code = context.getString(R.string.module_name_vocabulary_hard);
                group = context.getString(R.string.vocabulary_installation_info_hard);
                category = context.getString(R.string.module_short_description_vocabulary_hard);
                daoList.add(new VocabularyDao(context));
                type = 35;
                locked = true;
                installedRef = "module_hard_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_hard_{locale}_532_{date}.zip";
                size = 21065700;
                dataFile = "vocabulary_data_hard_532.zip";
                ref = "qtpma01g6a381t1pd9w67na73hr9c";
                zipTimestamp = 10000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_topic_hard";
                prefs = "vocabulary_module_prefs";
                break;
            // The type is written as a literal here, like the other pack cases, and it matches the
            // case label, so the item type still equals moduleType.
            case 30:
                code = context.getString(R.string.module_name_vocabulary_jlpt_54);
                group = context.getString(R.string.vocabulary_installation_info_jlpt_54);
                category = context.getString(R.string.module_short_description_vocabulary_jlpt_54);
                daoList.add(new VocabularyDao(context));
                type = 30;
                locked = true;
                installedRef = "module_jlpt_54_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_jlpt_54_{locale}_532_{date}.zip";
                size = 26065700;
                dataFile = "vocabulary_data_jlpt_54_532.zip";
                ref = "3q510da20ko9iskap791l7rj4zekd";
                zipTimestamp = 13000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_jlpt_n54";
                prefs = "vocabulary_module_prefs";
                break;
            case 31:
                code = context.getString(R.string.module_name_vocabulary_jlpt_3);
                group = context.getString(R.string.vocabulary_installation_info_jlpt_3);
                category = context.getString(R.string.module_short_description_vocabulary_jlpt_3);
                daoList.add(new VocabularyDao(context));
                type = 31;
                locked = true;
                installedRef = "module_jlpt_3_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_jlpt_3_{locale}_532_{date}.zip";
                size = 26065700;
                dataFile = "vocabulary_data_jlpt_3_532.zip";
                ref = "51air0doo9kd5jklpdsk9a7z02672";
                zipTimestamp = 13000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_jlpt_n3";
                prefs = "vocabulary_module_prefs";
                break;
            case 32:
                code = context.getString(R.string.module_name_vocabulary_jlpt_2);
                group = context.getString(R.string.vocabulary_installation_info_jlpt_2);
                category = context.getString(R.string.module_short_description_vocabulary_jlpt_2);
                daoList.add(new VocabularyDao(context));
                type = 32;
                locked = true;
                installedRef = "module_jlpt_2_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_jlpt_2_{locale}_532_{date}.zip";
                size = 30065700;
                dataFile = "vocabulary_data_jlpt_2_532.zip";
                ref = "5g5apz1jfeka0dql7k926520dapor";
                zipTimestamp = 15000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_jlpt_n2";
                prefs = "vocabulary_module_prefs";
                break;
            case 33:
                code = context.getString(R.string.module_name_vocabulary_jlpt_1);
                group = context.getString(R.string.vocabulary_installation_info_jlpt_1);
                category = context.getString(R.string.module_short_description_vocabulary_jlpt_1);
                daoList.add(new VocabularyDao(context));
                type = 33;
                locked = true;
                installedRef = "module_jlpt_1_installed";
                name = ".vocabulary";
                zipFileName = "vocabulary_jlpt_1_{locale}_532_{date}.zip";
                size = 60065700;
                dataFile = "vocabulary_data_jlpt_1_532.zip";
                ref = "r36u2e5ap49q0d9267dme09piw25";
                zipTimestamp = 30000000;
                activityClass = MainMenuActivity.class;
                note = "jasensei_voc_jlpt_n1";
                prefs = "vocabulary_module_prefs";
                break;
            // Base case of the situations group, which it shares with cases 50 to 52. All four use
            // SituationDao, SituationsList, name ".situations", label ".vocabulary" and the prefs
            // string "situations_module_prefs". This case alone is unlocked and has an icon.
            case 11:
                code = context.getString(R.string.module_name_aural_comprehension);
                group = context.getString(R.string.aural_comprehension_installation_info);
                category = context.getString(R.string.module_short_description_situations);
                daoList.add(new SituationDao(context));

                type = moduleType;
                installedRef = "module_installed";
                locked = false;
                zipFileName = "situations_{locale}_532_{date}.zip";
                size = 27000000;
                dataFile = "situations_data_532.zip";
                ref = "75tb97u850dkv20rf5eje5gwesgmv";
                rank = R.drawable.module_icon_situations;
                activityClass = SituationsList.class;
                name = ".situations";
                label = ".vocabulary";
                zipTimestamp = 27000000;
                note = "jasensei_premium";
                prefs = "situations_module_prefs";
                break;
            // Locked pack. It differs from case 11 by its own installedRef, note, file names, size
            // and timestamp, and it has no icon, so rank stays -1.
            case 50:
                code = context.getString(R.string.module_name_aural_comprehension_pack2);
                group = context.getString(R.string.aural_comprehension_installation_info_pack2);
                category = context.getString(R.string.module_short_description_situations_pack2);
                daoList.add(new SituationDao(context));
                locked = true;
                type = moduleType;
                installedRef = "module_installed_pack2";
                zipFileName = "situations_pack2_{locale}_532_{date}.zip";
                size = 28000000;
                dataFile = "situations_data_pack2_532.zip";
                ref = "a9524xp9gfjdfan4ezki78635dsj5";
                zipTimestamp = 28000000;
                activityClass = SituationsList.class;
                name = ".situations";
                label = ".vocabulary";
                note = "jasensei_auralcomp_pack_2";
                prefs = "situations_module_prefs";
                break;
            case 51:
                code = context.getString(R.string.module_name_aural_comprehension_pack3);
                group = context.getString(R.string.aural_comprehension_installation_info_pack3);
                category = context.getString(R.string.module_short_description_situations_pack3);
                daoList.add(new SituationDao(context));
                locked = true;
                type = moduleType;
                installedRef = "module_installed_pack3";
                zipFileName = "situations_pack3_{locale}_532_{date}.zip";
                size = 27000000;
                dataFile = "situations_data_pack3_532.zip";
                ref = "giz0259wk52bkw8y50j9s5ge7oitv";
                zipTimestamp = 27000000;
                activityClass = SituationsList.class;
                name = ".situations";
                label = ".vocabulary";
                note = "jasensei_auralcomp_pack_3";
                prefs = "situations_module_prefs";
                break;
            case 52:
                code = context.getString(R.string.module_name_aural_comprehension_pack4);
                group = context.getString(R.string.aural_comprehension_installation_info_pack4);
                category = context.getString(R.string.module_short_description_situations_pack4);
                daoList.add(new SituationDao(context));
                locked = true;
                type = moduleType;
                installedRef = "module_installed_pack4";
                zipFileName = "situations_pack4_{locale}_532_{date}.zip";
                size = 20000000;
                dataFile = "situations_data_pack4_532.zip";
                ref = "kzq85dwc6zf9nf46gou85405jo31g";
                zipTimestamp = 22000000;
                activityClass = SituationsList.class;
                name = ".situations";
                label = ".vocabulary";
                note = "jasensei_auralcomp_pack_4";
                prefs = "situations_module_prefs";
                break;
            // For any unlisted type the locals keep their defaults but are never copied anywhere.
            default:
                // Unknown module type: no description
                item = null;
                break;
        }

        // Skipped only for the default branch. For any known type every setter runs, so fields a
        // case never assigned are still written with the local defaults above and do not keep
        // whatever ContentItem starts with.
        if (item != null) {
            item.setCode(code);
            item.setGroup(group);
            item.setCategory(category);
            item.setRank(rank);
            item.setLocked(locked);
            item.setName(name);
            item.setLabel(label);
            // The locals do not match the setter names: dataFile goes to summary, zipFileName to
            // url, ref to detail, prefs to path and installedRef to extra. A new case must follow
            // this mapping.
            item.setSummary(dataFile);
            item.setUrl(zipFileName);
            item.setDetail(ref);
            // Hands over the list built in this call, holding zero or one newly constructed DAO.
            item.setItems(daoList);
            item.setSize(size);
            item.setTimestamp(zipTimestamp);
            item.setPath(prefs);
            item.setExtra(installedRef);
            item.setSortOrder(sortOrder);
            // Level is 0 for every module type; no case sets a different value.
            item.setLevel(0);
            item.setActivityClass(activityClass);
            item.setType(type);
            item.setNote(note);
        }

        // A filled item for a known type, or null for any other type.
        return item;
    }
}
