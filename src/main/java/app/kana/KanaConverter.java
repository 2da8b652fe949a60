package app.kana;

import java.util.ArrayList;
import java.util.Arrays;

public class KanaConverter
{
    public ArrayList hiragana;
    public ArrayList katakana;
    public ArrayList romajiSegments;
    public ArrayList romaji;

    public KanaConverter()
    {
        // parallel replacement tables: entries at the same index correspond
        hiragana = new ArrayList();
        katakana = new ArrayList();
        romajiSegments = new ArrayList();
        romaji = new ArrayList();

        romaji.add(" wa ");
        romaji.add(" o ");
        romaji.add(" ");
        romaji.add("hyu");
        romaji.add("hyo");
        romaji.add("hya");
        romaji.add("gya");
        romaji.add("gyu");
        romaji.add("gyo");
        romaji.add("pya");
        romaji.add("pyu");
        romaji.add("pyo");
        romaji.add("bya");
        romaji.add("byu");
        romaji.add("byo");
        romaji.add("nya");
        romaji.add("nyu");
        romaji.add("nyo");
        romaji.add("mya");
        romaji.add("myu");
        romaji.add("myo");
        romaji.add("rya");
        romaji.add("ryu");
        romaji.add("ryo");
        romaji.add("kya");
        romaji.add("kyu");
        romaji.add("kyo");
        romaji.add("kka");
        romaji.add("kki");
        romaji.add("kku");
        romaji.add("kke");
        romaji.add("kko");
        romaji.add("gga");
        romaji.add("ggi");
        romaji.add("ggu");
        romaji.add("gge");
        romaji.add("ggo");
        romaji.add("ssa");
        romaji.add("sshi");
        romaji.add("ssu");
        romaji.add("sse");
        romaji.add("sso");
        romaji.add("ssha");
        romaji.add("sshu");
        romaji.add("ssho");
        romaji.add("jja");
        romaji.add("jju");
        romaji.add("jjo");
        romaji.add("zza");
        romaji.add("jji");
        romaji.add("zzu");
        romaji.add("zze");
        romaji.add("zzo");
        romaji.add("tta");
        romaji.add("tchi");
        romaji.add("cchi");
        romaji.add("tti");
        romaji.add("ttsu");
        romaji.add("tte");
        romaji.add("tto");
        romaji.add("tsu");
        romaji.add("chi");
        romaji.add("dda");
        romaji.add("ddi");
        romaji.add("ddu");
        romaji.add("dde");
        romaji.add("ddo");
        romaji.add("nna");
        romaji.add("nni");
        romaji.add("nnu");
        romaji.add("nne");
        romaji.add("nno");
        romaji.add("hha");
        romaji.add("hhi");
        romaji.add("hhu");
        romaji.add("hhe");
        romaji.add("hho");
        romaji.add("ppa");
        romaji.add("ppi");
        romaji.add("ppu");
        romaji.add("ppe");
        romaji.add("ppo");
        romaji.add("bba");
        romaji.add("bbi");
        romaji.add("bbu");
        romaji.add("bbe");
        romaji.add("bbo");
        romaji.add("mma");
        romaji.add("mmi");
        romaji.add("mmu");
        romaji.add("mme");
        romaji.add("mmo");
        romaji.add("rra");
        romaji.add("rri");
        romaji.add("rru");
        romaji.add("rre");
        romaji.add("rro");
        romaji.add("yya");
        romaji.add("yyu");
        romaji.add("yyo");
        romaji.add("sha");
        romaji.add("shu");
        romaji.add("sho");
        romaji.add("cha");
        romaji.add("chu");
        romaji.add("cho");
        romaji.add("ja");
        romaji.add("ju");
        romaji.add("jo");
        romaji.add("xa");
        romaji.add("xi");
        romaji.add("xu");
        romaji.add("xe");
        romaji.add("xo");
        romaji.add("xya");
        romaji.add("xyu");
        romaji.add("xyo");
        romaji.add("xwa");
        romaji.add("xka");
        romaji.add("xke");
        romaji.add("va");
        romaji.add("vi");
        romaji.add("vu");
        romaji.add("ve");
        romaji.add("vo");
        romaji.add("vwa");
        romaji.add("vwi");
        romaji.add("vwe");
        romaji.add("vwo");
        romaji.add("ga");
        romaji.add("gi");
        romaji.add("gu");
        romaji.add("ge");
        romaji.add("go");
        romaji.add("za");
        romaji.add("ji");
        romaji.add("zu");
        romaji.add("ze");
        romaji.add("zo");
        romaji.add("da");
        romaji.add("di");
        romaji.add("du");
        romaji.add("de");
        romaji.add("do");
        romaji.add("ba");
        romaji.add("bi");
        romaji.add("bu");
        romaji.add("be");
        romaji.add("bo");
        romaji.add("pa");
        romaji.add("pi");
        romaji.add("pu");
        romaji.add("pe");
        romaji.add("po");
        romaji.add("ka");
        romaji.add("ki");
        romaji.add("ku");
        romaji.add("ke");
        romaji.add("ko");
        romaji.add("sa");
        romaji.add("shi");
        romaji.add("su");
        romaji.add("se");
        romaji.add("so");
        romaji.add("ta");
        romaji.add("chi");
        romaji.add("ti");
        romaji.add("tsu");
        romaji.add("te");
        romaji.add("to");
        romaji.add("na");
        romaji.add("ni");
        romaji.add("nu");
        romaji.add("ne");
        romaji.add("no");
        romaji.add("fa");
        romaji.add("fi");
        romaji.add("fe");
        romaji.add("fo");
        romaji.add("ha");
        romaji.add("hi");
        romaji.add("fu");
        romaji.add("he");
        romaji.add("ho");
        romaji.add("hu");
        romaji.add("ya");
        romaji.add("yu");
        romaji.add("yo");
        romaji.add("ma");
        romaji.add("mi");
        romaji.add("mu");
        romaji.add("me");
        romaji.add("mo");
        romaji.add("ra");
        romaji.add("ri");
        romaji.add("ru");
        romaji.add("re");
        romaji.add("ro");
        romaji.add("wo");
        romaji.add("wa");
        romaji.add("n");
        romaji.add("wi");
        romaji.add("we");
        romaji.add("a");
        romaji.add("i");
        romaji.add("u");
        romaji.add("e");
        romaji.add("o");
        romaji.add("n");

        hiragana.add(" は ");
        hiragana.add(" を ");
        hiragana.add(" ");
        hiragana.add("ひゅ");
        hiragana.add("ひょ");
        hiragana.add("ひゃ");
        hiragana.add("ぎゃ");
        hiragana.add("ぎゅ");
        hiragana.add("ぎょ");
        hiragana.add("ぴゃ");
        hiragana.add("ぴゅ");
        hiragana.add("ぴょ");
        hiragana.add("びゃ");
        hiragana.add("びゅ");
        hiragana.add("びょ");
        hiragana.add("にゃ");
        hiragana.add("にゅ");
        hiragana.add("にょ");
        hiragana.add("みゃ");
        hiragana.add("みゅ");
        hiragana.add("みょ");
        hiragana.add("りゃ");
        hiragana.add("りゅ");
        hiragana.add("りょ");
        hiragana.add("きゃ");
        hiragana.add("きゅ");
        hiragana.add("きょ");
        hiragana.add("っか");
        hiragana.add("っき");
        hiragana.add("っく");
        hiragana.add("っけ");
        hiragana.add("っこ");
        hiragana.add("っが");
        hiragana.add("っぎ");
        hiragana.add("っぐ");
        hiragana.add("っげ");
        hiragana.add("っご");
        hiragana.add("っさ");
        hiragana.add("っし");
        hiragana.add("っす");
        hiragana.add("っせ");
        hiragana.add("っそ");
        hiragana.add("っしゃ");
        hiragana.add("っしゅ");
        hiragana.add("っしょ");
        hiragana.add("っじゃ");
        hiragana.add("っじゅ");
        hiragana.add("っじょ");
        hiragana.add("っざ");
        hiragana.add("っじ");
        hiragana.add("っず");
        hiragana.add("っぜ");
        hiragana.add("っぞ");
        hiragana.add("った");
        hiragana.add("っち");
        hiragana.add("っち");
        hiragana.add("っち");
        hiragana.add("っつ");
        hiragana.add("って");
        hiragana.add("っと");
        hiragana.add("つ");
        hiragana.add("ち");
        hiragana.add("っだ");
        hiragana.add("っぢ");
        hiragana.add("っづ");
        hiragana.add("っで");
        hiragana.add("っど");
        hiragana.add("んな");
        hiragana.add("んに");
        hiragana.add("んぬ");
        hiragana.add("んね");
        hiragana.add("んの");
        hiragana.add("っは");
        hiragana.add("っひ");
        hiragana.add("っふ");
        hiragana.add("っへ");
        hiragana.add("っほ");
        hiragana.add("っぱ");
        hiragana.add("っぴ");
        hiragana.add("っぷ");
        hiragana.add("っぺ");
        hiragana.add("っぽ");
        hiragana.add("っば");
        hiragana.add("っび");
        hiragana.add("っぶ");
        hiragana.add("っべ");
        hiragana.add("っぼ");
        hiragana.add("っま");
        hiragana.add("っみ");
        hiragana.add("っむ");
        hiragana.add("っめ");
        hiragana.add("っも");
        hiragana.add("っら");
        hiragana.add("っり");
        hiragana.add("っる");
        hiragana.add("っれ");
        hiragana.add("っろ");
        hiragana.add("っや");
        hiragana.add("っゆ");
        hiragana.add("っよ");
        hiragana.add("しゃ");
        hiragana.add("しゅ");
        hiragana.add("しょ");
        hiragana.add("ちゃ");
        hiragana.add("ちゅ");
        hiragana.add("ちょ");
        hiragana.add("じゃ");
        hiragana.add("じゅ");
        hiragana.add("じょ");
        hiragana.add("ぁ");
        hiragana.add("ぃ");
        hiragana.add("ぅ");
        hiragana.add("ぇ");
        hiragana.add("ぉ");
        hiragana.add("ゃ");
        hiragana.add("ゅ");
        hiragana.add("ょ");
        hiragana.add("ゎ");
        hiragana.add("ヵ");
        hiragana.add("ヶ");
        hiragana.add("ゔぁ");
        hiragana.add("ゔぃ");
        hiragana.add("ゔ");
        hiragana.add("ゔぇ");
        hiragana.add("ゔぉ");
        hiragana.add("ヷ");
        hiragana.add("ヸ");
        hiragana.add("ヹ");
        hiragana.add("ヺ");
        hiragana.add("が");
        hiragana.add("ぎ");
        hiragana.add("ぐ");
        hiragana.add("げ");
        hiragana.add("ご");
        hiragana.add("ざ");
        hiragana.add("じ");
        hiragana.add("ず");
        hiragana.add("ぜ");
        hiragana.add("ぞ");
        hiragana.add("だ");
        hiragana.add("ぢ");
        hiragana.add("づ");
        hiragana.add("で");
        hiragana.add("ど");
        hiragana.add("ば");
        hiragana.add("び");
        hiragana.add("ぶ");
        hiragana.add("べ");
        hiragana.add("ぼ");
        hiragana.add("ぱ");
        hiragana.add("ぴ");
        hiragana.add("ぷ");
        hiragana.add("ぺ");
        hiragana.add("ぽ");
        hiragana.add("か");
        hiragana.add("き");
        hiragana.add("く");
        hiragana.add("け");
        hiragana.add("こ");
        hiragana.add("さ");
        hiragana.add("し");
        hiragana.add("す");
        hiragana.add("せ");
        hiragana.add("そ");
        hiragana.add("た");
        hiragana.add("ち");
        hiragana.add("ち");
        hiragana.add("つ");
        hiragana.add("て");
        hiragana.add("と");
        hiragana.add("な");
        hiragana.add("に");
        hiragana.add("ぬ");
        hiragana.add("ね");
        hiragana.add("の");
        hiragana.add("ふぁ");
        hiragana.add("ふぃ");
        hiragana.add("ふぇ");
        hiragana.add("ふぉ");
        hiragana.add("は");
        hiragana.add("ひ");
        hiragana.add("ふ");
        hiragana.add("へ");
        hiragana.add("ほ");
        hiragana.add("ふ");
        hiragana.add("や");
        hiragana.add("ゆ");
        hiragana.add("よ");
        hiragana.add("ま");
        hiragana.add("み");
        hiragana.add("む");
        hiragana.add("め");
        hiragana.add("も");
        hiragana.add("ら");
        hiragana.add("り");
        hiragana.add("る");
        hiragana.add("れ");
        hiragana.add("ろ");
        hiragana.add("を");
        hiragana.add("わ");
        hiragana.add("ん");
        hiragana.add("ゐ");
        hiragana.add("ゑ");
        hiragana.add("あ");
        hiragana.add("い");
        hiragana.add("う");
        hiragana.add("え");
        hiragana.add("お");
        hiragana.add("ん");

        katakana.add(" ハ ");
        katakana.add(" ヲ ");
        katakana.add(" ");
        katakana.add("ヒュ");
        katakana.add("ヒョ");
        katakana.add("ヒャ");
        katakana.add("ギャ");
        katakana.add("ギュ");
        katakana.add("ギョ");
        katakana.add("ピャ");
        katakana.add("ピュ");
        katakana.add("ピョ");
        katakana.add("ビャ");
        katakana.add("ビュ");
        katakana.add("ビョ");
        katakana.add("ニャ");
        katakana.add("ニュ");
        katakana.add("ニョ");
        katakana.add("ミャ");
        katakana.add("ミュ");
        katakana.add("ミョ");
        katakana.add("リャ");
        katakana.add("リュ");
        katakana.add("リョ");
        katakana.add("キャ");
        katakana.add("キュ");
        katakana.add("キョ");
        katakana.add("ッカ");
        katakana.add("ッキ");
        katakana.add("ック");
        katakana.add("ッケ");
        katakana.add("ッコ");
        katakana.add("ッガ");
        katakana.add("ッギ");
        katakana.add("ッグ");
        katakana.add("ッゲ");
        katakana.add("ッゴ");
        katakana.add("ッサ");
        katakana.add("ッシ");
        katakana.add("ッス");
        katakana.add("ッセ");
        katakana.add("ッソ");
        katakana.add("ッシャ");
        katakana.add("ッシュ");
        katakana.add("ッショ");
        katakana.add("ッジャ");
        katakana.add("ッジュ");
        katakana.add("ッジョ");
        katakana.add("ッザ");
        katakana.add("ッジ");
        katakana.add("ッズ");
        katakana.add("ッゼ");
        katakana.add("ッゾ");
        katakana.add("ッタ");
        katakana.add("ッチ");
        katakana.add("ッチ");
        katakana.add("ッチ");
        katakana.add("ッツ");
        katakana.add("ッテ");
        katakana.add("ット");
        katakana.add("ツ");
        katakana.add("チ");
        katakana.add("ッダ");
        katakana.add("ッヂ");
        katakana.add("ッヅ");
        katakana.add("ッデ");
        katakana.add("ッド");
        katakana.add("ンナ");
        katakana.add("ンニ");
        katakana.add("ンヌ");
        katakana.add("ンネ");
        katakana.add("ンノ");
        katakana.add("ッハ");
        katakana.add("ッヒ");
        katakana.add("ッフ");
        katakana.add("ッヘ");
        katakana.add("ッホ");
        katakana.add("ッパ");
        katakana.add("ッピ");
        katakana.add("ップ");
        katakana.add("ッペ");
        katakana.add("ッポ");
        katakana.add("ッバ");
        katakana.add("ッビ");
        katakana.add("ッブ");
        katakana.add("ッベ");
        katakana.add("ッボ");
        katakana.add("ッマ");
        katakana.add("ッミ");
        katakana.add("ッム");
        katakana.add("ッメ");
        katakana.add("ッモ");
        katakana.add("ッラ");
        katakana.add("ッリ");
        katakana.add("ッル");
        katakana.add("ッレ");
        katakana.add("ッロ");
        katakana.add("ッヤ");
        katakana.add("ッユ");
        katakana.add("ッヨ");
        katakana.add("シャ");
        katakana.add("シュ");
        katakana.add("ショ");
        katakana.add("チャ");
        katakana.add("チュ");
        katakana.add("チョ");
        katakana.add("ジャ");
        katakana.add("ジュ");
        katakana.add("ジョ");
        katakana.add("ァ");
        katakana.add("ィ");
        katakana.add("ゥ");
        katakana.add("ェ");
        katakana.add("ォ");
        katakana.add("ャ");
        katakana.add("ュ");
        katakana.add("ョ");
        katakana.add("ヮ");
        katakana.add("ヵ");
        katakana.add("ヶ");
        katakana.add("ヴァ");
        katakana.add("ヴィ");
        katakana.add("ヴ");
        katakana.add("ヴェ");
        katakana.add("ヴォ");
        katakana.add("ヷ");
        katakana.add("ヸ");
        katakana.add("ヹ");
        katakana.add("ヺ");
        katakana.add("ガ");
        katakana.add("ギ");
        katakana.add("グ");
        katakana.add("ゲ");
        katakana.add("ゴ");
        katakana.add("ザ");
        katakana.add("ジ");
        katakana.add("ズ");
        katakana.add("ゼ");
        katakana.add("ゾ");
        katakana.add("ダ");
        katakana.add("ヂ");
        katakana.add("ヅ");
        katakana.add("デ");
        katakana.add("ド");
        katakana.add("バ");
        katakana.add("ビ");
        katakana.add("ブ");
        katakana.add("ベ");
        katakana.add("ボ");
        katakana.add("パ");
        katakana.add("ピ");
        katakana.add("プ");
        katakana.add("ペ");
        katakana.add("ポ");
        katakana.add("カ");
        katakana.add("キ");
        katakana.add("ク");
        katakana.add("ケ");
        katakana.add("コ");
        katakana.add("サ");
        katakana.add("シ");
        katakana.add("ス");
        katakana.add("セ");
        katakana.add("ソ");
        katakana.add("タ");
        katakana.add("チ");
        katakana.add("チ");
        katakana.add("ツ");
        katakana.add("テ");
        katakana.add("ト");
        katakana.add("ナ");
        katakana.add("ニ");
        katakana.add("ヌ");
        katakana.add("ネ");
        katakana.add("ノ");
        katakana.add("ファ");
        katakana.add("フィ");
        katakana.add("フェ");
        katakana.add("フォ");
        katakana.add("ハ");
        katakana.add("ヒ");
        katakana.add("フ");
        katakana.add("ヘ");
        katakana.add("ホ");
        katakana.add("フ");
        katakana.add("ヤ");
        katakana.add("ユ");
        katakana.add("ヨ");
        katakana.add("マ");
        katakana.add("ミ");
        katakana.add("ム");
        katakana.add("メ");
        katakana.add("モ");
        katakana.add("ラ");
        katakana.add("リ");
        katakana.add("ル");
        katakana.add("レ");
        katakana.add("ロ");
        katakana.add("ヲ");
        katakana.add("ワ");
        katakana.add("ン");
        katakana.add("ヰ");
        katakana.add("ヱ");
        katakana.add("ア");
        katakana.add("イ");
        katakana.add("ウ");
        katakana.add("エ");
        katakana.add("オ");
        katakana.add("ン");

        romajiSegments.add("space|ha|space|");
        romajiSegments.add("space|wo|space|");
        romajiSegments.add("space|");
        romajiSegments.add("hi|xyu|");
        romajiSegments.add("hi|xyo|");
        romajiSegments.add("hi|xya|");
        romajiSegments.add("gi|xya|");
        romajiSegments.add("gi|xyu|");
        romajiSegments.add("gi|xyo|");
        romajiSegments.add("pi|xya|");
        romajiSegments.add("pi|xyu|");
        romajiSegments.add("pi|xyo|");
        romajiSegments.add("bi|xya|");
        romajiSegments.add("bi|xyu|");
        romajiSegments.add("bi|xyo|");
        romajiSegments.add("ni|xya|");
        romajiSegments.add("ni|xyu|");
        romajiSegments.add("ni|xyo|");
        romajiSegments.add("mi|xya|");
        romajiSegments.add("mi|xyu|");
        romajiSegments.add("mi|xyo|");
        romajiSegments.add("ri|xya|");
        romajiSegments.add("ri|xyu|");
        romajiSegments.add("ri|xyo|");
        romajiSegments.add("ki|xya|");
        romajiSegments.add("ki|xyu|");
        romajiSegments.add("ki|xyo|");
        romajiSegments.add("sokuon|ka|");
        romajiSegments.add("sokuon|ki|");
        romajiSegments.add("sokuon|ku|");
        romajiSegments.add("sokuon|ke|");
        romajiSegments.add("sokuon|ko|");
        romajiSegments.add("sokuon|ga|");
        romajiSegments.add("sokuon|gi|");
        romajiSegments.add("sokuon|gu|");
        romajiSegments.add("sokuon|ge|");
        romajiSegments.add("sokuon|go|");
        romajiSegments.add("sokuon|sa|");
        romajiSegments.add("sokuon|shi|");
        romajiSegments.add("sokuon|su|");
        romajiSegments.add("sokuon|se|");
        romajiSegments.add("sokuon|so|");
        romajiSegments.add("sokuon|shi|xya");
        romajiSegments.add("sokuon|shi|xyu");
        romajiSegments.add("sokuon|shi|xyo");
        romajiSegments.add("sokuon|ji|xya|");
        romajiSegments.add("sokuon|ji|xyu|");
        romajiSegments.add("sokuon|ji|xyo|");
        romajiSegments.add("sokuon|za|");
        romajiSegments.add("sokuon|ji|");
        romajiSegments.add("sokuon|zu|");
        romajiSegments.add("sokuon|ze|");
        romajiSegments.add("sokuon|zo|");
        romajiSegments.add("sokuon|ta|");
        romajiSegments.add("sokuon|chi|");
        romajiSegments.add("sokuon|chi|");
        romajiSegments.add("sokuon|chi|");
        romajiSegments.add("sokuon|tsu|");
        romajiSegments.add("sokuon|te|");
        romajiSegments.add("sokuon|to|");
        romajiSegments.add("tsu|");
        romajiSegments.add("chi|");
        romajiSegments.add("sokuon|da|");
        romajiSegments.add("sokuon|di|");
        romajiSegments.add("sokuon|du|");
        romajiSegments.add("sokuon|de|");
        romajiSegments.add("sokuon|do|");
        romajiSegments.add("nn|na|");
        romajiSegments.add("nn|ni|");
        romajiSegments.add("nn|nu|");
        romajiSegments.add("nn|ne|");
        romajiSegments.add("nn|no|");
        romajiSegments.add("sokuon|ha|");
        romajiSegments.add("sokuon|hi|");
        romajiSegments.add("sokuon|hu|");
        romajiSegments.add("sokuon|he|");
        romajiSegments.add("sokuon|ho|");
        romajiSegments.add("sokuon|pa|");
        romajiSegments.add("sokuon|pi|");
        romajiSegments.add("sokuon|pu|");
        romajiSegments.add("sokuon|pe|");
        romajiSegments.add("sokuon|po|");
        romajiSegments.add("sokuon|ba|");
        romajiSegments.add("sokuon|bi|");
        romajiSegments.add("sokuon|bu|");
        romajiSegments.add("sokuon|be|");
        romajiSegments.add("sokuon|bo|");
        romajiSegments.add("sokuon|ma|");
        romajiSegments.add("sokuon|mi|");
        romajiSegments.add("sokuon|mu|");
        romajiSegments.add("sokuon|me|");
        romajiSegments.add("sokuon|mo|");
        romajiSegments.add("sokuon|ra|");
        romajiSegments.add("sokuon|ri|");
        romajiSegments.add("sokuon|ru|");
        romajiSegments.add("sokuon|re|");
        romajiSegments.add("sokuon|ro|");
        romajiSegments.add("sokuon|ya|");
        romajiSegments.add("sokuon|yu|");
        romajiSegments.add("sokuon|yo|");
        romajiSegments.add("shi|xya|");
        romajiSegments.add("shi|xyu|");
        romajiSegments.add("shi|xyo|");
        romajiSegments.add("chi|xya|");
        romajiSegments.add("chi|xyu|");
        romajiSegments.add("chi|xyo|");
        romajiSegments.add("ji|xya|");
        romajiSegments.add("ji|xyu|");
        romajiSegments.add("ji|xyo|");
        romajiSegments.add("xa|");
        romajiSegments.add("xi|");
        romajiSegments.add("xu|");
        romajiSegments.add("xe|");
        romajiSegments.add("xo|");
        romajiSegments.add("xya|");
        romajiSegments.add("xyu|");
        romajiSegments.add("xyo|");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("");
        romajiSegments.add("ga|");
        romajiSegments.add("gi|");
        romajiSegments.add("gu|");
        romajiSegments.add("ge|");
        romajiSegments.add("go|");
        romajiSegments.add("za|");
        romajiSegments.add("ji|");
        romajiSegments.add("zu|");
        romajiSegments.add("ze|");
        romajiSegments.add("zo|");
        romajiSegments.add("da|");
        romajiSegments.add("di|");
        romajiSegments.add("du|");
        romajiSegments.add("de|");
        romajiSegments.add("do|");
        romajiSegments.add("ba|");
        romajiSegments.add("bi|");
        romajiSegments.add("bu|");
        romajiSegments.add("be|");
        romajiSegments.add("bo|");
        romajiSegments.add("pa|");
        romajiSegments.add("pi|");
        romajiSegments.add("pu|");
        romajiSegments.add("pe|");
        romajiSegments.add("po|");
        romajiSegments.add("ka|");
        romajiSegments.add("ki|");
        romajiSegments.add("ku|");
        romajiSegments.add("ke|");
        romajiSegments.add("ko|");
        romajiSegments.add("sa|");
        romajiSegments.add("shi|");
        romajiSegments.add("su|");
        romajiSegments.add("se|");
        romajiSegments.add("so|");
        romajiSegments.add("ta|");
        romajiSegments.add("chix|");
        romajiSegments.add("chix|");
        romajiSegments.add("tsu|");
        romajiSegments.add("te|");
        romajiSegments.add("to|");
        romajiSegments.add("na|");
        romajiSegments.add("ni|");
        romajiSegments.add("nu|");
        romajiSegments.add("ne|");
        romajiSegments.add("no|");
        romajiSegments.add("fu|xa|");
        romajiSegments.add("fu|xi|");
        romajiSegments.add("fu|xe|");
        romajiSegments.add("fu|xo|");
        romajiSegments.add("ha|");
        romajiSegments.add("hi|");
        romajiSegments.add("fu|");
        romajiSegments.add("he|");
        romajiSegments.add("ho|");
        romajiSegments.add("hu|");
        romajiSegments.add("ya|");
        romajiSegments.add("yu|");
        romajiSegments.add("yo|");
        romajiSegments.add("ma|");
        romajiSegments.add("mi|");
        romajiSegments.add("mu|");
        romajiSegments.add("me|");
        romajiSegments.add("mo|");
        romajiSegments.add("ra|");
        romajiSegments.add("ri|");
        romajiSegments.add("ru|");
        romajiSegments.add("re|");
        romajiSegments.add("ro|");
        romajiSegments.add("wo|");
        romajiSegments.add("wa|");
        romajiSegments.add("nn|");
        romajiSegments.add("wi|");
        romajiSegments.add("we|");
        romajiSegments.add("a|");
        romajiSegments.add("i|");
        romajiSegments.add("u|");
        romajiSegments.add("e|");
        romajiSegments.add("o|");
        romajiSegments.add("nn|");
    }

    
    public String expandLongVowels(String input) {
    	input = input.toLowerCase();
  	
    	String[] circumflexes   = { "â", "ā", "î", "ī", "û", "ū", "ê", "ē", "ô", "ō" };
    	String[] longs = { "aa", "aa", "ii", "ii", "uu", "uu", "ei", "ei", "ou", "ou" };
  	
    	ArrayList oldchars = new ArrayList(Arrays.asList(circumflexes));
    	ArrayList newchars = new ArrayList(Arrays.asList(longs));
  	
    	input = applyReplacements(oldchars, newchars, input);
    	return input;
    }
    
