/*
 * Builds radical study questions from a list of Radical items, drawing extra choices from a
 * radicals adapter and a kanji database. The constructor stores the settings, then load picks a
 * builder: level2 of 1 gives drawing questions; otherwise type 0 gives multiple-choice questions
 * and type 1 gives self-checked pairs. For multiple choice, findDistractors pulls other radicals,
 * and fillFromItems tops up drawing choices from the quiz items. The kanji variant samples
 * cachedRadicals, which loadRadicals fills lazily, before fillFromRadicals tops up from the cache
 * and then from the database. Each builder also sets the factor of the shared ReviewInterval.
 */
package app.quiz;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.StringTokenizer;

import app.database.KanjiDb;
import app.database.RadicalsDbAdapter;
import app.kanji.Radical;
import app.kanji2.KanjiEntry;
import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.quiz4.SelfValidationQuestion;

public class WordQuizGenerator extends QuizBase {

    public String language;
    /**
     * Holds the constructor's level argument; a value of 1 sends load to drawing questions, and
     * choiceCount checks it too.
     */
    public int level2;
    public int mode;
    public int variant;
    public ReviewInterval weighting;
    /**
     * Radical objects. buildTextQuestions shuffles this list in place, so the caller's list is
     * reordered, while fillFromItems works on a shuffled copy.
     */
    public ArrayList items;
    public KanjiDb database;
    public RadicalsDbAdapter provider;
    /* Kanji usados como distratores; carregados do banco na primeira vez
       em que são necessários. */
    public ArrayList cachedRadicals = new ArrayList();


    public WordQuizGenerator(ArrayList items, int mode, int variant, int type, int operationType, String language, int level, int stage, KanjiDb database, RadicalsDbAdapter provider) {

        this.questions = new QuestionDeck();

        this.items = items;

        this.mode = mode;
        this.variant = variant;

        this.level2 = level;

        this.type = type;

        this.weighting = new ReviewInterval(operationType, 2.0, 5);

        this.language = language;

        // The stage argument, not level, becomes the base level that buildPairQuestions tests
        // before shuffling.
        this.setLevel(stage);

        this.database = database;
        this.provider = provider;

        // Must run after database and provider are assigned, because the choice builders query
        // both during loading.
        this.load();
    }

    private void load() {
        // level2 takes priority over type; with level2 not 1, a type other than 0 or 1 adds no
        // questions.
        if (this.level2 == 1) {

            this.questions.addAll(this.buildTextQuestions());

        } else {
            if (this.type == 0) {

                this.questions.addAll(this.buildChoiceQuestions());

            } else if (this.type == 1) {

                this.questions.addAll(this.buildPairQuestions());

            }
        }
    }

    // ----------------------------------------------------------------------
    //  Builders
    // ----------------------------------------------------------------------

    private ArrayList buildTextQuestions() {

        ArrayList questions = new ArrayList();

        Random gen = new Random();

        // Shuffles this.items itself, so the drawing questions come out in random order and the
        // shared list keeps that new order.
        Collections.shuffle(this.items, gen);

        for (int i = 0; i < this.items.size(); ++i) {

            Radical k = (Radical) this.items.get(i);

            long radical = k.getRowId();

            String question = null;
            String answer = null;

            //meaning->drawing
            if (this.mode == 1) {
                // Only mode 1 with variant 0 sets text: the first four meanings are asked and the
                // answer is empty, since the strokes are checked against the drawing paths. Any
                // other combination passes a null question.
                if (this.variant == 0) {

                    this.weighting.setFactor(4.5);

                    question = this.formatMeanings(k, 4);
                    answer = "";

                }
            }

            DrawingQuestion qobj = new DrawingQuestion(question, answer, k.getDrawingPaths());

            qobj.setQuestionHtml(k.getNameRomaji());

            qobj.setLastReview(k.getRowId());
            // The Radical itself travels with the question as its tag, and copyTextQuestion keeps
            // it.
            qobj.setTag((Object) k);

            questions.add(qobj);

        }

        return questions;
    }

