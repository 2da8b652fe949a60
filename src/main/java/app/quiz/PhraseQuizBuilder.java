/*
 * Builds a deck of vocabulary quiz questions at construction time. The constructor stores the item
 * list and mode codes, works out how many questions to make, then fills the inherited deck with
 * typed-answer questions (type 0) or multiple-choice questions (type 1). Each question draws a
 * random item by shuffling the item list in place, so the caller's own list is reordered, and a
 * redraw step avoids picking the same row id twice in a row. The quizType/questionVariant pair
 * picks which item fields form the prompt and the answer, and sets the scorer's factor for that
 * question.
 */
package app.quiz;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.quiz4.InputQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.vocabulary2.Vocabulary;

/**
 * A builder that creates a deck of questions based on vocabulary items
 *
 */
public class PhraseQuizBuilder extends QuizBase{
    /**
     * Default only: the constructor overwrites it from repeatCountFor with the item count, and
     * both build loops make exactly this many questions.
     */
    public int count = 15; //how many questions are generated
    /**
     * Raw list expected to hold Vocabulary objects; it is the caller's list itself, shuffled in
     * place on every draw, and each draw reads element 0 so it must not be empty.
     */
    public ArrayList items; //list of quiz items
    /**
     * Together with questionVariant, selects which Vocabulary fields become prompt and answer;
     * only the pairs tested in the build methods fill in content.
     */
    public int quizType;
    public int questionVariant;
    /**
     * Gets a new factor for every question drawn, so after building it holds the factor of the
     * last one; its stage also sets the number of options in buildTypedItems.
     */
    public ReviewInterval scorer;
    public String language;

    /**
     * Assignment order matters: buildQuestions runs last and reads count, items, the mode codes
     * and the inherited type, so all of them must be set first. from_ becomes quizType, to_
     * becomes questionVariant, and qtype_ chooses typed or multiple-choice building.
     */
    public PhraseQuizBuilder(ArrayList quiz, int from_, int to_, int qtype_, int level, String lang) {
        questions = new QuestionDeck();
        items = quiz;
        quizType = from_;
        questionVariant = to_;
        type = qtype_;
        count = repeatCountFor(items.size());
        scorer = new ReviewInterval(level, 1, 6);
        language = lang;
        buildQuestions();
    }

