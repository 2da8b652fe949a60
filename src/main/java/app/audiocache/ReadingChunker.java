/*
 * Converts a furigana-annotated sentence into a list of Hashtable chunks, each holding raw, kanji,
 * kana, hiragana, katakana and romaji forms. In the input, words are separated by underscores and
 * readings are written as ｛kanji-kana｝. splitChunks rewrites fixed patterns to glue particles and
 * suffixes onto neighbouring words, splits on underscores, and hands each chunk to buildChunk.
 * buildChunk uses filterJapanese to drop characters outside an allowed set and the KanaConverter
 * to convert scripts. splitChunks then drops a leading interjection, tidies romaji punctuation and
 * capitalizes sentence starts.
 */
package app.audiocache;

import app.kana.KanaConverter;

import java.util.ArrayList;
import java.util.Hashtable;

import app.answer.NameNormalizer;

public class ReadingChunker {
	/**
	 * Map keys under which buildChunk stores each form, and under which splitChunks and callers
	 * read them back.
	 */
	public static String rawKey = "CHUNK_KEY_RAW";
	public static String kanjiKey = "CHUNK_KEY_KANJI";
	public static String kanaKey = "CHUNK_KEY_KANA";
	public static String hiraganaKey = "CHUNK_KEY_HIRAGANA";
	public static String katakanaKey = "CHUNK_KEY_KATAKANA";
    public static String romajiKey = "CHUNK_KEY_ROMAJI";

	public KanaConverter analyzer;

	public ReadingChunker(KanaConverter analyzer) {
		this.analyzer = analyzer;
	}

	/**
	 * Keeps only the maximal runs that match the character class and concatenates them, so every
	 * other character is removed, not replaced. With includePunctuation false, "猫、犬" becomes "猫犬",
	 * and underscores are always dropped. An empty input returns "".
	 */
	public final String filterJapanese(String input, boolean includePunctuation) {
		StringBuilder filtered = new StringBuilder();
	
		String regex;
	
		if (includePunctuation) {
			// Also keep Japanese punctuation, brackets and whitespace
			regex = "["
				+ "\\u3040-\\u309F"    // Hiragana
				+ "\\u30A0-\\u30FF"    // Katakana
				+ "\\u3400-\\u4DBF"    // CJK Extension A
				+ "\\u4E00-\\u9FFF"    // CJK Unified Ideographs
				+ "\\uF900-\\uFAFF"    // CJK Compatibility
				+ "\\uFF66-\\uFF9D"    // Half-width Katakana
				+ "\\u0030-\\u0039"    // Digits
				+ "\\u0041-\\u005A"    // A-Z
				+ "\\u0061-\\u007A"    // a-z
				+ "ー"                // Prolonged sound mark
				+ "ウ" + "ァ-ヴ" + "ォ" + "シ" + "ェ" + "ジ" + "ェ" + "チ" + "ェ" + "デ" + "ィ" + "テ" + "ィ" + "ツ" + "ォ" + "フ" + "ォ" + "ギ" + "ェ" + "キ" + "ェ" + "ヴ" + "ィ" + "ェ" + "ス" + "ィ" + "ズ" + "ィ" + "グ" + "ァ" + "-" + "グ" + "ォ" + "ク" + "ァ" + "-" + "ク" + "ォ" + "ホ" + "ゥ" + "フ" + "ィ" + "ェ" + "ミ" + "ェ" + "リ" + "ェ" + "ラ" + "゜" + "-" + "ロ" + "゜"
				+ "、。！？「」『』（）\\[\\]【】〈〉〜"
				+ "\\s"
				+ "]+";
		} else {
			// Exclude punctuation
			regex = "["
				+ "\\u3040-\\u309F"
				+ "\\u30A0-\\u30FF"
				+ "\\u3400-\\u4DBF"
				+ "\\u4E00-\\u9FFF"
				+ "\\uF900-\\uFAFF"
				+ "\\uFF66-\\uFF9D"
				+ "\\u0030-\\u0039"
				+ "\\u0041-\\u005A"
				+ "\\u0061-\\u007A"
				+ "ー"
				+ "ウ" + "ァ-ヴ" + "ォ" + "シ" + "ェ" + "ジ" + "ェ" + "チ" + "ェ" + "デ" + "ィ" + "テ" + "ィ" + "ツ" + "ォ" + "フ" + "ォ" + "ギ" + "ェ" + "キ" + "ェ" + "ヴ" + "ィ" + "ェ" + "ス" + "ィ" + "ズ" + "ィ" + "グ" + "ァ" + "-" + "グ" + "ォ" + "ク" + "ァ" + "-" + "ク" + "ォ" + "ホ" + "ゥ" + "フ" + "ィ" + "ェ" + "ミ" + "ェ" + "リ" + "ェ" + "ラ" + "゜" + "-" + "ロ" + "゜"
				+ "]+";			
		}
	
		java.util.regex.Pattern pattern = java.util.regex.Pattern.compile(regex);
		java.util.regex.Matcher matcher = pattern.matcher(input);
	
		// Each find yields the next kept run; appending them joins the runs with no separator.
		while (matcher.find()) {
			filtered.append(matcher.group());
		}
	
		return filtered.toString();
	}

