/*
 * Fills the inherited readings table with fixed entries. Each entry pairs a surface string (kanji,
 * kana, katakana, Latin letters, digits or punctuation) with an array of one or more replacement
 * strings, most of them hiragana. All the work is in populateReadings, which makes a flat series
 * of put calls in source order and reads nothing back, and the class adds no state of its own.
 * Several keys are put more than once with different arrays, so wherever readings keeps a single
 * value per key, the order of the calls decides which array remains.
 */
package app.furigana;

/**
 * Only supplies data: readings is not declared here, so it comes from ReadingMapBase, as does
 * whatever calls populateReadings.
 */
public class FuriganaTable extends ReadingMapBase {

	// Registers alternative readings for words and phrases.
	@Override
	public void populateReadings() {
		// 真岡, 大岡 and 王冠 first get 桜花, a kanji value rather than kana, and are put again near the
		// end with おうか; under map semantics those later arrays replace these.
		readings.put("真岡", new String[] { "桜花" });
		readings.put("大岡", new String[] { "桜花" });
		readings.put("王冠", new String[] { "桜花" });
		
		readings.put("鍵", new String[] { "かぎ" });
		readings.put("タグ", new String[] { "かご" });
		readings.put("家具", new String[] { "かご" });
		// Keys can mix digits with kanji or kana (5回 here, キー2 and T2 further down); a full-width
		// digit would make a different string and so a different key.
		readings.put("5回", new String[] { "ごかい" });
		readings.put("タゴ", new String[] { "かご" });
		readings.put("体格", new String[] { "かいかく" });
		readings.put("公園", new String[] { "こえ" });
		readings.put("合計", new String[] { "こうけい" });
		// 鉱山 is put again later with the same こうざ, so the repeat leaves the result unchanged.
		readings.put("鉱山", new String[] { "こうざ" });
		readings.put("数学科", new String[] { "すうがくか" });
		readings.put("託す", new String[] { "かくう" });
		readings.put("拳法", new String[] { "げんぽう" });
		readings.put("汁", new String[] { "しる" });
		// カミサリの歯 here and かみそりの刃 and カミソリの葉 further down all lead to the same かみそりのは, since
		// several keys may share one value.
		readings.put("カミサリの歯", new String[] { "かみそりのは" });
		readings.put("嗅ぐ", new String[] { "においをかぐ" });
		readings.put("匂い", new String[] { "におい" });
		readings.put("タバコ", new String[] { "たばこ" });
		// 吸 is put again later with the same す; 吸吸 is a separate key with its own value すす.
		readings.put("吸", new String[] { "す" });
		// 上げ is put again later with さげ, so if later puts replace earlier ones, this あげ entry has
		// no effect once the method returns.
		readings.put("上げ", new String[] { "あげ" });

		readings.put("象徴する", new String[] { "しゅうちゅうする" });
		readings.put("長文する", new String[] { "ちゅうもんする" });
		// 長男 is put again further down with a two-element array, which replaces this single ちゅうもん
		// under map semantics.
		readings.put("長男", new String[] { "ちゅうもん" });
		readings.put("聴者", new String[] { "ちゅうしゃ" });
		readings.put("挿入", new String[] { "しゅうにゅう" });
		readings.put("朝食", new String[] { "ちゅうしょく" });
		readings.put("協調", new String[] { "きょうちょう" });
		
		readings.put("功名", new String[] { "こうみょう" });
		readings.put("光明", new String[] { "こうみょう" });
		readings.put("苗字", new String[] { "みょうじ" });
		readings.put("量子", new String[] { "りゅうし" });
		
		readings.put("日田", new String[] { "へた" });
		readings.put("気が", new String[] { "きが" });
		readings.put("食べ", new String[] { "たべ" });
		// 食べ, 食べ終 and 終 overlap, one being part of another; each is still its own key, and nothing
		// in this table ranks them against each other.
		readings.put("食べ終", new String[] { "たべお" });
		readings.put("終", new String[] { "お" });
		// ください and 下さい point at each other, so each value here is also a key, and the values are
		// kanji or kana rather than a reading only.
		readings.put("ください", new String[] { "下さい" });
		readings.put("下さい", new String[] { "ください" });
		readings.put("審査", new String[] { "しんしゃ" });
		readings.put("始", new String[] { "はじ" });
		readings.put("欲し", new String[] { "ほし" });
		// 方 is put three times: ほう here, かた, then ほう again, so a one-value-per-key table ends with
		// ほう.
		readings.put("方", new String[] { "ほう" });
		readings.put("つむり", new String[] { "つもり" });
		readings.put("たいが", new String[] { "かいが" });
		readings.put("今朝", new String[] { "かさ" });
		readings.put("エクイスト", new String[] { "エゴイスト" });
		readings.put("エンジン", new String[] { "インチ" });
		// Carries three alternatives in a fixed order: all hiragana, all katakana, then kana mixed
		// with the kanji 豆.
		readings.put("インゲン豆", new String[] { "いんげんまめ", "インゲンマメ", "いんげん豆" });
		readings.put("不在に", new String[] { "ふせいに" });

		readings.put("キャンバス", new String[] { "カンバス" });

		// Latin keys are plain case-sensitive strings, so lower-case gb or an upper-case WEB would
		// each be a different key from GB and Web.
		readings.put("GB", new String[] { "ギガバイト" });
		readings.put("ウィンター", new String[] { "ウインター" });
		readings.put("天龍城", new String[] { "ていりゅうじょ" });
		
		readings.put("聞きすぎ", new String[] { "ききすぎ" });
		readings.put("狩", new String[] { "かれ" });
		readings.put("Web", new String[] { "うぇぶ" });
		readings.put("デザイン", new String[] { "でざいんの" });

		readings.put("出て", new String[] { "えて" });

		readings.put("ていが", new String[] { "てが" });

		readings.put("手を洗", new String[] { "てをあら" });

		readings.put("呼ん", new String[] { "よん" });

		readings.put("信者", new String[] { "しんしゃ" });

		readings.put("寿司屋", new String[] {"すしや"});
		readings.put("屋", new String[] {"や"});
		
		readings.put("市長から", new String[] { "しじゅうから" });
		readings.put("シチューから", new String[] { "シジュウカラ" });

		// 長男, 長門 and 縄文 share the same two-element array, with ちゅうもんする before ちゅうもん.
		readings.put("長男", new String[] { "ちゅうもんする", "ちゅうもん" });
		readings.put("長門", new String[] { "ちゅうもんする", "ちゅうもん" });
		readings.put("縄文", new String[] { "ちゅうもんする", "ちゅうもん" });
		readings.put("長所", new String[] { "じゅうしょ" });
		readings.put("調査をする", new String[] { "ちゅうしゃをする" });
		readings.put("恐竜", new String[] { "きゅうりゅう" });
		readings.put("両親", new String[] { "りゅうし" });
		readings.put("無調", new String[] { "むちゅう" });
		readings.put("盲腸", new String[] { "むちゅう" });
		readings.put("喪中", new String[] { "むちゅう" });
		// そう maps to two alternatives, しょう and すおう, in that order.
		readings.put("そう", new String[] { "しょう", "すおう" });
		readings.put("キーに", new String[] { "きに" });
		readings.put("キー2", new String[] { "きに" });
		readings.put("たわけ", new String[] { "かわき" });
		readings.put("乾き", new String[] { "かわき" });
		readings.put("耕運", new String[] { "こううん" });
		readings.put("こうの", new String[] { "こううん" });
		readings.put("気に", new String[] { "きに" });
		readings.put("気を", new String[] { "きを" });
		readings.put("横", new String[] { "よご" });
		// Two forms of one reading, hiragana first and katakana second.
		readings.put("ロマに家", new String[] { "るーまにあじん", "ルーマニア人" });
		readings.put("環境客", new String[] { "かんこうきゃく" });
		readings.put("スタント", new String[] { "インスタント" });
		readings.put("費用", new String[] { "ひを" });
		readings.put("何かい", new String[] { "なんかい" });
		readings.put("何回", new String[] { "なんかい" });
		readings.put("剥が", new String[] { "はが" });
		readings.put("頑張", new String[] { "かま" });
		readings.put("噛ま", new String[] { "かま" });
		readings.put("たつの落し後", new String[] { "タツノオトシゴ" });
		readings.put("たつの落とし五", new String[] { "タツノオトシゴ" });
		readings.put("残", new String[] { "ぬぐ" });
		readings.put("キーノ", new String[] { "きの" });

		// 付近 joins キーノ and 昨日 in mapping to きの; values need not be unique across keys.
		readings.put("付近", new String[] {"きの" });

		readings.put("ぶのは", new String[] { "ぶんは" });
		
		readings.put("昨日", new String[] { "きの" });

		readings.put("木に雷", new String[] { "きにかみなり" });
		readings.put("木は浮く", new String[] { "きはうく" });

		readings.put("行く", new String[] { "いく" });

		readings.put("背の高い", new String[] { "せのたかい" });

		readings.put("下", new String[] { "した" });
		readings.put("乗り越", new String[] { "のりこ" });
		readings.put("詰んだ", new String[] { "つんだ" });

		// 引っ掛かり is put twice in a row; under map semantics the second call's ひっかかれ replaces ひっかかり.
		readings.put("引っ掛かり", new String[] { "ひっかかり" });
		readings.put("引っ掛かり", new String[] { "ひっかかれ" });

		readings.put("登", new String[] { "のぼ" });
		readings.put("感謝", new String[] { "かんしゃ" });
		readings.put("たかだ", new String[] { "がかだ" });

		readings.put("安い", new String[] { "やすい" });
		
		readings.put("しょうめん", new String[] { "しょうねん" });

		readings.put("繰り返", new String[] { "くりかえ" });

		readings.put("なお", new String[] { "なを" });
		readings.put("な終", new String[] { "なを" });
		readings.put("体を", new String[] { "からだを" });
		readings.put("歯を磨", new String[] { "はをみが" });
		readings.put("得", new String[] { "え" });
		readings.put("はくの", new String[] { "はこの" });
		readings.put("新台", new String[] { "しんだい" });
		readings.put("板", new String[] { "した" });
		readings.put("シータ", new String[] { "した" });
		readings.put("T2", new String[] { "てに" });
		readings.put("調理", new String[] { "ちゅうじつ" });
		readings.put("神", new String[] { "かみ" });
		// Second put for 方, with かた; the third put further down sets ほう again.
		readings.put("方", new String[] { "かた" });

		readings.put("椅子", new String[] { "いす" });
		readings.put("蛇", new String[] { "へび" });

		readings.put("パンに", new String[] { "ばんに" });
		readings.put("ぱんに", new String[] { "ばんに" });

		readings.put("何ですか", new String[] { "なんですか" });

		readings.put("先生", new String[] { "さんせい" });
		readings.put("少々", new String[] { "しょうしょう" });

		readings.put("吸吸", new String[] { "すす" });

		readings.put("作った", new String[] { "すく" });

		readings.put("用意", new String[] { "ようい" });
		
		readings.put("とりお", new String[] { "とりを" });
		readings.put("とり終", new String[] { "とりを" });
		readings.put("真ん中", new String[] { "まんなか" });
		readings.put("米国", new String[] { "べいこく" });
		readings.put("風速", new String[] { "しゅしょく" });
		readings.put("風俗", new String[] { "しゅしょく" });
		readings.put("無職", new String[] { "しゅしょく" });
		readings.put("乗用", new String[] { "じゅうよう" });
		readings.put("城陽", new String[] { "じゅうよう" });
		readings.put("最低", new String[] { "さいて" });
		readings.put("来た", new String[] { "きた" });
		readings.put("北", new String[] { "きた" });

		readings.put("食べ始めて", new String[] { "たべはじめて" });
		readings.put("泣き続", new String[] { "なきつづ" });
		readings.put("死体", new String[] { "したい" });
		
		readings.put("期待", new String[] { "きたい" });
		readings.put("小岩", new String[] { "こえは" });
		
		readings.put("避難", new String[] { "ひなん" });
		readings.put("お腹", new String[] { "おなか" });

		readings.put("風采", new String[] { "ふさい" });
		readings.put("夫妻", new String[] { "ふさい" });
		readings.put("探", new String[] { "さが" });

		readings.put("冬虫", new String[] { "ふゆじゅう" });
		readings.put("冬場", new String[] { "ふゆじゅう" });
		
		readings.put("ちゃお", new String[] { "ちゃを" });
		readings.put("チャオ", new String[] { "ちゃを" });
		readings.put("頼む", new String[] { "このむ" });
		readings.put("好む", new String[] { "このむ" });
		readings.put("踊", new String[] { "おど" });
		
		readings.put("価格", new String[] { "かたく" });
		readings.put("固く", new String[] { "かたく" });
		
		readings.put("状況", new String[] { "じゅうきょ" });
		readings.put("りお", new String[] { "りを" });
		readings.put("リオ", new String[] { "りを" });

		// Repeats 吸 with the same す as its earlier entry.
		readings.put("吸", new String[] { "す" });
		readings.put("羽根", new String[] { "はね" });
		readings.put("僕", new String[] { "ぼく" });
		// Third and last put for 方, restoring ほう after the かた entry.
		readings.put("方", new String[] { "ほう" });
		readings.put("一般", new String[] { "いっぽん" });
		readings.put("1般", new String[] { "いっぽん" });
		
		// These keys end in the full stop 。, so they equal only strings that include that
		// punctuation mark.
		readings.put("暖。", new String[] { "あたたまる" });
		readings.put("温。", new String[] { "あたたまる" });
		
		readings.put("来", new String[] { "き" });
		readings.put("匹", new String[] { "べき" });
		readings.put("取り消", new String[] { "とりけ" });
		readings.put("小野", new String[] { "おの" });
		readings.put("早", new String[] { "はや" });
		
		readings.put("保険", new String[] { "ほけん" });
		readings.put("来り", new String[] { "きに" });
		readings.put("線香", new String[] { "せんこう" });
		readings.put("閃光", new String[] { "せんこう" });
		readings.put("先行", new String[] { "せんこう" });
		readings.put("牡蠣", new String[] { "かき" });
		readings.put("柿", new String[] { "かき" });
		
		// Replaces the earlier あげ array for 上げ if readings keeps one value per key; 避け on the next
		// line shares さげ.
		readings.put("上げ", new String[] { "さげ" });
		readings.put("避け", new String[] { "さげ" });
		readings.put("閉じ込", new String[] { "とじこ" });
		readings.put("外は", new String[] { "しゅと" });
		readings.put("先祖", new String[] { "せんしゅ" });
		readings.put("戦争", new String[] { "せんしゅ" });
		readings.put("使う", new String[] { "かう" });
		readings.put("大川", new String[] { "おうか" });
		// 大岡, 王冠 and 真岡 repeat keys from the top of the method and switch them from 桜花 to おうか,
		// while 大川 is new.
		readings.put("大岡", new String[] { "おうか" });
		readings.put("王冠", new String[] { "おうか" });
		readings.put("真岡", new String[] { "おうか" });
		
		readings.put("後期", new String[] { "くうき" });
		readings.put("顔", new String[] { "かう" });
		readings.put("当座", new String[] { "こうざ" });
		// Same key and value as the earlier 鉱山 entry.
		readings.put("鉱山", new String[] { "こうざ" });
		readings.put("絶対いく", new String[] { "たいいく" });
		readings.put("石像", new String[] { "せきぞう" });
		readings.put("音無し", new String[] { "おとなしい" });
		
		readings.put("バンジ", new String[] { "ばんち" });
		readings.put("パンチ", new String[] { "ばんち" });
		readings.put("かみそりの刃", new String[] { "かみそりのは" });
		
		readings.put("カミソリの葉", new String[] { "かみそりのは" });
		
		readings.put("庁舎", new String[] { "ちゅうしゃ" });
		readings.put("駐車", new String[] { "ちゅうしゃ" });
		readings.put("卓上", new String[] { "たくちょう" });
		readings.put("発達町", new String[] { "たくちょう" });
		readings.put("沈丁", new String[] { "しんちょう" });
		readings.put("墓地町", new String[] { "ぼきちょう" });
		
		readings.put("入所する", new String[] { "にゅうしょうする" });
		readings.put("融資", new String[] { "りゅうし" });
		readings.put("料亭", new String[] { "りょうて" });
		readings.put("らんぴょう", new String[] { "ろんぴょう" });

		readings.put("にくり", new String[] { "にっこり" });
		readings.put("埃を持って", new String[] { "ほこりをもって" });
		// Last call; a new entry may go anywhere, but one placed after an existing put of the same
		// key will take effect over it.
		readings.put("すばる", new String[] { "すわる" });
	}
}
