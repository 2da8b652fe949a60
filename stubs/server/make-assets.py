#!/usr/bin/env python3
"""Writes the small module assets under src/main/assets/data/ that are not plain hand-written SQL
files, in the forms that DatabaseHelper's imports read:
- phrases/db_phrases.dat: the PHR2 binary of app.db.PhrasesImporter (magic, version 1, varint
  record count, then per record the 18 fields of PhrasesImporter.bindRecords);
- phrases/db_phrases_words.zip, lessons/db_lessons_pages.zip, lessons/db_lessons_quiz.zip,
  counters/db_counters_enriched.zip:
  zipped .jpg files holding one complete SQL statement a line;
- kanji/db_radicals_kanji.zip, kanji/db_kanji_reading_example_segments.zip: zipped value tuples,
  one a line, appended by the import to its INSERT;
- kanji/db_radicals.jpg: value lists for loadRadicals; kanji/db_radicals_listes.jpg: one SQL statement a line; situations/db_situations.jpg and
  dalrenix/db_dalrenix: one SQL statement a line.
Fields that the app reads through AesHexDecrypter (phrase text, romaji and alt level, lesson
introductions and pages, lesson quiz questions, situation scripts and vocabulary pages, dalrenix
texts, radical descriptions) are left empty: this script writes no encoded content."""
import os
import zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "..", "..", "src", "main", "assets", "data")


def q(v):
    if isinstance(v, int):
        return str(v)
    return "'" + v.replace("'", "''") + "'"


def tuple_line(values):
    return "(" + ", ".join(q(v) for v in values) + ");"


def insert(table, cols, values, verb="INSERT OR REPLACE"):
    return "%s INTO %s (%s) VALUES %s" % (verb, table, ", ".join(cols), tuple_line(values))


