#!/usr/bin/env python3
"""Writes the stand-in server's module packages under stubs/server/packages/ (zipped by the server on
request): for each module of ModuleCatalog a folder packages/<name>/ holding the module folder
(.<module>/) and, where there is data for it, .temp/db_<name>.jpg with one SQL statement a line (the
form of DatabaseHelper's imports), which the app's InstallTask runs after unzipping; packages/reading_<id>/
for the reading texts of READINGS and packages/dialogue_<id>/ for the free dialogues (below), whose
phrases' Japanese and romaji are written encoded (aeshex.py) as the app reads them, and packages/sentences/ for the
phrase analyses (below). Also writes
packages/module-keys.txt (module key "mk" -> package name) for the size queries."""
import importlib.util
import os
import re
import sys
import zipfile

sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import aeshex  # noqa: E402

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, "packages")

# name, module folder, module key (ModuleCatalog: url prefix, name, ref)
MODULES = [
    ("common", ".common_free", "vh950zdeb38jqak9r7sw8p2fz47dj"),
    ("dorbeno", ".dorbeno", "cn7hz268a3qen2dvdjg19i26d3ivh"),
    ("vocabulary", ".vocabulary", "70xd614dca51fa8zp4r7fo0yDl0tt"),
    ("numbers", ".numbers", "ueai5q6zgwqbh76lakm094u3jnupz"),
    ("kana", ".kana", "ez4961azs4800a8016gj85651mnqr"),
    ("kanji", ".kanji", "w8qmpr6e7wedp05ssn46kuza69f9x"),
    ("lessons", ".lessons", "zksw5a2e5p1olu89dfnb5ddm4i0a6"),
    ("lessons_exercises", ".lessons", "f8z5jq78g5rhf7v5jb4lka3840v9c"),
    ("counters", ".counters", "41pzp5601r761egzt11620ee1s83a"),
    ("radicals", ".radicals", None),
    ("particles", ".particles", "0p99paj3jvb0mq68z68h7jsdfub1j"),
    ("grammar", ".grammar", "a14v153abfdz5ee6kp0gt4pdb16jq"),
    ("verbs", ".verbs", "a04o9ps681j060jp9edv0q5jvmj0d"),
    ("adjectives", ".adjectives", "e1jgd60ej3pvd5ho68a9j5das0r74"),
    ("dalrenix", ".dalrenix", "ve3vepj5m045madgzjsm7975r792f"),
    ("situations", ".situations", "75tb97u850dkv20rf5eje5gwesgmv"),
]