    /**
     * Makes count InputQuestion objects, each with a prompt and an expected answer taken from one
     * randomly drawn item, and records that item's row id through setLastReview.
     */
    public final ArrayList buildSimpleItems(){
        ArrayList questionsBuffer= new ArrayList();
        Vocabulary cc;
        long now_id = 0;
        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            Collections.shuffle(items, rand); //shuffle the list
            cc = (Vocabulary) items.get(0);
            // avoid asking the same item twice in a row
            while(cc.getRowId() == now_id && hasOtherRowId(now_id)){
                Collections.shuffle(items, rand); //shuffle the list
                cc = (Vocabulary) items.get(0);
            }
            // now_id starts at 0, so an item with row id 0 is also redrawn on the first pick. With
            // only one distinct row id, the item is kept.
            now_id = cc.getRowId();

            String item1 = null;
            String item2 = null;

            if(quizType == 1 && questionVariant == 0) {
                // The length term uses integer division before the double is added: romaji of 7
                // letters gives 14/10 = 1, so the factor is 2.8, and anything under 5 letters
                // gives 1.8.
                scorer.setFactor((cc.getRomaji().length() * 2)/10 + 1.8);
                item1 = String.valueOf(cc.getValue());
                item2 = String.valueOf(cc.getValue());
            }

            if(quizType == 2 && questionVariant == 0) {
                // All-int arithmetic: 12 letters give 12/10 + 2 = 3, and any romaji under 10
                // letters gives 2.
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = cc.getKanji();
                item2 = String.valueOf(cc.getValue());
            }

            if(quizType == 3 && questionVariant == 0) {
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = cc.getRomaji();
                item2 = String.valueOf(cc.getValue());
            }

            Question question;

            question = new InputQuestion(item1, item2);

            // Stores the same row id that the redraw check compares against.
            question.setLastReview(cc.getRowId());
            questionsBuffer.add(question);
        }
        return questionsBuffer;
    }

    /**
     * Makes count MultipleChoiceQuestion objects. Each draw puts the correct text first, adds
     * texts from the other items as wrong answers until range is reached or a pass adds nothing,
     * shuffles the options, then records where the correct text ended up.
     */
    private ArrayList buildTypedItems(){
        ArrayList questionsBuffer= new ArrayList();
        Vocabulary cc;
        long now_id = 0;
        // Read once before the loop, so every question built in this call aims for the same number
        // of options.
        int range = getScorer().getStage();
        Random rand = new Random();
        for (int i = 0; i < count; i++) {
            ArrayList choices = new ArrayList();
            Collections.shuffle(items, rand); //shuffle the list
            cc = (Vocabulary) items.get(0);
            while(cc.getRowId() == now_id && hasOtherRowId(now_id)){ // avoid asking the same item twice in a row
                Collections.shuffle(items, rand); //shuffle the list
                cc = (Vocabulary) items.get(0);
            }
            now_id = cc.getRowId();
            String item1 = null;
            int index = 0;
            if(quizType == 0 && questionVariant == 1) {
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = String.valueOf(cc.getValue());
                String value = cc.getKanji();
                choices.add(value);

                // After the shuffle, index 0 is the current item, so the scan starts at 1.
                // Substring matching drops any item whose text contains the answer. Choices may
                // repeat across passes, and if no item passes the filter the loop stops short of range.
                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!cc2.getKanji().contains(value) && choices.size() < range){
                            choices.add(cc2.getKanji());
                        }
                    }
                }
                // Because contains also rejects texts equal to value, the correct text appears
                // exactly once, and the scan below finds its single position.
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }

            // Same draw-and-fill pattern as the block above, but romaji serves as both the answer
            // and the distractor text.
            if(quizType == 0 && questionVariant == 2) {
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = String.valueOf(cc.getValue());
                String value = cc.getRomaji();
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!cc2.getRomaji().contains(value) && choices.size() < range){
                            choices.add(cc2.getRomaji());
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }
            // The prompt is the kanji, and the options are String.valueOf of each item's value.
            if(quizType == 2 && questionVariant == 0) {
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = cc.getKanji();
                String value = String.valueOf(cc.getValue());
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!String.valueOf(cc2.getValue()).contains(value) && choices.size() < range){
                            choices.add(String.valueOf(cc2.getValue()));
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }
            // The prompt is the romaji; the options are item values, filtered the same way.
            if(quizType == 3 && questionVariant == 0) {
                scorer.setFactor((cc.getRomaji().length())/10 + 2);
                item1 = cc.getRomaji();
                String value = String.valueOf(cc.getValue());
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!String.valueOf(cc2.getValue()).contains(value) && choices.size() < range){
                            choices.add(String.valueOf(cc2.getValue()));
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }
            // Factor example: 25 letters give 25/10 + 1.6 = 3.6.
            if(quizType == 1 && questionVariant == 0) {
                scorer.setFactor((cc.getRomaji().length())/10 + 1.6);
                item1 = String.valueOf(cc.getValue());
                String value = String.valueOf(cc.getValue());
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!String.valueOf(cc2.getValue()).contains(value) && choices.size() < range){
                            choices.add(String.valueOf(cc2.getValue()));
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }

            if(quizType == 1 && questionVariant == 1) {
                scorer.setFactor((cc.getRomaji().length())/10 + 1.6);
                item1 = String.valueOf(cc.getValue());
                String value = cc.getKanji();
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!cc2.getKanji().contains(value) && choices.size() < range){
                            choices.add(cc2.getKanji());
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }
            // A fixed factor here, independent of the romaji length.
            if(quizType == 1 && questionVariant == 2) {
                scorer.setFactor(1.8);
                item1 = String.valueOf(cc.getValue());
                String value = cc.getRomaji();
                choices.add(value);

                for (int filled = -1; choices.size() < range && choices.size() > filled; ) {
                    filled = choices.size();
                    for (int j = 1; j < items.size(); j++) {
                        Vocabulary cc2 = (Vocabulary) items.get(j);
                        if(!cc2.getRomaji().contains(value) && choices.size() < range){
                            choices.add(cc2.getRomaji());
                        }
                    }
                }
                Collections.shuffle(choices, rand); //shuffle the list
                for (int j = 0; j < choices.size(); j++) {
                    if (((String)choices.get(j)).equals(value)) {
                        index = j;
                        break;
                    }
                }
            }
            Question question;
            question = new MultipleChoiceQuestion(item1, choices, index);    
            question.setLastReview(cc.getRowId());
            questionsBuffer.add(question);
            
        }
        return questionsBuffer;
    }
    
    private void buildQuestions(){
        // Only types 0 and 1 add questions; any other value leaves the deck empty.
        switch(type) {
        case 0:
            questions.addAll(buildSimpleItems());
            break;
        case 1:
            questions.addAll(buildTypedItems());
            break;
        }
    }


    public ReviewInterval getScorer(){
        return scorer;
    }

    /**
     * Linear scan that returns true as soon as any item has a row id other than id; this is what
     * stops the redraw loops from spinning forever when every item shares one row id.
     */
    private boolean hasOtherRowId(long id){
        for (int j = 0; j < items.size(); j++) {
            if (((Vocabulary) items.get(j)).getRowId() != id) {
                return true;
            }
        }
        return false;
    }

}