def write_text(rel, lines):
    path = os.path.join(DATA, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")


def write_zip(rel, entry, lines):
    path = os.path.join(DATA, rel)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    info = zipfile.ZipInfo(entry, date_time=(2024, 1, 1, 0, 0, 0))
    info.compress_type = zipfile.ZIP_DEFLATED
    with zipfile.ZipFile(path, "w") as z:
        z.writestr(info, ("\n".join(lines) + "\n").encode("utf-8"))


# ---------------------------------------------------------------- radicals (Kangxi numbers as ids)
# _id/num, element, strokes, name, romaji, en, fr, position, variants, frequency group, drawing
RADICALS = [
    (1, "一", 1, "いち", "ichi", "one", "un", "", "", 1, "M14,55L95,55"),
    (7, "二", 2, "に", "ni", "two", "deux", "", "", 3, "M27,33L82,33#M14,78L95,78"),
    (14, "冖", 2, "わかんむり", "wakanmuri", "cover", "couvercle", "kanmuri", "", 2,
     "M22,30L22,50#M22,30L87,30L82,48"),
    (37, "大", 3, "だい", "dai", "big", "grand", "", "", 2,
     "M16,42L93,42#M54,14C54,50,40,80,16,95#M56,48C66,70,80,85,94,94"),
    (39, "子", 3, "こ|こへん", "ko", "child", "enfant", "hen", "", 2,
     "M26,22L80,22L56,42#M55,42L55,94C55,98,52,98,46,93#M14,58L95,58"),
    (46, "山", 3, "やま", "yama", "mountain", "montagne", "", "", 2,
     "M54,14L54,86#M22,40L22,88L88,88#M86,40L86,88"),
    (47, "川", 3, "かわ", "kawa", "river", "rivière", "", "巛", 3,
     "M26,20C26,55,22,78,12,92#M54,24L54,82#M84,14L84,96"),
    (72, "日", 4, "ひ|にち", "hi", "sun, day", "soleil, jour", "hen", "", 1,
     "M28,18L28,92#M28,18L82,18L82,92#M30,55L80,55#M30,88L80,88"),
    (75, "木", 4, "き|きへん", "ki", "tree", "arbre", "hen", "", 1,
     "M14,40L95,40#M54,12L54,98#M52,42C42,62,30,76,14,88#M56,44C66,62,80,76,94,86"),
    (85, "水", 4, "みず|さんずい", "mizu", "water", "eau", "hen", "氵|氺", 1,
     "M54,12L54,92C54,97,50,97,44,92#M18,40L42,40C38,60,28,74,14,84#M86,26C76,36,66,42,58,46#M58,48C66,66,78,80,94,90"),
]

# kanji id -> [(radical id, strokes of the radical in the kanji)], in writing order
RADICALS_KANJI = [
    (1, 1, "1"), (2, 7, "1|2"), (3, 1, "1"), (4, 85, "1|2|3|4"), (5, 46, "1|2|3"),
    (6, 47, "1|2|3"), (7, 72, "1|2|3|4"), (8, 75, "1|2|3|4"), (8, 1, "5"), (9, 37, "1|2|3"),
    (10, 14, "4|5"), (10, 39, "6|7|8"),
]


def radicals():
    uses = {}
    for k, r, _ in RADICALS_KANJI:
        uses[r] = uses.get(r, 0) + 1
    lines = []
    for order, (rid, ele, strokes, name, romaji, en, fr, pos, variants, group, drawing) in enumerate(RADICALS, 1):
        n = uses.get(rid, 0)
        # the ten kanji are all JLPT N5 and grade 1
        lines.append(", ".join(q(v) for v in [rid, rid, ele, strokes, order, name, romaji, en, fr, "", "", pos,
                                              variants, 1, group, n, n, n, 0, 0, 0, 0, n, 0, 0, 0, 0, 0, 0, 0,
                                              drawing]))
    write_text("kanji/db_radicals.jpg", lines)
    rows = []
    order_in = {}
    for i, (k, r, strokes) in enumerate(RADICALS_KANJI, 1):
        order_in[k] = order_in.get(k, 0) + 1
        rows.append(tuple_line([i, k, r, r, strokes, order_in[k]]))
    write_zip("kanji/db_radicals_kanji.zip", "db_radicals_kanji.jpg", rows)
    # the default lists of the radicals quiz (2) and flashcards (8), in the kanji_listes form
    cols = ["_id", "cloud_id", "nom_en", "nom_fr", "categorie", "groupe", "elements", "nbr_elements", "visible",
            "synchro", "ordre", "etat"]
    every = [r[0] for r in RADICALS]
    frequent = [r[0] for r in RADICALS if r[9] == 1]
    write_text("kanji/db_radicals_listes.jpg",
               [insert("radicals_listes", cols, [2, "GERADICALS1", "Radicals", "Radicaux", "general", "General",
                                                 "|".join(str(i) for i in every), len(every), 1, 1, 1, 1]),
                insert("radicals_listes", cols, [8, "GERADICALS2", "Frequent radicals", "Radicaux fréquents",
                                                 "general", "General", "|".join(str(i) for i in frequent),
                                                 len(frequent), 1, 1, 2, 1])])


# ------------------------------------- segments of the reading examples (db_kanji_reading_examples)
# example id, position of the kanji in the word, start and length of its reading in the kana
SEGMENTS = [(1, 0, 0, 2), (2, 0, 0, 1), (3, 0, 0, 2), (4, 0, 0, 2), (5, 0, 0, 2), (6, 0, 0, 2),
            (7, 0, 0, 2), (8, 0, 0, 2), (9, 0, 0, 2)]


def segments():
    write_zip("kanji/db_kanji_reading_example_segments.zip", "db_kanji_reading_example_segments.jpg",
              [tuple_line([e, k, s, n, 0]) for e, k, s, n in SEGMENTS])


# ------------------------------------------------------------------------------------ phrases
# _id, character id, character en, character fr, meaning en, meaning fr, ref_gram, ref_voc,
# theme en, theme fr, source. The Japanese text, romaji and alt level are read through the
# decrypter and stay empty.
TANAKA = (1, "Tanaka", "Tanaka")
SMITH = (2, "Smith", "Smith")
NOBODY = (0, "", "")
GREET = ("Daily Life", "Vie quotidienne")
PHRASES = [
    (1, NOBODY, "I am a student.", "Je suis étudiant.", "g-1", "8", GREET, "dorbeno"),
    (2, NOBODY, "This is not a book.", "Ceci n'est pas un livre.", "g-2", "12", GREET, "dorbeno"),
    (3, NOBODY, "I eat breakfast every day.", "Je prends le petit-déjeuner tous les jours.", "g-3", "11",
     GREET, "dorbeno"),
    (4, NOBODY, "Mr. Tanaka is a teacher.", "M. Tanaka est professeur.", "g-1", "9", GREET, "dorbeno"),
    (5, NOBODY, "That mountain is big.", "Cette montagne est grande.", "", "5|10", ("Nature", "Nature"),
     "dorbeno"),
    (6, NOBODY, "Water, please.", "De l'eau, s'il vous plaît.", "", "4", ("Restaurant", "Restaurant"),
     "dorbeno"),
    (7, NOBODY, "I want to read a book.", "Je veux lire un livre.", "g-4", "12", GREET, "dorbeno"),
    (8, NOBODY, "Please write your name here.", "Veuillez écrire votre nom ici.", "g-5", "",
     GREET, "dorbeno"),
    (9, NOBODY, "I bought two pencils.", "J'ai acheté deux crayons.", "", "13", ("Shopping", "Shopping"),
     "dorbeno"),
    (10, NOBODY, "There are three cats.", "Il y a trois chats.", "", "15", ("Animals", "Animaux"), "dorbeno"),
    # dialogue 1 (DialogueSeed): "Greetings"
    (400001, TANAKA, "Good morning.", "Bonjour.", "", "", GREET, "dialogues"),
    (400002, SMITH, "Good morning. How are you?", "Bonjour. Comment allez-vous ?", "", "", GREET, "dialogues"),
    (400003, TANAKA, "I'm fine, thank you. And you, Mr. Smith?", "Je vais bien, merci. Et vous, M. Smith ?",
     "", "", GREET, "dialogues"),
    (400004, SMITH, "I'm fine too.", "Je vais bien aussi.", "", "", GREET, "dialogues"),
    (400005, TANAKA, "Nice weather today, isn't it?", "Il fait beau aujourd'hui, n'est-ce pas ?", "", "",
     GREET, "dialogues"),
    (400006, SMITH, "Yes, it is.", "Oui, c'est vrai.", "", "", GREET, "dialogues"),
    (400007, TANAKA, "Are you going to school now?", "Vous allez à l'école maintenant ?", "", "", GREET,
     "dialogues"),
    (400008, SMITH, "Yes, I am. I am a student.", "Oui. Je suis étudiant.", "g-1", "8", GREET, "dialogues"),
    (400009, TANAKA, "Well then, have a good day.", "Alors, bonne journée.", "", "", GREET, "dialogues"),
    (400010, SMITH, "I'm off.", "J'y vais.", "", "", GREET, "dialogues"),
]

# ---------------------------------------- lines of the free dialogues 11, 16 and 33 (one block)
# The phrase rows that the free dialogues' "phrases" column names (app.seed.DialogueSeed, free ids of
# Dialogue.premiumDialogueIds), in the PHRASES form above; they join PHRASES by the one line at the end.
# DIALOGUE_JAPANESE holds their Japanese (kanji_analyse markup: words joined by "_", readings as
# ｛漢字-かな｝) and romaji, texts of our own, which make-packages.py encodes (aeshex) into each
# dialogue's package, whose rows the app's dialogue download runs.
YOU = (10255, "{you}", "{you}")
WAITER = (31, "Waiter", "Serveur")
FRIEND = (32, "Friend", "Amie")
DOCTOR = (33, "Doctor", "Médecin")
HEALTH = ("Health", "Santé")
FOOD = ("Restaurant", "Restaurant")
DIALOGUE_LINES = [
    # 11: "Cutting yourself with the knife"
    (400091, FRIEND, "What happened?", "Qu'est-ce qui s'est passé ?", "", "", HEALTH, "dialogues"),
    (400092, YOU, "I cut my finger with the knife.", "Je me suis coupé le doigt avec le couteau.", "", "", HEALTH,
     "dialogues"),
    (400093, FRIEND, "Show me. Is it bleeding?", "Montre-moi. Ça saigne ?", "", "", HEALTH, "dialogues"),
    (400094, YOU, "Yes, a little.", "Oui, un peu.", "", "", HEALTH, "dialogues"),
    (400095, FRIEND, "First, rinse it under the tap.", "D'abord, rince-le sous le robinet.", "", "", HEALTH, "dialogues"),
    (400096, YOU, "Do you have a plaster?", "Tu as un pansement ?", "", "", HEALTH, "dialogues"),
    (400097, FRIEND, "Yes, it is in the box on the shelf.", "Oui, il est dans la boîte sur l'étagère.", "", "",
     HEALTH, "dialogues"),
    (400098, YOU, "Thanks. It does not hurt much.", "Merci. Ça ne fait pas très mal.", "", "", HEALTH, "dialogues"),
    (400099, FRIEND, "If it still hurts tomorrow, go to the doctor.",
     "Si ça fait encore mal demain, va chez le médecin.", "", "", HEALTH, "dialogues"),
    (400100, YOU, "All right. I will be careful.", "D'accord. Je ferai attention.", "", "", HEALTH, "dialogues"),
    # 16: "Sore back"
    (400137, YOU, "My back hurts.", "J'ai mal au dos.", "", "", HEALTH, "dialogues"),
    (400138, DOCTOR, "Since when?", "Depuis quand ?", "", "", HEALTH, "dialogues"),
    (400139, YOU, "Since yesterday morning.", "Depuis hier matin.", "", "", HEALTH, "dialogues"),
    (400140, DOCTOR, "Did you carry something heavy?", "Avez-vous porté quelque chose de lourd ?", "", "", HEALTH,
     "dialogues"),
    (400141, YOU, "Yes, I carried some boxes.", "Oui, j'ai porté des cartons.", "", "", HEALTH, "dialogues"),
    (400142, DOCTOR, "Please lie down here.", "Allongez-vous ici, s'il vous plaît.", "g-5", "", HEALTH, "dialogues"),
    (400143, YOU, "It hurts when I bend.", "Ça fait mal quand je me penche.", "", "", HEALTH, "dialogues"),
    (400144, DOCTOR, "It is not serious. Please rest for three days.",
     "Ce n'est pas grave. Reposez-vous trois jours, s'il vous plaît.", "g-5", "", HEALTH, "dialogues"),
    (400145, YOU, "May I take a bath?", "Puis-je prendre un bain ?", "", "", HEALTH, "dialogues"),
    (400146, DOCTOR, "Yes, a warm bath is good for the back.", "Oui, un bain chaud fait du bien au dos.", "", "",
     HEALTH, "dialogues"),
    # 33: "Placing an order"
    (400289, WAITER, "Welcome. How many people?", "Bienvenue. Combien de personnes ?", "", "", FOOD, "dialogues"),
    (400290, YOU, "Two people.", "Deux personnes.", "", "", FOOD, "dialogues"),
    (400291, WAITER, "Please sit here.", "Asseyez-vous ici, s'il vous plaît.", "g-5", "", FOOD, "dialogues"),
    (400292, YOU, "I want to eat ramen.", "Je veux manger des ramen.", "g-4", "", FOOD, "dialogues"),
    (400293, WAITER, "Sorry, ramen is not on the menu today.", "Désolé, les ramen ne sont pas au menu aujourd'hui.",
     "g-2", "", FOOD, "dialogues"),
    (400294, YOU, "Then I will have the curry.", "Alors je prendrai le curry.", "", "", FOOD, "dialogues"),
    (400295, WAITER, "Something to drink?", "Quelque chose à boire ?", "", "", FOOD, "dialogues"),
    (400296, YOU, "Green tea, please.", "Du thé vert, s'il vous plaît.", "", "", FOOD, "dialogues"),
    (400297, WAITER, "Please wait a moment.", "Patientez un instant, s'il vous plaît.", "g-5", "", FOOD, "dialogues"),
]
DIALOGUE_JAPANESE = {
    400091: ("どう_した_の_？", "Dou shita no?"),
    400092: ("ナイフ_で_｛指-ゆび｝_を_｛切-き｝って_しまった_。", "Naifu de yubi o kitte shimatta."),
    400093: ("｛見-み｝せて_。_｛血-ち｝_が_｛出-で｝て_いる_？", "Misete. Chi ga dete iru?"),
    400094: ("うん_、_｛少-すこ｝し_。", "Un, sukoshi."),
    400095: ("まず_、_｛水道-すいどう｝_の_｛水-みず｝_で_｛洗-あら｝って_。", "Mazu, suidou no mizu de aratte."),
    400096: ("｛絆創膏-ばんそうこう｝_、_ある_？", "Bansoukou, aru?"),
    400097: ("うん_、_｛棚-たな｝_の_｛箱-はこ｝_の_｛中-なか｝_に_ある_よ_。", "Un, tana no hako no naka ni aru yo."),
    400098: ("ありがとう_。_あまり_｛痛-いた｝くない_。", "Arigatou. Amari itakunai."),
    400099: ("｛明日-あした｝_も_｛痛-いた｝かったら_、_｛病院-びょういん｝_に_｛行-い｝って_ね_。",
             "Ashita mo itakattara, byouin ni itte ne."),
    400100: ("わかった_。_｛気-き｝_を_つける_よ_。", "Wakatta. Ki o tsukeru yo."),
    400137: ("｛腰-こし｝_が_｛痛-いた｝い_です_。", "Koshi ga itai desu."),
    400138: ("いつ_から_です_か_？", "Itsu kara desu ka?"),
    400139: ("｛昨日-きのう｝_の_｛朝-あさ｝_から_です_。", "Kinou no asa kara desu."),
    400140: ("｛何-なに｝か_｛重-おも｝い_もの_を_｛持-も｝ちました_か_？", "Nanika omoi mono o mochimashita ka?"),
    400141: ("はい_、_｛箱-はこ｝_を_｛運-はこ｝びました_。", "Hai, hako o hakobimashita."),
    400142: ("ここ_に_｛横-よこ｝_に_なって_ください_。", "Koko ni yoko ni natte kudasai."),
    400143: ("｛曲-ま｝げる_と_｛痛-いた｝い_です_。", "Mageru to itai desu."),
    400144: ("｛大丈夫-だいじょうぶ｝_です_。_｛三日-みっか｝_｛休-やす｝んで_ください_。", "Daijoubu desu. Mikka yasunde kudasai."),
    400145: ("お｛風呂-ふろ｝_に_｛入-はい｝って_も_いい_です_か_？", "Ofuro ni haitte mo ii desu ka?"),
    400146: ("はい_、_｛温-あたた｝かい_お｛湯-ゆ｝_は_｛腰-こし｝_に_いい_です_よ_。", "Hai, atatakai oyu wa koshi ni ii desu yo."),
    400289: ("いらっしゃいませ_。_｛何名様-なんめいさま｝_です_か_？", "Irasshaimase. Nanmei-sama desu ka?"),
    400290: ("｛二人-ふたり｝_です_。", "Futari desu."),
    400291: ("こちら_に_お｛座-すわ｝り_ください_。", "Kochira ni osuwari kudasai."),
    400292: ("ラーメン_が_｛食-た｝べたい_です_。", "Raamen ga tabetai desu."),
    400293: ("すみません_、_ラーメン_は_｛今日-きょう｝_の_メニュー_では_ありません_。",
             "Sumimasen, raamen wa kyou no menyuu dewa arimasen."),
    400294: ("じゃあ_、_カレー_に_します_。", "Jaa, karee ni shimasu."),
    400295: ("お｛飲-の｝み｛物-もの｝_は_？", "Onomimono wa?"),
    400296: ("｛緑茶-りょくちゃ｝_を_お｛願-ねが｝いします_。", "Ryokucha o onegaishimasu."),
    400297: ("｛少々-しょうしょう｝_お｛待-ま｝ち_ください_。", "Shoushou omachi kudasai."),
}
PHRASES += DIALOGUE_LINES


def varint(n):
    out = bytearray()
    while True:
        b = n & 0x7F
        n >>= 7
        if n:
            out.append(b | 0x80)
        else:
            out.append(b)
            return bytes(out)


def varstr(s):
    b = s.encode("utf-8")
    return varint(len(b)) + b


def phrases():
    out = bytearray(b"PHR2") + bytes([1]) + varint(len(PHRASES))
    for pid, (cid, cen, cfr), men, mfr, gram, voc, (ten, tfr), source in PHRASES:
        out += varint(pid)
        out += varstr("") + varstr("") + varstr("")      # kanji_analyse, romaji, format
        out += varint(cid) + varstr(cen) + varstr(cfr)
        out += varstr("")                                 # alt_level
        out += varstr(men) + varstr(mfr) + varstr("") + varstr("")   # meanings, comments
        out += varstr(gram) + varstr(voc) + varstr(ten) + varstr(tfr)
        out += varint(0) + varstr(source)                 # no audio
    path = os.path.join(DATA, "phrases", "db_phrases.dat")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(bytes(out))
    lines = []
    n = 0
    for pid, _, _, _, _, voc, _, _ in PHRASES:
        for p, wid in enumerate([w for w in voc.split("|") if w], 1):
            n += 1
            lines.append(insert("phrases_words", ["_id", "pid", "wid", "p"], [n, pid, int(wid), p]))
    # the general lists of the phrases module (DorbenoListSelectorFragment: categorie 'general',
    # groupe 'jlpt' or 'thematique')
    cols = ["_id", "cloud_id", "nom_en", "nom_fr", "categorie", "groupe", "elements", "nbr_elements",
            "visible", "synchro", "ordre", "etat"]
    jlpt = [p[0] for p in PHRASES if p[7] == "dorbeno"]
    daily = [p[0] for p in PHRASES if p[7] == "dorbeno" and p[6] == GREET]
    lines.append(insert("dorbeno_listes", cols, [1, "DORN5", "JLPT N5", "JLPT N5", "general", "jlpt",
                                                 "|".join(map(str, jlpt)), len(jlpt), 1, 0, 1, 1],
                        "INSERT OR IGNORE"))
    lines.append(insert("dorbeno_listes", cols, [2, "DORTH01", "Daily life", "Vie quotidienne", "general",
                                                 "thematique", "|".join(map(str, daily)), len(daily), 1, 0, 2, 1],
                        "INSERT OR IGNORE"))
    write_zip("phrases/db_phrases_words.zip", "db_phrases_words.jpg", lines)


# ----------------------------------------------------------------------------------- counters
# counter id (CounterSeedData) -> [(number, kanji, kana, romaji, irregular)]; -1 is the question form
COUNT_VALUES = {
    16: [(-1, "何本", "なんぼん", "nanbon", 0), (1, "一本", "いっぽん", "ippon", 1), (2, "二本", "にほん", "nihon", 0),
         (3, "三本", "さんぼん", "sanbon", 1), (4, "四本", "よんほん", "yonhon", 0), (5, "五本", "ごほん", "gohon", 0),
         (6, "六本", "ろっぽん", "roppon", 1), (8, "八本", "はっぽん", "happon", 1), (10, "十本", "じゅっぽん", "juppon", 1)],
    35: [(-1, "何枚", "なんまい", "nanmai", 0), (1, "一枚", "いちまい", "ichimai", 0), (2, "二枚", "にまい", "nimai", 0),
         (3, "三枚", "さんまい", "sanmai", 0), (4, "四枚", "よんまい", "yonmai", 0), (5, "五枚", "ごまい", "gomai", 0)],
    15: [(-1, "何匹", "なんびき", "nanbiki", 0), (1, "一匹", "いっぴき", "ippiki", 1), (2, "二匹", "にひき", "nihiki", 0),
         (3, "三匹", "さんびき", "sanbiki", 1), (4, "四匹", "よんひき", "yonhiki", 0), (6, "六匹", "ろっぴき", "roppiki", 1)],
    42: [(-1, "何冊", "なんさつ", "nansatsu", 0), (1, "一冊", "いっさつ", "issatsu", 1), (2, "二冊", "にさつ", "nisatsu", 0),
         (3, "三冊", "さんさつ", "sansatsu", 0), (8, "八冊", "はっさつ", "hassatsu", 1)],
    40: [(-1, "何人", "なんにん", "nannin", 0), (1, "一人", "ひとり", "hitori", 1), (2, "二人", "ふたり", "futari", 1),
         (3, "三人", "さんにん", "sannin", 0), (4, "四人", "よにん", "yonin", 1)],
    7: [(-1, "何台", "なんだい", "nandai", 0), (1, "一台", "いちだい", "ichidai", 0), (2, "二台", "にだい", "nidai", 0),
        (3, "三台", "さんだい", "sandai", 0)],
}
# vocabulary id (db_vocabulary.jpg) -> counter id
USAGES = [(13, 16), (18, 16), (14, 35), (15, 15), (16, 15), (12, 42), (8, 40), (9, 40), (17, 7)]
# phrase id, counter id, vocabulary id, number
PHRASE_LINKS = [(9, 16, 13, 2), (10, 15, 15, 3)]


def counters():
    lines = []
    value_ids = {}
    n = 0
    for cid, values in COUNT_VALUES.items():
        for num, kanji, kana, romaji, irregular in values:
            n += 1
            value_ids[(cid, num)] = n
            lines.append(insert("counter_count_values",
                                ["_id", "counter_id", "number_value", "number_order", "japanese_text", "kana", "romaji",
                                 "is_irregular", "is_primary", "difficulty"],
                                [n, cid, num, max(num, 0), kanji, kana, romaji, irregular, 1, 1 + irregular]))
    for i, (vid, cid) in enumerate(USAGES, 1):
        lines.append(insert("counter_vocabulary_usages",
                            ["_id", "vocabulary_id", "counter_id", "is_primary", "quiz_enabled", "priority", "difficulty"],
                            [i, vid, cid, 1, 1, i, 1]))
    for i, (pid, cid, vid, num) in enumerate(PHRASE_LINKS, 1):
        lines.append(insert("counter_phrase_links",
                            ["_id", "phrase_id", "counter_id", "vocabulary_id", "count_value_id", "number_value"],
                            [i, pid, cid, vid, value_ids[(cid, num)], num]))
    write_zip("counters/db_counters_enriched.zip", "db_counters_enriched.jpg", lines)


# ------------------------------------------------------------------- lessons, situations, dalrenix
# The lesson rows (lessons_new) go with the lesson pages' statements, which run whole lines. The
# pages' titles and texts, the introductions and the quiz texts are read through the decrypter and
# are left empty.
LESSONS = [
    (1, "Se présenter", "Introducing yourself", "は・です", "wa, desu", 0),
    (2, "Dire non", "Saying no", "ではありません", "dewa arimasen", 1),
    (3, "Les verbes polis", "Polite verbs", "ます", "masu", 1),
]
SITUATIONS = [(1, "Au restaurant", "At the restaurant", 0), (2, "À la gare", "At the station", 1),
              (3, "Dans un magasin", "In a shop", 1)]
DALRENIX = [
    (1, "La révérence", "Bowing", "Pourquoi s'incliner ?", "Why bow?", "salut, politesse", "greeting, politeness", 1),
    (2, "Les chaussures", "Shoes", "Où enlever ses chaussures ?", "Where to take off your shoes?", "maison, genkan",
     "home, genkan", 0),
    (3, "Les baguettes", "Chopsticks", "Ce qu'il ne faut pas faire", "What not to do", "repas, table",
     "meal, table", 0),
]


def lessons():
    cols = ["_id", "titre_fr", "titre_en", "introduction_fr", "introduction_en", "detail_fr", "detail_en",
            "keywords_fr", "keywords_en", "grade", "synthese", "ordre", "premium"]
    write_zip("lessons/db_lessons_pages.zip", "db_lessons_pages.jpg",
              [insert("lessons_new", cols, [i, "Leçon %d" % i, "Lesson %d" % i, "", "", fr, en, kw, kw_en, 1, 0, i, prem])
               for i, fr, en, kw, kw_en, prem in LESSONS] +
              # two pages a lesson in each language; their titles and texts go through the decrypter
              [insert("lessons_pages", ["_id", "leconId", "langue", "titre", "texte", "numero"],
                      [(i - 1) * 4 + k * 2 + n, i, lang, "", "", n])
               for i, _, _, _, _, _ in LESSONS for k, lang in enumerate(("en", "fr")) for n in (1, 2)])
    # Quiz questions: LessonQuizDialogFragment takes 15 of a lesson's questions, so each lesson has
    # 16. The texts are read through the decrypter and are left empty; reponse is 1-based.
    cols = ["_id", "leconId", "num_quest", "question_fr", "question_en"] + \
        ["choix_%d_%s" % (c, lang) for c in range(1, 7) for lang in ("fr", "en")] + ["reponse"]
    write_zip("lessons/db_lessons_quiz.zip", "db_lessons_quiz.jpg",
              [insert("lessons_quiz_questions", cols, [(les - 1) * 16 + n, les, n, "", ""] + [""] * 12
                      + [(n - 1) % 3 + 1])
               for les, _, _, _, _, _ in LESSONS for n in range(1, 17)])
    cols = ["_id", "intitule_fr", "intitule_en", "script_facile", "script_moyen", "script_difficile",
            "voc_page_facile_fr", "voc_page_moyen_fr", "voc_page_difficile_fr", "voc_page_facile_en",
            "voc_page_moyen_en", "voc_page_difficile_en", "premium", "favorite"]
    write_text("situations/db_situations.jpg",
               [insert("situations", cols, [i, fr, en] + [""] * 9 + [prem, 0]) for i, fr, en, prem in SITUATIONS])
    cols = ["_id", "titre_fr", "titre_en", "texte_situation_fr", "texte_situation_en", "titre_explication_fr",
            "titre_explication_en", "texte_explication_fr", "texte_explication_en", "keywords_fr", "keywords_en",
            "ordre", "free"]
    write_text("dalrenix/db_dalrenix",
               [insert("dalrenix", cols, [i, fr, en, "", "", efr, een, "", "", kfr, ken, i, free])
                for i, fr, en, efr, een, kfr, ken, free in DALRENIX])


def main():
    radicals()
    segments()
    phrases()
    counters()
    lessons()
    print("assets written to " + os.path.normpath(DATA))


if __name__ == "__main__":
    main()
