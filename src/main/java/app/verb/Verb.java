/*
 * Holds one verb row read from an Android Cursor and derives pieces of its conjugation from the
 * group number and the stored romaji, kana and kanji. Every form method returns a raw Hashtable
 * keyed "romaji", "kana" and "kanji" with the same piece in each script. A group number outside 1
 * to 5 gives an empty table. For group 1 the piece is picked by the tail that verbEnding() reads
 * from the romaji, and stem() strips that same tail, so stem() followed by dictionaryForm()
 * rebuilds the stored reading. causative(), passive() and causativePassive() reuse negative()
 * instead of repeating its table, and each method builds a new table on every call.
 */
package app.verb;

import android.database.Cursor;

import java.util.Hashtable;

/**
 * The methods do not depend on call order: none of them writes a field, and each one recomputes
 * verbEnding() or negative() when it needs them. Results change only if a caller edits the public
 * fields.
 */
public class Verb
{

  /**
   * The constructor sets each field once from the cursor column of the same name. The conjugation
   * methods read only groupe, kanji, kana and romaji, and favorite is read only by isFavorite().
   */
  public Long   _id;
  public int    groupe;
  public String kanji;
  public String kana;
  public String romaji;
  public String sens_fr;
  public String sens_en;
  public int    niveau;
  public int    right;
  public int    wrong;
  public int    favorite;

  /**
   * Columns are looked up by name, so column order in the query does not matter. A query that
   * omits any of the eleven names makes getColumnIndexOrThrow throw IllegalArgumentException. The
   * cursor must already be positioned on a row, because this constructor neither moves nor closes
   * it.
   */
  public Verb(Cursor c)
  {
    this._id = c.getLong(c.getColumnIndexOrThrow("_id"));
    this.groupe = c.getInt(c.getColumnIndexOrThrow("groupe"));
    this.kanji = c.getString(c.getColumnIndexOrThrow("kanji"));
    this.kana = c.getString(c.getColumnIndexOrThrow("kana"));
    this.romaji = c.getString(c.getColumnIndexOrThrow("romaji"));
    this.sens_fr = c.getString(c.getColumnIndexOrThrow("sens_fr"));
    this.sens_en = c.getString(c.getColumnIndexOrThrow("sens_en"));
    this.niveau = c.getInt(c.getColumnIndexOrThrow("niveau"));
    this.right = c.getInt(c.getColumnIndexOrThrow("right"));
    this.wrong = c.getInt(c.getColumnIndexOrThrow("wrong"));
    this.favorite = c.getInt(c.getColumnIndexOrThrow("favorite"));
  }

