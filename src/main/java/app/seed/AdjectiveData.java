/*
 * Holds seed SQL for the adjectifs table, one INSERT OR REPLACE statement per adjective. Each
 * statement gives the row id, an 'i' or 'na' tag, two Japanese text fields written as Unicode
 * escapes, the romaji, a French and an English gloss, and five trailing numbers. With OR REPLACE,
 * when a row conflicts on a unique or primary key, SQLite replaces the existing row instead of
 * failing, so the same statements can be run again over a filled table.
 */
package app.seed;

/**
 * The class is abstract and declares only this static field, so it is read as
 * AdjectiveData.ADJECTIVE_INSERTS and cannot be instantiated directly.
 */
public abstract class AdjectiveData {
    /**
     * The 28 rows are sorted by romaji, not by id, and the ids are not contiguous (3486, 3490,
     * 3491 and so on), so nothing should depend on id order. The five 'na' rows, such as benri and
     * yuumei, end their romaji with "(na)". In every row the eighth value is 1 and the last three
     * are 0, while the ninth is 0, 3, 4 or 5. VALUES is positional, so each statement depends on
     * the column order of adjectifs. Each string is one complete statement ending in a semicolon
     * and can be executed on its own.
     */
    public static final String[] ADJECTIVE_INSERTS = new String[]{
            "INSERT OR REPLACE INTO adjectifs VALUES( 3486, 'i', \"\u5371\u306a\u3044\", \"\u3042\u3076\u306a\u3044\", \"abunai\", \"dangereux\", \"dangerous\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3490, 'i', \"\u8d64\u3044\", \"\u3042\u304b\u3044\", \"akai\", \"rouge\", \"red\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3491, 'i', \"\u660e\u308b\u3044\", \"\u3042\u304b\u308b\u3044\", \"akarui\", \"clair\", \"bright\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3492, 'i', \"\u7518\u3044\", \"\u3042\u307e\u3044\", \"amai\", \"doux\", \"sweet\", 1, 0, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3493, 'i', \"\u9752\u3044\", \"\u3042\u304a\u3044\", \"aoi\", \"bleu\", \"blue\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3497, 'i', \"\u6e29\u304b\u3044\", \"\u3042\u305f\u305f\u304b\u3044\", \"atatakai\", \"chaleureux\", \"warm\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3499, 'i', \"\u6691\u3044\", \"\u3042\u3064\u3044\", \"atsui\", \"chaud\", \"hot\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3688, 'na', \"\u4fbf\u5229\uff08\u306a\uff09\", \"\u3079\u3093\u308a\uff08\u306a\uff09\", \"benri (na)\", \"pratique\", \"handy\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3690, 'na', \"\u8ca7\u4e4f\uff08\u306a\uff09\", \"\u3073\u3093\u307c\u3046\uff08\u306a\uff09\", \"binbou (na)\", \"pauvre\", \"poor\", 1, 3, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3502, 'i', \"\u5c0f\u3055\u3044\", \"\u3061\u3044\u3055\u3044\", \"chiisai\", \"petit\", \"small\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3503, 'i', \"\u8fd1\u3044\", \"\u3061\u304b\u3044\", \"chikai\", \"proche\", \"close to\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3750, 'na', \"\u5143\u6c17\uff08\u306a\uff09\", \"\u3052\u3093\u304d\uff08\u306a\uff09\", \"genki (na)\", \"en sant\u00e9\", \"healthy\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3514, 'i', \"\u901f\u3044\", \"\u306f\u3084\u3044\", \"hayai\", \"rapide\", \"fast\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3515, 'i', \"\u6065\u305a\u304b\u3057\u3044\", \"\u306f\u305a\u304b\u3057\u3044\", \"hazukashii\", \"avoir honte\", \"to be ashamed\", 1, 4, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 39862, 'i', \"\u5e83\u3044\", \"\u3072\u308d\u3044\", \"hiroi\", \"spacieux\", \"spacious\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3489, 'i', \"\u826f\u3044\", \"\u3044\u3044\", \"ii\", \"bien\", \"good\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3488, 'i', \"\u75db\u3044\", \"\u3044\u305f\u3044\", \"itai\", \"douloureux\", \"painful\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3771, 'na', \"\u81ea\u7531\uff08\u306a\uff09\", \"\u3058\u3086\u3046\uff08\u306a\uff09\", \"jiyuu (na)\", \"libre\", \"free\", 1, 0, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3532, 'i', \"\u8efd\u3044\", \"\u304b\u308b\u3044\", \"karui\", \"l\u00e9ger\", \"light\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3535, 'i', \"\u56fa\u3044\", \"\u304b\u305f\u3044\", \"katai\", \"dur\", \"hard\", 1, 3, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3543, 'i', \"\u9ec4\u8272\u3044\", \"\u304d\u3044\u308d\u3044\", \"kiiroi\", \"jaune\", \"yellow\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3560, 'i', \"\u6697\u3044\", \"\u304f\u3089\u3044\", \"kurai\", \"sombre\", \"dark\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3561, 'i', \"\u9ed2\u3044\", \"\u304f\u308d\u3044\", \"kuroi\", \"noir\", \"black\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3610, 'i', \"\u91cd\u3044\", \"\u304a\u3082\u3044\", \"omoi\", \"lourd\", \"heavy\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3623, 'i', \"\u767d\u3044\", \"\u3057\u308d\u3044\", \"shiroi\", \"blanc\", \"white\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3662, 'i', \"\u60aa\u3044\", \"\u308f\u308b\u3044\", \"warui\", \"mal\", \"bad\", 1, 5, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3665, 'i', \"\u512a\u3057\u3044\", \"\u3084\u3055\u3057\u3044\", \"yasashii\", \"gentil\", \"kind\", 1, 4, 0, 0, 0 );",
            "INSERT OR REPLACE INTO adjectifs VALUES( 3913, 'na', \"\u6709\u540d\uff08\u306a\uff09\", \"\u3086\u3046\u3081\u3044\uff08\u306a\uff09\", \"yuumei (na)\", \"connu\", \"famous\", 1, 5, 0, 0, 0 );"
    };
}