    public String detectScript(String input) {
        char firstChar = input.charAt(0);
        if (firstChar >= '\u3040' && firstChar <= '\u309f')
            return "hiragana";
        else if (firstChar >= '\u30a0' && firstChar <= '\u30ff')
            return "katakana";
        else if (firstChar >= '\u4e00' && firstChar <= '\u9fbf')
            return "kanji";
      
        String romChars = "aiueonktshmrycfnbpwgdjz.,' âîûêôäïüëöāīūēō'-(){}[]~*;:!?";
        for (int i = 0; i < romChars.length();i++) {
          String curStr = romChars.substring(i,i+1);
          if(input.toLowerCase().equals(curStr)) {
            return "romaji";
          }
        }
        return "multi";        
      }
      
      public final char toVowel(char input) {
        if (input == 'a' || input == 'e' || input == 'i' || input == 'o' || input == 'u') {
          return input;
        }
        else {
          return '\u0000';
        }
      }

      public String classifyMix(String input) {
        input = expandLongVowels(input);
        int inputLength = input.length();
        String prevScript = "";
        
        for (int i = 0; i < inputLength;i++) {
          String inputScript = detectScript(input.substring(i,i+1));
         
          if (inputScript == prevScript || prevScript == "") {
            prevScript = inputScript;
          }
          else if ((inputScript == "katakana" || inputScript == "hiragana")&&(prevScript == "katakana" || prevScript == "hiragana"||prevScript == "kana")) {
            prevScript = "kana";
          }
          else if ((inputScript == "katakana" || inputScript == "hiragana")&&(prevScript == "kanji" || prevScript == "kanji_kana")) {
            prevScript = "kanji_kana";
          }
          else if (inputScript == "kanji" && (prevScript == "katakana" || prevScript == "hiragana"||prevScript == "kana"||prevScript == "kanji_kana")) {
            prevScript = "kanji_kana";                        
          }
          else {
            return "multi";  
          }
        }
        return prevScript;
      }
      