	/**
	 * Returns a raw ArrayList of Hashtables in input order, built by buildChunk. The replaceAll
	 * calls run in order and treat their first argument as a regex, which is why the asterisk is
	 * escaped as "\\*". Each rewrite removes an underscore so the later split keeps the pieces
	 * together. For example, "｛田中-たなか｝_さん_は" becomes "｛田中-たなか｝さん_は".
	 */
	public ArrayList splitChunks(String inputForm, boolean includePunctuation) {
		inputForm = inputForm.replaceAll("｛何-なん｝_で", "なんで"); // 何で - why
		inputForm = inputForm.replaceAll("｛何-なん｝_だ", "なんだ"); // 何だ - what is it
		inputForm = inputForm.replaceAll("なん_で", "なんで"); // 何で - why
		inputForm = inputForm.replaceAll("なん_だ", "なんだ"); // 何だ - what is it
		inputForm = inputForm.replaceAll("な_ん_で", "なんで"); // 何で - why
		inputForm = inputForm.replaceAll("な_ん_だ", "なんだ"); // 何だ - what is it
		inputForm = inputForm.replaceAll("｛得-え｝て_い", "｛得-え｝てい");
		inputForm = inputForm.replaceAll("_｛中-ちゅう｝_", "｛中-ちゅう｝_");
		inputForm = inputForm.replaceAll("_｛中-じゅう｝_", "｛中-じゅう｝_");
		inputForm = inputForm.replaceAll("｛木-き｝_が_", "｛木-き｝が");
		inputForm = inputForm.replaceAll("｛木-き｝_を_", "｛木-き｝を");
		inputForm = inputForm.replaceAll("_｛何-なん｝_と_v\\*いう_", "_｛何-なん｝という_");
		inputForm = inputForm.replaceAll("_｛何-なん｝_と_いう_", "_｛何-なん｝という_");
		inputForm = inputForm.replaceAll("_さん_", "さん_");
		inputForm = inputForm.replaceAll("_さま_", "さま_");
		inputForm = inputForm.replaceAll("_｛様-さま｝_", "さま_");
		inputForm = inputForm.replaceAll("_き_に_", "_きに");
		inputForm = inputForm.replaceAll("｛気-き｝_に_", "きに");
		inputForm = inputForm.replaceAll("｛気-き｝_を_", "きを");
		inputForm = inputForm.replaceAll("｛木-き｝_に_", "きに");
		inputForm = inputForm.replaceAll("｛木-き｝_を_", "きを");
		inputForm = inputForm.replaceAll("｛木-き｝_が_", "きが");
		inputForm = inputForm.replaceAll("｛木-き｝_は_", "きは");
		inputForm = inputForm.replaceAll("｛背-せ｝_の_", "せの");
		inputForm = inputForm.replaceAll("_｛後-ご｝_", "｛後-ご｝_");
		inputForm = inputForm.replaceAll("｛歯-は｝_を_", "｛歯-は｝を");
		inputForm = inputForm.replaceAll("_を_｛得-え｝", "を｛得-え｝");
		inputForm = inputForm.replaceAll("_すぎる_", "すぎる_");
		inputForm = inputForm.replaceAll("_｛過-す｝ぎ", "すぎ");
		inputForm = inputForm.replaceAll("_さえ_", "さえ_");
		inputForm = inputForm.replaceAll("_サイン_して_", "_サインして_");
		inputForm = inputForm.replaceAll("_お_", "_お");
		inputForm = inputForm.replaceAll("_ご_", "_ご");
		inputForm = inputForm.replaceAll("｛世-よ｝_の_", "｛世-よ｝の");
		inputForm = inputForm.replaceAll("_の_せい_", "のせい_");	
		inputForm = inputForm.replaceAll("_たち_", "たち_");	
		inputForm = inputForm.replaceAll("_｛達-たち｝_", "｛達-たち｝_");
		inputForm = inputForm.replaceAll("_を_｛覆-おお｝う_", "を｛覆-おお｝う_");
		inputForm = inputForm.replaceAll("_に_｛住-す｝む_", "に｛住-す｝む_");
		inputForm = inputForm.replaceAll("_ながら_", "ながら_");	
		inputForm = inputForm.replaceAll("いい_ん_で", "いいんで");
		inputForm = inputForm.replaceAll("いい_ん_だ", "いいんだ");
		inputForm = inputForm.replaceAll("_｛枚-まい｝_", "｛枚-まい｝_");
		inputForm = inputForm.replaceAll("_｛部-ぶ｝_", "｛部-ぶ｝_");
		// Only the readings ending in に, さん, ご, きゅう and じゅう are joined to a following 時間.
		inputForm = inputForm.replaceAll("-に｝_｛時間-じかん｝", "-に｝｛時間-じかん｝");
		inputForm = inputForm.replaceAll("-さん｝_｛時間-じかん｝", "-さん｝｛時間-じかん｝");
		inputForm = inputForm.replaceAll("-ご｝_｛時間-じかん｝", "-ご｝｛時間-じかん｝");
		inputForm = inputForm.replaceAll("-きゅう｝_｛時間-じかん｝", "-きゅう｝｛時間-じかん｝");
		inputForm = inputForm.replaceAll("-じゅう｝_｛時間-じかん｝", "-じゅう｝｛時間-じかん｝");
		inputForm = inputForm.replaceAll("_｛子-こ｝_", "｛子-こ｝_");
		inputForm = inputForm.replaceAll("_ちゃん_", "ちゃん_");
		inputForm = inputForm.replaceAll("_の_｛語-ご｝", "の｛語-ご｝");	
		inputForm = inputForm.replaceAll("_｛語-ご｝", "｛語-ご｝");	
		inputForm = inputForm.replaceAll("_の_｛頃-ころ｝", "の｛頃-ころ｝");
		inputForm = inputForm.replaceAll("_って_", "って_");	

		ArrayList list = new ArrayList();
		String lastItem = "";
		String lastItemReading = "";		
		// String.split drops trailing empty strings. An empty chunk from a leading or doubled
		// underscore takes the else branch, flushes any pending chunk and leaves nothing pending.
		String[] chunks = inputForm.split("_");
		for (String chunk : chunks) {
			// A one-character, non-kanji chunk such as a particle is appended to the pending
			// chunk, keeping the underscore. For chunks "｛猫-ねこ｝", "は", "かわいい", the first entry
			// becomes "｛猫-ねこ｝_は". A single character with nothing pending starts its own chunk.
			if (chunk.length() == 1 && !analyzer.detectScript(chunk).equals("kanji") && lastItem.length() > 0) {
				lastItem += "_" + chunk;
				lastItemReading += " " + analyzer.toRomaji(chunk);
			} else {
				if (lastItem.length() > 0) {
					list.add(buildChunk(lastItem, lastItemReading, includePunctuation));
				}
				lastItem = chunk;
				lastItemReading = analyzer.toRomaji(chunk);
			}
		}

		// Flushes the last pending chunk, which the loop only emits when a later chunk starts.
		if (lastItem.length() > 0) {
			list.add(buildChunk(lastItem, lastItemReading, includePunctuation));
		}

		if (!list.isEmpty()) {
			// Only the first chunk's kana form is tested. An exact interjection, optionally
			// followed by punctuation, removes the whole chunk, including any particle merged into
			// it.
			String lastItemKey = (String)((Hashtable)list.get(0)).get(kanaKey);
			if (lastItemKey.matches("^(?:あ|ああ|あぁ|え|えぇ|えっ|ええっ|あっ|うーん|えーと|へえ|まー|はあ|ふう|わーい|うわー|おっ|おおっ|ほう)[。！？!?\\,、\\.]*$")) {
				list.remove(0);
			}
		}
		
		// Full-width marks are mapped to ASCII first, because the final regex matches only ASCII
		// marks. This lets it pull them against the preceding word, so "nani ？" ends as "nani?".
		for (Hashtable prop : (ArrayList<Hashtable>)list) {
			String name = (String)prop.get(romajiKey);
			name = NameNormalizer.normalizeName(name).replace("？", "?")
			.replace("！", "!")
			.replace("。", ".")
			.replace("、", ",")
			.replaceAll("\\s+([!?,.])", "$1"); // Fix spacing before punctuation
			prop.put(romajiKey, name);
		}
		
        if (!list.isEmpty()) {
        	// Uppercases just the first character of the first chunk's romaji.
        	String firstName = (String)((Hashtable)list.get(0)).get(romajiKey);
            if (firstName != null && !firstName.isEmpty()) {
                firstName = firstName.substring(0, 1).toUpperCase() + firstName.substring(1);
                ((Hashtable)list.get(0)).put(romajiKey,firstName);
            }
        }
		
        // Starts at index 1 because each chunk is checked against the one before it. Since romaji
        // punctuation is already ASCII, the ASCII tests are the ones that normally match. After
        // "iku.", the next chunk "sou" becomes "Sou".
        for (int i = 1; i < list.size(); i++) {
            String prevChunk = (String)(((Hashtable)list.get(i - 1)).get(romajiKey));
            if (prevChunk != null && (prevChunk.trim().endsWith("。") || prevChunk.trim().endsWith("！") || prevChunk.trim().endsWith("？") || prevChunk.trim().endsWith(".") || prevChunk.trim().endsWith("!") || prevChunk.trim().endsWith("?"))) {
            	String currentWord = (String)(((Hashtable)list.get(i)).get(romajiKey));
                if (currentWord != null && !currentWord.isEmpty()) {
                    currentWord = currentWord.substring(0, 1).toUpperCase() + currentWord.substring(1);
                    ((Hashtable)list.get(i)).put(romajiKey,currentWord);
                }
            }
        }
		return list;
	} 

