#!/usr/bin/env python3
"""Writes the stand-in server's module packages under stubs/server/packages/ (zipped by the server on
request): for each module of ModuleCatalog a folder packages/<name>/ holding the module folder
(.<module>/) and, where there is data for it, .temp/db_<name>.jpg with one SQL statement a line (the
form of DatabaseHelper's imports), which the app's InstallTask runs after unzipping. Also writes
packages/module-keys.txt (module key "mk" -> package name) for the size queries."""
import os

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


def q(s):
    return "'" + s.replace("'", "''") + "'"


# particles: kana, romaji, detail_fr, detail_en, detail_trad, premium, right, wrong, favorite
PARTICLES = [
    ("は", "wa", "Marque le thème de la phrase.", "Marks the topic of the sentence."),
    ("が", "ga", "Marque le sujet grammatical.", "Marks the grammatical subject."),
    ("を", "wo", "Marque le complément d'objet direct.", "Marks the direct object."),
    ("に", "ni", "Indique le lieu d'existence, la destination ou le moment.", "Marks a place of existence, a destination or a point in time."),
    ("で", "de", "Indique le lieu de l'action ou le moyen.", "Marks the place of an action or the means."),
    ("へ", "e", "Indique la direction.", "Marks a direction."),
    ("と", "to", "Relie des noms (et) ou marque le partenaire (avec).", "Joins nouns (and) or marks a partner (with)."),
    ("の", "no", "Marque la possession ou relie deux noms.", "Marks possession or links two nouns."),
    ("も", "mo", "Signifie aussi, également.", "Means also, too."),
    ("から", "kara", "Indique le point de départ (depuis, de).", "Marks a starting point (from)."),
]

SQL = {
    "particles": [
        "INSERT OR REPLACE INTO particles (_id, kana, romaji, detail_fr, detail_en, detail_trad, premium, right, wrong, favorite) VALUES ("
        + ", ".join([str(i + 1), q(k), q(r), q(fr), q(en), "''", "0", "0", "0", "0"]) + ");"
        for i, (k, r, fr, en) in enumerate(PARTICLES)
    ],
}


def main():
    os.makedirs(OUT, exist_ok=True)
    with open(os.path.join(OUT, "module-keys.txt"), "w", encoding="utf-8") as keys:
        keys.write("# module key (ModuleCatalog ref, sent as mk) -> package folder\n")
        for name, folder, key in MODULES:
            base = os.path.join(OUT, name)
            os.makedirs(os.path.join(base, folder), exist_ok=True)
            with open(os.path.join(base, folder, ".nomedia"), "w") as f:
                f.write("")
            if name in SQL:
                os.makedirs(os.path.join(base, ".temp"), exist_ok=True)
                with open(os.path.join(base, ".temp", "db_" + name + ".jpg"), "w", encoding="utf-8") as f:
                    f.write("\n".join(SQL[name]) + "\n")
            if key:
                keys.write(key + " " + name + "\n")
    print("packages written to " + OUT)


if __name__ == "__main__":
    main()