# Each package carries its module's rows in the form of the app's own imports: the app's asset files
# (src/main/assets/data/..., read by DatabaseHelper at database creation), taken as they are, with
# INSERT OR REPLACE made INSERT OR IGNORE so that an install adds what is missing and keeps the
# user's progress columns (right, wrong, favorite) of rows already there.
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets", "data")
SQL_ASSETS = {
    "kana": ["kana/db_kana.jpg"],
    "particles": ["particles/db_particles.jpg"],
    "vocabulary": ["vocabulary/db_vocabulary.jpg"],
    "grammar": ["grammar/db_grammar.jpg"],
    "verbs": ["verbs/db_verbs_flections.jpg"],
    "counters": ["counters/db_counters_enriched.zip"],
    "lessons": ["lessons/db_lessons_pages.zip", "../../../../stubs/server/premium/db_lessons_premium.jpg"],
    "situations": ["situations/db_situations.jpg"],
    "dalrenix": ["dalrenix/db_dalrenix"],
    "dorbeno": ["phrases/db_phrases.dat", "phrases/db_phrases_words.zip"],
    # files of value lists, which DatabaseHelper appends to its own INSERT: (file, statement head, tail)
    "radicals": [("kanji/db_radicals.jpg", "INSERT OR REPLACE INTO `radicals` (`_id`, `num`, `ele`, `strokes`, `ordre`, "
                  "`name`, `name_romaji`, `en`, `fr`, `description_en`, `description_fr`, `pos`, `variants`, `important`, "
                  "`freq_group`, `freq`, `oc_gen`, `oc_n5`, `oc_n4`, `oc_n3`, `oc_n2`, `oc_n1`, `oc_j1`, `oc_j2`, `oc_j3`, "
                  "`oc_j4`, `oc_j5`, `oc_j6`, `oc_j8`, `oc_j9`, `drawing`) VALUES(", ");")],
    "kanji": [("kanji/db_kanji.zip", "INSERT OR REPLACE INTO `kanji` (`_id`, `unicode_hex`, `kanji`, `strokes`, `bushu`, "
               "`radical_id`, `radicals`, `radstropos`, `variant`, `frequency`, `grade`, `JLPT`, `kanken`, `skip`, `jin`, "
               "`hyo`, `zhsim`, `zhtrad`, `pinyin`, `hangul`, `hangul_roman`, `vietnamese`, `translation_fr`, "
               "`translation_en`, `tmc`, `right`, `wrong`, `favorite`, `drawing`, `H`, `N`, `V`, `E`, `K`, `L`, `O`, `DB`, "
               "`DC`, `DF`, `DG`, `DH`, `DJ`, `DK`, `DM`, `DON`, `DR`, `DS`, `DT`, `HWA`, `HWB`) VALUES ", ""),
              ("kanji/db_kanji_readings.zip", "INSERT OR REPLACE INTO `kanji_readings` (`_id`, `kanji_id`, `reading_family`, "
               "`reading_base`, `reading_suffix`, `is_joyo`, `display_order`) VALUES ", ""),
              ("kanji/db_kanji_reading_examples.zip", "INSERT OR REPLACE INTO `kanji_reading_examples` (`_id`, `reading_id`, "
               "`vocabulary_id`, `match_type`) VALUES ", ""),
              ("kanji/db_kanji_words.zip", "INSERT OR REPLACE INTO `kanji_words` (`_id`, `kanji_id`, `vocabulary_id`, "
               "`rank_for_kanji`, `score_category`) VALUES ", ""),
              ("kanji/db_radicals_kanji.zip", "INSERT OR REPLACE INTO `radicals_kanji` (`_id`, `k_id`, `r_id`, `r_num`, "
               "`strokes`, `ordre`) VALUES ", "")],
}

# Install screens that count the entries of the module folder after the install (minFileCount /
# expectedFileCount of their Install.java): that many small placeholder audio files.
FILE_COUNTS = {"numbers": 450, "lessons": 80, "dorbeno": 800, "vocabulary": 1300}


