/*
 * Builds a substitution table of Japanese phrase pairs in which many different sources share one
 * target: polite request endings collapse to ください, kanji spellings are rewritten in kana, and
 * several sources are replaced by unrelated words. Every pair is appended through the inherited
 * addEntry in the order written, so getEntries hands them back in that order. Some targets are
 * empty, which turns those pairs into deletions.
 */
package app.normalize;

/**
 * Provides substitutions used to normalize Japanese variants.
 * */
public class JapaneseVariantTable extends SubstitutionTable {
    /**
     * Creates a Japanese variant table.
     * */
    public JapaneseVariantTable() {
        // Polite request forms
        addEntry("下さい", "ください");
        // This and the next five endings map to the same ください as 下さい above, giving seven sources
        // for one target.
        addEntry("お願いします", "ください");
        addEntry("もらえますか", "ください");
        addEntry("もらえませんか", "ください");
        addEntry("いただけますか", "ください");
        addEntry("いただけませんか", "ください");
        addEntry("いただきますか", "ください");

        addEntry("にありますか", "ですか");

        addEntry("入りません", "いりません");
        addEntry("要りません", "いりません");

        addEntry("ですが", "ですか");
        addEntry("でしょうか", "ですか");

        addEntry("でございます", "です");
        // The empty target deletes ございます, while the longer でございます, stored just above, keeps its
        // です, and 申し訳ございません follows below.
        addEntry("ございます", "");
        addEntry("申し訳ございません", "すみません");
        addEntry("申し訳ありません", "すみません");
        addEntry("もうしわけありません", "すみません");

        addEntry("貰", "もら");
        addEntry("怪我は", "けがは");
        addEntry("毛皮", "けがは");
        addEntry("おつりバ", "お釣りは");
        addEntry("お釣り", "おつり");

        addEntry("なんで", "何で");
        // Four kanji spellings of あつい share one kana target, and the four entries after them map
        // their stems to あつか in the same way.
        addEntry("厚い", "あつい");
        addEntry("暑い", "あつい");
        addEntry("熱い", "あつい");
        addEntry("篤い", "あつい");
        addEntry("厚け", "あつか");
        addEntry("暑け", "あつか");
        addEntry("熱か", "あつか");
        addEntry("篤か", "あつか");

        addEntry("過", "す");

        addEntry("盤石", "満席");

        // Room
        addEntry("号質", "号室");

        addEntry("脚", "足");

        addEntry("転", "ころ");

        // Here
        addEntry("ココ", "ここ");

        // Sit
        addEntry("座って", "すわって");

        // Ticket
        addEntry("切符", "きっぷ");

        addEntry("襲われ", "おそわれ");
        addEntry("盗まれ", "ぬすまれ");

        // Meet
        addEntry("会おう", "あおう");

        // To turn off
        addEntry("消して", "けして");

        // Tow truck
        addEntry("レッカ社", "レッカー車");

        addEntry("着いた", "ついた");

        addEntry("校舎", "降車");

        // Cold
        addEntry("寒く", "さむく");

        addEntry("今朝", "けさ");

        // Look for
        addEntry("探して", "さがして");

        // Warm
        addEntry("温め", "あたため");

        addEntry("酸っぱ", "すっぱ");
        addEntry("私は歳です", "私はさいです");

        addEntry("積和", "咳は");

        // Degree
        addEntry("度です", "どです");
        addEntry("どのぐらい", "どのくらい");
        addEntry("直りますか", "治りますか");
        addEntry("似合いますか", "にあいますか");

        addEntry("袋", "ふくろ");
        addEntry("頂けま", "いただきま");
        addEntry("押さない", "おさない");
        addEntry("通して", "として");
        addEntry("溺れて", "おぼれて");
        addEntry("泳いで", "およいで");
        addEntry("番ゲート", "バンゲト");
        addEntry("遅れていま", "おくれていま");
        addEntry("倒して", "たおして");
        addEntry("訪れに来", "おとずれにき");
        // Unlike most pairs, this one goes from kana to kanji and a digit, as なんで to 何で does
        // above.
        addEntry("よい一日", "良い1日");
        addEntry("降って", "ふって");
        addEntry("手伝って", "てつだって");
        addEntry("耐え", "たえ");
        addEntry("確か", "たしか");
        addEntry("時に", "じに");
        addEntry("勤め", "つとめ");
        addEntry("いつご都合", "いつが都合");

        addEntry("製造", "セイフ");
        addEntry("whyできて", "お会いできて");
        addEntry("これ私", "カレー私");
        addEntry("ここでおよ", "国電を用");
    }
}