	/**
	 * In the ruby, the part before the hyphen in each brace group becomes the kanji form and the
	 * part after it becomes the kana form. For "｛猫-ねこ｝_は", kanjiText is "猫_は" and fullKanaText is
	 * "ねこ_は". After filtering they become "猫は" and "ねこは", and the romaji is "neko wa".
	 */
	public final Hashtable buildChunk(String ruby, String reading, boolean includePunctuation) {
		Hashtable chunk = new Hashtable();
		chunk.put(rawKey, ruby);    
		// The non-greedy groups keep several brace groups in one chunk apart instead of spanning
		// from the first ｛ to the last ｝.
		String kanjiText = ruby.replaceAll("｛(.*?)-.*?｝", "$1");
		String fullKanaText = ruby.replaceAll("｛.*?-(.*?)｝", "$1");
		String kanji = filterJapanese(kanjiText, includePunctuation);
		String fullKana = filterJapanese(fullKanaText, includePunctuation);
		chunk.put(kanjiKey, filterJapanese(kanjiText, includePunctuation));
		chunk.put(kanaKey, fullKana);
		chunk.put(hiraganaKey, analyzer.toHiragana(fullKana));
		chunk.put(katakanaKey, analyzer.toKatakana(fullKana));    
		// Splits the unfiltered kana text on underscores so each original segment becomes one
		// space-separated romaji word.
		String[] readings = fullKanaText.split("_");
		String romajiText = "";
		for (int i=0; i<readings.length; i++) {
			String kana = filterJapanese(readings[i], includePunctuation);
			String hiragana = analyzer.toHiragana(kana);
			String romaji = analyzer.toRomaji(hiragana);
			// は and を are read as particles only when they form a whole segment; inside a longer
			// word they convert normally.
			if ("は".equals(kana)) {
				romaji = "wa";
			} else if ("を".equals(kana)) {
				romaji = "o";
			}
			if (i > 0) {
				romajiText += " ";
			}
			romajiText += romaji;
		}
		chunk.put(romajiKey, romajiText);
		return chunk;
	}
}
