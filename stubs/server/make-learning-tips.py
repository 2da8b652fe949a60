#!/usr/bin/env python3
"""Writes the learning tips (module 15) that the app ships as assets:
- data/learning_tips/db_learning_tips.jpg: one SQL statement a line, run by DatabaseHelper's
  importAfterCounters when the database is made (the learning_tips table of createTables);
- img/learning_tips/<id>.jpg: the list rows' pictures (pritevia.LearningTipItem reads them from the
  assets), plain placeholders of one colour each (made with ImageMagick's convert).
The titles are read as they are; the contents (HTML paragraphs, the list row shows the first one) are
read through AesHexDecrypter (app.words.WordRecord): written encoded (aeshex). Texts of our own."""
import os
import subprocess

import aeshex

HERE = os.path.dirname(os.path.abspath(__file__))
ASSETS = os.path.join(HERE, "..", "..", "src", "main", "assets")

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


def q(v):
    return "'" + v.replace("'", "''") + "'"


def main():
    data = os.path.join(ASSETS, "data", "learning_tips")
    img = os.path.join(ASSETS, "img", "learning_tips")
    os.makedirs(data, exist_ok=True)
    os.makedirs(img, exist_ok=True)
    with open(os.path.join(data, "db_learning_tips.jpg"), "w", encoding="utf-8") as f:
        for tid, ten, tfr, cen, cfr, colour in TIPS:
            f.write("INSERT OR REPLACE INTO learning_tips (_id, titre_en, titre_fr, contenu_en, contenu_fr) VALUES (%d, %s, %s, %s, %s);\n"
                    % (tid, q(ten), q(tfr), q(aeshex.encode(cen)), q(aeshex.encode(cfr))))
            subprocess.run(["convert", "-size", "320x200", "xc:" + colour, "-strip", os.path.join(img, "%d.jpg" % tid)], check=True)
    print("learning tips written to " + os.path.normpath(ASSETS))


if __name__ == "__main__":
    main()
