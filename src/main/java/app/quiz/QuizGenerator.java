/*
 * Turns a list of Phrase items into a deck of self-checked or spoken-answer questions. The
 * constructor stores the settings, creates an empty deck and a ReviewInterval, and then calls
 * loadQuestions. That method picks one builder by type: 0 builds SelfValidationQuestion objects in
 * list order, and 1 builds SpeechRecognitionQuestion objects in shuffled order. Each builder
 * derives the question and answer text from mode and variant, and sets the shared weighting factor
 * as it goes. The copy methods rebuild a question of the same kind from its properties map and its
 * setters.
 */
package app.quiz;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.audiocache.Phrase;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.quiz4.SelfValidationQuestion;
import app.quiz4.SpeechRecognitionQuestion;

public class QuizGenerator extends QuizBase {

    public Context context;

    public ReviewInterval weighting;

    public int mode;

    public int variant;

    public String language;

    /**
     * Holds Phrase objects; both builders cast every element, so an element of any other type
     * throws ClassCastException while the deck is built.
     */
    public ArrayList items;

    public QuizGenerator(ArrayList items, int mode, int variant, int type, int operationType, String language, int level, int stage, Context context) {
        this.context = context;

        this.questions = new QuestionDeck();

        this.items = items;

        this.mode = mode;
        this.variant = variant;

        this.weighting = new ReviewInterval(operationType, 1.0, 4);

        this.type = type;

        this.language = language;

        // The stage argument, not level, becomes the base-class level.
        setLevel(stage);

        // Must stay last: the builders read items, mode, variant, language and weighting, which
        // are all assigned above.
        this.loadQuestions();
    }

    private void loadQuestions() {
        // A type other than 0 or 1 leaves the deck empty.
        if (this.type == 0) {

            this.questions.addAll(this.buildChoiceQuestions());

        } else if (this.type == 1) {

            this.questions.addAll(this.buildShuffledQuestions());

        }
    }

    // ----------------------------------------------------------------------
    //  Builders
    // ----------------------------------------------------------------------

    private ArrayList buildChoiceQuestions() {

        // Keeps the items' order. Only mode 0 with variant 0 (meaning to romaji) and mode 1 with
        // variant 1 (phrase id to meaning) set the question and answer. Every other combination
        // still adds a question, with both values null, while the HTML fields below come from the
        // phrase regardless of mode.
        ArrayList questions = new ArrayList();
        Random gen = new Random();

        for (int i = 0; i < this.items.size(); ++i) {

            Phrase p = (Phrase) this.items.get(i);

            String question = null;
            String answer = null;

            //meaning->text
           
            if (this.mode == 0) {
                if (this.variant == 0) {

                    // The factor is written to the single shared ReviewInterval on every matching
                    // pass, so after building it holds the value of the last branch taken.
                    this.weighting.setFactor(6.6);

                    question = p.getMeaning(this.language);
                    answer = p.getRomaji();

                }
            }

            if (this.mode == 1) {

                if (this.variant == 1) {

                    this.weighting.setFactor(8.1);
                    question = String.valueOf(p.getPhraseId());
                    answer = p.getMeaning(this.language);

                }

                
            }
            
            //Self-validation question
            SelfValidationQuestion qobj = new SelfValidationQuestion(question, answer);
            // The phrase id is stored through setLastReview, and the copy methods carry it over to
            // copies.
            qobj.setLastReview(p.getPhraseId());
            qobj.setQuestionHtml(p.getFormattedText(true, false, false));
            qobj.setAnswerHtml(p.getRomaji());
            qobj.setHintHtml(p.getMeaning(this.language));

            questions.add(qobj);

        }

        return questions;
    }

    public SelfValidationQuestion copyPairQuestion(SelfValidationQuestion source) {

        // Reads the constructor values back through the "question" and "rightAnswerValue" keys of
        // the properties map, then copies the review id and each text field; the two keys must
        // hold Strings for the casts to pass.
        SelfValidationQuestion copy = new SelfValidationQuestion((String) source.getProperties().get("question")
                , (String) source.getProperties().get("rightAnswerValue"));

        copy.setLastReview(source.getLastReview());
        copy.setQuestionHtml(source.getQuestionHtml());
        copy.setAnswerHtml(source.getAnswerHtml());
        copy.setHintHtml(source.getHintHtml());
        copy.setExplanation(source.getExplanation());
        copy.setNote(source.getNote());
        copy.setSolution(source.getSolution());

        return copy;
    }

    public SpeechRecognitionQuestion copySimpleQuestion(SpeechRecognitionQuestion source) {

        // Same rebuild as copyPairQuestion, applied to a spoken-answer question.
        SpeechRecognitionQuestion copy = new SpeechRecognitionQuestion((String) source.getProperties().get("question")
                , (String) source.getProperties().get("rightAnswerValue"));

        copy.setLastReview(source.getLastReview());
        copy.setQuestionHtml(source.getQuestionHtml());
        copy.setAnswerHtml(source.getAnswerHtml());
        copy.setHintHtml(source.getHintHtml());
        copy.setExplanation(source.getExplanation());
        copy.setNote(source.getNote());
        copy.setSolution(source.getSolution());

        return copy;
    }

    public final ArrayList buildShuffledQuestions() {

        ArrayList questions = new ArrayList();
        Random gen = new Random();

        // Shuffle a copy once, so each item is asked once and the caller's list keeps its order
        ArrayList shuffled = new ArrayList(this.items);
        // Shuffling the copy, not this.items, leaves the caller's list in its original order.
        Collections.shuffle(shuffled, gen);

        for (int i = 0; i < shuffled.size(); ++i) {

            Phrase p = (Phrase) shuffled.get(i);

            String question = null;
            String answer = null;

            //meaning->text
           
            if (this.mode == 0) {
                // Only mode 0 with variant 0 sets text: the meaning is asked and the plain
                // formatted phrase text is the expected spoken answer. Any other combination
                // passes nulls to the question.
                if (this.variant == 0) {

                    this.weighting.setFactor(7.6);

                    question = p.getMeaning(this.language);
                    answer = p.getFormattedText(false, false, false);

                }
            }

            SpeechRecognitionQuestion question1 = new SpeechRecognitionQuestion(question, answer);
            question1.setLastReview(p.getPhraseId());
            question1.setQuestionHtml(p.getFormattedText(true, false, false));
            question1.setAnswerHtml(p.getRomaji());
            question1.setHintHtml(p.getMeaning(this.language));

            questions.add(question1);

        }

        return questions;
    }

    // ----------------------------------------------------------------------
    //  Public Methods
    // ----------------------------------------------------------------------

    public ReviewInterval getWeighting() {
        return this.weighting;
    }



}