# Reading texts served by /mobile/reading/download/tid/{id}/... (ReadingInstallFragment): a folder
# packages/reading_{id}/ whose file "database" (one SQL statement a line) the app runs after unzipping,
# adding the phrases rows that the text's "phrases" column (app.seed.ReadingSeedData) lists (its first
# sentences). The texts that the reading list offers: text 1, which it hands out without a purchase
# (ReadingText.lockedIds), and the reserved ones (ReadingText.reservedIds), which the app downloads for a
# paid user. The Japanese (kanji_analyse markup: words joined by "_", readings as ｛漢字-かな｝) and the
# romaji are read by the app through AesHexDecrypter: written encoded here (aeshex); alt_level stays empty.
# Sentences of our own: id: (format, Japanese, romaji, meaning_en, meaning_fr).
READINGS = {
    1: {
        200845: ("p", "｛宗介-そうすけ｝_は_｛宝探-たからさが｝し_に_｛出-で｝かけた_。", "Sousuke wa takarasagashi ni dekaketa.",
                 "Sousuke set out on a treasure hunt.", "Sousuke partit à la chasse au trésor."),
        200846: ("", "｛地図-ちず｝_を_｛持-も｝って_、_｛森-もり｝_の_｛中-なか｝_を_｛歩-ある｝いた_。", "Chizu o motte, mori no naka o aruita.",
                 "He walked through the wood with his map.", "Il marcha dans le bois avec sa carte."),
        200847: ("", "しばらく_する_と_、_｛小-ちい｝さな_｛木-き｝_の_｛家-いえ｝_が_｛見-み｝えた_。", "Shibaraku suru to, chiisana ki no ie ga mieta.",
                 "After a while, he saw a small wooden house.", "Au bout d'un moment, il vit une petite maison en bois."),
        200848: ("", "でも_、_その_｛家-いえ｝_は_｛地図-ちず｝_に_｛書-か｝いて_いなかった_。", "Demo, sono ie wa chizu ni kaite inakatta.",
                 "But that house was not on the map.", "Mais cette maison n'était pas sur la carte."),
        200849: ("p", "｛宗介-そうすけ｝_は_ドア_を_そっと_｛叩-たた｝いた_。", "Sousuke wa doa o sotto tataita.",
                 "Sousuke knocked softly on the door.", "Sousuke frappa doucement à la porte."),
        200850: ("", "｛中-なか｝_から_｛誰-だれ｝_も_｛答-こた｝えなかった_。", "Naka kara dare mo kotaenakatta.",
                 "Nobody answered from inside.", "Personne ne répondit de l'intérieur."),
    },
    2: {
        201174: ("p", "｛私-わたし｝_は_｛毎日-まいにち｝_｛遅-おそ｝く_まで_｛働-はたら｝いて_いた_。", "Watashi wa mainichi osoku made hataraite ita.",
                 "I worked late every day.", "Je travaillais tard tous les jours."),
        201175: ("", "｛仕事-しごと｝_が_｛私-わたし｝_の_すべて_だった_。", "Shigoto ga watashi no subete datta.",
                 "Work was everything to me.", "Le travail était tout pour moi."),
        201176: ("", "でも_、_ある_｛日-ひ｝_、_｛一人-ひとり｝_で_｛食-た｝べて_いて_｛寂-さび｝しく_なった_。",
                 "Demo, aru hi, hitori de tabete ite sabishiku natta.",
                 "But one day, eating alone, I felt lonely.", "Mais un jour, en mangeant seul, je me sentis seul."),
    },
    3: {
        201130: ("p", "｛弘子-ひろこ｝_は_｛古-ふる｝い_｛本屋-ほんや｝_で_｛魔法-まほう｝_の_｛本-ほん｝_を_｛買-か｝った_。",
                 "Hiroko wa furui hon'ya de mahou no hon o katta.",
                 "Hiroko bought a magic book in an old bookshop.", "Hiroko acheta un livre de magie dans une vieille librairie."),
        201131: ("", "｛家-いえ｝_で_｛本-ほん｝_を_｛開-ひら｝く_と_、_｛光-ひかり｝_が_｛出-で｝た_。", "Ie de hon o hiraku to, hikari ga deta.",
                 "When she opened the book at home, a light came out.", "Quand elle ouvrit le livre chez elle, une lumière en sortit."),
        201132: ("", "この_｛本-ほん｝_は_｛本当-ほんとう｝_に_｛魔法-まほう｝_の_｛本-ほん｝_だ_！", "Kono hon wa hontou ni mahou no hon da!",
                 "This book really is magic!", "Ce livre est vraiment magique !"),
    },
    9: {
        200895: ("p", "｛麻美-あさみ｝_は_｛新-あたら｝しい_｛町-まち｝_に_｛引-ひ｝っ｛越-こ｝した_。", "Asami wa atarashii machi ni hikkoshita.",
                 "Asami moved to a new town.", "Asami a emménagé dans une nouvelle ville."),
        200896: ("", "まだ_｛友達-ともだち｝_が_いない_。", "Mada tomodachi ga inai.",
                 "She has no friends yet.", "Elle n'a pas encore d'amis."),
        200897: ("", "｛週末-しゅうまつ｝_、_｛公園-こうえん｝_で_｛犬-いぬ｝_と_｛遊-あそ｝ぶ_｛女-おんな｝_の_｛子-こ｝_に_｛会-あ｝った_。",
                 "Shuumatsu, kouen de inu to asobu onna no ko ni atta.",
                 "At the weekend, in the park, she met a girl playing with a dog.",
                 "Le week-end, au parc, elle rencontra une fille qui jouait avec un chien."),
    },
    11: {
        200081: ("p", "｛田中-たなか｝さん_は_｛釣-つ｝り_が_｛大好-だいす｝き_です_。", "Tanaka-san wa tsuri ga daisuki desu.",
                 "Mr. Tanaka loves fishing.", "M. Tanaka adore la pêche."),
        200082: ("", "｛雨-あめ｝_の_｛日-ひ｝_、_｛息子-むすこ｝_の_｛英樹-ひでき｝_を_｛誘-さそ｝いました_。", "Ame no hi, musuko no Hideki o sasoimashita.",
                 "On a rainy day, he asked his son Hideki to come.", "Un jour de pluie, il invita son fils Hideki."),
        200083: ("", "｛雨-あめ｝_なのに_？_と_｛英樹-ひでき｝_は_｛言-い｝いました_。", "Ame na noni? to Hideki wa iimashita.",
                 "\"In the rain?\" said Hideki.", "« Sous la pluie ? » dit Hideki."),
    },
    13: {
        200162: ("p", "｛人-ひと｝_は_｛死-し｝ぬ_と_、_もう_｛一度-いちど｝_チャンス_を_もらえる_と_いう_。",
                 "Hito wa shinu to, mou ichido chansu o moraeru to iu.",
                 "They say that when people die, they get one more chance.", "On dit qu'en mourant, on reçoit une seconde chance."),
        200163: ("", "｛英樹-ひでき｝_は_その_｛話-はなし｝_を_｛信-しん｝じて_いなかった_。", "Hideki wa sono hanashi o shinjite inakatta.",
                 "Hideki did not believe that story.", "Hideki ne croyait pas à cette histoire."),
        200164: ("", "あの_｛日-ひ｝_まで_は_。", "Ano hi made wa.", "Until that day.", "Jusqu'à ce jour-là."),
    },
    15: {
        201232: ("p", "｛朝-あさ｝_、_｛源太郎-げんたろう｝_は_｛新聞-しんぶん｝_を_｛読-よ｝んで_いる_。", "Asa, Gentarou wa shinbun o yonde iru.",
                 "In the morning, Gentarou is reading the newspaper.", "Le matin, Gentarou lit le journal."),
        201233: ("", "ご｛飯-はん｝_は_まだ_か_？", "Gohan wa mada ka?",
                 "Is breakfast not ready yet?", "Le petit-déjeuner n'est pas encore prêt ?"),
        201234: ("", "｛文子-ふみこ｝_は_｛笑-わら｝って_、_｛急-いそ｝ぐ_｛人-ひと｝_は_｛遅-おそ｝く_｛食-た｝べる_の_よ_と_｛答-こた｝えた_。",
                 "Fumiko wa waratte, isogu hito wa osoku taberu no yo to kotaeta.",
                 "Fumiko smiled and answered: those who hurry eat late.", "Fumiko sourit et répondit : qui se presse mange tard."),
    },
    17: {
        201318: ("p", "｛日本-にほん｝_の_｛自動車-じどうしゃ｝_は_｛世界中-せかいじゅう｝_で_｛売-う｝られて_いる_。",
                 "Nihon no jidousha wa sekaijuu de urarete iru.",
                 "Japanese cars are sold all over the world.", "Les voitures japonaises se vendent dans le monde entier."),
        201319: ("", "その_｛成功-せいこう｝_の_｛理由-りゆう｝_は_｛技術-ぎじゅつ｝_と_｛品質-ひんしつ｝_だ_。", "Sono seikou no riyuu wa gijutsu to hinshitsu da.",
                 "The reasons for that success are technology and quality.", "Les raisons de ce succès sont la technique et la qualité."),
        201320: ("", "｛会社-かいしゃ｝_は_｛毎年-まいとし｝_｛研究-けんきゅう｝_に_｛多-おお｝く_｛投資-とうし｝して_いる_。",
                 "Kaisha wa maitoshi kenkyuu ni ooku toushi shite iru.",
                 "The companies invest a lot in research every year.", "Les entreprises investissent beaucoup dans la recherche chaque année."),
    },
    24: {
        201790: ("p", "｛飛行機-ひこうき｝_の_｛中-なか｝_で_、_｛一人-ひとり｝_の_｛客-きゃく｝_が_｛叫-さけ｝んだ_。",
                 "Hikouki no naka de, hitori no kyaku ga sakenda.",
                 "On the plane, a passenger screamed.", "Dans l'avion, un passager cria."),
        201791: ("", "クモ_だ_！", "Kumo da!", "A spider!", "Une araignée !"),
        201792: ("", "｛客室乗務員-きゃくしつじょうむいん｝_の_｛由美-ゆみ｝_は_｛落-お｝ち｛着-つ｝いて_｛笑-わら｝った_。",
                 "Kyakushitsu joumuin no Yumi wa ochitsuite waratta.",
                 "Yumi, the flight attendant, stayed calm and smiled.", "Yumi, l'hôtesse de l'air, resta calme et sourit."),
    },
}