    public String convert(String inputstring, String converto)
    {
        ArrayList oldchars;
        ArrayList newchars;

        inputstring = expandLongVowels(inputstring);
        if (converto == "hiragana")
        {
            oldchars = romaji;
            newchars = hiragana;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
            oldchars = katakana;
            newchars = hiragana;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
        } 
        else if (converto == "katakana") {
            oldchars = hiragana;
            newchars = katakana;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
            oldchars = romaji;
            newchars = katakana;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
          }
             else if (converto == "romaji") {
            oldchars = hiragana;
            newchars = romaji;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
            oldchars = katakana;
            newchars = romaji;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
          }
          else if (converto == "pictures") {
          
            // change romaji to hiragana (eg nihongo -> にほんご)
            oldchars = romaji;
            newchars = hiragana;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
          
            // replace hiragana with romaji segment names
            oldchars = hiragana;
            newchars = romajiSegments;
            inputstring = applyReplacements(oldchars, newchars, inputstring);
          }

        return inputstring;
    }

    public final String applyReplacements(ArrayList oldchars, ArrayList newchars, String inputstring)
    {
        if (oldchars.size() != newchars.size()) { return inputstring; }
        for (int i=0; i<oldchars.size(); i++)
            inputstring = inputstring.replaceAll(oldchars.get(i).toString(), newchars.get(i).toString());
        return inputstring;
    }
    