  /**
   * Builds the causative from the negative piece. Groups 1 and 2 append "seru" or "saseru" to what
   * negative() returns. For example, a group 1 verb whose romaji ends in "ku" gets "ka" + "seru" =
   * "kaseru", and a group 2 verb gets "" + "saseru" = "saseru".
   */
  public Hashtable causative()
  {
    Hashtable h = new Hashtable();
    Hashtable temp = negative();

    if (this.getGroup() == 2) {
      h.put("romaji", (String) temp.get("romaji") + "saseru");
      h.put("kana", (String) temp.get("kana") + "させる");
      h.put("kanji", (String) temp.get("kanji") + "させる");
    }
    else if (this.getGroup() == 1) {
      h.put("romaji", (String) temp.get("romaji") + "seru");
      h.put("kana", (String) temp.get("kana") + "せる");
      h.put("kanji", (String) temp.get("kanji") + "せる");
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "saseru");
      h.put("kana", "させる");
      h.put("kanji", "させる");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kosaseru");
      h.put("kana", "こさせる");
      h.put("kanji", "こさせる");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }
    return h;
  }

  /**
   * For group 1, returns the e-row syllable chosen by verbEnding(); for example, romaji "yomu" has
   * ending "mu" and gets "me". Groups 3 to 5 return whole pieces ("sure", "kure", "are") because
   * stem() strips their entire suru, kuru or aru tail.
   */
  public Hashtable conditional()
  {
    Hashtable h = new Hashtable();

    if (this.getGroup() == 2) {
      h.put("romaji", "re");
      h.put("kana", "れ");
      h.put("kanji", "れ");
    }
    else if (this.getGroup() == 1) {
      // The chain covers all nine endings that verbEnding() can return for group 1, so all three
      // entries are always filled in this branch.
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ke");
        h.put("kana", "け");
        h.put("kanji", "け");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "ge");
        h.put("kana", "げ");
        h.put("kanji", "げ");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "se");
        h.put("kana", "せ");
        h.put("kanji", "せ");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "te");
        h.put("kana", "て");
        h.put("kanji", "て");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "ne");
        h.put("kana", "ね");
        h.put("kanji", "ね");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "be");
        h.put("kana", "べ");
        h.put("kanji", "べ");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "me");
        h.put("kana", "め");
        h.put("kanji", "め");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "re");
        h.put("kana", "れ");
        h.put("kanji", "れ");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "e");
        h.put("kana", "え");
        h.put("kanji", "え");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "sure");
      h.put("kana", "すれ");
      h.put("kanji", "すれ");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kure");
      h.put("kana", "くれ");
      h.put("kanji", "来れ");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "are");
      h.put("kana", "あれ");
      h.put("kanji", "あれ");
    }

    return h;

  }

  /**
   * Returns the i-row piece. For group 1 it is the ending's consonant followed by "i", with su and
   * tsu giving "shi" and "chi" and a bare u giving "i". Group 2 adds nothing because stem() has
   * already cut the two-letter "ru"; for example, romaji "taberu" gives stem "tabe" and piece "".
   */
  public Hashtable masuStem()
  {
    Hashtable h = new Hashtable();

    if (this.getGroup() == 2) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ki");
        h.put("kana", "き");
        h.put("kanji", "き");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "gi");
        h.put("kana", "ぎ");
        h.put("kanji", "ぎ");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "shi");
        h.put("kana", "し");
        h.put("kanji", "し");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "chi");
        h.put("kana", "ち");
        h.put("kanji", "ち");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "ni");
        h.put("kana", "に");
        h.put("kanji", "に");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "bi");
        h.put("kana", "び");
        h.put("kanji", "び");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "mi");
        h.put("kana", "み");
        h.put("kanji", "み");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "ri");
        h.put("kana", "り");
        h.put("kanji", "り");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "i");
        h.put("kana", "い");
        h.put("kanji", "い");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shi");
      h.put("kana", "し");
      h.put("kanji", "し");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "ki");
      h.put("kana", "き");
      h.put("kanji", "来");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "ari");
      h.put("kana", "あり");
      h.put("kanji", "あり");
    }

    return h;
  }

  /**
   * Gives back exactly the tail that stem() removes. For group 1 it maps the romaji ending to its
   * kana from this table, not from verbEnding()'s kana entry. Group 2 always gets "ru"/る, and
   * groups 3 to 5 get the full suru, kuru or aru. Appending it to stem() rebuilds the reading; for
   * example, "kaku" gives "ka" + "ku" = "kaku".
   */
  public Hashtable dictionaryForm()
  {
    Hashtable h = new Hashtable();
    if (this.getGroup() == 2) {
      h.put("romaji", "ru");
      h.put("kana", "る");
      h.put("kanji", "る");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ku");
        h.put("kana", "く");
        h.put("kanji", "く");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "gu");
        h.put("kana", "ぐ");
        h.put("kanji", "ぐ");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "su");
        h.put("kana", "す");
        h.put("kanji", "す");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "tsu");
        h.put("kana", "つ");
        h.put("kanji", "つ");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "nu");
        h.put("kana", "ぬ");
        h.put("kanji", "ぬ");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "bu");
        h.put("kana", "ぶ");
        h.put("kanji", "ぶ");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "mu");
        h.put("kana", "む");
        h.put("kanji", "む");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "ru");
        h.put("kana", "る");
        h.put("kanji", "る");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "u");
        h.put("kana", "う");
        h.put("kanji", "う");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "suru");
      h.put("kana", "する");
      h.put("kanji", "する");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kuru");
      h.put("kana", "くる");
      h.put("kanji", "来る");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "aru");
      h.put("kana", "ある");
      h.put("kanji", "ある");
    }

    return h;
  }

  /**
   * Reads the variable ending from the stored strings. Group 2 takes the last two romaji letters
   * and the last kana and kanji character. Group 1 also takes the last kana and kanji character
   * but sorts the romaji into one of nine endings, which every group 1 branch elsewhere depends
   * on. Groups 3 to 5 get empty strings.
   */
  public Hashtable verbEnding()
  {
    Hashtable h = new Hashtable();

    // Assumes the romaji has at least two characters and the kana and kanji at least one each.
    // Shorter strings make substring throw StringIndexOutOfBoundsException.
    if (this.getGroup() == 2) {
      h.put("romaji", getRomaji().substring(getRomaji().length() - 2));
      h.put("kana", getKana().substring(getKana().length() - 1));
      h.put("kanji", getKanji().substring(getKanji().length() - 1));
    }
    else if (this.getGroup() == 1) {
      h.put("kana", getKana().substring(getKana().length() - 1));
      h.put("kanji", getKanji().substring(getKanji().length() - 1));
      // a two-letter romaji reading is treated as ending in a bare "u"
      if (getRomaji().length() == 2) {
        h.put("romaji", "u");
      }
      else if (getRomaji().substring(getRomaji().length() - 3).equals("tsu")) {
        h.put("romaji", "tsu");
      }
      else {
        String temp = getRomaji().substring(getRomaji().length() - 2);
        if (temp.equals("ku")) {
          h.put("romaji", "ku");
        }
        else if (temp.equals("gu")) {
          h.put("romaji", "gu");
        }
        else if (temp.equals("su")) {
          h.put("romaji", "su");
        }
        else if (temp.equals("nu")) {
          h.put("romaji", "nu");
        }
        else if (temp.equals("bu")) {
          h.put("romaji", "bu");
        }
        else if (temp.equals("mu")) {
          h.put("romaji", "mu");
        }
        else if (temp.equals("ru")) {
          h.put("romaji", "ru");
        }
        else {
          h.put("romaji", "u");
        }

      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }

    return h;
  }

  // 1: godan, 2: ichidan, 3: suru, 4: kuru, 5: aru
  public int getGroup()
  {
    return groupe;
  }

  /**
   * Group 1 uses the same e-row table as conditional(). Groups 2 and 3 pack two alternatives into
   * one string separated by "/" in every script, for example "ro/yo". Groups 4 and 5 return a
   * single fixed form each.
   */
  public Hashtable imperative()
  {
    Hashtable h = new Hashtable();

    if (this.getGroup() == 2) {
      h.put("romaji", "ro/yo");
      h.put("kana", "ろ/よ");
      h.put("kanji", "ろ/よ");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ke");
        h.put("kana", "け");
        h.put("kanji", "け");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "ge");
        h.put("kana", "げ");
        h.put("kanji", "げ");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "se");
        h.put("kana", "せ");
        h.put("kanji", "せ");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "te");
        h.put("kana", "て");
        h.put("kanji", "て");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "ne");
        h.put("kana", "ね");
        h.put("kanji", "ね");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "be");
        h.put("kana", "べ");
        h.put("kanji", "べ");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "me");
        h.put("kana", "め");
        h.put("kanji", "め");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "re");
        h.put("kana", "れ");
        h.put("kanji", "れ");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "e");
        h.put("kana", "え");
        h.put("kanji", "え");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shiro/seyo");
      h.put("kana", "しろ/せよ");
      h.put("kanji", "しろ/せよ");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "koi");
      h.put("kana", "こい");
      h.put("kanji", "来い");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "are");
      h.put("kana", "あれ");
      h.put("kanji", "あれ");
    }

    return h;
  }

  public String getKana()
  {
    return kana;
  }

  public String getKanji()
  {
    return kanji;
  }

  /**
   * Returns the a-row piece, which causative(), passive() and causativePassive() also build on.
   * For group 1 a bare "u" ending maps to "wa", not "a", so "kau" gives stem "ka" plus "wa".
   * Groups 2 and 5 both give empty strings, group 3 gives "shi", and group 4 gives "ko" with 来 as
   * its kanji entry.
   */
  public Hashtable negative()
  {
    Hashtable h = new Hashtable();

    if (this.getGroup() == 2) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ka");
        h.put("kana", "か");
        h.put("kanji", "か");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "ga");
        h.put("kana", "が");
        h.put("kanji", "が");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "sa");
        h.put("kana", "さ");
        h.put("kanji", "さ");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "ta");
        h.put("kana", "た");
        h.put("kanji", "た");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "na");
        h.put("kana", "な");
        h.put("kanji", "な");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "ba");
        h.put("kana", "ば");
        h.put("kanji", "ば");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "ma");
        h.put("kana", "ま");
        h.put("kanji", "ま");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "ra");
        h.put("kana", "ら");
        h.put("kanji", "ら");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "wa");
        h.put("kana", "わ");
        h.put("kanji", "わ");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shi");
      h.put("kana", "し");
      h.put("kanji", "し");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "ko");
      h.put("kana", "こ");
      h.put("kanji", "来");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }

    return h;
  }

  /**
   * Appends "serareru" (group 1) or "saserareru" (group 2) to the negative() piece; for example,
   * ending "mu" gives "ma" + "serareru" = "maserareru". Groups 3 and 4 are fixed strings that
   * replace the tail stem() removes, and group 5 gives empty strings.
   */
  public Hashtable causativePassive()
  {
    Hashtable h = new Hashtable();
    Hashtable temp = negative();

    if (this.getGroup() == 2) {
      h.put("romaji", (String) temp.get("romaji") + "saserareru");
      h.put("kana", (String) temp.get("kana") + "させられる");
      h.put("kanji", (String) temp.get("kanji") + "させられる");
    }
    else if (this.getGroup() == 1) {
      h.put("romaji", (String) temp.get("romaji") + "serareru");
      h.put("kana", (String) temp.get("kana") + "せられる");
      h.put("kanji", (String) temp.get("kanji") + "せられる");
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "saserareru");
      h.put("kana", "させられる");
      h.put("kanji", "させられる");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kosaserareru");
      h.put("kana", "こさせられる");
      h.put("kanji", "こさせられる");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }

    return h;
  }

  /**
   * Follows the same scheme as causative(). Group 1 adds "reru" to the negative piece and group 2
   * adds "rareru" to its empty piece; for example, ending "ku" gives "kareru". Only group 4 puts 来
   * in the kanji entry, while group 3 repeats the kana and group 5 is empty.
   */
  public Hashtable passive()
  {
    Hashtable h = new Hashtable();
    Hashtable temp = negative();

    if (this.getGroup() == 2) {
      h.put("romaji", (String) temp.get("romaji") + "rareru");
      h.put("kana", (String) temp.get("kana") + "られる");
      h.put("kanji", (String) temp.get("kanji") + "られる");
    }
    else if (this.getGroup() == 1) {
      h.put("romaji", (String) temp.get("romaji") + "reru");
      h.put("kana", (String) temp.get("kana") + "れる");
      h.put("kanji", (String) temp.get("kanji") + "れる");
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "sareru");
      h.put("kana", "される");
      h.put("kanji", "される");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "korareru");
      h.put("kana", "こられる");
      h.put("kanji", "来られる");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "");
      h.put("kana", "");
      h.put("kanji", "");
    }

    return h;
  }

  /**
   * stem(), and verbEnding() for groups 1 and 2, call substring on this value without a null
   * check, so a verb in groups 1 to 5 needs a non-null romaji.
   */
  public String getRomaji()
  {
    return romaji;
  }

  public String getSensEn()
  {
    return sens_en;
  }

  public String getSensFr()
  {
    return sens_fr;
  }

  /**
   * Strips the variable tail from all three stored strings. verbEnding() is computed up front, but
   * only group 1 reads it. The other groups cut fixed lengths: two letters and one character for
   * group 2, four letters and two characters for groups 3 and 4, and three letters and two
   * characters for group 5.
   */
  public Hashtable stem()
  {
    Hashtable h = new Hashtable();
    Hashtable ending = verbEnding();

    if (this.getGroup() == 2) {
      h.put("romaji", getRomaji().substring(0, getRomaji().length() - 2));
      h.put("kana", getKana().substring(0, getKana().length() - 1));
      h.put("kanji", getKanji().substring(0, getKanji().length() - 1));
    }
    else if (this.getGroup() == 1) {
      h.put("kana", getKana().substring(0, getKana().length() - 1));
      h.put("kanji", getKanji().substring(0, getKanji().length() - 1));
      // Tries tails of one, two and three letters in that order, so "u", the two-letter endings
      // and "tsu" each match at their own length. For example, in "matsu" the tails "u" and "su"
      // fail against "tsu", then "tsu" matches and leaves "ma". If none match, no romaji entry is
      // set and get("romaji") returns null.
      if (getRomaji().substring(getRomaji().length() - 1).equals(ending.get("romaji"))) {
        h.put("romaji", getRomaji().substring(0, getRomaji().length() - 1));
      }
      else if (getRomaji().substring(getRomaji().length() - 2).equals(ending.get("romaji"))) {
        h.put("romaji", getRomaji().substring(0, getRomaji().length() - 2));
      }
      else if (getRomaji().substring(getRomaji().length() - 3).equals(ending.get("romaji"))) {
        h.put("romaji", getRomaji().substring(0, getRomaji().length() - 3));
      }
    }
    else if (this.getGroup() == 3) {
      // A bare "suru"/する leaves empty romaji and kana. A romaji shorter than four letters, or kana
      // or kanji shorter than two characters, makes substring throw.
      h.put("romaji", getRomaji().substring(0, getRomaji().length() - 4));
      h.put("kana", getKana().substring(0, getKana().length() - 2));
      h.put("kanji", getKanji().substring(0, getKanji().length() - 2));
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", getRomaji().substring(0, getRomaji().length() - 4));
      h.put("kana", getKana().substring(0, getKana().length() - 2));
      h.put("kanji", getKanji().substring(0, getKanji().length() - 2));
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", getRomaji().substring(0, getRomaji().length() - 3));
      h.put("kana", getKana().substring(0, getKana().length() - 2));
      h.put("kanji", getKanji().substring(0, getKanji().length() - 2));
    }

    return h;
  }

  /**
   * Group 1 first picks the past tail by ending: "ita", "ida", "shita", "tta" or "nda". Two checks
   * on the last two kanji characters then override that choice. They must run after the chain,
   * because the chain always writes all three entries and would otherwise overwrite them. The
   * kanji needs at least two characters here or substring throws.
   */
  public Hashtable past()
  {
    Hashtable h = new Hashtable();
    if (this.getGroup() == 2) {
      h.put("romaji", "ta");
      h.put("kana", "た");
      h.put("kanji", "た");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ita");
        h.put("kana", "いた");
        h.put("kanji", "いた");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "ida");
        h.put("kana", "いだ");
        h.put("kanji", "いだ");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "shita");
        h.put("kana", "した");
        h.put("kanji", "した");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "tta");
        h.put("kana", "った");
        h.put("kanji", "った");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "nda");
        h.put("kana", "んだ");
        h.put("kanji", "んだ");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "nda");
        h.put("kana", "んだ");
        h.put("kanji", "んだ");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "nda");
        h.put("kana", "んだ");
        h.put("kanji", "んだ");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "tta");
        h.put("kana", "った");
        h.put("kanji", "った");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "tta");
        h.put("kana", "った");
        h.put("kanji", "った");
      }
      // A kanji ending in 行く has ending "ku" and would get "ita", so this replaces it. For
      // example, romaji "iku" gives stem "i" + "tta" = "itta".
      if (getKanji().substring(getKanji().length() - 2).equals("行く")) {
        h.put("romaji", "tta");
        h.put("kana", "った");
        h.put("kanji", "った");
      }
      // Kanji ending in 問う or 乞う have ending "u" and would get "tta", so they take "uta" instead.
      // For example, romaji "tou" has ending "u" and stem "to", giving "touta".
      if ((getKanji().substring(getKanji().length() - 2).equals("問う")) || (getKanji().substring(getKanji().length() - 2).equals("乞う"))) {
        h.put("romaji", "uta");
        h.put("kana", "うた");
        h.put("kanji", "うた");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shita");
      h.put("kana", "した");
      h.put("kanji", "した");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kita");
      h.put("kana", "きた");
      h.put("kanji", "来た");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "atta");
      h.put("kana", "あった");
      h.put("kanji", "あった");
    }

    return h;
  }

  /**
   * Each entry is the matching past() piece with "ra" appended, for example "ta" becomes "tara"
   * and "nda" becomes "ndara". Group 1 gets the same 行く and 問う/乞う overrides and needs the same
   * two-character kanji.
   */
  public Hashtable provisional()
  {
    Hashtable h = new Hashtable();
    if (this.getGroup() == 2) {
      h.put("romaji", "tara");
      h.put("kana", "たら");
      h.put("kanji", "たら");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "itara");
        h.put("kana", "いたら");
        h.put("kanji", "いたら");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "idara");
        h.put("kana", "いだら");
        h.put("kanji", "いだら");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "shitara");
        h.put("kana", "したら");
        h.put("kanji", "したら");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "ttara");
        h.put("kana", "ったら");
        h.put("kanji", "ったら");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "ndara");
        h.put("kana", "んだら");
        h.put("kanji", "んだら");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "ndara");
        h.put("kana", "んだら");
        h.put("kanji", "んだら");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "ndara");
        h.put("kana", "んだら");
        h.put("kanji", "んだら");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "ttara");
        h.put("kana", "ったら");
        h.put("kanji", "ったら");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "ttara");
        h.put("kana", "ったら");
        h.put("kanji", "ったら");
      }
      if (this.getKanji().substring(getKanji().length() - 2).equals("行く")) {
        h.put("romaji", "ttara");
        h.put("kana", "ったら");
        h.put("kanji", "ったら");
      }
      if ((getKanji().substring(getKanji().length() - 2).equals("問う")) || (getKanji().substring(getKanji().length() - 2).equals("乞う"))) {
        h.put("romaji", "utara");
        h.put("kana", "うたら");
        h.put("kanji", "うたら");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shitara");
      h.put("kana", "したら");
      h.put("kanji", "したら");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kitara");
      h.put("kana", "きたら");
      h.put("kanji", "来たら");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "attara");
      h.put("kana", "あったら");
      h.put("kanji", "あったら");
    }

    return h;
  }

  /**
   * Mirrors past() with the final "a" replaced by "e", for example "ita" becomes "ite" and "nda"
   * becomes "nde". Group 1 keeps the same kanji overrides, and groups 3 to 5 are fixed whole
   * forms.
   */
  public Hashtable teForm()
  {
    Hashtable h = new Hashtable();
    if (this.getGroup() == 2) {
      h.put("romaji", "te");
      h.put("kana", "て");
      h.put("kanji", "て");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "ite");
        h.put("kana", "いて");
        h.put("kanji", "いて");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "ide");
        h.put("kana", "いで");
        h.put("kanji", "いで");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "shite");
        h.put("kana", "して");
        h.put("kanji", "して");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "tte");
        h.put("kana", "って");
        h.put("kanji", "って");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "nde");
        h.put("kana", "んで");
        h.put("kanji", "んで");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "nde");
        h.put("kana", "んで");
        h.put("kanji", "んで");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "nde");
        h.put("kana", "んで");
        h.put("kanji", "んで");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "tte");
        h.put("kana", "って");
        h.put("kanji", "って");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "tte");
        h.put("kana", "って");
        h.put("kanji", "って");
      }
      // This check runs after the chain for the same reason as in past(): the override has to win
      // over the "ite" that the ku branch set.
      if (this.getKanji().substring(getKanji().length() - 2).equals("行く")) {
        h.put("romaji", "tte");
        h.put("kana", "って");
        h.put("kanji", "って");
      }
      if ((getKanji().substring(getKanji().length() - 2).equals("問う")) || (getKanji().substring(getKanji().length() - 2).equals("乞う"))) {
        h.put("romaji", "ute");
        h.put("kana", "うて");
        h.put("kanji", "うて");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shite");
      h.put("kana", "して");
      h.put("kanji", "して");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "kite");
      h.put("kana", "きて");
      h.put("kanji", "来て");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "atte");
      h.put("kana", "あって");
      h.put("kanji", "あって");
    }

    return h;
  }

  public Long getId()
  {
    return _id;
  }

  /**
   * Returns the o-row piece plus "u" for group 1; for example, ending "tsu" gives "tou" and a bare
   * "u" gives "ou". Group 2 adds "you" to its stem, and groups 3 to 5 give whole forms, with 来 in
   * the kanji entry only for group 4.
   */
  public Hashtable volitional()
  {
    Hashtable h = new Hashtable();

    if (this.getGroup() == 2) {
      h.put("romaji", "you");
      h.put("kana", "よう");
      h.put("kanji", "よう");
    }
    else if (this.getGroup() == 1) {
      Hashtable ending = verbEnding();
      if (ending.get("romaji").equals("ku")) {
        h.put("romaji", "kou");
        h.put("kana", "こう");
        h.put("kanji", "こう");
      }
      else if (ending.get("romaji").equals("gu")) {
        h.put("romaji", "gou");
        h.put("kana", "ごう");
        h.put("kanji", "ごう");
      }
      else if (ending.get("romaji").equals("su")) {
        h.put("romaji", "sou");
        h.put("kana", "そう");
        h.put("kanji", "そう");
      }
      else if (ending.get("romaji").equals("tsu")) {
        h.put("romaji", "tou");
        h.put("kana", "とう");
        h.put("kanji", "とう");
      }
      else if (ending.get("romaji").equals("nu")) {
        h.put("romaji", "nou");
        h.put("kana", "のう");
        h.put("kanji", "のう");
      }
      else if (ending.get("romaji").equals("bu")) {
        h.put("romaji", "bou");
        h.put("kana", "ぼう");
        h.put("kanji", "ぼう");
      }
      else if (ending.get("romaji").equals("mu")) {
        h.put("romaji", "mou");
        h.put("kana", "もう");
        h.put("kanji", "もう");
      }
      else if (ending.get("romaji").equals("ru")) {
        h.put("romaji", "rou");
        h.put("kana", "ろう");
        h.put("kanji", "ろう");
      }
      else if (ending.get("romaji").equals("u")) {
        h.put("romaji", "ou");
        h.put("kana", "おう");
        h.put("kanji", "おう");
      }
    }
    else if (this.getGroup() == 3) {
      h.put("romaji", "shiyou");
      h.put("kana", "しよう");
      h.put("kanji", "しよう");
    }
    else if (this.getGroup() == 4) {
      h.put("romaji", "koyou");
      h.put("kana", "こよう");
      h.put("kanji", "来よう");
    }
    else if (this.getGroup() == 5) {
      h.put("romaji", "arou");
      h.put("kana", "あろう");
      h.put("kanji", "あろう");
    }

    return h;
  }

  /**
   * Only a stored value of exactly 1 counts as a favorite; 0, 2 or any other value reads as false.
   */
  public boolean isFavorite() {
    return favorite == 1;
  }

}
