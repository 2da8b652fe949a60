/*
 * Builds decks of kanji questions and supplies the helpers that complete them. Depending on
 * sourceKind and the inherited type, the constructor creates drawing questions, empty
 * multiple-choice questions tagged with their KanjiEntry, or self-validated questions. fillChoices
 * completes the empty ones later from the tag. It gathers wrong answers through queryRelated, a
 * chain of database queries, and through the reading helpers that run from relatedLookup via
 * getRelated, filterByType and pickAnswers to pickOne. anyKnown keeps example-word results in
 * seenCache, so later calls query only ids not yet seen. The copy methods rebuild questions from
 * the property keys that fillChoices writes.
 */
package app.quiz;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;

import app.database.KanjiDb;
import app.database.KanjiReadingDao;
import app.database.KanjiTrackingQuery;
import app.database.ReadingExampleDao;
import app.kanji2.KanjiEntry;
import app.kanji2.Reading;
import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.quiz4.SelfValidationQuestion;

/**
 * A builder that creates a deck of questions based on kanji items
 *
 */
public class VocabQuizBuilder extends QuizBase{
    /**
     * Kanji table used by queryRelated, which calls it without a null check.
     */
    public KanjiDb database;
    /**
     * Raw list expected to hold KanjiEntry objects; buildReadingItems shuffles it in place, and
     * queryRelated puts every one of its ids into its first query and its exclusions.
     */
    public ArrayList items; //list of quiz items
    public String language;
    public int quizType;
    public int questionVariant;
    public ReviewInterval scorer;
    /**
     * Source of reading groups for each kanji id; when it is null, getRelated returns an empty
     * list.
     */
    public KanjiReadingDao relatedLookup;
    /**
     * Queried in batches by anyKnown; when it is null, uncached ids are never resolved and count
     * as unknown.
     */
    public ReadingExampleDao knownLookup;
    public KanjiTrackingQuery extraSource;

    // cache of whether a reading id has example words
    public HashMap seenCache= new HashMap();

    /**
     * The value 1 selects drawing questions whatever the type; choiceCount also checks it.
     */
    public int sourceKind = 0;

    /**
     * buildQuestions runs last because it reads the mode codes, sourceKind, the level set by
     * setLevel and, for hints, relatedLookup. enable_reading becomes sourceKind and quiz_level
     * becomes the inherited level.
     */
    public VocabQuizBuilder(ArrayList quiz, int from_, int to_, int qtype_, int level, String lang, int enable_reading, int quiz_level, KanjiTrackingQuery themes, KanjiDb themesdb, KanjiReadingDao kanjiReadingQuery, ReadingExampleDao readingsDb) {
        questions = new QuestionDeck();
        items = quiz;
        quizType = from_;
        questionVariant = to_;
        sourceKind = enable_reading;
        type = qtype_;
        scorer = new ReviewInterval(level, 2, 5);
        language = lang;
        setLevel(quiz_level);
        database = themesdb;
        extraSource = themes;
        relatedLookup = kanjiReadingQuery;
        knownLookup = readingsDb;
        buildQuestions();
    }

    /**
     * Shuffles the item list itself, then makes one DrawingQuestion per item with the meaning as
     * prompt, an empty answer and the item's stroke paths. Only quizType 1 with questionVariant 0
     * sets a prompt; with any other pair every item is skipped and the list comes back empty.
     */
    private ArrayList buildReadingItems(){
        ArrayList questionsBuffer= new ArrayList();
        KanjiEntry item;
        long now_id;
        Random rand = new Random();
        Collections.shuffle(items, rand); //shuffle the list
        for (int i = 0; i < items.size(); i++) {
            item = (KanjiEntry) items.get(i);
            now_id = item.getId();
            String item1 = null;
            String item2 = null;
            if(quizType == 1 && questionVariant == 0) {
                scorer.setFactor(4.5);
                item1 = item.getMeaning(language, 5, false);
                item2 = "";
            }

            if(item1 == null) {
                continue; //invalid set of parameters
            }

            // Long meaning lists are cut to their first six entries by truncateList.
            if (item1.length() > 5) {
                item1 = truncateList(item1);
            }
            Question question;

            question = new DrawingQuestion(item1, item2, item.getStrokePaths());

            question.setLastReview(item.getId());
            // The tag carries the whole entry, so later steps can reach it from the question.
            question.setTag(item);
            questionsBuffer.add(question);
        }
        return questionsBuffer;
    }

