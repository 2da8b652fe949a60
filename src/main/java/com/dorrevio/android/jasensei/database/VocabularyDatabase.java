package com.dorrevio.android.jasensei.database;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;

import app.database.KanjiDb;
import app.database.VocabularyListDao;
import app.database.VocabularyDao;
import app.kanji2.KanjiEntry;

/**
 * The vocabulary queries of the kanji learning sheet (the words written with a kanji and the
 * whole vocabulary) and of the vocabulary test and learning screens (themes, personal list).
 */
public class VocabularyDatabase {

    public final Context context;
    public VocabularyDao vocabularyDao;
    public KanjiDb kanjiDao;
    public SQLiteDatabase db;

    public VocabularyDatabase(Context context) {
        this.context = context;
    }

    public VocabularyDatabase open() {
        vocabularyDao = new VocabularyDao(context);
        vocabularyDao.openDatabase();
        db = vocabularyDao.database;
        kanjiDao = new KanjiDb(context);
        kanjiDao.open5();
        return this;
    }

    public void close() {
        if (kanjiDao != null) {
            kanjiDao.close();
        }
    }

    /**
     * The words whose writing holds the kanji of the given id (an empty cursor when the kanji is
     * unknown).
     */
    public Cursor fetchExamplesForKanji(Long kanjiId) {
        Cursor kanjiCursor = kanjiDao.fetchById(kanjiId);
        String kanji = null;
        if (kanjiCursor != null) {
            if (kanjiCursor.getCount() > 0) {
                kanji = new KanjiEntry(kanjiCursor).getCharacter();
            }
            kanjiCursor.close();
        }
        Cursor words = kanji == null ? null : vocabularyDao.fetchByKanji2(kanji, null, null);
        return words != null ? words : new MatrixCursor(new String[]{"_id"});
    }

    public Cursor fetchAllVocabulary() {
        Cursor all = vocabularyDao.queryAll(null);
        return all != null ? all : new MatrixCursor(new String[]{"_id"});
    }

    /** The vocabulary themes (the non-private word lists), with theme_en and theme_fr names. */
    public Cursor getThemes() {
        Cursor c = vocabularyDao.database.rawQuery("SELECT _id, nom_en AS theme_en, nom_fr AS theme_fr"
                + " FROM vocabulary_listes WHERE categorie <> ? AND visible = 1 AND etat <> 3 ORDER BY ordre, _id",
                new String[]{"private"});
        c.moveToFirst();
        return c;
    }

    public Cursor fetchThemes() {
        return getThemes();
    }

    public Cursor fetchAllWords() {
        return fetchAllVocabulary();
    }

    /** The words of the theme whose English or French name is the given one. */
    public Cursor fetchWordsByTheme(String theme) {
        Cursor c = vocabularyDao.database.rawQuery("SELECT DISTINCT v.* FROM vocabulary v, vocabulary_listes l"
                + " WHERE (l.nom_en = ? OR l.nom_fr = ?) AND l.etat <> 3"
                + " AND ('|' || l.elements || '|') LIKE ('%|' || v._id || '|%') ORDER BY v._id",
                new String[]{theme, theme});
        c.moveToFirst();
        return c;
    }

    /** The words of the personal list. */
    public Cursor fetchSelectedWords() {
        Cursor c = vocabularyDao.database.rawQuery("SELECT DISTINCT v.* FROM vocabulary v, vocabulary_listes l"
                + " WHERE l.categorie = ? AND l.nom_en = ? AND l.etat <> 3"
                + " AND ('|' || l.elements || '|') LIKE ('%|' || v._id || '|%') ORDER BY v._id",
                new String[]{"private", personalListName()});
        c.moveToFirst();
        return c;
    }

    public Cursor fetchFavoriteWords() {
        return fetchSelectedWords();
    }

    /** One word, with a favorite column (1 when it is in the personal list). */
    public Cursor fetchWord(long id) {
        Cursor c = vocabularyDao.database.rawQuery("SELECT v.*, EXISTS(SELECT 1 FROM vocabulary_listes l"
                + " WHERE l.categorie = ? AND l.nom_en = ? AND l.etat <> 3"
                + " AND ('|' || l.elements || '|') LIKE ('%|' || v._id || '|%')) AS favorite"
                + " FROM vocabulary v WHERE v._id = ?",
                new String[]{"private", personalListName(), String.valueOf(id)});
        c.moveToFirst();
        return c;
    }

    public Cursor getWord(long id) {
        return fetchWord(id);
    }

    /** Adds (favorite 1) or removes (favorite 0) the word in the personal list. */
    public void setFavorite(int favorite, long wordId) {
        VocabularyListDao listDao = new VocabularyListDao(context);
        listDao.open2();
        Cursor list = listDao.findPrivateByName("en", personalListName(), true);
        if (list == null || list.getCount() == 0) {
            if (list != null) {
                list.close();
            }
            if (favorite == 1) {
                listDao.insertPrivateList(personalListName(), personalListName(), String.valueOf(wordId), context);
            }
            listDao.invalidateCache();
            return;
        }
        long listId = list.getLong(list.getColumnIndexOrThrow("_id"));
        String elements = list.getString(list.getColumnIndexOrThrow("elements"));
        list.close();
        ArrayList<String> ids = new ArrayList<String>();
        for (String element : elements.split("\\|")) {
            if (element.trim().length() > 0 && !element.trim().equals(String.valueOf(wordId))) {
                ids.add(element.trim());
            }
        }
        if (favorite == 1) {
            ids.add(String.valueOf(wordId));
        }
        listDao.updateElements(TextUtils.join("|", ids), ids.size(), listId);
        listDao.invalidateCache();
    }

    /**
     * Right and wrong answers of every word, summed over its tracking rows (0 and 0 for a word not
     * tracked): _id (the word id), right, wrong.
     */
    public Cursor fetchStatistics() {
        Cursor c = vocabularyDao.database.rawQuery("SELECT v._id AS _id, IFNULL(SUM(t.total_justes), 0) AS right, IFNULL(SUM(t.total_faux), 0) AS wrong"
                + " FROM vocabulary v LEFT JOIN vocabulary_tracking t ON t.motId = v._id GROUP BY v._id ORDER BY v._id", null);
        c.moveToFirst();
        return c;
    }

    /**
     * The words of the given ids with their tracking columns for the skill (0 recognition, 1
     * writing), on the first row.
     */
    public Cursor getWords(int skill, ArrayList<Long> ids) {
        ArrayList<String> args = new ArrayList<String>();
        args.add(String.valueOf(skill));
        ArrayList<String> marks = new ArrayList<String>();
        for (Long id : ids) {
            marks.add("?");
            args.add(String.valueOf(id));
        }
        Cursor c = db.rawQuery("SELECT v.*, t.competence AS competence, t.repetitions AS repetitions,"
                + " t.total_justes AS total_justes, t.total_faux AS total_faux, t.pourcentage_justes AS pourcentage_justes,"
                + " t.intervalle AS intervalle, t.derniere_repetition AS derniere_repetition"
                + " FROM vocabulary v LEFT JOIN (SELECT * FROM vocabulary_tracking WHERE competence = ?) t ON v._id = t.motId"
                + " WHERE v._id IN (" + TextUtils.join(",", marks) + ") ORDER BY v._id",
                args.toArray(new String[args.size()]));
        c.moveToFirst();
        return c;
    }

    private String personalListName() {
        return context.getString(R.string.my_personal_list);
    }
}
