/*
 * Holds one vocabulary row read from an Android Cursor and supplies the endings used to conjugate
 * it as an adjective. The constructor copies each column by name, then, for rows whose group is
 * "na", strips the (な)/(na) marker from kanji, kana and romaji. The display methods add a marker
 * back in one fixed form, and baseForms builds its stems from them. Each *Forms method returns a
 * Hashtable keyed "romaji", "kana" and "kanji" for groups "i" and "na", and an empty table for any
 * other group. withYo takes such a table and either swaps it for よ forms or copies it.
 */
package vocab;

import android.database.Cursor;

import java.util.Hashtable;

import app.display.AesHexDecrypter;
import app.display.CharMapper;

public class WordEntry {

	/**
	 * Boxed Long read from the "_id" column.
	 */
	public Long rowId;

	/**
	 * Kept as the raw column int; isFavorite counts only the value 1 as true, so 2 or -1 reads as
	 * not favorite.
	 */
	public int favorite;
	/**
	 * Read from the columns of the same names; nothing in this class changes them after
	 * construction.
	 */
	public int right, wrong;

	public int level;
	public int jlpt;
	public String group;
	public String kanji;
	public String kana;
	public String romaji;
	public String meaningFr;
	public String meaningEn;

	/**
	 * The cursor must already sit on a row and expose all twelve columns read below, since
	 * getColumnIndexOrThrow throws IllegalArgumentException for any missing name. The group,
	 * kanji, kana and romaji values must be non-null for "na" rows, and group must be non-null for
	 * every row, or the calls in the block below throw.
	 */
	public WordEntry(Cursor cursor) {
		new CharMapper();
		new AesHexDecrypter();
		rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		group = cursor.getString(cursor.getColumnIndexOrThrow("groupe"));
		kanji = cursor.getString(cursor.getColumnIndexOrThrow("kanji"));
		kana = cursor.getString(cursor.getColumnIndexOrThrow("kana"));
		romaji = cursor.getString(cursor.getColumnIndexOrThrow("romaji"));
		meaningFr = cursor.getString(cursor.getColumnIndexOrThrow("sens_fr"));
		meaningEn = cursor.getString(cursor.getColumnIndexOrThrow("sens_en"));
		level = cursor.getInt(cursor.getColumnIndexOrThrow("niveau"));
		jlpt = cursor.getInt(cursor.getColumnIndexOrThrow("jlpt"));
		right = cursor.getInt(cursor.getColumnIndexOrThrow("right"));
		wrong = cursor.getInt(cursor.getColumnIndexOrThrow("wrong"));
		favorite = cursor.getInt(cursor.getColumnIndexOrThrow("favorite"));

		// na-adjectives only
		if (group.equals("na")) {
			kanji = kanji.replace("　（な）", "");
			kanji = kanji.replace("（な）", "");
			kanji = kanji.replace("　(な)", "");
			kanji = kanji.replace("(な)", "");
			kana = kana.replace("　（な）", "");
			kana = kana.replace("（な）", "");
			kana = kana.replace("　(な)", "");
			kana = kana.replace("(な)", "");
			// Same four-step order for romaji, with "na" in place of な.
			romaji = romaji.replace("　（na）", "");
			romaji = romaji.replace("（na）", "");
			romaji = romaji.replace("　(na)", "");
			romaji = romaji.replace("(na)", "");
		}
	}

	public Long getRowId() {
		return rowId;
	}

	public String getMeaningFr() {
		return meaningFr;
	}

	public String getMeaningEn() {
		return meaningEn;
	}

	public int getJlpt() {
		return jlpt;
	}

	public boolean isFavorite() {
		return favorite == 1;
	}

	public String getGroup() {
		return group;
	}

	/**
	 * The stored kana has no marker after construction, so this adds one: "しずか" becomes "しずか・な".
	 */
	public String kanaDisplay() {
		if (group.equals("na")) {
			return kana + "・な";
		} else {
			return kana;
		}
	}

	public String kanjiDisplay() {
		if (group.equals("na")) {
			return kanji + "・な";
		} else {
			return kanji;
		}
	}

	/**
	 * Unlike the kana and kanji forms, the romaji marker has no separator: "shizuka" becomes
	 * "shizuka(na)".
	 */
	public String romajiDisplay() {
		if (group.equals("na")) {
			return romaji + "(na)";
		} else {
			return romaji;
		}
	}