    /**
     * Creates one question per item with empty text, null choices and position 0, for fillChoices
     * to complete from the tagged KanjiEntry. Only the question list is shuffled, so the item list
     * keeps its order.
     */
    private ArrayList buildPlainItems(){
        ArrayList questionsBuffer= new ArrayList();
        KanjiEntry item;
        for (int i = 0; i < items.size(); i++) {
            item = (KanjiEntry) items.get(i);

            MultipleChoiceQuestion question;
            question = new MultipleChoiceQuestion("", null, 0);
            question.setLastReview(item.getId());
            question.setTag(item);
            questionsBuffer.add(question);
        }

        Random rand = new Random();
        Collections.shuffle(questionsBuffer, rand); //shuffle the list
        return questionsBuffer;

    }

    private ArrayList buildMixedItems(){
        ArrayList questionsBuffer= new ArrayList();
        KanjiEntry item;
        long now_id;
        Random rand = new Random();
        for (int i = 0; i < items.size(); i++) {
            item = (KanjiEntry) items.get(i);
            now_id = item.getId();
            String item1 = null;
            String item2 = null;

            // The two character-prompt variants differ only in their factor, 4.5 against 4.3.
            if(quizType == 0 && questionVariant == 1) {
                scorer.setFactor(4.5);
                item1 = item.getCharacter();
                item2 = item.getMeaning(language, 5, false);
            }

            if(quizType == 0 && questionVariant == 2) {
                scorer.setFactor(4.3);
                item1 = item.getCharacter();
                item2 = item.getMeaning(language, 5, false);
            }

            if(quizType == 1 && questionVariant == 0) {
                scorer.setFactor(3.1);
                item1 = item.getMeaning(language, 5, false);
                item2 = item.getCharacter();
            }

            // Only meaning prompts are truncated.
            if (item1.length() > 5 && quizType == 1) {

                item1 = truncateList(item1);
            }

            Question question;

            question = new SelfValidationQuestion(item1, item2);


            question.setLastReview(item.getId());
            question.setAnswerHtml(item.getCharacter());
            // The hint shows side 1 readings and the explanation shows side 2, both strict with
            // avoid 0, built from relatedLookup through pickReading.
            question.setHintHtml(pickReading(item, 1, 0, true));
            question.setExplanation(pickReading(item, 2, 0, true));
            questionsBuffer.add(question);

        }
        // Order is shuffled only at level 1; otherwise questions follow the order of the item
        // list.
        if(getLevel() == 1) {
            Collections.shuffle(questionsBuffer, rand); //shuffle the list
        }
        return questionsBuffer;
    }
            
    private void buildQuestions(){
        // sourceKind 1 takes precedence over type; otherwise only types 0 and 1 add questions.
        if(sourceKind == 1){
            questions.addAll(buildReadingItems());
        }
        else {
            switch(type) {
                case 0:
                    questions.addAll(buildPlainItems());
                    break;
                case 1:
                    questions.addAll(buildMixedItems());
                    break;
            }
        }
    }        