    private ArrayList buildChoiceQuestions() {

        ArrayList questions = new ArrayList();
        // Here type is 0 and level2 is not 1, so variants 0 and 2 get 6 choices and variant 1 gets
        // the weighting's stage.
        int count = this.choiceCount();

        Random gen = new Random();

        // Each branch below fills question and choices. Any other mode and variant pair still adds
        // a question with a null question, empty choices and position 0.
        for (int i = 0; i < this.items.size(); ++i) {
            ArrayList choices = new ArrayList();
            int rightAnswerPosition = 0;

            Radical k = (Radical) this.items.get(i);

            long radical = k.getRowId();

            ArrayList similarRadicals = new ArrayList();

            String question = null;

            // drawing->meaning
            if (this.mode == 0) {
                if (this.variant == 1) {

                    this.weighting.setFactor(2.8);

                    question = k.getDrawing();

                    // The right answer is the first two meanings joined; for example, "a|b|c"
                    // gives "a, b".
                    String rightAnswerMeaning = this.formatMeanings(k, 2);
                    choices.add(rightAnswerMeaning);

                    similarRadicals.clear();

                    similarRadicals.add(k.getElement());

                    ArrayList distractors = this.findDistractors(k);

                    for (int j = 0; j < distractors.size() && choices.size() != count; ++j) {
                        Radical c = (Radical) distractors.get(j);

                        String meaning = this.formatMeanings(c, 2);

                        // A distractor whose two-meaning text equals the right answer is skipped,
                        // as is a repeat. The right answer therefore appears once, and the search
                        // below finds its only slot. This branch has no top-up, so it can end with
                        // fewer than count choices.
                        if (meaning.equals(rightAnswerMeaning)) {
                            continue;
                        }

                        if (choices.size() < count) {
                            if (!choices.contains(meaning)) {
                                choices.add(meaning);
                            }
                        }
                    }

                    Collections.shuffle(choices, gen);

                    for (int j = 0; j < choices.size(); ++j) {
                        String item = (String) choices.get(j);
                        if (item.equals(rightAnswerMeaning)) {
                            rightAnswerPosition = j;
                            break;
                        }
                    }
                }
            }

            //meaning->drawing
            if (this.mode == 1) {
                if (this.variant == 0) {

                    this.weighting.setFactor(3.1);

                    question = this.formatMeanings(k, 2);
                    // Drawing choices: distractor drawings are added without repeats, and
                    // fillFromItems then pads from other quiz items' drawings if the distractors
                    // fall short.
                    choices.add(k.getDrawing());

                    ArrayList distractors = this.findDistractors(k);

                    for (int j = 0; j < distractors.size() && choices.size() != count; ++j) {
                        if (choices.size() < count) {
                            if (!choices.contains(((Radical) distractors.get(j)).getDrawing())) {
                                choices.add(((Radical) distractors.get(j)).getDrawing());
                            }
                        }
                    }

                    this.fillFromItems(k, choices, count);

                    Collections.shuffle(choices, gen);

                    for (int j = 0; j < choices.size(); ++j) {
                        String item = (String) choices.get(j);
                        if (item.equals(k.getDrawing())) {
                            rightAnswerPosition = j;
                            break;
                        }
                    }

                }
            }

            //meaning->glyph (kanji)
            if (this.mode == 1) {
                if (this.variant == 2) {

                    this.weighting.setFactor(3.1);

                    question = this.formatMeanings(k, 2);

                    ArrayList ids = new ArrayList();

                    // Asks for up to "10" kanji rows for this radical, ordered JLPT DESC. The
                    // first row's character becomes the right answer; when no rows come back, the
                    // radical's own drawing is used instead.
                    ArrayList examples = k.queryRadicalList(database, "radical_id = " + k.getRowId(), "JLPT DESC", "10", true);

                    String rightAnswerCharacter;
                    if (examples.size() > 0) {
                       rightAnswerCharacter = ((KanjiEntry) examples.get(0)).getCharacter();
                    }else {
                        rightAnswerCharacter = k.getDrawing();
                    }

                    choices.add(rightAnswerCharacter);
                    // ids records every row id already placed, so the random pick below can't
                    // choose one twice.
                    ids.add(k.getRowId());

                    String query = "";
                    for (int j=0;j < this.items.size(); j++){
                        if (((Radical)this.items.get(j)).getRowId() != k.getRowId()) {
                            query += ((Radical)this.items.get(j)).getRowId() + ",";
                        }
                    }
                    if (query.endsWith(",")) {
                        query.substring(0, query.length() - 1);
                    }

                    // Seleção de similares
                    if (this.cachedRadicals.size() == 0) {
                        // Loads the cache only when it is empty. If the load returns no rows, the
                        // cache stays empty, and the next question of this kind queries again.
                        this.loadRadicals();
                    }

                    if (this.cachedRadicals.size()> 0) {

                        // Escolhe similares aleatórios.
                        int maxTries = Math.max(this.cachedRadicals.size() *5, count * 12);
                        int tries = 0;

                        // Escolhe similares aleatórios.
                        while (choices.size() < count && tries < maxTries) {
                            tries++;

                            int index = gen.nextInt(this.cachedRadicals.size());

                            if (ids.contains(((KanjiEntry)this.cachedRadicals.get(index)).getRowId())) {
                                continue;
                            }

                            // A kanji whose meaning text contains the radical's element is
                            // rejected, as is one containing any pipe-separated variant word
                            // checked below.
                            if (((KanjiEntry)this.cachedRadicals.get(index)).getMeaningText().contains(k.getElement())) {
                                continue;
                            }

                            if (((KanjiEntry)this.cachedRadicals.get(index)).getRowId() == k.getRowId()) {
                                continue;
                            }

                            if (k.getVariants().length() > 0) {
                                String[] words = k.getVariants().split("\\|");

                                boolean rejected = false;
                                for (String word : words) {
                                    if (((KanjiEntry)this.cachedRadicals.get(index)).getMeaningText().contains(word)) {
                                        rejected = true;
                                    }
                                }
                                if (rejected) continue;
                            }

                            // The stroke limits cascade. A 2-stroke radical passes all three
                            // tests, so the effective cap is 8 strokes. A 3- or 4-stroke radical
                            // caps at 12, a 5- or 6-stroke radical caps at 16, and one with 7 or
                            // more strokes has no cap.
                            if (k.getStrokeCount() < 3) {
                                if (((KanjiEntry)this.cachedRadicals.get(index)).getStrokeCount() > 8) continue;
                            }

                            if (k.getStrokeCount() < 5) {
                                if (((KanjiEntry)this.cachedRadicals.get(index)).getStrokeCount() > 12) continue;
                            }

                            if (k.getStrokeCount() < 7) {
                                if (((KanjiEntry)this.cachedRadicals.get(index)).getStrokeCount() > 16) continue;
                            }

                            String kanji = ((KanjiEntry)this.cachedRadicals.get(index)).getCharacter();

                            // Empty characters and repeats are skipped, so every choice string
                            // stays distinct for the position search.
                            if (TextUtils.isEmpty(kanji)) continue;
                            if (choices.contains(kanji)) continue;

                            choices.add(kanji);
                            ids.add(((KanjiEntry)this.cachedRadicals.get(index)).getRowId());
                        }

                    }

                    // Pads any shortfall from the cache in stored order, then from random database
                    // rows.
                    this.fillFromRadicals(k, choices, ids, count);

                    Collections.shuffle(choices, gen);

                    for (int j = 0; j < choices.size(); ++j) {
                        String item = (String) choices.get(j);
                        if (item.equals(rightAnswerCharacter)) {
                            rightAnswerPosition = j;
                            break;
                        }
                    }

                }
            }

            // Only the question text, choices and position go to the constructor. The romaji name
            // becomes the question HTML, and the row id is stored through setLastReview.
            MultipleChoiceQuestion qobj = new MultipleChoiceQuestion(question, choices, rightAnswerPosition);
            qobj.setQuestionHtml(k.getNameRomaji());

            qobj.setLastReview(k.getRowId());

            questions.add(qobj);

        }

        // The finished questions are shuffled, so the deck order doesn't follow the items.
        Collections.shuffle(questions, gen);

        return questions;
    }

