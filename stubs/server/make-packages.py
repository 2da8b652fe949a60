#!/usr/bin/env python3
"""Writes the stand-in server's module packages under stubs/server/packages/ (zipped by the server on
request): for each module of ModuleCatalog a folder packages/<name>/ holding the module folder
(.<module>/) and, where there is data for it, .temp/db_<name>.jpg with one SQL statement a line (the
form of DatabaseHelper's imports), which the app's InstallTask runs after unzipping; and packages/reading_<id>/
for the reading texts of READINGS (below). Also writes
packages/module-keys.txt (module key "mk" -> package name) for the size queries."""
import os
import zipfile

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
    "lessons": ["lessons/db_lessons_pages.zip"],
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
# adding the phrases rows that the text's "phrases" column (app.seed.ReadingSeedData) lists. Text 1 is
# the one the reading list hands out without a purchase (ReadingText.lockedIds). kanji_analyse, romaji
# and alt_level are the app's hidden columns (Phrase decrypts them): left empty, like the phrase assets.
# id: (format, meaning_en, meaning_fr), written from these sentences of our own:
# 宗介は宝探しに出かけた。地図を持って、森の中を歩いた。しばらくすると、小さな木の家が見えた。
# でも、その家は地図に書いていなかった。 / 宗介はドアをそっと叩いた。中から誰も答えなかった。
READINGS = {
    1: {
        200845: ("p", "Sousuke set out on a treasure hunt.", "Sousuke partit à la chasse au trésor."),
        200846: ("", "He walked through the wood with his map.", "Il marcha dans le bois avec sa carte."),
        200847: ("", "After a while, he saw a small wooden house.", "Au bout d'un moment, il vit une petite maison en bois."),
        200848: ("", "But that house was not on the map.", "Mais cette maison n'était pas sur la carte."),
        200849: ("p", "Sousuke knocked softly on the door.", "Sousuke frappa doucement à la porte."),
        200850: ("", "Nobody answered from inside.", "Personne ne répondit de l'intérieur."),
    },
}


def write_readings():
    for tid, rows in READINGS.items():
        base = os.path.join(OUT, "reading_%d" % tid)
        os.makedirs(base, exist_ok=True)
        with open(os.path.join(base, "database"), "w", encoding="utf-8") as f:
            for pid, (fmt, en, fr) in sorted(rows.items()):
                values = [str(pid), "''", "''", "'" + fmt + "'", "'0'", "''", "''", "''",
                          "'" + en.replace("'", "''") + "'", "'" + fr.replace("'", "''") + "'",
                          "''", "''", "''", "''", "''", "''", "0", "'reading'"]
                f.write("INSERT OR REPLACE INTO phrases (_id, kanji_analyse, romaji, format, personnage_id, "
                        "personnage_nom_en, personnage_nom_fr, alt_level, meaning_en, meaning_fr, comment_en, "
                        "comment_fr, ref_gram, ref_voc, theme_en, theme_fr, audio, source) VALUES ("
                        + ", ".join(values) + ");\n")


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
    print("packages written to " + OUT)


if __name__ == "__main__":
    main()