    /**
     * Works in three passes. It gathers the group's ids not yet in seenCache, skipping nulls. It
     * looks them up in one batch and caches true for a count above zero, or false for zero or no
     * entry. It then returns true if any id of the group is cached as true. Example: ids 4 and 9
     * with counts {9: 2} cache 4 as false and 9 as true, so the result is true.
     */
    public final boolean anyKnown(Reading.ReadingGroup group) {
        ArrayList ids = group.getIds();
        ArrayList missing = new ArrayList();
        for (Iterator i = ids.iterator(); i.hasNext(); ) {
            Long id = (Long) i.next();
            if ((id != null) && !seenCache.containsKey(id)) {
                missing.add(id);
            }
        }
        // With no lookup, the missing ids stay uncached and are treated as unknown in the last
        // pass.
        if ((missing.size() > 0) && (knownLookup != null)) {
            HashMap counts = knownLookup.countWordsByReadingIds(missing);
            for (Iterator i = missing.iterator(); i.hasNext(); ) {
                Long id = (Long) i.next();
                Integer n = (Integer) counts.get(id);
                seenCache.put(id, Boolean.valueOf((n != null) && (n.intValue() > 0)));
            }
        }
        for (Iterator i = ids.iterator(); i.hasNext(); ) {
            Long id = (Long) i.next();
            Boolean known = (Boolean) seenCache.get(id);
            if ((known != null) && known.booleanValue()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits on comma plus space, keeps at most six parts and rejoins them, then removes the
     * trailing separator when the joined text is longer than three characters. Example: "a, b, c,
     * d, e, f, g" becomes "a, b, c, d, e, f", while "one" becomes "one, " and then "one" again.
     */
    public final String truncateList(String item1) {
        String[] td = item1.split("\\, ");
        String nItem = "";
        if(td.length > 0){   
            int i = 0;
            for (String item : td) { 
                if(i < 6){
                    nItem += item + ", ";
                    i ++;
                }
                else{
                    break;
                }
            }
            if(nItem.length() > 3){
                item1 = nItem.substring(0, nItem.length() - 2);
            }
            else{
                item1 = nItem;
            }
        }
        return item1;
    }

    /**
     * Collects the kanji-form strings of the given family from the groups via
     * Reading.collectKanjiStrings and appends each one, formatted for that family, to out. out is
     * not cleared, so repeated calls accumulate.
     */
    public final void addAnswers(ArrayList out, ArrayList groups,
                            boolean filter, int type) {
        ArrayList list = Reading.collectKanjiStrings(groups, filter, type);
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            out.add(Reading.formatReading(((String) i.next()), type));
        }
    }

    /**
     * Formats each group's kanji form by its family and keeps the first occurrence of each text,
     * in input order; the contains check makes this quadratic in the list size.
     */
    public final ArrayList uniqueAnswers(ArrayList list) {
        ArrayList values = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Reading.ReadingGroup r = (Reading.ReadingGroup) list.get(i);
            String val = Reading.formatReading(r.getKanjiForm(), r.getFamily());
            if (!values.contains(val)) {
                values.add(val);
            }
        }
        return values;
    }

    /**
     * Rebuilds a DrawingQuestion from the question, right-answer and stroke entries of the
     * source's property map. The stroke list is copied into a new ArrayList, so the two questions
     * do not share that list.
     */
    public DrawingQuestion copyStrokeQuestion(DrawingQuestion question) {
        DrawingQuestion newQuestion = new DrawingQuestion((String)question.getProperties().get("question"),
                (String)question.getProperties().get("rightAnswerValue"),
                new ArrayList((ArrayList)question.getProperties().get("strokesPaths")));
        newQuestion.setLastReview(question.getLastReview());
        newQuestion.setQuestionHtml(question.getQuestionHtml());
        newQuestion.setAnswerHtml(question.getAnswerHtml());
        newQuestion.setHintHtml(question.getHintHtml());
        newQuestion.setExplanation(question.getExplanation());
        newQuestion.setNote(question.getNote());
        newQuestion.setSolution(question.getSolution());
        newQuestion.setTag(question.getTag());

        return newQuestion;
    }
    /**
     * Copies the choices into a new list, reshuffles them, then finds the right answer again by
     * its text. The loop has no break, so with duplicate texts the last match wins. Example:
     * choices [A, B, C] at position 1 give right value B, and after a shuffle to [C, A, B] the
     * position becomes 2.
     */
    public MultipleChoiceQuestion copyChoiceQuestion(MultipleChoiceQuestion question) {
        String questionText = (String)question.getProperties().get("question");
        ArrayList answers = new ArrayList((ArrayList)question.getProperties().get("choices"));
        // fillChoices stores this entry as a boxed Integer; the cast unboxes it and needs it to be
        // present.
        int answerPosition = (int)question.getProperties().get("rightAnswerPosition");
        String rightAnswerValue = (String)answers.get(answerPosition);
        Collections.shuffle(answers, new Random());
        for(int i = 0; i < answers.size(); i++)
            if (TextUtils.equals((String)answers.get(i), rightAnswerValue))
                answerPosition = i;

        MultipleChoiceQuestion newQuestion = new MultipleChoiceQuestion(questionText, answers,
                answerPosition);

        newQuestion.setTag(question.getTag());
        newQuestion.setLastReview(question.getLastReview());
        newQuestion.setQuestionHtml(question.getQuestionHtml());
        newQuestion.setAnswerHtml(question.getAnswerHtml());
        newQuestion.setHintHtml(question.getHintHtml());
        newQuestion.setExplanation(question.getExplanation());
        newQuestion.setNote(question.getNote());
        newQuestion.setSolution(question.getSolution());
        return newQuestion;
    }
    /**
     * Rebuilds a SelfValidationQuestion from its question and right-answer properties, then copies
     * the display fields.
     */
    public SelfValidationQuestion copyBasicQuestion(SelfValidationQuestion question) {
        SelfValidationQuestion newQuestion = new SelfValidationQuestion((String)question.getProperties().get("question"),
                (String)question.getProperties().get("rightAnswerValue"));
        newQuestion.setLastReview(question.getLastReview());
        newQuestion.setQuestionHtml(question.getQuestionHtml());
        newQuestion.setAnswerHtml(question.getAnswerHtml());
        newQuestion.setHintHtml(question.getHintHtml());
        newQuestion.setExplanation(question.getExplanation());
        newQuestion.setNote(question.getNote());
        newQuestion.setSolution(question.getSolution());
        return newQuestion;
    }

    /**
     * add random kanji characters to a list of answers
     * to complete a multiple choice questions
     *
     * @param kanji  the kanji of the question, left out of the added answers
     * @param a      the list of answers to modify
     * @param chosen the number of answers required
     */
    public final void fillDistractors(KanjiEntry kanji, ArrayList a, int chosen) {

        // Tops a up to chosen entries in two rounds: first the quiz items in a shuffled copy, so
        // items keeps its order, then the kanji from queryRelated without the sort stages. Both
        // rounds skip null entries, the question's own kanji (compared by id, with two null ids
        // treated as equal), empty characters and texts already in a. Both stop once a reaches
        // chosen, and a may stay short if both sources run out.
        if (a.size() >= chosen) return;
        ArrayList items2 = new ArrayList(items);
        Collections.shuffle(items2, new Random());

        for (Iterator i = items2.iterator(); i.hasNext(); ) {
            if (a.size() >= chosen) return;
            KanjiEntry item = (KanjiEntry) i.next();
            if (item == null) continue;

            if (item.getId() == null ? kanji.getId() == null : item.getId().equals(kanji.getId())) continue;

            String value = item.getCharacter();
            if (TextUtils.isEmpty(value)) continue;
            if (!a.contains(value)) {
                a.add(value);
            }
        }

        // Reached only if the first round did not fill a; this round runs database queries.
        items2 = queryRelated(kanji, false);
        for (Iterator i = items2.iterator(); i.hasNext(); ) {
            if (a.size() >= chosen) return;
            KanjiEntry item = (KanjiEntry) i.next();
            if (item == null) continue;

            if (item.getId() == null ? kanji.getId() == null : item.getId().equals(kanji.getId())) continue;

            String value = item.getCharacter();
            if (TextUtils.isEmpty(value)) continue;
            if (!a.contains(value)) {
                a.add(value);
            }
        }
    }

    /**
     * Plain multiple choice (type 0, variant 0) outside drawing mode always offers 6 options;
     * every other case uses the scorer's stage.
     */
    public final int choiceCount() {
        if ((type == 0) && (questionVariant == 0) &&
                (sourceKind != 1)) {
            return 6;
        }
        return getScorer().getStage();
    }

    public ReviewInterval getScorer(){
        return scorer;
    }

    /**
     * Returns a new empty list rather than null when any input is missing, so callers can iterate
     * without checks.
     */
    public final ArrayList getRelated(KanjiEntry kanji) {
        if ((kanji == null) || (kanji.getId() == null) || (relatedLookup == null)) {
            return new ArrayList();
        }
        return relatedLookup.getReadingsForKanji(kanji.getId());
    }

    /**
     * Delegates to getMeaning with the builder's language, lang_ as the second argument and true
     * as the third.
     */
    public final String joinReading(KanjiEntry reading, int lang_,
                               boolean limit){
        return reading.getMeaning(language, lang_, true);
    }

    /**
     * Keeps groups whose family is 1 or 2, in order; a null list gives an empty result.
     */
    public final ArrayList filterByType(ArrayList list) {
        ArrayList results = new ArrayList();
        if (list == null) return results;
        for (Iterator i = list.iterator(); i.hasNext(); ) {
            Reading.ReadingGroup g = (Reading.ReadingGroup) i.next();
            if ((g.getFamily() == 1) ||
                    (g.getFamily() == 2)) {
                results.add(g);
            }
        }
        return results;
    }

    /**
     * Chooses in tiers among family 1 and 2 groups: the joyo groups first; if there are none,
     * those with known example words according to anyKnown; if there are none again, all of them.
     * Each tier is deduplicated by formatted text. Only the second tier queries the database, and
     * only when the first tier is empty.
     */
    public final ArrayList pickAnswers(ArrayList list) {
        ArrayList filtered = filterByType(list);
        ArrayList candidates = new ArrayList();
        for (Iterator i = filtered.iterator(); i.hasNext(); ) {
            Reading.ReadingGroup g = (Reading.ReadingGroup) i.next();
            if (g.isJoyo()) candidates.add(g);
        }
        if (candidates.size() > 0) {
            return uniqueAnswers(candidates);
        }
        candidates = new ArrayList();
        for (Iterator i = filtered.iterator(); i.hasNext(); ) {
            Reading.ReadingGroup g = (Reading.ReadingGroup) i.next();
            if (anyKnown(g)) candidates.add(g);
        }
        if (candidates.size() > 0) {
            return uniqueAnswers(candidates);
        }
        return uniqueAnswers(filtered);
    }

    /**
     * Returns one strict candidate at random, or null when there is none, so callers must handle
     * null.
     */
    public final String pickOne(KanjiEntry reading) {
        ArrayList candidates = candidates(reading, true);
        Collections.shuffle(candidates, new Random());
        return (candidates.size() > 0) ? (String) candidates.get(0) : null;
    }

    /**
     * Strict mode uses the tiered pickAnswers. Non-strict mode lists every family 1 string and
     * then every family 2 string, unfiltered and possibly repeated; fillChoices uses that list as
     * the texts to exclude.
     */
    public final ArrayList candidates(KanjiEntry reading, boolean strict) {
        ArrayList list = getRelated(reading);
        if (strict) {
            return pickAnswers(list);
        }
        ArrayList out = new ArrayList();
        addAnswers(out, list, false, 1);
        addAnswers(out, list, false, 2);
        return out;
    }

    /**
     * Formats the related reading groups for side via Reading.formatReadingList, then passes the
     * chosen text through formatReading for the same side.
     */
    public final String pickReading(KanjiEntry reading, int side,
                               int avoid, boolean strict) {
        ArrayList list = getRelated(reading);
        String choice = Reading.formatReadingList(list, side, avoid, strict, false);
        return Reading.formatReading(choice, side);
    }

    /**
     * Gathers candidate wrong answers for current from the database in stages, aiming for about 13
     * entries, and returns them shuffled. Each later stage excludes every id gathered before it,
     * and the first stage skips current itself.
     */
    public final ArrayList queryRelated(KanjiEntry current, boolean sort) {
        KanjiEntry item2;
        KanjiEntry item3;
        KanjiEntry item;
        KanjiEntry item4;
        KanjiEntry item5;
        Cursor cursor, cursor2, cursor3;
        Random rand = new Random();

        ArrayList tempList = new ArrayList();
        ArrayList tempID = new ArrayList();

        // Every quiz item id goes into theIds, which feeds the first query and the NOT IN
        // exclusions after it.
        int i = 0;
        for(i = 0; i < items.size(); i++){
            KanjiEntry item1 = (KanjiEntry)items.get(i);
            tempID.add(item1.getId());
        }
        String theIds = TextUtils.join(",",tempID);
        cursor = database.fetchWhere("_id IN (" + theIds + ")",
                "RANDOM()", null);
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToPosition(-1);
            int j = 0;
            while(cursor.moveToNext()) {
                item = new KanjiEntry(cursor);
                if(item.getId() == null ? current.getId() == null : item.getId().equals(current.getId())) continue;
                // With fewer than 8 quiz items, every other item is taken; otherwise at most 7 are
                // taken whose stroke count lies within one of current's. Example: current with 10
                // strokes accepts 9, 10 or 11, strictly between 8 and 12.
                if(cursor.getCount() < 8) {
                    tempList.add(item);
                }
                else {
                    if(j < 7 && item.getStrokeCount() > (current.getStrokeCount() - 2) && item.getStrokeCount() < (current.getStrokeCount() + 2)) {
                        tempList.add(item);
                        j++;
                    }
                }
            }
            cursor.close();
        } else if (cursor != null) {
            cursor.close();
        }

        // Sort mode adds up to 3 kanji with the same radical and stroke count and an equal or
        // higher JLPT value, then up to 3 with the same radical and JLPT value. New ids go onto
        // tempID and theIds is rebuilt, so the next query excludes them.
        if(sort){
            cursor2 = database.fetchWhereLimited("radical_id = " + current.getRadicalId() + 
                " AND strokes=" + current.getStrokeCount() + " AND JLPT >= " + current.getJlpt() +
                 " AND _id NOT IN (" + theIds + ")",
                "RANDOM()", "3", cursor);

            if(cursor2 != null && cursor2.getCount() > 0) {
                cursor2.moveToPosition(-1);
                while(cursor2.moveToNext()) {
                    item2 = new KanjiEntry(cursor2);
                    // contains relies on KanjiEntry equality; the id is recorded for exclusion
                    // either way.
                    if(!tempList.contains(item2)) {
                        tempList.add(item2);
                    }
                    tempID.add(item2.getId());
                }
                cursor2.close();
                theIds = TextUtils.join(",",tempID);
            } else if (cursor2 != null) {
                cursor2.close();
            }

            i = tempList.size();
            cursor = database.fetchWhereLimited("radical_id = " + current.getRadicalId() + " AND JLPT = " + current.getJlpt()  +
                    " AND _id NOT IN (" + theIds + ")",
                    "RANDOM()", "3", cursor2);

            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    item3 = new KanjiEntry(cursor);
                    if(!tempList.contains(item3)) {
                        tempList.add(item3);
                    }
                    tempID.add(item3.getId());

                }
                cursor.close();
                theIds = TextUtils.join(",",tempID);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // Tops up toward 13 with kanji of the same grade and JLPT value; the limit is the
        // shortfall, so 5 entries so far ask for 8.
        if(tempList.size() < 13) {
            int curr_diff = 13 - tempList.size();
            cursor = database.fetchWhereLimited("grade = " + current.getGrade() + " AND JLPT = " + current.getJlpt()  +
                            " AND _id NOT IN (" + theIds + ")",
                    "RANDOM()", ""+curr_diff, cursor);
            if(cursor != null && cursor.getCount() > 0) {
                cursor.moveToPosition(-1);
                while(cursor.moveToNext()) {
                    item4 = new KanjiEntry(cursor);
                    if(!tempList.contains(item4)) {
                        tempList.add(item4);
                    }
                    tempID.add(item4.getId());
                }
                cursor.close();
                theIds = TextUtils.join(",",tempID);
            } else if (cursor != null) {
                cursor.close();
            }
        }

        // If still short, relaxes to the same grade alone, with the shortfall computed again.
        if(tempList.size() < 13) {
            int curr_diff = 13 - tempList.size();
            cursor3 = database.fetchWhereLimited("grade = " + current.getGrade() +
                            " AND _id NOT IN (" + theIds + ")",
                    "RANDOM()", "" + curr_diff, cursor);
            if(cursor3 != null && cursor3.getCount() > 0) {
                cursor3.moveToPosition(-1);
                while(cursor3.moveToNext()) {
                    item5 = new KanjiEntry(cursor3);
                    if(!tempList.contains(item5)) {
                        tempList.add(item5);
                    }
                    tempID.add(item5.getId());
                }
                cursor3.close();
                theIds = TextUtils.join(",",tempID);
            } else if (cursor3 != null) {
                cursor3.close();
            }
        }
        // The final shuffle mixes the stages, so the order in which entries were gathered does not
        // carry into the answer order.
        Collections.shuffle(tempList, rand); //shuffle the list
        return tempList;
    }