    private ArrayList buildPairQuestions() {

        ArrayList questions = new ArrayList();

        Random gen = new Random();

        for (int i = 0; i < this.items.size(); ++i) {

            Radical k = (Radical) this.items.get(i);

            long radical = k.getRowId();

            String question = null;
            String answer = null;

            //drawing->meaning
            if (this.mode == 0) {
                // Mode 0 with variant 1 asks the drawing and expects up to three meanings. Mode 1
                // with variant 0 asks up to five meanings and expects the element. Other pairs
                // pass nulls.
                if (this.variant == 1) {

                    this.weighting.setFactor(4.5);

                    question = k.getDrawing();
                    answer = this.formatMeanings(k, 3);

                }
            }

            //meaning-> text
            if (this.mode == 1) {
                if (this.variant == 0) {

                    this.weighting.setFactor(3.1);

                    question = this.formatMeanings(k, 5);
                    answer = k.getElement();

                }
            }
            
            SelfValidationQuestion qobj = new SelfValidationQuestion(question, answer);
            qobj.setLastReview(k.getRowId());
            qobj.setQuestionHtml(k.getNameRomaji());
            // The answer HTML is the element, whatever the mode.
            qobj.setAnswerHtml(k.getElement());

            questions.add(qobj);

        }

        if (this.getLevel() == 1) {
            // Shuffled only when the base level, set from stage, is 1; otherwise the items' order
            // is kept.
            Collections.shuffle(questions, gen);
        }

        return questions;
    }