def sql_text(v):
    return "'" + v.replace("'", "''") + "'"


def phrase_insert(pid, jp, romaji, fmt, character, en, fr, gram, voc, theme, source):
    """One phrases row in the form of the app's imports, its Japanese and romaji encoded (aeshex)."""
    values = [str(pid), sql_text(aeshex.encode(jp)), sql_text(aeshex.encode(romaji)), sql_text(fmt),
              sql_text(str(character[0])), sql_text(character[1]), sql_text(character[2]), "''", sql_text(en), sql_text(fr),
              "''", "''", sql_text(gram), sql_text(voc), sql_text(theme[0]), sql_text(theme[1]), "0", sql_text(source)]
    return ("INSERT OR REPLACE INTO phrases (_id, kanji_analyse, romaji, format, personnage_id, "
            "personnage_nom_en, personnage_nom_fr, alt_level, meaning_en, meaning_fr, comment_en, "
            "comment_fr, ref_gram, ref_voc, theme_en, theme_fr, audio, source) VALUES (" + ", ".join(values) + ");\n")


def write_readings():
    for tid, rows in READINGS.items():
        base = os.path.join(OUT, "reading_%d" % tid)
        os.makedirs(base, exist_ok=True)
        with open(os.path.join(base, "database"), "w", encoding="utf-8") as f:
            for pid, (fmt, jp, romaji, en, fr) in sorted(rows.items()):
                f.write(phrase_insert(pid, jp, romaji, fmt, (0, "", ""), en, fr, "", "", ("", ""), "reading"))