	/**
	 * For "na" the romaji ending starts with a space while kana and kanji do not. The same holds
	 * for most of the na endings below. For "i" the ending repeats い because baseForms removes the
	 * final character of the word.
	 */
	public Hashtable daForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i");
			ht.put("kana","い");
			ht.put("kanji","い");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," da");
			ht.put("kana","だ");
			ht.put("kanji","だ");
		}
		return ht;
	}

	/**
	 * Same table shape as daForms; the "i" romaji again restates the i that baseForms removes.
	 */
	public Hashtable desuForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i desu");
			ht.put("kana","いです");
			ht.put("kanji","いです");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," desu");
			ht.put("kana","です");
			ht.put("kanji","です");
		}
		return ht;
	}

	public Hashtable naForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i");
			ht.put("kana","い");
			ht.put("kanji","い");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","na");
			ht.put("kana","な");
			ht.put("kanji","な");
		}
		return ht;
	}

	public Hashtable naiForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nai");
			ht.put("kana","くない");
			ht.put("kanji","くない");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nai");
			ht.put("kana","じゃない");
			ht.put("kanji","じゃない");
		}
		return ht;
	}

	public Hashtable naiDesuForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nai desu");
			ht.put("kana","くないです");
			ht.put("kanji","くないです");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nai desu");
			ht.put("kana","じゃないです");
			ht.put("kanji","じゃないです");
		}
		return ht;
	}

	public Hashtable arimasenForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku arimasen");
			ht.put("kana","くありません");
			ht.put("kanji","くありません");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja arimasen");
			ht.put("kana","じゃありません");
			ht.put("kanji","じゃありません");
		}
		return ht;
	}

	public Hashtable arimasenDeshitaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku arimasen deshita");
			ht.put("kana","くありませんでした");
			ht.put("kanji","くありませんでした");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja arimasen deshita");
			ht.put("kana","じゃありませんでした");
			ht.put("kanji","じゃありませんでした");
		}
		return ht;
	}

	public Hashtable deshouForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i deshou");
			ht.put("kana","いでしょう");
			ht.put("kanji","いでしょう");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," deshou");
			ht.put("kana","でしょう");
			ht.put("kanji","でしょう");
		}
		return ht;
	}

	public Hashtable darouForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i darou");
			ht.put("kana","いだろう");
			ht.put("kanji","いだろう");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," darou");
			ht.put("kana","だろう");
			ht.put("kanji","だろう");
		}
		return ht;
	}

	/**
	 * For "i" the past polite ending is "katta desu", built on the stem without the final い.
	 */
	public Hashtable deshitaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","katta desu");
			ht.put("kana","かったです");
			ht.put("kanji","かったです");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," deshita");
			ht.put("kana","でした");
			ht.put("kanji","でした");
		}
		return ht;
	}

	public Hashtable nakattaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nakatta");
			ht.put("kana","くなかった");
			ht.put("kanji","くなかった");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nakatta");
			ht.put("kana","じゃなかった");
			ht.put("kanji","じゃなかった");
		}
		return ht;
	}

	public Hashtable kattaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","katta");
			ht.put("kana","かった");
			ht.put("kanji","かった");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," datta");
			ht.put("kana","だった");
			ht.put("kanji","だった");
		}
		return ht;
	}

	/**
	 * Both groups get identical values, so the word's group only decides whether the table is
	 * empty.
	 */
	public Hashtable ichibanForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ichiban");
			ht.put("kana","いちばん");
			ht.put("kanji","一番");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","ichiban");
			ht.put("kana","いちばん");
			ht.put("kanji","一番");
		}
		return ht;
	}

	/**
	 * Identical for "i" and "na"; any other group still gets an empty table.
	 */
	public Hashtable saForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","sa");
			ht.put("kana","さ");
			ht.put("kanji","さ");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","sa");
			ht.put("kana","さ");
			ht.put("kanji","さ");
		}
		return ht;
	}

	/**
	 * The "i" romaji has no space between ku and nai here, unlike naiForms.
	 */
	public Hashtable naiToForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","kunai to");
			ht.put("kana","くないと");
			ht.put("kanji","くないと");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nai to");
			ht.put("kana","じゃないと");
			ht.put("kanji","じゃないと");
		}
		return ht;
	}

	public Hashtable toForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i to");
			ht.put("kana","いと");
			ht.put("kanji","いと");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," da to");
			ht.put("kana","だと");
			ht.put("kanji","だと");
		}
		return ht;
	}

	public Hashtable nakattaDesuForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nakatta desu");
			ht.put("kana","くなかったです");
			ht.put("kanji","くなかったです");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nakatta desu");
			ht.put("kana","じゃなかったです");
			ht.put("kanji","じゃなかったです");
		}
		return ht;
	}

	public Hashtable nakattaraForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nakattara");
			ht.put("kana","くなかったら");
			ht.put("kanji","くなかったら");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nakattara");
			ht.put("kana","じゃなかったら");
			ht.put("kanji","じゃなかったら");
		}
		return ht;
	}

	public Hashtable kattaraForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","kattara");
			ht.put("kana","かったら");
			ht.put("kanji","かったら");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," dattara");
			ht.put("kana","だったら");
			ht.put("kanji","だったら");
		}
		return ht;
	}

	public Hashtable nakerebaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","ku nakereba");
			ht.put("kana","くなければ");
			ht.put("kanji","くなければ");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ja nakereba");
			ht.put("kana","じゃなければ");
			ht.put("kanji","じゃなければ");
		}
		return ht;
	}

	/**
	 * The "na" romaji "naraba" has no leading space, unlike most na endings.
	 */
	public Hashtable kerebaForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","kereba");
			ht.put("kana","ければ");
			ht.put("kanji","ければ");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","naraba");
			ht.put("kana","ならば");
			ht.put("kanji","ならば");
		}
		return ht;
	}

	public Hashtable chigainaiForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i ni chigainai");
			ht.put("kana","いにちがいない");
			ht.put("kanji","いにちがいない");
		} else if (getGroup().equals("na")) {
			ht.put("romaji"," ni chigainai");
			ht.put("kana","にちがいない");
			ht.put("kanji","にちがいない");
		}
		return ht;
	}

	/**
	 * Both kana and kanji values hold 時 and a full-width bracketed に.
	 */
	public Hashtable tokiForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","i toki (ni)");
			ht.put("kana","い時（に）");
			ht.put("kanji","い時（に）");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","na toki ni");
			ht.put("kana","な時（に）");
			ht.put("kanji","な時（に）");
		}
		return ht;
	}

	/**
	 * Same ending for both groups.
	 */
	public Hashtable sugiruForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","sugiru");
			ht.put("kana","すぎる");
			ht.put("kanji","すぎる");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","sugiru");
			ht.put("kana","すぎる");
			ht.put("kanji","すぎる");
		}
		return ht;
	}

	/**
	 * For "na" the ending is "de" with no leading space, while "i" gets "kute".
	 */
	public Hashtable kuteForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			ht.put("romaji","kute");
			ht.put("kana","くて");
			ht.put("kanji","くて");
		} else if (getGroup().equals("na")) {
			ht.put("romaji","de");
			ht.put("kana","で");
			ht.put("kanji","で");
		}
		return ht;
	}

	/**
	 * For "i", each value is the display string minus its last character: kanji "高い" gives "高",
	 * romaji "takai" gives "taka". An empty string in any of the three fields would make substring
	 * throw.
	 */
	public Hashtable baseForms() {
		Hashtable ht = new Hashtable();
		if (getGroup().equals("i")) {
			// 良い is an exception: only its い ending is given
			if (kanjiDisplay().equals("良い")) {
				ht.put("romaji","i");
				ht.put("kana","い");
				ht.put("kanji","い");
			} else {
				// For group "i" the display methods return the fields unchanged, so this is the
				// field minus its final character.
				ht.put("romaji",romajiDisplay().substring(0,romajiDisplay().length()-1));
				ht.put("kana",kanaDisplay().substring(0,kanaDisplay().length()-1));
				ht.put("kanji",kanjiDisplay().substring(0,kanjiDisplay().length()-1));
			}
		} else if (getGroup().equals("na")) {
			// Uses the raw fields rather than the display methods, so the ・な and (na) markers are
			// left out: kanji "静か" stays "静か".
			ht.put("romaji",romaji);
			ht.put("kana",kana);
			ht.put("kanji",kanji);
		}
		return ht;
	}

	/**
	 * If the romaji value is exactly "i", the whole table is replaced by よ forms. For example,
	 * naForms on an "i" word gives {i, い, い} and comes back as {yo, よ, よ}, while on a "na" word
	 * "na" is copied unchanged. The input must hold a "romaji" entry, or the equals call throws
	 * NullPointerException.
	 */
	public Hashtable withYo(Hashtable ht) {
		Hashtable retHt = new Hashtable();
		if (((String)ht.get("romaji")).equals("i")) {
			retHt.put("romaji","yo");
			retHt.put("kana","よ");
			retHt.put("kanji","よ");
		} else {
			// String.valueOf turns a missing "kana" or "kanji" entry into the text "null" rather
			// than failing. An empty table from an unknown group still throws at the romaji check
			// above.
			retHt.put("romaji",String.valueOf(ht.get("romaji")));
			retHt.put("kana",String.valueOf(ht.get("kana")));
			retHt.put("kanji",String.valueOf(ht.get("kanji")));
		}
		return retHt;
	}



}