    public String toHiragana(String inputstring) {
        return convert(inputstring, "hiragana");
     }

     public String toKatakana(String inputstring) {
        return convert(inputstring, "katakana");
     }

      public String toRomaji(String inputstring) {
        inputstring = convert(inputstring, "romaji");
      
        // post replacements
        inputstring = inputstring.replace("chixy", "ch");
        inputstring = inputstring.replace("shixy", "sh");
        inputstring = inputstring.replace("chixe", "che");
        inputstring = inputstring.replace("shixe", "she");
        inputstring = inputstring.replace("fuxa", "fa");
        inputstring = inputstring.replace("fuxi", "fi");
        inputstring = inputstring.replace("fuxe", "fe");
        inputstring = inputstring.replace("fuxo", "fo");
        inputstring = inputstring.replace("vuxa", "va");
        inputstring = inputstring.replace("vuxi", "vi");
        inputstring = inputstring.replace("vuxe", "ve");
        inputstring = inputstring.replace("vuxo", "vo");
        inputstring = inputstring.replace("ゼ", "ze");
        inputstring = inputstring.replace("ザ", "za");
        inputstring = inputstring.replace("ッ", "t");
        inputstring = inputstring.replace("っ", "t");
        inputstring = inputstring.replace("hixy", "hy");
        inputstring = inputstring.replace("du", "zu");
        inputstring = inputstring.replace("、", ",");
        inputstring = inputstring.replace("。", ".");
        inputstring = inputstring.replace("konnichiha", "konnichiwa");
        inputstring = inputstring.replace("konbanha", "konbanwa");
      
        // duplicate the vowel preceding the long vowel mark
        StringBuilder newtext = new StringBuilder();
        for (int i=0; i < inputstring.length(); i++) {
          char curChar = inputstring.charAt(i);
        
           // if it's long character, use the previous character if it's a vowel
           if (curChar == 'ー' && i > 0) {
              char vowel = toVowel(inputstring.charAt(i-1));
              if (vowel != '\u0000') {
                newtext.append(vowel);
              }
            }
            else {
              newtext.append(curChar);
            }
         }
         inputstring = newtext.toString();
         return inputstring;
  
      }

}