# Dialogues served by /mobile/dialogues/download/diaid/{id}/... (DialogueInstallFragment): a folder
# packages/dialogue_{id}/ whose file "database" (one SQL statement a line) the app runs after unzipping,
# for the free dialogues (Dialogue.premiumDialogueIds, downloaded without a purchase): the rows of the lines
# that the dialogue's "phrases" column (app.seed.DialogueSeed) names, as make-assets.py ships them
# (DIALOGUE_LINES), with their Japanese and romaji (DIALOGUE_JAPANESE) encoded. No recorded audio.
FREE_DIALOGUES = (11, 16, 33)
DIALOGUE_SEED = os.path.join(HERE, "..", "..", "src", "main", "java", "app", "seed", "DialogueSeed.java")


def write_dialogues():
    spec = importlib.util.spec_from_file_location("make_assets", os.path.join(HERE, "make-assets.py"))
    assets = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(assets)
    lines = {row[0]: row for row in assets.DIALOGUE_LINES}
    with open(DIALOGUE_SEED, encoding="utf-8") as f:
        seed = f.read()
    for did in FREE_DIALOGUES:
        ids = re.search(r'VALUES \(%d,(?:\\"[^"\\]*\\",){4}\\"([0-9|]+)\\"' % did, seed).group(1).split("|")
        base = os.path.join(OUT, "dialogue_%d" % did)
        os.makedirs(base, exist_ok=True)
        with open(os.path.join(base, "database"), "w", encoding="utf-8") as f:
            for pid in map(int, ids):
                _, character, en, fr, gram, voc, theme, source = lines[pid]
                jp, romaji = assets.DIALOGUE_JAPANESE[pid]
                f.write(phrase_insert(pid, jp, romaji, "", character, en, fr, gram, voc, theme, source))


