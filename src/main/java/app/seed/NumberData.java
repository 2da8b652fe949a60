/*
 * Holds seed SQL for the numbers table: eleven INSERT OR REPLACE statements for the values 0
 * through 10, each naming its columns explicitly.
 */
package app.seed;

/**
 * Only a holder for the constant; being abstract, it cannot be instantiated directly.
 */
public abstract class NumberData {
    /**
     * _id runs from 1 to 11 and always equals valeur plus one; for example, _id 5 holds valeur 4.
     * groupe is 2 in every row, and right, wrong and favorite all start at 0. Where a value has
     * two readings, kana and romaji keep both separated by '|', as in "yon|shi" for 4, and the two
     * comment columns explain the choice in French and English. Single-reading rows store empty
     * strings in both comment columns. Running the array again replaces any row whose _id already
     * exists.
     */
    public static final String[] NUMBER_INSERTS = new String[]{
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (1, 2, 0, \"\u96f6\", \"\u305c\u308d|\u308c\u3044\", \"zero|rei\", \"ZERO ou REI selon le contexte\", \"ZERO or REI depending on the context\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (2, 2, 1, \"\u4e00\", \"\u3044\u3061\", \"ichi\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (3, 2, 2, \"\u4e8c\", \"\u306b\", \"ni\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (4, 2, 3, \"\u4e09\", \"\u3055\u3093\", \"san\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (5, 2, 4, \"\u56db\", \"\u3088\u3093|\u3057\", \"yon|shi\", \"YON ou SHI selon le contexte\", \"YON or SHI depending on the context\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (6, 2, 5, \"\u4e94\", \"\u3054\", \"go\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (7, 2, 6, \"\u516d\", \"\u308d\u304f\", \"roku\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (8, 2, 7, \"\u4e03\", \"\u306a\u306a|\u3057\u3061\", \"nana|shichi\", \"NANA ou SHICHI selon le contexte\", \"NANA or SHICHI depending on the context\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (9, 2, 8, \"\u516b\", \"\u306f\u3061\", \"hachi\", \"\", \"\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (10, 2, 9, \"\u4e5d\", \"\u304d\u3085\u3046|\u304f\", \"kyuu|ku\", \"KYUU ou KU selon le contexte\", \"KYUU or KU depending on the context\", 0,0,0);",
            "INSERT OR REPLACE INTO numbers (_id, groupe, valeur, kanji, kana, romaji, commentaire_fr, commentaire_en, right, wrong, favorite) VALUES (11, 2, 10, \"\u5341\", \"\u3058\u3085\u3046\", \"juu\", \"\", \"\", 0,0,0);"
    };
}