    /*
     * create a list of wrong answers to complete multiple choice questions*/
    public MultipleChoiceQuestion fillChoices(MultipleChoiceQuestion question) {
        // Completes a tagged question in place and returns the same object. The
        // quizType/questionVariant pair picks the mode, and range from choiceCount caps the number
        // of options.
        KanjiEntry kanji = (KanjiEntry)question.getTag();
        String item1 = null;
        ArrayList answers = new ArrayList();
        Random rand = new Random();
        ArrayList tempID = new ArrayList();
        ArrayList items2 = null;
        String value;
        int index = 0;
        int range = choiceCount();

        // Character prompt with reading answers: related kanji give their joined reading texts,
        // skipping any text equal to the correct one and any duplicate, until range is met or the
        // list runs out.
        if(quizType == 0 && questionVariant == 1) {

            scorer.setFactor(2.8);
            item1 = kanji.getCharacter();
            value = joinReading(kanji, 2, false);
            answers.add(value);
            tempID.clear();
            tempID.add(kanji.getId());

            items2 = queryRelated(kanji, true);

            for(int i = 0; i < items2.size() && answers.size() != range; i++) {
                KanjiEntry kanji1 = (KanjiEntry)items2.get(i);
                String value1 = joinReading(kanji1, 2, false);
                if(value1.equals(value)) {
                    continue;
                }
                else {
                    if(answers.size() < range){
                        if(!answers.contains(value1))
                            answers.add(value1);
                    }
                }
            }
            Collections.shuffle(answers, rand); //shuffle the list
            for (int i = 0; i < answers.size(); i++) {
                if (((String)answers.get(i)).equals(value)) {
                    index = i;
                    break;
                }
            }
        }

        // Meaning prompt with character answers: related kanji come first, then fillDistractors
        // makes up any shortfall.
        if(quizType == 1 && questionVariant == 0) {
            scorer.setFactor(3.1);
            item1 = kanji.getMeaning(language, 5, false);
            value = kanji.getCharacter();
            answers.add(kanji.getCharacter());

            items2 = queryRelated(kanji, true);

            for(int i = 0; i < items2.size() && answers.size() != range; i++) {
                KanjiEntry kanji1 = (KanjiEntry)items2.get(i);
                String value1 = kanji1.getCharacter();
                if(answers.size() < range){
                    if(!answers.contains(value1))
                        answers.add(value1);
                }
            }
            fillDistractors(kanji, answers, range);
            Collections.shuffle(answers, rand); //shuffle the list
            for(int i = 0; i < answers.size(); i++) {
                if(((String)answers.get(i)).equals(kanji.getCharacter())) {
                    index = i;
                    break;
                }
            }
        }

        // Character prompt with one random strict reading as the answer. Every reading of this
        // kanji, strict or not, is kept out of the distractors so no second right answer appears;
        // related kanji without a strict reading are skipped.
        if(quizType == 0 && questionVariant == 2) {
            scorer.setFactor(4);
            item1 = kanji.getCharacter();
            value = pickOne(kanji);
            answers.add(value);

            ArrayList exclude = new ArrayList();
            exclude.addAll(candidates(kanji, false));
            items2 = queryRelated(kanji, true);


            for(int i = 0; i < items2.size() && answers.size() != range; i++) {
                KanjiEntry kanji1 = (KanjiEntry)items2.get(i);
                String value1 = pickOne(kanji1);
                if (TextUtils.isEmpty(value1)) {
                    continue;
                }
                if(exclude.contains(value1)) {
                    continue;
                }
                else {
                    if(answers.size() < range){
                        if(!answers.contains(value1))
                            answers.add(value1);
                    }
                }
            }
            // TextUtils.equals also matches a null value, which pickOne returns when the kanji has
            // no strict reading.
            Collections.shuffle(answers, new Random()); //shuffle the list
            for (int i = 0; i < answers.size(); i++) {
                if (TextUtils.equals((String)answers.get(i), value)) {
                    index = i;
                    break;
                }
            }               
        }
            
        // Meaning prompts are truncated here too, as in buildMixedItems.
        if (item1.length() > 5 && quizType == 1) {
            item1 = truncateList(item1);
        }

        // copyChoiceQuestion reads these same keys back; the right answer value is taken from the
        // shuffled list at the index found.
        question.getProperties().put("question", item1);
        question.getProperties().put("choices", answers);
        question.getProperties().put("rightAnswerPosition", index);
        question.getProperties().put("rightAnswerValue", answers.get(index));
        return question;
    }
            
}
