package app.learning;

import java.util.Hashtable;

import app.dialogues2.Dialogue;

/**
 * Item that exposes its dialogue, its header data and its SRS counts
 */
public interface LessonItemHost {
    // Return the dialogue shown by the item
    Dialogue getDialogue();

    // Set the SRS counts per status colour
    void setSrsCounts(Hashtable srsCounts);

    // Return the header data
    KanjiLearningHeader getHeader();
}
