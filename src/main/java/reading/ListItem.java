/*
 * Describes one reading-list row: a view type number set by whichever static factory built it, the
 * sentences it shows, an optional image URL, and up to two button ids with labels. ReadingAdapter
 * reads viewType to choose the row view and calls containsSentence to find the row that holds a
 * sentence.
 */
package reading;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ListItem {
  public final int viewType;
  public final ArrayList < SentenceRef > sentences = new ArrayList < > ();
  public String imageUrl;
  /**
   * The default of -1 marks a missing button, and the adapter hides any button whose id is
   * negative.
   */
  public int firstButtonId = -1;
  public String firstButtonText = "";
  public int secondButtonId = -1;
  public String secondButtonText = "";

  public ListItem(int viewType) {
    this.viewType = viewType;
  }

  public static ListItem ofSentence(SentenceRef sentenceRef , boolean alignRight) {
    // Type 4 is an end-aligned sentence card and type 3 is a start-aligned one; ReadingAdapter
    // builds both as cards.
    ListItem item = new ListItem(alignRight ? 4 : 3);
    if (sentenceRef != null) {
      item.sentences.add(sentenceRef);
    }

    return item;
  }

  public static ListItem ofButtons(int firstId , String firstText , int secondId , String secondText) {
    ListItem item = new ListItem(6);
    item.firstButtonId = firstId;
    item.firstButtonText = firstText == null ? "" : firstText;
    item.secondButtonId = secondId;
    item.secondButtonText = secondText == null ? "" : secondText;
    return item;
  }

  public static ListItem ofParagraphs(List < SentenceRef > sentenceRefs) {
    ListItem item = new ListItem(1);
    if (sentenceRefs != null) {
      item.sentences.addAll(sentenceRefs);
    }

    return item;
  }

  public static ListItem ofSpacer() {
    return new ListItem(5);
  }

  public static ListItem ofImageSentence(SentenceRef sentenceRef , String imageUrl) {
    ListItem item = new ListItem(2);
    if (sentenceRef != null) {
      item.sentences.add(sentenceRef);
    }

    item.imageUrl = imageUrl;
    return item;
  }

  /**
   * Compares ids with equals, so boxed ids match by value. A null id or an empty sentence list
   * gives false.
   */
  public boolean containsSentence(Long sentenceId) {
    if (sentenceId == null) {
      return false;
    } else {
      Iterator iterator = this.sentences.iterator();

      SentenceRef sentenceRef;
      do {
        if (!iterator.hasNext()) {
          return false;
        }

        sentenceRef = (SentenceRef)iterator.next();
      } while(!sentenceId.equals(sentenceRef.getSentenceId()));

      return true;
    }
  }
}