# Phrase analyses served by /mobile/sentences/getverboseanalysis (the phrase sheet's "Analyse this phrase",
# DorbenoDetailFragment.LoadAnalysisTask, which decodes the "content" string through AesHexDecrypter and shows
# it as the body of its page): packages/sentences/{pid}_{locale}.txt holding that string, encoded (aeshex), for
# the phrases of the phrases module's themes (make-assets.py's PHRASES of source "dorbeno"). A sample analysis
# of our own: the phrase's words (from its kanji_analyse markup) with reading and meaning, and its grammar point.
# word -> (meaning en, meaning fr)
ANALYSIS_WORDS = {
    "私": ("I, me", "je, moi"), "は": ("topic particle", "particule du thème"), "学生": ("student", "étudiant"),
    "です": ("to be (polite)", "être (poli)"), "これ": ("this", "ceci"), "本": ("book", "livre"),
    "では": ("with ありません: is not", "avec ありません : n'est pas"), "ありません": ("polite negative", "négatif poli"),
    "毎日": ("every day", "tous les jours"), "朝ご飯": ("breakfast", "petit-déjeuner"),
    "を": ("object particle", "particule de l'objet"), "食べます": ("to eat (polite)", "manger (poli)"),
    "田中さん": ("Mr. Tanaka", "M. Tanaka"), "先生": ("teacher", "professeur"), "あの": ("that (over there)", "ce ... là-bas"),
    "山": ("mountain", "montagne"), "大きい": ("big", "grand"), "水": ("water", "eau"),
    "ください": ("please (give me)", "s'il vous plaît (donnez-moi)"), "読みたい": ("want to read", "vouloir lire"),
    "ここ": ("here", "ici"), "に": ("place particle: at, in", "particule du lieu : à, dans"),
    "お名前": ("(your) name", "(votre) nom"), "書いて": ("write (te form)", "écrire (forme en te)"),
    "鉛筆": ("pencil", "crayon"), "二本": ("two (long objects)", "deux (objets longs)"),
    "買いました": ("bought (polite)", "a acheté (poli)"), "猫": ("cat", "chat"), "が": ("subject particle", "particule du sujet"),
    "三匹": ("three (small animals)", "trois (petits animaux)"), "います": ("there is (living beings)", "il y a (êtres vivants)"),
}
# phrase id -> (grammar point, explanation en, explanation fr)
ANALYSIS_GRAMMAR = {
    1: ("～は～です", "A は B です: A is B, said politely. は marks what the phrase is about.",
        "A は B です : A est B, dit poliment. は marque ce dont parle la phrase."),
    2: ("～ではありません", "A は B ではありません: A is not B, the polite negative of です.",
        "A は B ではありません : A n'est pas B, le négatif poli de です."),
    3: ("～ます", "The verb ends in ます: the polite present, here a habit.",
        "Le verbe finit en ます : le présent poli, ici une habitude."),
    4: ("～は～です", "A は B です: A is B. さん after a name is polite.",
        "A は B です : A est B. さん après un nom est poli."),
    5: ("～は＋adjective＋です", "An い adjective before です describes the topic politely.",
        "Un adjectif en い devant です décrit le thème poliment."),
    6: ("～をください", "Thing を ください: asking for something, please give me.",
        "Chose を ください : demander quelque chose, donnez-moi s'il vous plaît."),
    7: ("～たい", "The verb's stem with たい: want to do. です makes it polite.",
        "Le radical du verbe avec たい : vouloir faire. です le rend poli."),
    8: ("～てください", "The verb's te form with ください: please do.",
        "La forme en te du verbe avec ください : faites, s'il vous plaît."),
    9: ("～ました", "The verb ends in ました: the polite past. The counter 本 counts long objects.",
        "Le verbe finit en ました : le passé poli. Le compteur 本 compte les objets longs."),
    10: ("～が～います", "Thing が います: there is (a living being). The counter 匹 counts small animals.",
         "Chose が います : il y a (un être vivant). Le compteur 匹 compte les petits animaux."),
}
ANALYSIS_LABELS = {"en": ("Words", "Word", "Reading", "Meaning", "Grammar point"),
                   "fr": ("Mots", "Mot", "Lecture", "Sens", "Point de grammaire")}


def analysis_words(markup):
    """(word, reading) of each word of a kanji_analyse markup, punctuation left out."""
    return [(plain(token), re.sub(r"｛[^-｝]*-([^｝]*)｝", r"\1", token)) for token in markup.split("_") if token.strip("。、？！")]


def plain(markup):
    """The text of a kanji_analyse markup as it is written: no word breaks, no readings."""
    return re.sub(r"｛([^-｝]*)-[^｝]*｝", r"\1", markup.replace("_", ""))