    private int choiceCount() {
        /* Para type 0 com variant 0 ou 2 (fora do level2 1), o número de opções é fixo. */
        if (this.type == 0) {
            if ((this.variant == 0 || this.variant == 2) && this.level2 != 1) {
                return 6;
            }
        }

        // Every other case takes the weighting's stage value as the number of choices.
        return getWeighting().getStage();
    }

    // ----------------------------------------------------------------------
    //  Public copy methods
    // ----------------------------------------------------------------------


    public DrawingQuestion copyTextQuestion(DrawingQuestion source) {
        // Wraps the source's stroke path list in a new ArrayList, so adding or removing paths on
        // one question leaves the other's list alone. This copy method is the only one that also
        // carries the tag over.
        DrawingQuestion copy = new DrawingQuestion((String) source.getProperties().get("question")
                , (String) source.getProperties().get("rightAnswerValue")
                , new ArrayList((ArrayList)source.getProperties().get("strokesPaths")));

        copy.setLastReview(source.getLastReview());
        copy.setQuestionHtml(source.getQuestionHtml());
        copy.setAnswerHtml(source.getAnswerHtml());
        copy.setHintHtml(source.getHintHtml());
        copy.setExplanation(source.getExplanation());
        copy.setNote(source.getNote());
        copy.setSolution(source.getSolution());
        copy.setTag(source.getTag());

        return copy;
    }

    public MultipleChoiceQuestion copyChoiceQuestion(MultipleChoiceQuestion source) {

        // Passes the choices list taken from the source's properties straight through, without
        // wrapping it in a new list. The Integer read for "rightAnswerPosition" is unboxed, so a
        // missing key throws NullPointerException.
        MultipleChoiceQuestion copy = new MultipleChoiceQuestion((String) source.getProperties().get("question")
                , (ArrayList) source.getProperties().get("choices")
                , (Integer) source.getProperties().get("rightAnswerPosition"));

        copy.setLastReview(source.getLastReview());
        copy.setQuestionHtml(source.getQuestionHtml());
        copy.setAnswerHtml(source.getAnswerHtml());
        copy.setHintHtml(source.getHintHtml());
        copy.setExplanation(source.getExplanation());
        copy.setNote(source.getNote());
        copy.setSolution(source.getSolution());

        return copy;
    }

