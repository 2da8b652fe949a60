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
  dalrenix/db_dalrenix, learning_tips/db_learning_tips.jpg: one SQL statement a line (with the tips'
  placeholder pictures, img/learning_tips/<id>.jpg).
Fields that the app reads through AesHexDecrypter (phrase text, romaji and alt level, lesson
introductions and pages, lesson quiz questions, situation scripts (with their levels' quizzes) and vocabulary pages, dalrenix
texts, radical descriptions, learning tips' contents) hold this sample data's own short texts, written in the one form that
the app reads them in by aeshex.encode (which only encodes).
The premium lessons' pages and quiz (lessons_new.premium = 1) are not shipped with the app: the
lessons module's install (Install, which lets only a premium user download it) brings them; they are
written to stubs/server/premium/db_lessons_premium.jpg, one SQL statement a line, for its package."""
import os
import re
import subprocess
import zipfile

import aeshex

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "..", "..", "src", "main", "assets", "data")
PREMIUM = os.path.join(HERE, "premium")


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
# the radicals of the kanji of the conjugators' verbs and adjectives (data/kanji/db_kanji.zip), with the kana rows'
# placeholder stroke
RADICALS += [(rid, ele, strokes, name, romaji, en, fr, pos, variants, group, "M20,54L89,54") for
             rid, ele, strokes, name, romaji, en, fr, pos, variants, group in [
    (4, "丿", 1, "の", "no", "slash", "trait oblique", "", "", 3), (9, "人", 2, "ひと|にんべん", "hito", "person", "personne", "hen", "亻", 2),
    (10, "儿", 2, "ひとあし", "hitoashi", "legs", "jambes", "ashi", "", 3), (18, "刀", 2, "かたな|りっとう", "katana", "sword", "sabre", "tsukuri", "刂", 3),
    (19, "力", 2, "ちから", "chikara", "power", "force", "", "", 3), (26, "卩", 2, "ふしづくり", "fushizukuri", "seal", "sceau", "tsukuri", "㔾", 3),
    (30, "口", 3, "くち|くちへん", "kuchi", "mouth", "bouche", "hen", "", 2), (31, "囗", 3, "くにがまえ", "kunigamae", "enclosure", "enclos", "kamae", "", 3),
    (42, "小", 3, "しょう", "shou", "small", "petit", "", "", 3), (53, "广", 3, "まだれ", "madare", "dotted cliff", "abri", "tare", "", 3),
    (57, "弓", 3, "ゆみ|ゆみへん", "yumi", "bow", "arc", "hen", "", 3), (61, "心", 4, "こころ|りっしんべん", "kokoro", "heart", "cœur", "ashi", "忄|⺗", 2),
    (73, "曰", 4, "ひらび", "hirabi", "say", "dire", "", "", 3), (74, "月", 4, "つき|つきへん", "tsuki", "moon, month", "lune, mois", "hen", "", 2),
    (84, "气", 4, "きがまえ", "kigamae", "steam", "vapeur", "kamae", "", 3), (99, "甘", 5, "あまい", "amai", "sweet", "sucré", "", "", 3),
    (102, "田", 5, "た|たへん", "ta", "rice field", "rizière", "", "", 3), (104, "疒", 5, "やまいだれ", "yamaidare", "sickness", "maladie", "tare", "", 3),
    (106, "白", 5, "しろ", "shiro", "white", "blanc", "", "", 3), (132, "自", 6, "みずから", "mizukara", "self", "soi", "", "", 3),
    (138, "艮", 6, "こんづくり", "konzukuri", "stopping", "arrêt", "", "", 3), (139, "色", 6, "いろ", "iro", "colour", "couleur", "", "", 3),
    (144, "行", 6, "ぎょうがまえ", "gyougamae", "go", "aller", "kamae", "", 3), (147, "見", 7, "みる", "miru", "see", "voir", "", "", 3),
    (149, "言", 7, "げん|ごんべん", "gen", "word, say", "parole, dire", "hen", "訁", 2), (154, "貝", 7, "かい|かいへん", "kai", "shell", "coquillage", "", "", 3),
    (155, "赤", 7, "あか", "aka", "red", "rouge", "", "", 3), (156, "走", 7, "はしる|そうにょう", "hashiru", "run", "courir", "nyou", "", 3),
    (159, "車", 7, "くるま|くるまへん", "kuruma", "cart", "char", "hen", "", 3), (162, "辵", 3, "しんにょう", "shinnyou", "walk", "marcher", "nyou", "辶", 2),
    (166, "里", 7, "さと", "sato", "village", "village", "", "", 3), (174, "青", 8, "あお", "ao", "blue", "bleu", "", "", 3),
    (184, "食", 9, "しょく|しょくへん", "shoku", "eat, food", "manger, nourriture", "hen", "飠", 3), (201, "黄", 11, "き", "ki", "yellow", "jaune", "", "", 3),
    (203, "黒", 11, "くろ", "kuro", "black", "noir", "", "", 3)]]

# radical id -> description (en, fr), read through the decrypter
RADICAL_DESCRIPTIONS = {
    1: ("One horizontal stroke: the number one. As a part of a kanji it often stands for a line, the ground "
        "or the sky.",
        "Un seul trait horizontal : le chiffre un. Dans un kanji, il figure souvent une ligne, le sol ou le ciel."),
    7: ("Two horizontal strokes: the number two.", "Deux traits horizontaux : le chiffre deux."),
    14: ("A cover laid over what is below it; found at the top of kanji such as 字 and 写.",
         "Un couvercle posé sur ce qui est dessous ; on le trouve en haut de kanji comme 字 et 写."),
    37: ("A person standing with arms spread wide: big.", "Une personne debout, les bras grands ouverts : grand."),
    39: ("A baby in swaddling clothes, arms held out: child. On the left of a kanji it is written narrower.",
         "Un bébé emmailloté, les bras tendus : enfant. À gauche d'un kanji, il s'écrit plus étroit."),
    46: ("Three peaks side by side: mountain.", "Trois sommets côte à côte : montagne."),
    47: ("Three lines of flowing water: river.", "Trois lignes d'eau qui coule : rivière."),
    72: ("The sun with a line across its middle: sun, day. It comes in kanji about light and time.",
         "Le soleil traversé d'un trait : soleil, jour. On le trouve dans les kanji de la lumière et du temps."),
    75: ("A tree, branches above and roots below. On the left (きへん) it marks things made of wood.",
         "Un arbre, les branches en haut et les racines en bas. À gauche (きへん), il marque ce qui est en bois."),
    85: ("Flowing water. On the left of a kanji it becomes the three drops of さんずい (氵), in words about "
         "liquids.",
         "De l'eau qui coule. À gauche d'un kanji, elle devient les trois gouttes de さんずい (氵), dans les mots "
         "des liquides."),
}

# kanji id -> [(radical id, strokes of the radical in the kanji)], in writing order
RADICALS_KANJI = [
    (12582, 1, "1"), (12587, 7, "1|2"), (12639, 1, "1"), (12860, 85, "1|2|3|4"), (12880, 46, "1|2|3"),
    (12886, 47, "1|2|3"), (13144, 72, "1|2|3|4"), (13604, 75, "1|2|3|4"), (13604, 1, "5"), (13922, 37, "1|2|3"),
    (13925, 14, "4|5"), (13925, 39, "6|7|8"),
]


def radicals():
    uses = {}
    for k, r, _ in RADICALS_KANJI:
        uses[r] = uses.get(r, 0) + 1
    lines = []
    for order, (rid, ele, strokes, name, romaji, en, fr, pos, variants, group, drawing) in enumerate(RADICALS, 1):
        n = uses.get(rid, 0)
        # the ten kanji are all JLPT N5 and grade 1
        den, dfr = RADICAL_DESCRIPTIONS.get(rid, ("", ""))
        lines.append(", ".join(q(v) for v in [rid, rid, ele, strokes, order, name, romaji, en, fr,
                                              aeshex.encode(den), aeshex.encode(dfr), pos,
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
# theme en, theme fr, source. The Japanese text, romaji and alt level (PHRASE_JAPANESE) are read
# through the decrypter.
TANAKA = (1, "Tanaka", "Tanaka")
SMITH = (2, "Smith", "Smith")
NOBODY = (0, "", "")
WAITER = (31, "Waiter", "Serveur")
YOU = (10255, "{you}", "{you}")
GREET = ("Daily Life", "Vie quotidienne")
FOOD = ("Restaurant", "Restaurant")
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

# phrase id -> (Japanese in the kanji_analyse form of app.audiocache.Phrase: words joined by "_", a
# reading as ｛漢字-かんじ｝; romaji; alt level: the same in plain speech, or "")
PHRASE_JAPANESE = {
    1: ("｛私-わたし｝_は_｛学生-がくせい｝_です_。", "watashi wa gakusei desu.", "私は学生だ。"),
    2: ("これ_は_｛本-ほん｝_では_ありません_。", "kore wa hon dewa arimasen.", "これは本じゃない。"),
    3: ("｛毎日-まいにち｝_｛朝-あさ｝ご｛飯-はん｝_を_｛食-た｝べます_。", "mainichi asagohan o tabemasu.",
        "毎日朝ご飯を食べる。"),
    4: ("｛田中-たなか｝さん_は_｛先生-せんせい｝_です_。", "Tanaka-san wa sensei desu.", "田中さんは先生だ。"),
    5: ("あの_｛山-やま｝_は_｛大-おお｝きい_です_。", "ano yama wa ookii desu.", "あの山は大きい。"),
    6: ("｛水-みず｝_を_ください_。", "mizu o kudasai.", "水ちょうだい。"),
    7: ("｛本-ほん｝_を_｛読-よ｝みたい_です_。", "hon o yomitai desu.", "本を読みたい。"),
    8: ("ここ_に_お｛名前-なまえ｝_を_｛書-か｝いて_ください_。", "koko ni onamae o kaite kudasai.",
        "ここに名前を書いて。"),
    9: ("｛鉛筆-えんぴつ｝_を_｛二本-にほん｝_｛買-か｝いました_。", "enpitsu o nihon kaimashita.", "鉛筆を二本買った。"),
    10: ("｛猫-ねこ｝_が_｛三匹-さんびき｝_います_。", "neko ga sanbiki imasu.", "猫が三匹いる。"),
    400001: ("おはよう_ございます_。", "ohayou gozaimasu.", "おはよう。"),
    400002: ("おはよう_ございます_。お｛元気-げんき｝_です_か_？", "ohayou gozaimasu. ogenki desu ka?",
             "おはよう。元気？"),
    400003: ("はい_、｛元気-げんき｝_です_。スミスさん_は_？", "hai, genki desu. Sumisu-san wa?", "うん、元気。スミスさんは？"),
    400004: ("｛私-わたし｝_も_｛元気-げんき｝_です_。", "watashi mo genki desu.", "私も元気。"),
    400005: ("｛今日-きょう｝_は_いい_｛天気-てんき｝_です_ね_。", "kyou wa ii tenki desu ne.", "今日はいい天気だね。"),
    400006: ("そう_です_ね_。", "sou desu ne.", "そうだね。"),
    400007: ("これ_から_｛学校-がっこう｝_です_か_？", "kore kara gakkou desu ka?", "これから学校？"),
    400008: ("はい_。｛私-わたし｝_は_｛学生-がくせい｝_です_。", "hai. watashi wa gakusei desu.", "うん。学生だよ。"),
    400009: ("じゃ_、いってらっしゃい_。", "ja, itterasshai.", ""),
    400010: ("いってきます_。", "ittekimasu.", ""),
}
# ---------------------------------------- lines of the free dialogues 11, 16 and 33 (one block)
# The phrase rows that the free dialogues' "phrases" column names (app.seed.DialogueSeed, free ids of
# Dialogue.premiumDialogueIds), in the PHRASES form above; they join PHRASES by the one line at the end.
# DIALOGUE_JAPANESE holds their Japanese (kanji_analyse markup: words joined by "_", readings as
# ｛漢字-かな｝) and romaji, texts of our own, which make-packages.py encodes (aeshex) into each
# dialogue's package, whose rows the app's dialogue download runs.
FRIEND = (32, "Friend", "Amie")
DOCTOR = (33, "Doctor", "Médecin")
HEALTH = ("Health", "Santé")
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
# ------------------------------------- phrases named by the kana speed reading levels (one block)
# The phrase ids (p123) of app.seed.ListSeedData's kana_spdrdg_listes levels, read from that file, in
# the plainest form above (no speaker, grammar, words or audio; source "dialogues", so that the
# phrases module's themes, searches and lists keep to their own rows). Each gets one of these kana
# texts of our own, never the same twice within one level.
SPEED_READING_JAPANESE = [
    ("おはよう_。", "ohayou.", "Morning!", "Salut !"),
    ("こんにちは_。", "konnichiwa.", "Hello.", "Bonjour."),
    ("こんばんは_。", "konbanwa.", "Good evening.", "Bonsoir."),
    ("おやすみ_なさい_。", "oyasumi nasai.", "Good night.", "Bonne nuit."),
    ("ありがとう_。", "arigatou.", "Thanks.", "Merci."),
    ("どう_いたしまして_。", "dou itashimashite.", "You are welcome.", "De rien."),
    ("すみません_。", "sumimasen.", "Excuse me.", "Excusez-moi."),
    ("ごめん_なさい_。", "gomen nasai.", "I am sorry.", "Pardon."),
    ("いただきます_。", "itadakimasu.", "Let's eat.", "Bon appétit."),
    ("ごちそうさま_でした_。", "gochisousama deshita.", "Thank you for the meal.", "Merci pour le repas."),
    ("ただいま_。", "tadaima.", "I am home.", "Je suis rentré."),
    ("おかえり_なさい_。", "okaeri nasai.", "Welcome home.", "Bon retour."),
    ("はじめまして_。", "hajimemashite.", "Nice to meet you.", "Enchanté."),
    ("よろしく_おねがい_します_。", "yoroshiku onegai shimasu.", "Pleased to meet you.", "Ravi de vous connaître."),
    ("さようなら_。", "sayounara.", "Goodbye.", "Au revoir."),
    ("また_あした_。", "mata ashita.", "See you tomorrow.", "À demain."),
    ("げんき_です_か_？", "genki desu ka?", "How are you?", "Comment allez-vous ?"),
    ("はい_、_げんき_です_。", "hai, genki desu.", "Yes, I am fine.", "Oui, je vais bien."),
    ("いい_てんき_です_ね_。", "ii tenki desu ne.", "Nice weather, isn't it?", "Il fait beau, n'est-ce pas ?"),
    ("きょう_は_さむい_です_。", "kyou wa samui desu.", "It is cold today.", "Il fait froid aujourd'hui."),
    ("きょう_は_あつい_です_ね_。", "kyou wa atsui desu ne.", "It is hot today, isn't it?", "Il fait chaud aujourd'hui, n'est-ce pas ?"),
    ("あめ_が_ふって_います_。", "ame ga futte imasu.", "It is raining.", "Il pleut."),
    ("いま_なんじ_です_か_？", "ima nanji desu ka?", "What time is it now?", "Quelle heure est-il ?"),
    ("えき_は_どこ_です_か_？", "eki wa doko desu ka?", "Where is the station?", "Où est la gare ?"),
    ("トイレ_は_どこ_です_か_？", "toire wa doko desu ka?", "Where is the toilet?", "Où sont les toilettes ?"),
    ("これ_は_いくら_です_か_？", "kore wa ikura desu ka?", "How much is this?", "Combien ça coûte ?"),
    ("これ_を_ください_。", "kore o kudasai.", "This one, please.", "Celui-ci, s'il vous plaît."),
    ("おちゃ_を_ください_。", "ocha o kudasai.", "Tea, please.", "Du thé, s'il vous plaît."),
    ("コーヒー_が_すき_です_。", "koohii ga suki desu.", "I like coffee.", "J'aime le café."),
    ("すし_を_たべます_。", "sushi o tabemasu.", "I eat sushi.", "Je mange des sushis."),
    ("おいしい_です_ね_。", "oishii desu ne.", "It is tasty, isn't it?", "C'est bon, n'est-ce pas ?"),
    ("おなか_が_すきました_。", "onaka ga sukimashita.", "I am hungry.", "J'ai faim."),
    ("ちょっと_まって_ください_。", "chotto matte kudasai.", "Please wait a little.", "Attendez un peu, s'il vous plaît."),
    ("もう_いちど_おねがい_します_。", "mou ichido onegai shimasu.", "Once more, please.", "Encore une fois, s'il vous plaît."),
    ("ゆっくり_はなして_ください_。", "yukkuri hanashite kudasai.", "Please speak slowly.", "Parlez lentement, s'il vous plaît."),
    ("わかりません_。", "wakarimasen.", "I do not understand.", "Je ne comprends pas."),
    ("わかりました_。", "wakarimashita.", "I understand.", "J'ai compris."),
    ("にほんご_を_べんきょう_します_。", "nihongo o benkyou shimasu.", "I study Japanese.", "J'étudie le japonais."),
    ("がっこう_に_いきます_。", "gakkou ni ikimasu.", "I go to school.", "Je vais à l'école."),
    ("うち_に_かえります_。", "uchi ni kaerimasu.", "I go home.", "Je rentre à la maison."),
    ("でんしゃ_で_いきます_。", "densha de ikimasu.", "I go by train.", "J'y vais en train."),
    ("ともだち_と_あそびます_。", "tomodachi to asobimasu.", "I play with a friend.", "Je joue avec un ami."),
    ("えいが_を_みます_。", "eiga o mimasu.", "I watch a film.", "Je regarde un film."),
    ("おんがく_を_ききます_。", "ongaku o kikimasu.", "I listen to music.", "J'écoute de la musique."),
    ("てがみ_を_かきます_。", "tegami o kakimasu.", "I write a letter.", "J'écris une lettre."),
    ("あさ_は_はやく_おきます_。", "asa wa hayaku okimasu.", "I get up early in the morning.", "Je me lève tôt le matin."),
    ("よる_は_おそく_ねます_。", "yoru wa osoku nemasu.", "I go to bed late at night.", "Je me couche tard le soir."),
    ("いぬ_が_すき_です_。", "inu ga suki desu.", "I like dogs.", "J'aime les chiens."),
    ("ねこ_が_います_。", "neko ga imasu.", "There is a cat.", "Il y a un chat."),
    ("はな_が_きれい_です_。", "hana ga kirei desu.", "The flowers are pretty.", "Les fleurs sont jolies."),
    ("へや_が_ひろい_です_。", "heya ga hiroi desu.", "The room is large.", "La chambre est grande."),
    ("しゅくだい_が_あります_。", "shukudai ga arimasu.", "I have homework.", "J'ai des devoirs."),
    ("たのしかった_です_。", "tanoshikatta desu.", "It was fun.", "C'était amusant."),
]


def speed_reading_phrases():
    """(phrase id, text index) for each phrase id of the levels that no PHRASES row has: each id takes
    the first text that no other phrase of its levels has yet (the most shared ids first)."""
    seed = open(os.path.join(HERE, "..", "..", "src", "main", "java", "app", "seed", "ListSeedData.java"),
                encoding="utf-8").read()
    levels = [[int(e[1:]) for e in m.group(1).split("|") if e.startswith("p")]
              for m in re.finditer(r"INTO kana_spdrdg_listes \([^)]*\) VALUES \(\d+, \d+, \d+, '[^']*', '[^']*', '([^']*)'",
                                   seed)]
    shipped = {p[0] for p in PHRASES}
    others = {}
    for ids in levels:
        for pid in ids:
            others.setdefault(pid, set()).update(set(ids) - {pid})
    texts = {}
    for pid in sorted(others, key=lambda p: (-len(others[p]), p)):
        if pid in shipped:
            continue
        taken = {texts[o] for o in others[pid] if o in texts}
        texts[pid] = next(i for i in range(len(SPEED_READING_JAPANESE)) if i not in taken)
    return sorted(texts.items())


for _pid, _i in speed_reading_phrases():
    _ja, _romaji, _en, _fr = SPEED_READING_JAPANESE[_i]
    PHRASES.append((_pid, NOBODY, _en, _fr, "", "", GREET, "dialogues"))
    PHRASE_JAPANESE[_pid] = (_ja, _romaji, "")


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
        japanese, romaji, alt = PHRASE_JAPANESE.get(pid, ("", "", ""))
        out += varint(pid)
        out += varstr(aeshex.encode(japanese)) + varstr(aeshex.encode(romaji)) + varstr("")   # format
        out += varint(cid) + varstr(cen) + varstr(cfr)
        out += varstr(aeshex.encode(alt))                 # alt_level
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
    33: [(-1, "何個", "なんこ", "nanko", 0), (1, "一個", "いっこ", "ikko", 1), (2, "二個", "にこ", "niko", 0),
         (3, "三個", "さんこ", "sanko", 0), (6, "六個", "ろっこ", "rokko", 1), (10, "十個", "じゅっこ", "jukko", 1)],
}
# vocabulary id (db_vocabulary.jpg) -> counter id
USAGES = [(13, 16), (18, 16), (14, 35), (15, 15), (16, 15), (12, 42), (8, 40), (9, 40), (17, 7), (19, 33), (20, 33)]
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
# pages' titles and texts, the introductions and the quiz texts are read through the decrypter.
LESSONS = [
    (1, "Se présenter", "Introducing yourself", "は・です", "wa, desu", 0),
    (2, "Dire non", "Saying no", "ではありません", "dewa arimasen", 1),
    (3, "Les verbes polis", "Polite verbs", "ます", "masu", 1),
]
# lesson id -> introduction (en, fr) and two pages a language (title, HTML), read through the
# decrypter; {PHRASE_n} shows phrase n (LessonPagesFragment.replacePhraseTags)
LESSON_TEXTS = {
    1: {"intro": ("Say who you are with は and です: your name, your job and a polite greeting.",
                  "Dire qui vous êtes avec は et です : votre nom, votre métier et une salutation polie."),
        "en": [("は and です",
                "<h3>The topic: は</h3><p>は (read <b>wa</b>) marks what the sentence is about, and です "
                "(<b>desu</b>) closes it politely, like 'to be'.</p><p><b>A は B です。</b> A is B.</p>"
                "{PHRASE_1}{PHRASE_4}"),
               ("Introducing yourself",
                "<h3>Meeting someone</h3><p>はじめまして。(hajimemashite) Nice to meet you: said at a first "
                "meeting.</p><p>スミスです。(Sumisu desu) I am Smith.</p><p>よろしくおねがいします。(yoroshiku "
                "onegai shimasu) said at the end, to start on good terms.</p><p>さん goes after another "
                "person's name, never after your own.</p>")],
        "fr": [("は et です",
                "<h3>Le thème : は</h3><p>は (lu <b>wa</b>) marque ce dont parle la phrase, et です "
                "(<b>desu</b>) la termine poliment, comme « être ».</p><p><b>A は B です。</b> A est B.</p>"
                "{PHRASE_1}{PHRASE_4}"),
               ("Se présenter",
                "<h3>Rencontrer quelqu'un</h3><p>はじめまして。(hajimemashite) Enchanté : à une première "
                "rencontre.</p><p>スミスです。(Sumisu desu) Je suis Smith.</p><p>よろしくおねがいします。"
                "(yoroshiku onegai shimasu) se dit à la fin, pour partir sur de bonnes bases.</p><p>さん se met "
                "après le nom d'une autre personne, jamais après le sien.</p>")]},
    2: {"intro": ("Say a polite 'no' with ではありません, and point at things with これ, それ and あれ.",
                  "Dire non poliment avec ではありません, et montrer les choses avec これ, それ et あれ."),
        "en": [("ではありません",
                "<h3>Saying no</h3><p>The negative of です is ではありません (<b>dewa arimasen</b>). In speech "
                "you also hear じゃありません, and じゃない between friends.</p>{PHRASE_2}"),
               ("これ・それ・あれ",
                "<p>これ: this, near me. それ: that, near you. あれ: that, over there.</p><p>これは本ですか。"
                "Is this a book? いいえ、本ではありません。No, it is not a book.</p>")],
        "fr": [("ではありません",
                "<h3>Dire non</h3><p>La forme négative de です est ではありません (<b>dewa arimasen</b>). À "
                "l'oral on entend aussi じゃありません, et じゃない entre amis.</p>{PHRASE_2}"),
               ("これ・それ・あれ",
                "<p>これ : ceci, près de moi. それ : cela, près de toi. あれ : cela, là-bas.</p><p>これは本ですか。"
                "Est-ce un livre ? いいえ、本ではありません。Non, ce n'est pas un livre.</p>")]},
    3: {"intro": ("Polite verbs end in ます: say what you do every day, what you did and what you want to do.",
                  "Les verbes polis finissent en ます : dire ce que vous faites chaque jour, ce que vous avez "
                  "fait et ce que vous voulez faire."),
        "en": [("ます",
                "<h3>Polite verbs</h3><p>In the polite form a verb ends in ます: 食べます (I eat), 読みます "
                "(I read). The negative ends in ません, the past in ました.</p>{PHRASE_3}"),
               ("～たいです",
                "<p>たいです after the verb's stem says what you want to do: 読みたいです, I want to read.</p>"
                "{PHRASE_7}")],
        "fr": [("ます",
                "<h3>Les verbes polis</h3><p>À la forme polie, le verbe finit en ます : 食べます (je mange), "
                "読みます (je lis). Le négatif finit en ません, le passé en ました.</p>{PHRASE_3}"),
               ("～たいです",
                "<p>たいです après le radical du verbe dit ce qu'on veut faire : 読みたいです, je veux "
                "lire.</p>{PHRASE_7}")]},
}


def t(en, fr):
    return (en, fr)


# lesson id -> quiz questions: ((question en, question fr), [choices], right choice), a choice being the
# same text in both languages or an (en, fr) pair. The right one is written first and the choices are
# turned round by the question's number, so that it is not always first.
LESSON_QUIZ = {
    1: [
        (t("How do you say 'I am a student.'?", "Comment dit-on « Je suis étudiant. » ?"),
         ["私は学生です。", "私を学生です。", "私は学生ます。"]),
        (t("Which particle marks the topic of a sentence?", "Quelle particule marque le thème de la phrase ?"),
         ["は", "を", "に", "で"]),
        (t("How is the topic particle は read?", "Comment se lit la particule de thème は ?"), ["wa", "ha", "ba"]),
        (t("What does です do at the end of a sentence?", "Que fait です en fin de phrase ?"),
         [t("It closes it politely, like 'to be'", "Elle la termine poliment, comme « être »"),
          t("It asks a question", "Elle pose une question"), t("It puts it in the past", "Elle la met au passé")]),
        (t("What does 学生 mean?", "Que signifie 学生 ?"),
         [t("student", "étudiant"), t("teacher", "professeur"), t("book", "livre")]),
        (t("What does 先生 mean?", "Que signifie 先生 ?"),
         [t("teacher", "professeur"), t("student", "étudiant"), t("friend", "ami")]),
        (t("How do you say 'Mr. Tanaka is a teacher.'?", "Comment dit-on « M. Tanaka est professeur. » ?"),
         ["田中さんは先生です。", "田中さんは先生ですか。", "田中さんは先生ではありません。"]),
        (t("Which word means 'I'?", "Quel mot veut dire « je » ?"), ["私", "本", "水"]),
        (t("How is 私 read?", "Comment se lit 私 ?"), ["わたし", "あなた", "がくせい"]),
        (t("Which ending makes a sentence a question?", "Quelle fin fait de la phrase une question ?"),
         ["か", "ね", "よ"]),
        (t("What does 私は学生です。 mean?", "Que signifie 私は学生です。 ?"),
         [t("I am a student.", "Je suis étudiant."), t("You are a student.", "Tu es étudiant."),
          t("I am a teacher.", "Je suis professeur.")]),
        (t("What do you say when you meet someone for the first time?",
           "Que dit-on en rencontrant quelqu'un pour la première fois ?"),
         ["はじめまして", "おやすみなさい", "いってきます"]),
        (t("What do you say at the end of your introduction?", "Que dit-on à la fin de sa présentation ?"),
         ["よろしくおねがいします", "ごちそうさまでした", "いただきます"]),
        (t("After what does さん go?", "Après quoi se met さん ?"),
         [t("another person's name", "le nom d'une autre personne"), t("your own name", "son propre nom"),
          t("a verb", "un verbe")]),
        (t("How do you say 'I am Smith.'?", "Comment dit-on « Je suis Smith. » ?"),
         ["スミスです。", "スミスさんです。", "スミスをです。"]),
        (t("Fill in: 私＿学生です。", "Complétez : 私＿学生です。"), ["は", "を", "に"]),
    ],
    2: [
        (t("How do you say 'This is not a book.'?", "Comment dit-on « Ceci n'est pas un livre. » ?"),
         ["これは本ではありません。", "これは本です。", "これは本ではあります。"]),
        (t("What is the negative of です?", "Quelle est la forme négative de です ?"), ["ではありません", "でした", "ですか"]),
        (t("Which one is said between friends?", "Laquelle se dit entre amis ?"), ["じゃない", "ではありません", "でございます"]),
        (t("What does これ mean?", "Que signifie これ ?"),
         [t("this (near me)", "ceci (près de moi)"), t("that (over there)", "cela (là-bas)"), t("where", "où")]),
        (t("What does それ mean?", "Que signifie それ ?"),
         [t("that (near you)", "cela (près de toi)"), t("this (near me)", "ceci (près de moi)"), t("who", "qui")]),
        (t("How do you say 'no' politely?", "Comment dit-on « non » poliment ?"), ["いいえ", "はい", "ええ"]),
        (t("What does 私は先生ではありません。 mean?", "Que signifie 私は先生ではありません。 ?"),
         [t("I am not a teacher.", "Je ne suis pas professeur."), t("I am a teacher.", "Je suis professeur."),
          t("Are you a teacher?", "Êtes-vous professeur ?")]),
        (t("Which form is often heard in speech?", "Quelle forme entend-on souvent à l'oral ?"),
         ["じゃありません", "でありません", "ではないです"]),
        (t("What does 本 mean?", "Que signifie 本 ?"), [t("book", "livre"), t("mountain", "montagne"), t("water", "eau")]),
        (t("How do you say 'It is not water.'?", "Comment dit-on « Ce n'est pas de l'eau. » ?"),
         ["水ではありません。", "水です。", "水がありません。"]),
        (t("Fill in: これは本＿ありません。", "Complétez : これは本＿ありません。"), ["では", "を", "が"]),
        (t("What does あれ mean?", "Que signifie あれ ?"),
         [t("that (over there)", "cela (là-bas)"), t("this (near me)", "ceci (près de moi)"), t("here", "ici")]),
        (t("Which one asks 'Is this a book?'?", "Laquelle demande « Est-ce un livre ? » ?"),
         ["これは本ですか。", "これは本ではありません。", "これは本です。"]),
        (t("Answer 'No, it is not.' to これは本ですか。", "Répondez « Non, ce n'en est pas un. » à これは本ですか。"),
         ["いいえ、本ではありません。", "はい、本です。", "いいえ、本です。"]),
        (t("How is ではありません written in romaji?", "Comment s'écrit ではありません en romaji ?"),
         ["dewa arimasen", "deha arimasu", "dewa arimasu"]),
        (t("What is the negative of 学生です?", "Quelle est la forme négative de 学生です ?"),
         ["学生ではありません", "学生でした", "学生ですか"]),
    ],
    3: [
        (t("What is the polite form of 食べる (to eat)?", "Quelle est la forme polie de 食べる (manger) ?"),
         ["食べます", "食べません", "食べました"]),
        (t("What is the polite form of 読む (to read)?", "Quelle est la forme polie de 読む (lire) ?"),
         ["読みます", "読むます", "読みです"]),
        (t("What is the polite form of 書く (to write)?", "Quelle est la forme polie de 書く (écrire) ?"),
         ["書きます", "書くます", "書けます"]),
        (t("What is the negative of 食べます?", "Quelle est la forme négative de 食べます ?"),
         ["食べません", "食べました", "食べたいです"]),
        (t("What is the past of 買います?", "Quel est le passé de 買います ?"), ["買いました", "買いません", "買いたいです"]),
        (t("What does 毎日 mean?", "Que signifie 毎日 ?"),
         [t("every day", "tous les jours"), t("today", "aujourd'hui"), t("tomorrow", "demain")]),
        (t("Which particle marks the object of a verb?", "Quelle particule marque le complément d'objet ?"),
         ["を", "は", "か"]),
        (t("What does 本を読みます。 mean?", "Que signifie 本を読みます。 ?"),
         [t("I read a book.", "Je lis un livre."), t("I write a book.", "J'écris un livre."),
          t("I buy a book.", "J'achète un livre.")]),
        (t("How do you say 'I eat breakfast every day.'?",
           "Comment dit-on « Je prends le petit-déjeuner tous les jours. » ?"),
         ["毎日朝ご飯を食べます。", "毎日朝ご飯を食べません。", "毎日朝ご飯を食べました。"]),
        (t("What does たいです add to a verb?", "Qu'ajoute たいです à un verbe ?"),
         [t("wanting to", "l'envie de"), t("the past", "le passé"), t("the negative", "la négation")]),
        (t("How do you say 'I want to read a book.'?", "Comment dit-on « Je veux lire un livre. » ?"),
         ["本を読みたいです。", "本を読みます。", "本を読みました。"]),
        (t("What is the polite form of する (to do)?", "Quelle est la forme polie de する (faire) ?"),
         ["します", "するます", "さます"]),
        (t("What is the polite form of 来る (to come)?", "Quelle est la forme polie de 来る (venir) ?"),
         ["来ます", "来るます", "来ります"]),
        (t("What does 行きます mean?", "Que signifie 行きます ?"),
         [t("to go", "aller"), t("to come", "venir"), t("to go home", "rentrer")]),
        (t("What is the past negative of 行きます?", "Quel est le passé négatif de 行きます ?"),
         ["行きませんでした", "行きません", "行きました"]),
        (t("What does 書いてください mean?", "Que signifie 書いてください ?"),
         [t("Please write.", "Veuillez écrire."), t("I wrote.", "J'ai écrit."), t("I do not write.", "Je n'écris pas.")]),
    ],
}

SITUATIONS = [(1, "Au restaurant", "At the restaurant", 0), (2, "À la gare", "At the station", 1),
              (3, "Dans un magasin", "In a shop", 1)]
DALRENIX = [
    (1, "La révérence", "Bowing", "Pourquoi s'incliner ?", "Why bow?", "salut, politesse", "greeting, politeness", 1),
    (2, "Les chaussures", "Shoes", "Où enlever ses chaussures ?", "Where to take off your shoes?", "maison, genkan",
     "home, genkan", 0),
    (3, "Les baguettes", "Chopsticks", "Ce qu'il ne faut pas faire", "What not to do", "repas, table",
     "meal, table", 0),
]


# situation id -> per level (facile, moyen, difficile): the script's lines (speaker, Japanese) and the
# vocabulary page's words (Japanese, reading, en, fr); both read through the decrypter as HTML
SITUATION_TEXTS = {
    1: [([("店員", "いらっしゃいませ。"),
          ("客", "水をください。"),
          ("店員", "はい、どうぞ。")],
         [("水", "みず", "water", "eau"), ("ください", "ください", "please give me", "donnez-moi"),
          ("どうぞ", "どうぞ", "here you are", "voici")]),
        ([("客", "これは何ですか。"),
          ("店員", "天ぷらです。"),
          ("客", "じゃ、これをお願いします。")],
         [("何", "なん", "what", "quoi"), ("天ぷら", "てんぷら", "fried fish and vegetables", "beignets de poisson et de légumes"),
          ("お願いします", "おねがいします", "please", "s'il vous plaît")]),
        ([("客", "すみません、お会計をお願いします。"),
          ("店員", "千二百円です。"),
          ("客", "カードで払えますか。"),
          ("店員", "はい、大丈夫です。")],
         [("お会計", "おかいけい", "the bill", "l'addition"), ("円", "えん", "yen", "yen"),
          ("払う", "はらう", "to pay", "payer"), ("大丈夫", "だいじょうぶ", "all right", "ça va")])],
    2: [([("客", "すみません、駅はどこですか。"),
          ("人", "あそこです。"),
          ("客", "ありがとうございます。")],
         [("駅", "えき", "station", "gare"), ("どこ", "どこ", "where", "où"), ("あそこ", "あそこ", "over there", "là-bas")]),
        ([("客", "東京までいくらですか。"),
          ("駅員", "五百円です。"),
          ("客", "何番線ですか。"),
          ("駅員", "三番線です。")],
         [("いくら", "いくら", "how much", "combien"), ("まで", "まで", "as far as", "jusqu'à"),
          ("番線", "ばんせん", "platform", "quai")]),
        ([("客", "次の電車は何時ですか。"),
          ("駅員", "十時十五分です。"),
          ("客", "乗り換えはありますか。"),
          ("駅員", "いいえ、まっすぐ行けます。")],
         [("電車", "でんしゃ", "train", "train"), ("次", "つぎ", "next", "prochain"),
          ("乗り換え", "のりかえ", "change of trains", "correspondance")])],
    3: [([("店員", "いらっしゃいませ。"),
          ("客", "このペンはいくらですか。"),
          ("店員", "百円です。"),
          ("客", "これをください。")],
         [("ペン", "ペン", "pen", "stylo"), ("百", "ひゃく", "hundred", "cent"), ("この", "この", "this", "ce")]),
        ([("客", "赤いシャツはありますか。"),
          ("店員", "はい、こちらです。"),
          ("客", "着てみてもいいですか。"),
          ("店員", "どうぞ。")],
         [("赤い", "あかい", "red", "rouge"), ("シャツ", "シャツ", "shirt", "chemise"), ("着る", "きる", "to wear", "porter")]),
        ([("客", "もう少し大きいのはありますか。"),
          ("店員", "少々お待ちください。"),
          ("店員", "こちらはいかがですか。"),
          ("客", "ちょうどいいです。これにします。")],
         [("大きい", "おおきい", "big", "grand"), ("少々", "しょうしょう", "a little", "un peu"),
          ("待つ", "まつ", "to wait", "attendre")])],
}

# situation id -> per level (facile, moyen, difficile): the level's quiz, (question, choices, right choice's
# 1-based position); the questions and choices follow the level's script, the rows of
# situations_quiz_questions hold the right positions
SITUATION_QUIZ = {
    1: [[("客は何をたのみましたか。", ["水", "お茶", "ビール"], 1),
         ("「いらっしゃいませ」と言ったのはだれですか。", ["客", "店員", "駅員"], 2)],
        [("客が聞いた料理は何でしたか。", ["すし", "天ぷら", "そば"], 2),
         ("客はその料理をたのみましたか。", ["はい", "いいえ", "わかりません"], 1)],
        [("お会計はいくらですか。", ["千円", "二千円", "千二百円"], 3),
         ("カードで払えますか。", ["はい", "いいえ", "わかりません"], 1)]],
    2: [[("客は何をさがしていますか。", ["駅", "店", "銀行"], 1),
         ("駅はどこですか。", ["ここ", "そこ", "あそこ"], 3)],
        [("東京までいくらですか。", ["三百円", "五百円", "八百円"], 2),
         ("電車は何番線ですか。", ["一番線", "二番線", "三番線"], 3)],
        [("次の電車は何時ですか。", ["十時", "十時十五分", "十時半"], 2),
         ("乗り換えはありますか。", ["はい、一回", "いいえ", "はい、二回"], 2)]],
    3: [[("ペンはいくらですか。", ["十円", "百円", "千円"], 2),
         ("客は何を買いましたか。", ["ペン", "ノート", "本"], 1)],
        [("客は何をさがしていますか。", ["赤いシャツ", "青いシャツ", "赤いくつ"], 1),
         ("客は何をしたいですか。", ["かえしたい", "あらいたい", "着てみたい"], 3)],
        [("客はどんなのがほしいですか。", ["小さいの", "大きいの", "安いの"], 2),
         ("客はそれにしましたか。", ["はい", "いいえ", "わかりません"], 1)]],
}

# dalrenix id -> (situation en, situation fr, explanation en, explanation fr), read through the decrypter
DALRENIX_TEXTS = {
    1: ("<p>Tom meets his new manager in Tokyo. He holds out his hand at once and shakes it firmly, looking him "
        "straight in the eye. The manager, a little surprised, bows slightly.</p>",
        "<p>Tom rencontre son nouveau chef à Tokyo. Il lui tend aussitôt la main et la serre fermement en le "
        "regardant droit dans les yeux. Le chef, un peu surpris, s'incline légèrement.</p>",
        "<p>In Japan people greet each other with a bow (お辞儀, ojigi) rather than a handshake. The deeper and "
        "longer the bow, the more respect it shows: a slight bow between colleagues, a deeper one to a "
        "superior. Many Japanese shake hands with visitors, but a bow in return is always welcome.</p>",
        "<p>Au Japon, on se salue en s'inclinant (お辞儀, ojigi) plutôt qu'en se serrant la main. Plus le salut "
        "est profond et long, plus il montre de respect : un léger salut entre collègues, un plus profond "
        "devant un supérieur. Beaucoup de Japonais serrent la main des visiteurs, mais un salut en retour est "
        "toujours apprécié.</p>"),
    2: ("<p>Invited to a friend's home, Léa walks into the living room with her shoes on. Her friend's mother "
        "looks at her feet and says nothing.</p>",
        "<p>Invitée chez une amie, Léa entre dans le salon avec ses chaussures. La mère de son amie regarde "
        "ses pieds sans rien dire.</p>",
        "<p>Shoes come off in the genkan (玄関), the entrance, a step lower than the floor of the house. Leave "
        "them pointing to the door and put on the slippers you are offered; take those off too before "
        "stepping on tatami.</p>",
        "<p>On enlève ses chaussures dans le genkan (玄関), l'entrée, une marche plus bas que le sol de la "
        "maison. On les laisse tournées vers la porte et on met les chaussons proposés ; on les retire aussi "
        "avant de marcher sur un tatami.</p>"),
    3: ("<p>At lunch, Paul stands his chopsticks upright in his bowl of rice while he pours some tea. The "
        "table goes quiet.</p>",
        "<p>Au déjeuner, Paul plante ses baguettes debout dans son bol de riz le temps de servir le thé. La "
        "table se tait.</p>",
        "<p>Chopsticks standing in rice recall the rice offered at a funeral. Lay them on the chopstick rest "
        "(箸置き, hashioki) or across your bowl. Never pass food from chopsticks to chopsticks either: that "
        "too belongs to funeral rites.</p>",
        "<p>Des baguettes plantées dans le riz rappellent le riz offert lors des funérailles. Posez-les sur le "
        "repose-baguettes (箸置き, hashioki) ou en travers du bol. Ne passez pas non plus un aliment de "
        "baguettes à baguettes : cela aussi appartient aux rites funéraires.</p>"),
}


def situation_script(lines):
    return "".join("<p><b>%s</b>：%s</p>" % (who, ja) for who, ja in lines)


def situation_vocabulary(words, lang):
    return "<table class='table'>" + "".join("<tr><td>%s</td><td>%s</td><td>%s</td></tr>" % (ja, kana, en if lang == "en" else fr)
                                             for ja, kana, en, fr in words) + "</table>"


def situation_quiz(questions):
    """The level's quiz in the form of the lesson quiz's page: a radio group a question, values 1-based."""
    return "<table class='table'>" + "".join(
        "<tr><td><h5 style='font-size:1em; font-weight:bold' id='quiz_question_%d'>%d. %s</h5>" % (n + 1, n + 1, text)
        + "".join("<div class='radio'><label for='question_%d_%d'><input style='background-color:#FFF' type='radio' "
                  "name='question_%d' id='question_%d_%d' value='%d'>&nbsp;&nbsp;%s</label></div>" % (n, j, n, n, j, j + 1, c)
                  for j, c in enumerate(choices)) + "</td></tr>"
        for n, (text, choices, _) in enumerate(questions)) + "</table>"


def lesson_quiz_rows(les):
    """The lesson's quiz questions as lessons_quiz_questions statements; reponse is 1-based."""
    cols = ["_id", "leconId", "num_quest", "question_fr", "question_en"] + \
        ["choix_%d_%s" % (c, lang) for c in range(1, 7) for lang in ("fr", "en")] + ["reponse"]
    rows = []
    for n, ((qen, qfr), choices) in enumerate(LESSON_QUIZ[les], 1):
        turn = (n - 1) % len(choices)
        choices = choices[turn:] + choices[:turn]
        cells = []
        for c in range(6):
            en, fr = (choices[c] if isinstance(choices[c], tuple) else (choices[c],) * 2) if c < len(choices) else ("", "")
            cells += [aeshex.encode(fr), aeshex.encode(en)]
        rows.append(insert("lessons_quiz_questions", cols, [(les - 1) * 16 + n, les, n, aeshex.encode(qfr),
                                                            aeshex.encode(qen)] + cells + [(len(choices) - turn) % len(choices) + 1]))
    return rows


def lesson_page_rows(i):
    """Two pages a lesson in each language; their titles and texts go through the decrypter."""
    return [insert("lessons_pages", ["_id", "leconId", "langue", "titre", "texte", "numero"],
                   [(i - 1) * 4 + k * 2 + n, i, lang, aeshex.encode(title), aeshex.encode(html), n])
            for k, lang in enumerate(("en", "fr")) for n, (title, html) in enumerate(LESSON_TEXTS[i][lang], 1)]


def lessons():
    cols = ["_id", "titre_fr", "titre_en", "introduction_fr", "introduction_en", "detail_fr", "detail_en",
            "keywords_fr", "keywords_en", "grade", "synthese", "ordre", "premium"]
    # Every lesson is listed (LessonItem dims a premium one while the module is not installed); only
    # the free lessons' pages and quiz ship with the app, the premium ones come with the module's install.
    free = [les[0] for les in LESSONS if les[5] == 0]
    write_zip("lessons/db_lessons_pages.zip", "db_lessons_pages.jpg",
              [insert("lessons_new", cols, [i, "Leçon %d" % i, "Lesson %d" % i, aeshex.encode(LESSON_TEXTS[i]["intro"][1]),
                                            aeshex.encode(LESSON_TEXTS[i]["intro"][0]), fr, en, kw, kw_en, 1, 0, i, prem])
               for i, fr, en, kw, kw_en, prem in LESSONS] +
              [row for i in free for row in lesson_page_rows(i)])
    # Quiz questions: LessonQuizFragment takes 15 of a lesson's questions, so each lesson has 16.
    write_zip("lessons/db_lessons_quiz.zip", "db_lessons_quiz.jpg", [row for i in free for row in lesson_quiz_rows(i)])
    os.makedirs(PREMIUM, exist_ok=True)
    with open(os.path.join(PREMIUM, "db_lessons_premium.jpg"), "w", encoding="utf-8") as f:
        f.write("\n".join(row for les in LESSONS if les[5] == 1
                          for row in lesson_page_rows(les[0]) + lesson_quiz_rows(les[0])) + "\n")
    # The lesson lists' header pictures, img/lessons/headers/LEVOC<id, 3 digits>.jpg (app.learning.LessonItem,
    # LessonResumeSelector.headerImagePath): plain placeholders of one colour (ImageMagick's convert).
    img = os.path.join(DATA, "..", "img", "lessons", "headers")
    os.makedirs(img, exist_ok=True)
    for les in LESSONS:
        subprocess.run(["convert", "-size", "320x160", "xc:#b9cfe8", "-strip", os.path.join(img, "LEVOC%03d.jpg" % les[0])],
                       check=True)
    cols = ["_id", "intitule_fr", "intitule_en", "script_facile", "script_moyen", "script_difficile",
            "voc_page_facile_fr", "voc_page_moyen_fr", "voc_page_difficile_fr", "voc_page_facile_en",
            "voc_page_moyen_en", "voc_page_difficile_en", "premium", "favorite"]
    write_text("situations/db_situations.jpg",
               [insert("situations", cols, [i, fr, en] + [aeshex.encode(situation_script(lines) + situation_quiz(quiz))
                                                          for (lines, _), quiz in zip(SITUATION_TEXTS[i], SITUATION_QUIZ[i])]
                       + [aeshex.encode(situation_vocabulary(words, lang)) for lang in ("fr", "en")
                          for _, words in SITUATION_TEXTS[i]] + [prem, 0])
                for i, fr, en, prem in SITUATIONS] +
               [insert("situations_quiz_questions", ["_id", "situationId", "reponse_juste", "niveau"],
                       [(i - 1) * 6 + k * 2 + n + 1, i, right, level])
                for i, _, _, _ in SITUATIONS for k, level in enumerate(("facile", "moyen", "difficile"))
                for n, (_, _, right) in enumerate(SITUATION_QUIZ[i][k])])
    cols = ["_id", "titre_fr", "titre_en", "texte_situation_fr", "texte_situation_en", "titre_explication_fr",
            "titre_explication_en", "texte_explication_fr", "texte_explication_en", "keywords_fr", "keywords_en",
            "ordre", "free"]
    write_text("dalrenix/db_dalrenix",
               [insert("dalrenix", cols, [i, fr, en, aeshex.encode(DALRENIX_TEXTS[i][1]), aeshex.encode(DALRENIX_TEXTS[i][0]),
                                          efr, een, aeshex.encode(DALRENIX_TEXTS[i][3]), aeshex.encode(DALRENIX_TEXTS[i][2]),
                                          kfr, ken, i, free])
                for i, fr, en, efr, een, kfr, ken, free in DALRENIX])
    # The situations' pictures (SituationsAdapter, img/situations/<id>.webp) and the dalrenix rows' covers and list
    # header (DalrenixAdapter, img/dalrenix/headers/cb_header_<id>.webp, cb_header.webp, cb_header_night.webp):
    # plain placeholders of one colour each, as the lesson headers.
    img = os.path.join(DATA, "..", "img")
    for rel, colour in [("situations/%d.webp" % s[0], c) for s, c in zip(SITUATIONS, ("#f2c9a0", "#a8d5ba", "#a9c4eb"))] + \
            [("dalrenix/headers/cb_header_%d.webp" % d[0], c) for d, c in zip(DALRENIX, ("#e8c4c4", "#d9cfe8", "#c4e0d9"))] + \
            [("dalrenix/headers/cb_header.webp", "#e8dcc8"), ("dalrenix/headers/cb_header_night.webp", "#2e3440")]:
        subprocess.run(["convert", "-size", "320x160", "xc:" + colour, "-strip", os.path.join(img, rel)], check=True)


# ------------------------------------------------------------------------------------ learning tips
# data/learning_tips/db_learning_tips.jpg: one SQL statement a line, run by DatabaseHelper's
# importAfterCounters; img/learning_tips/<id>.jpg: the list rows' pictures (pritevia.LearningTipItem),
# plain placeholders of one colour each (ImageMagick's convert). The contents (HTML paragraphs) are read
# through AesHexDecrypter (app.words.WordRecord): written encoded.
# id, title en, title fr, content en, content fr, picture colour
TIPS = [
    (1, "Reading every day", "Lire chaque jour",
     "<p>Read a little Japanese every day, even for five minutes. Short daily sessions help you remember more "
     "than one long session a week.</p><p>Choose texts a little below your level, so that you need the "
     "dictionary only now and then.</p>",
     "<p>Lisez un peu de japonais chaque jour, même cinq minutes. De courtes séances quotidiennes aident à "
     "retenir davantage qu'une longue séance par semaine.</p><p>Choisissez des textes un peu en dessous de "
     "votre niveau, pour n'ouvrir le dictionnaire que de temps en temps.</p>",
     "#f2c9a0"),
    (2, "Spaced repetition", "La répétition espacée",
     "<p>Review a word just before you would forget it. Each time you remember it, wait longer before the "
     "next review.</p><p>The flashcards and the reviews of the app plan these dates for you.</p>",
     "<p>Révisez un mot juste avant de l'oublier. Chaque fois que vous vous en souvenez, attendez plus "
     "longtemps avant la révision suivante.</p><p>Les flashcards et les révisions de l'application "
     "planifient ces dates pour vous.</p>",
     "#a8d5ba"),
    (3, "Shadowing", "Le shadowing",
     "<p>Listen to a sentence and say it aloud at the same time as the speaker, copying the rhythm and the "
     "intonation.</p><p>Start slowly with short dialogues, then move on to longer texts.</p>",
     "<p>Écoutez une phrase et répétez-la à voix haute en même temps que la personne qui parle, en imitant "
     "le rythme et l'intonation.</p><p>Commencez doucement par de courts dialogues, puis passez à des textes "
     "plus longs.</p>",
     "#a9c4eb"),
]



def learning_tips():
    img = os.path.join(DATA, "..", "img", "learning_tips")
    os.makedirs(img, exist_ok=True)
    write_text("learning_tips/db_learning_tips.jpg",
               [insert("learning_tips", ["_id", "titre_en", "titre_fr", "contenu_en", "contenu_fr"],
                       [tid, ten, tfr, aeshex.encode(cen), aeshex.encode(cfr)]) for tid, ten, tfr, cen, cfr, _ in TIPS])
    for tid, colour in [(t[0], t[5]) for t in TIPS]:
        subprocess.run(["convert", "-size", "320x200", "xc:" + colour, "-strip", os.path.join(img, "%d.jpg" % tid)],
                       check=True)


def main():
    radicals()
    segments()
    phrases()
    counters()
    lessons()
    learning_tips()
    print("assets written to " + os.path.normpath(DATA))


if __name__ == "__main__":
    main()