def write_analyses():
    spec = importlib.util.spec_from_file_location("make_assets", os.path.join(HERE, "make-assets.py"))
    assets = importlib.util.module_from_spec(spec)
    spec.loader.exec_module(assets)
    base = os.path.join(OUT, "sentences")
    os.makedirs(base, exist_ok=True)
    for pid, _, men, mfr, _, _, _, source in assets.PHRASES:
        if source != "dorbeno":
            continue
        markup = assets.PHRASE_JAPANESE[pid][0]
        point, gen, gfr = ANALYSIS_GRAMMAR[pid]
        for n, (locale, meaning, explanation) in enumerate((("en", men, gen), ("fr", mfr, gfr))):
            words, word, reading, sense, grammar = ANALYSIS_LABELS[locale]
            rows = "".join("<tr><td>%s</td><td>%s</td><td>%s</td></tr>" % (w, r, ANALYSIS_WORDS[w][n])
                           for w, r in analysis_words(markup))
            html = ("<h3>%s</h3><p>%s</p><h4>%s</h4><table class=\"table table-condensed\"><tr><th>%s</th><th>%s</th>"
                    "<th>%s</th></tr>%s</table><h4>%s</h4><p><b>%s</b></p><p>%s</p>"
                    % (plain(markup), meaning, words, word, reading, sense, rows,
                       grammar, point, explanation))
            with open(os.path.join(base, "%d_%s.txt" % (pid, locale)), "w", encoding="utf-8") as f:
                f.write(aeshex.encode(html) + "\n")


def read_lines(rel):
    path = os.path.join(ASSETS, rel)
    if rel.endswith(".zip"):  # the imports unzip one .jpg of SQL lines
        with zipfile.ZipFile(path) as z:
            return z.read(z.namelist()[0]).decode("utf-8").splitlines()
    if rel.endswith(".dat"):  # PHR2 phrases (app.db.PhrasesImporter), turned into INSERT lines
        return phr2_lines(path)
    with open(path, encoding="utf-8") as f:
        return f.read().splitlines()


def phr2_lines(path):
    with open(path, "rb") as f:
        data = f.read()
    pos = [5]  # after the magic "PHR2" and the version byte

    def varint():
        v, shift = 0, 0
        while True:
            b = data[pos[0]]
            pos[0] += 1
            v |= (b & 0x7F) << shift
            if not b & 0x80:
                return v
            shift += 7

    def text():
        n = varint()
        pos[0] += n
        return "'" + data[pos[0] - n:pos[0]].decode("utf-8").replace("'", "''") + "'"

    lines = []
    for _ in range(varint()):
        row = [str(varint()), text(), text(), text(), "'%d'" % varint()] + [text() for _ in range(11)]
        row += [str(varint()), text()]
        lines.append("INSERT OR REPLACE INTO phrases (_id, kanji_analyse, romaji, format, personnage_id, "
                     "personnage_nom_en, personnage_nom_fr, alt_level, meaning_en, meaning_fr, comment_en, comment_fr, "
                     "ref_gram, ref_voc, theme_en, theme_fr, audio, source) VALUES (" + ", ".join(row) + ");")
    return lines


def sql_lines(name):
    lines = []
    for entry in SQL_ASSETS.get(name, []):
        rel, head, tail = entry if isinstance(entry, tuple) else (entry, "", "")
        lines += [(head + l + tail).replace("INSERT OR REPLACE INTO", "INSERT OR IGNORE INTO", 1)
                  for l in read_lines(rel) if l.strip()]
    return lines


def main():
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "module-keys.txt"), "w", encoding="utf-8") as keys:
        keys.write("# module key (ModuleCatalog ref, sent as mk) -> package folder\n")
        for name, folder, key in MODULES:
            base = os.path.join(OUT, name)
            os.makedirs(os.path.join(base, folder), exist_ok=True)
            with open(os.path.join(base, folder, ".nomedia"), "w") as f:
                f.write("")
            for n in range(FILE_COUNTS.get(name, 0)):
                with open(os.path.join(base, folder, "%04d.ogg" % (n + 1)), "wb") as f:
                    f.write(b"")
            if sql_lines(name):
                os.makedirs(os.path.join(base, ".temp"), exist_ok=True)
                with open(os.path.join(base, ".temp", "db_" + name + ".jpg"), "w", encoding="utf-8") as f:
                    f.write("\n".join(sql_lines(name)) + "\n")
            if key:
                keys.write(key + " " + name + "\n")
    write_readings()
    write_dialogues()
    write_analyses()
    print("packages written to " + OUT)


if __name__ == "__main__":
    main()