    public SelfValidationQuestion copyPairQuestion(SelfValidationQuestion source) {

        // Rebuilds from the "question" and "rightAnswerValue" properties, then copies the review
        // id and each text field; the tag is not copied.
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

    // ----------------------------------------------------------------------
    //  Getters
    // ----------------------------------------------------------------------

    public ReviewInterval getWeighting() {
        return weighting;
    }

    // ----------------------------------------------------------------------
    //  Utils
    // ----------------------------------------------------------------------

    /**
     * Preenche as escolhas com desenhos dos itens do quiz até atingir 'need' itens.
     * Aleatoriza a ordem dos itens.
     */
    public final void fillFromItems(Radical question, ArrayList choices, int need) {
        if (choices.size() >= need) return;

        // Works on a shuffled copy, so this.items keeps its order and each call pads with a
        // different mix of drawings.
        ArrayList copy = new ArrayList(this.items);
        Collections.shuffle(copy, new Random());

        for (Object o : copy) {
            if (choices.size() >= need) break;
            if (o == null) continue;

            Radical c = (Radical) o;

            if (c.getRowId() == question.getRowId()) continue;

            String drawing = c.getDrawing();
            // Empty drawings and drawings already among the choices are skipped, which keeps the
            // choices distinct.
            if (TextUtils.isEmpty(drawing)) continue;
            if (choices.contains(drawing)) continue;

            choices.add(drawing);
        }
    }

    /**
     * Completa as escolhas com kanji do cache e, se ainda faltarem, com kanji aleatórios do banco.
     */
    public final void fillFromRadicals(Radical question, ArrayList choices, ArrayList ids, int need) {
        if (choices.size() >= need) return;

        // This pass walks cachedRadicals in stored order, so for the same question and choices it
        // always picks the same kanji; the variety comes from the random database pass below.
        for (Object o : this.cachedRadicals) {
            if (choices.size() >= need) break;
            if (o == null) continue;

            KanjiEntry r = (KanjiEntry) o;

            if (r.getRowId() == question.getRowId()) continue;

            String meaning = r.getMeaningText();
            // A kanji whose meaning mentions the radical's element is skipped. An empty meaning is
            // not skipped.
            if (!TextUtils.isEmpty(meaning) && meaning.contains(question.getElement())) continue;

            String drawing = r.getCharacter();
            if (!TextUtils.isEmpty(drawing) && !choices.contains(drawing)) {
                choices.add(drawing);
                ids.add(r.getRowId());
            }
        }


        // Fallback no banco: pega alguns itens aleatórios
        Cursor cursor = null;
        try {
            // Asks for need * 4 random rows, for example 24 for six choices, excluding rows whose
            // radical_id is the question's. The query runs even when the cache pass already filled
            // the list; the loop's size check then adds nothing.
            cursor = this.database.fetchWhereLimited("radical_id <> " + question.getRowId(), "RANDOM()", String.valueOf(need * 4), null);
            if (cursor == null || cursor.getCount() <= 0) return;

            cursor.moveToPosition(-1);
            while (cursor.moveToNext() && choices.size() < need) {
                KanjiEntry r = new KanjiEntry(cursor);

                if (r.getRowId() == question.getRowId().longValue()) continue;

                String meaning = r.getMeaningText();
                if (!TextUtils.isEmpty(meaning) && meaning.contains(question.getElement())) continue;

                String drawing = r.getCharacter();
                if (!TextUtils.isEmpty(drawing) && !choices.contains(drawing)) {
                    choices.add(drawing);
                    ids.add(r.getRowId());
                }
            }
        } finally {
            // The finally block also closes the cursor on the early return above.
            if (cursor != null) cursor.close();
        }
    }

    /**
     * This joins up to maxElements of the pipe-separated meanings with ", " and drops the trailing
     * separator. For example, "a|b|c" with 3 or more becomes "a, b, c", and an empty meaning gives "".
     */
    public final String formatMeanings(Radical radical, int maxElements) {
        String question;

        // StringTokenizer drops empty tokens, so a meaning such as "a||b" counts as two meanings.
        // A maxElements of zero or less returns "" because no token is taken.
        StringTokenizer st = new StringTokenizer(radical.getMeaning(this.language), "|");

        ArrayList availableElements = new ArrayList();

        question = "";

        while (st.hasMoreTokens() && maxElements > 0) {
            if (maxElements > 0) {
                question += st.nextToken() + ", ";
                maxElements--;
            }
        }

        if (question.length() > 0) {
            question = question.substring(0, question.length() - 2);
        }

        return question;
    }

    /**
     * Seleciona radicais como distratores para o item atual: os demais itens do quiz e,
     * se houver menos de 13, radicais do mesmo grupo de frequência e depois quaisquer outros.
     *
     * @param item item do quiz
     *
     * @return lista de itens
     */
    public final ArrayList findDistractors(Radical item) {
        Random gen = new Random();
        ArrayList ret = new ArrayList();

        // Ids dos itens.
        ArrayList allowedIds = new ArrayList();


        //Obtem todos ids.
        for (int i = 0; i < this.items.size(); ++i) {
            // Collects the row id of every quiz item, the current one included, joined below as
            // for example "3,7,12" for the IN clauses.
            allowedIds.add(((Radical)this.items.get(i)).getRowId());
        }

        String ids = TextUtils.join(",", allowedIds);

        // Obtém os demais itens do quiz
        Cursor cr = this.provider.queryWithLimit("_id IN (" + ids + ")", "RANDOM()", null);
        if (cr != null && cr.getCount() > 0) {

            cr.moveToPosition(-1);

            while (cr.moveToNext()) {

                Radical radical1 = new Radical(cr);

                // The first query returns the quiz items in random order, and the current item is
                // dropped by comparing the boxed row ids with equals.
                if (!item.getRowId().equals(radical1.getRowId())) {
                    ret.add(radical1);
                }
            }

            cr.close();
        } else if (cr != null) {
            cr.close();
        }

        // tenta completar 13 itens
        if (ret.size() < 13) {
            // The limit is the shortfall; for example, 5 quiz items leave 4 others and a limit of
            // 9. This query takes radicals in the item's frequency group that are not quiz items.
            int limit = 13 - ret.size();

            cr = this.provider.queryWithOrder("freq_group = " + item.getFrequencyGroup() + " AND _id NOT IN (" + ids + ")", "RANDOM()", "" + limit, cr);
            if (cr != null && cr.getCount() > 0) {

                cr.moveToPosition(-1);

                while (cr.moveToNext()) {
                    Radical radical1 = new Radical(cr);
                    ret.add(radical1);
                    allowedIds.add(radical1.getRowId());
                }

                cr.close();

                // ids is rebuilt with the rows just added, so the final query can't return them
                // again.
                ids = TextUtils.join(",", allowedIds);
            } else if (cr != null) {
                cr.close();
            }
        }

        // tenta completar 13 itens
        if (ret.size() < 13) {
            int limit = 13 - ret.size();

            // The last query takes any other radical to cover what is still missing; the total can
            // stay below 13 if the table runs short.
            cr = this.provider.queryWithOrder("_id <> " + item.getRowId() + " AND _id NOT IN (" + ids + ")", "RANDOM()", "" + limit, cr);
            if (cr != null && cr.getCount() > 0) {

                cr.moveToPosition(-1);

                while (cr.moveToNext()) {
                    Radical radical1 = new Radical(cr);
                    ret.add(radical1);
                    allowedIds.add(radical1.getRowId());
                }

                cr.close();

                ids = TextUtils.join(",", allowedIds);
            } else if (cr != null) {
                cr.close();
            }
        }

        // Shuffled because callers take distractors from the front until their choice count is
        // met, so this varies which ones are used.
        Collections.shuffle(ret, gen);

        return ret;
    }

    public final void loadRadicals() {
        // Loads up to 500 kanji with more than two strokes and JLPT 5 to 2, unordered. Rows are
        // appended, so callers only call this while the cache is empty.
        Cursor cursor = this.database.fetchWhereLimited("strokes > 2 AND JLPT IN (5,4,3,2)", null, "500", null);
        cursor.moveToPosition(-1);

        while (cursor.moveToNext()) {
            KanjiEntry k = new KanjiEntry(cursor);
            this.cachedRadicals.add(k);
        }

        cursor.close();
    }

}
