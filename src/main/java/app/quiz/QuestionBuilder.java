/*
 * Turns a list of vocabulary cards into a deck of quiz questions, and provides helpers that later
 * complete or duplicate those questions. The constructor stores its settings and then calls
 * loadQuestions, which picks one builder by mode and type. Each builder walks the cards in order
 * and shuffles its result when the level is 1. The drawing, text and speech builders choose prompt
 * and answer from the questionType and answerType pair. Basic multiple-choice questions are
 * created empty and carry their card as tag, so fillChoices can later fill them with wrong answers
 * from findDistractors. The builders and fillChoices all write the factor of one shared
 * ReviewInterval, and the copy methods rebuild a question of the same kind from its properties
 * map.
 */
package app.quiz;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Path;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Random;

import app.database.VocabularyDao;
import app.database.VocabularyTrackingDao;
import app.dictionary.VocabWord;
import app.prefs.AppPreferences;
import app.quiz4.MultiDrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.quiz4.SelfValidationQuestion;
import app.quiz4.SpeechRecognitionQuestion;

/**
 * The type and questions fields and setLevel/getLevel are not declared here, so they come from
 * QuizBase; questions receives the built deck once, during construction.
 */
public class QuestionBuilder extends QuizBase {

	/**
	 * mode 1 selects drawing questions and any other value defers to type; questionType picks what
	 * is shown and answerType what is asked, and only the pairs tested in the builders and in
	 * fillChoices produce prompt text.
	 */
	public int mode, questionType, answerType;
	/**
	 * Raw list whose elements are cast to VocabWord wherever they are read, so any other element
	 * type fails with ClassCastException; its row ids also form the deck id list that
	 * findDistractors searches in or excludes.
	 */
	public ArrayList cards;
	public Context context;
	public VocabularyTrackingDao options;
	public VocabularyDao database;
	/**
	 * One instance shared by every question built here; setFactor runs once per card or per
	 * fillChoices call, so the factor held is the one from the last combination processed.
	 */
	public ReviewInterval weights;
	/**
	 * Passed to getMeaning and getMeaningText for prompts and answers, while findDistractors uses
	 * the language preference for its meaning filter instead.
	 */
	public String fieldName;

	public QuestionBuilder(ArrayList cards, int questionType, int answerType, int type, int weightMode, String fieldName, int mode, int level, Context context, VocabularyTrackingDao options, VocabularyDao database) {
		this.context = context;
		this.questions = new QuestionDeck();
		this.cards = cards;
		this.questionType = questionType;
		this.mode = mode;
		this.answerType = answerType;
		this.type = type;
		// A new ReviewInterval for this builder; weightMode is passed through and the other two
		// arguments are fixed.
		this.weights = new ReviewInterval(weightMode, 1.0, 5);
		this.fieldName = fieldName;
		this.setLevel(level);
		this.options = options;
		this.database = database;

		// Runs last because the builders read cards, mode, type, questionType, answerType,
		// fieldName, context and the level set above; called earlier it would see zero or null
		// fields.
		this.loadQuestions();
	}

	// Drawing questions
	private ArrayList buildPathQuestions() {
		// Builds one MultiDrawingQuestion per card, in card order, with stroke paths looked up
		// from the card and the kanji, kana and romaji as answer, hint and explanation texts.
		ArrayList newDeck = new ArrayList();
		Random rnd = new Random();

		for (int i = 0; i < cards.size(); i++)
		{
			VocabWord temp = (VocabWord) this.cards.get(i);
			long lastreview = temp.getRowId();
			String header = temp.getMeaning(this.fieldName);

			MultiDrawingQuestion question = null;
			// Stays empty when answerType is neither 0 nor 1, so the question is then built with
			// no stroke paths.
			ArrayList paths = new ArrayList();

			// Try to lookup characters, use kanji dictionary for fallback
			if (answerType == 1) {
				paths = temp.lookupCharacters(this.context);
			}
			else if (answerType == 0) {
				paths = temp.lookupCharactersWithFallback(this.context);
			}

			// Only questionType 3 or 4 combined with answerType 0 or 1 sets these; any other pair
			// leaves both null and the question is still added to the deck.
			String text = null;
			String rightValue = null;

			// Show word on top (meanings), draw kanji stroke
			if (questionType == 3 && answerType == 1) {
				this.weights.setFactor(6.40);
				text = temp.getMeaningText(fieldName, 0, false);
				rightValue = "";
			}

			// Show word on top (meanings), kanji detection
			if (questionType == 3 && answerType == 0) {
				this.weights.setFactor(7.40);
				text = temp.getMeaningText(fieldName, 0, false);
				rightValue = "";
			}

			// Show word on top (word id), draw character stroke
			if (questionType == 4 && answerType == 1) {
				this.weights.setFactor(6.80);
				// questionType 4 prompts with the card's row id in decimal, e.g. row 1234 gives
				// the text 1234.
				text = String.valueOf(temp.getRowId());
				rightValue = "";
			}

			// Show word on top (word id), kanji detection
			if (questionType == 4 && answerType == 0) {
				this.weights.setFactor(7.80);
				text = String.valueOf(temp.getRowId());
				rightValue = "";
			}

			question = new MultiDrawingQuestion(text, rightValue, paths);
			question.setQuestionHtml(header);
			question.setAnswerHtml(temp.getKanji());
			question.setHintHtml(temp.getKana());
			question.setExplanation(temp.getRomaji());
			question.setTag(temp);
			// setLastReview receives the card's row id read at the top of the loop.
			question.setLastReview(lastreview);
			newDeck.add(question);
		}

		// Shuffling happens only at level 1; at any other level the deck keeps the order of cards.
		if (this.getLevel() == 1) {
			Collections.shuffle(newDeck, rnd);
		}

		return newDeck;
	}

	private ArrayList buildBasicQuestions() {
		// Creates placeholder multiple-choice questions with an empty prompt, null choices and
		// position 0; the card stored as tag is what fillChoices casts back to VocabWord to fill
		// in prompt, choices and right position.
		ArrayList newDeck = new ArrayList();
		for (int i = 0; i < this.cards.size(); i++)
		{
			VocabWord temp = (VocabWord) this.cards.get(i);
			MultipleChoiceQuestion question = new MultipleChoiceQuestion("", null, 0);
			question.setLastReview(temp.getRowId());
			question.setTag(temp);
			newDeck.add(question);
		}
		if (this.getLevel() == 1) {
			Collections.shuffle(newDeck, new Random());
		}
		return newDeck;
	}

	private ArrayList buildTextQuestions() {

		ArrayList newDeck = new ArrayList();
		Random rnd = new Random();
		String text = null;
		String rightValue = null;

		for (int i = 0; i < this.cards.size(); i++)
		{
			VocabWord temp = (VocabWord) this.cards.get(i);
			String header = temp.getMeaning(this.fieldName);

			// Reset per card so prompt and answer values never carry from one iteration into the
			// next.
			text = null;
			rightValue = null;

			// Show kanji, answer meanings
			if (questionType == 0 && answerType == 3) {
				// Each matching block sets its own factor; since questionType and answerType are
				// fixed for the builder, every card hits the same block and sets the same factor.
				this.weights.setFactor(4.50);
				text = temp.getKanji();
				rightValue = temp.getMeaningText(fieldName, 2, false);
			}

			// Show kana, answer meanings
			if (questionType == 1 && answerType == 3) {
				this.weights.setFactor(4.30);
				text = temp.getKana();
				rightValue = temp.getMeaningText(fieldName, 2, false);
			}

			// Show fonetic, answer meanings
			if (questionType == 2 && answerType == 3) {
				this.weights.setFactor(3.80);
				text = temp.getRomaji();
				rightValue = temp.getMeaningText(fieldName, 2, true);
			}

			// Show meanings, answer kanji
			if (questionType == 3 && answerType == 0) {
				this.weights.setFactor(4.50);
				text = temp.getMeaningText(fieldName, 0, false);
				rightValue = temp.getKanji();
			}

			// Show meanings, draw kana
			if (questionType == 3 && answerType == 1) {
				this.weights.setFactor(4.30);
				text = temp.getMeaningText(fieldName, 0, false);
				rightValue = temp.getKana();
			}

			// Show meanings, answer fonetic
			if (questionType == 3 && answerType == 2) {
				this.weights.setFactor(3.80);
				text = temp.getMeaningText(fieldName, 0, false);
				rightValue = temp.getRomaji();
			}

			// Show word, answer meanings
			if (questionType == 4 && answerType == 3) {
				this.weights.setFactor(4.80);
				// As in the drawing builder, questionType 4 prompts with the row id as text.
				text = String.valueOf(temp.getRowId());
				rightValue = temp.getMeaningText(fieldName, 2, true);
			}

			// Show word, answer kana (reverse)
			if (questionType == 4 && answerType == 0) {
				this.weights.setFactor(5.20);
				text = String.valueOf(temp.getRowId());
				rightValue = temp.getKana();
			}

			// Show kanji, draw kana
			if (questionType == 0 && answerType == 1) {
				this.weights.setFactor(4.50);
				text = temp.getKanji();
				rightValue = temp.getKana();
			}

			// Show word, draw kana
			if (questionType == 4 && answerType == 1) {
				this.weights.setFactor(4.30);
				text = String.valueOf(temp.getRowId());
				rightValue = temp.getKana();
			}

			// Added even when no block matched, in which case prompt and expected answer are both
			// null.
			SelfValidationQuestion q = new SelfValidationQuestion(text, rightValue);
			q.setLastReview(temp.getRowId());
			q.setQuestionHtml(header);
			q.setAnswerHtml(temp.getKanji());
			q.setHintHtml(temp.getKana());
			q.setExplanation(temp.getRomaji());
			q.setTag(temp);
			newDeck.add(q);
		}

		if (this.getLevel() == 1) {
			Collections.shuffle(newDeck, rnd);
		}

		return newDeck;
	}

	private ArrayList buildPairQuestions() {

		// Builds SpeechRecognitionQuestion items; only questionType 3 with answerType 0 sets a
		// prompt and the kana as expected answer.
		ArrayList newDeck = new ArrayList();
		Random rnd = new Random();
		String text = null;
		String rightValue = "";

		for (int i = 0; i < this.cards.size(); i++)
		{
			VocabWord temp = (VocabWord) this.cards.get(i);
			long lastreview = temp.getRowId();
			String header = temp.getMeaning(this.fieldName);
			ArrayList choices = new ArrayList();

			text = null;
			// Any other pair leaves a null prompt and an empty expected answer for this card.
			rightValue = "";

			// Draw meanings, speak answer
			if (questionType == 3 && answerType == 0) {
				this.weights.setFactor(4.80);
				text = temp.getMeaningText(fieldName, 4, false);
				rightValue = temp.getKana();
			}

			SpeechRecognitionQuestion q = new SpeechRecognitionQuestion(text, rightValue);
			q.setLastReview(temp.getRowId());
			q.setQuestionHtml(header);
			q.setAnswerHtml(temp.getKanji());
			q.setHintHtml(temp.getKana());
			q.setExplanation(temp.getRomaji());
			q.setTag(temp);
			newDeck.add(q);
		}

		if (this.getLevel() == 1) {
			Collections.shuffle(newDeck, rnd);
		}
		return newDeck;
	}

	private void loadQuestions() {

		// Write path combination questions
		if (this.mode == 1) {
			this.questions.addAll(this.buildPathQuestions());
		}
		else {

			if (this.type == 0) {
				this.questions.addAll(this.buildBasicQuestions());
			}

			if (this.type == 1) {
				this.questions.addAll(this.buildTextQuestions());
			}

			if (this.type == 2) {
				this.questions.addAll(this.buildPairQuestions());
			}
		}

	}

	public MultiDrawingQuestion copyDrawingQuestion(MultiDrawingQuestion q) {

		// Expects a list of per-character lists of Path under this key; a null entry fails with
		// NullPointerException at iterator().
		ArrayList paths = (ArrayList) q.getProperties().get("multiDrawingStrokesPaths");
		ArrayList newCharacters = new ArrayList();
		// Copies both list levels, so adding or removing strokes on the copy leaves the source
		// lists alone, but each Path object is the same instance in both questions.
		for (Iterator it = paths.iterator(); it.hasNext();) {
			ArrayList letter = (ArrayList)it.next();
			ArrayList newLetter = new ArrayList();
			for (Iterator itt = letter.iterator(); itt.hasNext();) {
				Path stroke = ((Path)itt.next());
				newLetter.add(stroke);
			}
			newCharacters.add(newLetter);
		}

		// Prompt and expected answer come from the properties map, while the display texts below
		// come from the getters.
		MultiDrawingQuestion newQuestion = new MultiDrawingQuestion((String) q.getProperties().get("question"), (String)q.getProperties().get("rightAnswerValue"), newCharacters);
		newQuestion.setLastReview(q.getLastReview());
		newQuestion.setQuestionHtml(q.getQuestionHtml());
		newQuestion.setAnswerHtml(q.getAnswerHtml());
		newQuestion.setHintHtml(q.getHintHtml());
		newQuestion.setExplanation(q.getExplanation());
		newQuestion.setNote(q.getNote());
		newQuestion.setSolution(q.getSolution());
		newQuestion.setTag(q.getTag());

		return newQuestion;

	}

	public MultipleChoiceQuestion copyChoiceQuestion(MultipleChoiceQuestion q) {

		String question = (String) q.getProperties().get("question");
		// Copying the list keeps the source question's choices in their original order when the
		// copy is shuffled.
		ArrayList choices = new ArrayList((ArrayList) q.getProperties().get("choices"));
		// rightAnswerPosition must be stored as an Integer; a missing entry unboxes null and
		// throws NullPointerException.
		int index = (Integer) q.getProperties().get("rightAnswerPosition");
		String rightValue = (String) choices.get(index);

		// This shuffles a copy of the list read from q's properties, and that copy goes into
		// the new question.
		Collections.shuffle(choices, new Random());
		// Finds where the right answer landed, e.g. choices [A, B, C] with position 1 give
		// rightValue B, and a shuffle to [C, A, B] sets index 2; with no break, the last equal
		// string wins if choices repeat.
		for (int i = 0; i < choices.size(); i++) {
			if(((String) choices.get(i)).equals(rightValue)) {
				index = i;
			}
		}

		MultipleChoiceQuestion newQuestion = new MultipleChoiceQuestion(question, choices, index);

		newQuestion.setTag(q.getTag());
		newQuestion.setLastReview(q.getLastReview());
		newQuestion.setQuestionHtml(q.getQuestionHtml());
		newQuestion.setAnswerHtml(q.getAnswerHtml());
		newQuestion.setHintHtml(q.getHintHtml());
		newQuestion.setExplanation(q.getExplanation());
		newQuestion.setNote(q.getNote());
		newQuestion.setSolution(q.getSolution());

		if (q.getTag() != null) {
			newQuestion.setTag(q.getTag());
		}

		return newQuestion;

	}

	public SelfValidationQuestion copyTextQuestion(SelfValidationQuestion q) {

		// Rebuilds a self-validation question from its stored prompt and expected answer, then
		// copies the display texts, note and solution.
		SelfValidationQuestion newQuestion = new SelfValidationQuestion((String) q.getProperties().get("question"), (String) q.getProperties().get("rightAnswerValue"));
		newQuestion.setLastReview(q.getLastReview());
		newQuestion.setQuestionHtml(q.getQuestionHtml());
		newQuestion.setAnswerHtml(q.getAnswerHtml());
		newQuestion.setHintHtml(q.getHintHtml());
		newQuestion.setExplanation(q.getExplanation());
		newQuestion.setNote(q.getNote());
		newQuestion.setSolution(q.getSolution());

		return newQuestion;

	}

	public SpeechRecognitionQuestion copyReadingQuestion(SpeechRecognitionQuestion q) {

		// Same rebuild as for text questions, applied to a speech question's stored prompt and
		// expected answer.
		SpeechRecognitionQuestion newQuestion = new SpeechRecognitionQuestion((String) q.getProperties().get("question"), (String) q.getProperties().get("rightAnswerValue"));
		newQuestion.setLastReview(q.getLastReview());
		newQuestion.setQuestionHtml(q.getQuestionHtml());
		newQuestion.setAnswerHtml(q.getAnswerHtml());
		newQuestion.setHintHtml(q.getHintHtml());
		newQuestion.setExplanation(q.getExplanation());
		newQuestion.setNote(q.getNote());
		newQuestion.setSolution(q.getSolution());

		return newQuestion;

	}

	public ReviewInterval getWeights() {
		// Returns the shared instance itself; fillChoices reads the stage through this call to cap
		// the number of choices.
		return this.weights;
	}

	public final ArrayList findDistractors(VocabWord card, boolean samelevel) {

		// Gathers wrong-answer words through a chain of random-order queries, each later one run
		// only while fewer than 10 are found. The result can hold more than 10 because the first
		// deck query has no row limit, and fewer when the database runs out.
		Random rnd   = new Random();
		String language = AppPreferences.getLanguage(this.context);

		// Get meaning list for original word and do not repeat
		ArrayList usedCandidates = new ArrayList();
		// Every meaning of the card in the preferred language; a candidate whose meaning text
		// contains any of them as a substring is dropped, e.g. the meaning eat rejects a candidate
		// whose text is to eat; to consume.
		ArrayList<String> meanings = card.getMeaningList(language, -1, false);
		ArrayList distractors = new ArrayList();

		// Define POS for filtering (extract first one if multiple exist)
		ArrayList posWhere = new ArrayList();

		// Collect ids of the words in the current deck
		for (Iterator it = this.cards.iterator(); it.hasNext();) {
			VocabWord item = (VocabWord) it.next();
			usedCandidates.add(item.getRowId());
		}

		// With samelevel, pos becomes the first part-of-speech tag, e.g. v5r|vt gives v5r; without
		// samelevel it stays empty and no category filter is built.
		String pos = "";
		if (samelevel) {
			if (card.getPartOfSpeech().length() > 0) {
				if (!card.getPartOfSpeech().contains("|")) {
					pos = card.getPartOfSpeech();
				}
				else {
					String[] data = card.getPartOfSpeech().split("\\|");
					if (data.length > 0) {
						pos = data[0];
					}
				}
			}

			// Define category as words sharing similar POS
			if (pos.length() > 0) {
				// Groups tags into query prefixes: a v5 or v1 tag or vz matches all three verb
				// prefixes, adj-ix folds into adj-i, and a tag outside this list adds nothing,
				// leaving the category filter empty.
				if (pos.startsWith("v5") || pos.startsWith("v1") || pos.equals("vz")) {
					posWhere.add("v5");
					posWhere.add("v1");
					posWhere.add("vz");
				}
				else if (pos.equals("adj")) {
					 posWhere.add("adj");
				}
				else if (pos.equals("n")) {
					 posWhere.add("n");
				}
				else if (pos.equals("adj-i") || pos.equals("adj-ix")) {
					 posWhere.add("adj-i");
				}
				else if (pos.equals("adj-na")) {
					 posWhere.add("adj-na");
				}
				else if (pos.equals("adv")) {
					 posWhere.add("adv");
				}
				else if (pos.equals("n-adv")) {
					 posWhere.add("n-adv");
				}
			}
		}

		// Build select with POS filtered version
		String WHERE = "";

		// Words whose romaji ends in " suru" are matched only with other suru words; this check
		// runs even when samelevel is false and replaces the part-of-speech filter.
		if (card.getRomaji().endsWith(" suru")) {
			WHERE = " AND (mot_romaji LIKE '% suru')";
		}
		else {
			if (posWhere.size() > 0) {

				ArrayList natures = new ArrayList();
				for (Iterator it = posWhere.iterator(); it.hasNext();) {
					String po = (String)it.next();
					// Each prefix becomes a LIKE test, e.g. the verb group yields (nature LIKE
					// 'v5%' OR nature LIKE 'v1%' OR nature LIKE 'vz%').
					natures.add("nature LIKE '" + po + "%'");
				}

				WHERE = " AND (" + TextUtils.join(" OR ", natures) + ")";

				// Plain nouns exclude suru words, which the romaji branch above reserves for suru
				// cards.
				if (pos.equals("n")) {
					WHERE += " AND mot_romaji NOT LIKE '% suru'";
				}

			}
		}

		// Limit the deck ids used in the queries
		Collections.shuffle(usedCandidates, rnd);
		// Shuffling first makes the cap keep a random subset; subList(0, 249) keeps 249 ids, e.g.
		// 300 deck ids shrink to 249, and this list is the inclusion set for deck queries and the
		// exclusion set for outside-deck queries.
		if (usedCandidates.size() > 250) {
			usedCandidates = new ArrayList(usedCandidates.subList(0, (250 - 1)));
		}
		String IGNORE_All = TextUtils.join(",", usedCandidates);

		// Deck words of the same category
		Cursor results = null;
		String SELECT = "";
		// The deck query runs only when a category or suru filter exists; it has no row limit,
		// skips the card itself and drops meaning clashes.
		if (WHERE.length() > 0) {
			SELECT = VocabularyDao.activeFilter(this.context, null);
			SELECT += " AND _id IN (" + IGNORE_All + ")" + WHERE;
			results = this.database.queryDistinct(SELECT, "RANDOM()", null);

			if (results != null && results.getCount() > 0) {
				// moveToPosition(-1) places the cursor before the first row so the while loop
				// visits every row.
				results.moveToPosition(-1);
				while (results.moveToNext()) {
					VocabWord candidate = new VocabWord(results);
					boolean add = true;
					if (candidate.getRowId() == card.getRowId()) {
						add = false;
						continue;
					}
					String candidateMeaning = candidate.getMeaningText(language, -1, false);
					for (String meaning : meanings) {
						if (candidateMeaning.contains(meaning)) {
							add = false;
						}
					}
					if (add == true) {
						distractors.add(candidate);
					}
				}
				results.close();
			}
		}

		// COND #1 - Up to same level outside the deck, same category if requested
		String newCategory = "";
		// The category filter narrows this query only when samelevel is set; niv <= level keeps
		// rows whose niv does not exceed the card's getLevel().
		if (samelevel == true) {
			newCategory = WHERE;
		}
		if (distractors.size() < 10) {
			// Asks only for the shortfall, e.g. 7 found so far requests 3 rows.
			int remains = 10 - distractors.size();
			SELECT = VocabularyDao.activeFilter(this.context, null);
			SELECT += " AND niv <= " + card.getLevel() + " AND _id NOT IN (" + IGNORE_All + ") " + newCategory;
			results = this.database.queryDistinctLimit(SELECT, "RANDOM()", remains + "", results);
			if (results != null && results.getCount() > 0) {
				results.moveToPosition(-1);
				while (results.moveToNext()) {
					VocabWord candidate = new VocabWord(results);
					String candidateMeaning = candidate.getMeaningText(language, -1, false);
					boolean add = true;
					for (String meaning : meanings) {
						if (candidateMeaning.contains(meaning)) {
							add = false;
						}
					}
					if (add == true) {
						distractors.add(candidate);
					}
				}
				results.close();
			}
		}

		// COND #2 - Any deck word (if COND #1 fails)
		if (distractors.size() < 10) {
			int remains = 10 - distractors.size();
			SELECT = VocabularyDao.activeFilter(this.context, null);
			// Falls back to any deck word without category or level filters; here there is no
			// row-id check against the card, only the meaning filter.
			SELECT += " AND _id IN (" + IGNORE_All + ")";
			results = this.database.queryDistinctLimit(SELECT, "RANDOM()", remains + "", results);
			if (results != null && results.getCount() > 0) {
				results.moveToPosition(-1);
				while (results.moveToNext()) {
					VocabWord candidate = new VocabWord(results);
					String candidateMeaning = candidate.getMeaningText(language, -1, false);
					boolean add = true;
					for (String meaning : meanings) {
						if (candidateMeaning.contains(meaning)) {
							add = false;
						}
					}
					if (add == true) {
						distractors.add(candidate);
					}
				}
				results.close();
			}
		}

		// COND #3 - Up to same level outside the deck, any category (if COND #2 fails)
		if (distractors.size() < 10) {
			int remains = 10 - distractors.size();
			SELECT = VocabularyDao.activeFilter(this.context, null);
			SELECT += " AND niv <= " + card.getLevel() + " AND _id NOT IN (" + IGNORE_All + ")";
			results = this.database.queryDistinctLimit(SELECT, "RANDOM()", remains + "", results);
			if (results != null && results.getCount() > 0) {
				results.moveToPosition(-1);
				while (results.moveToNext()) {
					VocabWord candidate = new VocabWord(results);
					String candidateMeaning = candidate.getMeaningText(language, -1, false);
					boolean add = true;
					for (String meaning : meanings) {
						if (candidateMeaning.contains(meaning)) {
							add = false;
						}
					}
					if (add == true) {
						distractors.add(candidate);
						// Ids added here are rejoined into IGNORE_All so the last query cannot
						// return the same words.
						usedCandidates.add(candidate.getRowId());
					}
				}
				results.close();
				IGNORE_All = TextUtils.join(",", usedCandidates);
			}
		}

		// COND #4 - Anything (if COND #3 fails)
		if (distractors.size() < 10) {
			int remains = 10 - distractors.size();
			// Last resort with no active filter, level or meaning check; only the ids gathered so
			// far are excluded.
			SELECT = "_id NOT IN (" + IGNORE_All + ")";
			results = this.database.queryDistinctLimit(SELECT, "RANDOM()", remains + "", results);
			if (results != null && results.getCount() > 0) {
				results.moveToPosition(-1);
				while (results.moveToNext()) {
					VocabWord candidate = new VocabWord(results);
					distractors.add(candidate);
					usedCandidates.add(candidate.getRowId());
				}
				results.close();
				IGNORE_All = TextUtils.join(",", usedCandidates);
			}
		}

		// Final shuffle so callers get distractors in random order, whichever query produced them.
		Collections.shuffle(distractors, rnd);
		return distractors;

	}

	public MultipleChoiceQuestion fillChoices(MultipleChoiceQuestion question) {

		// Find current word body
		VocabWord card = (VocabWord) question.getTag();

		// Create properties for a MultipleChoiceQuestion question
		String q = null;
		// The question's tag must be a VocabWord; the block matching questionType and answerType
		// sets the prompt q, the correct answer and a choice list that starts with the correct
		// answer and grows with distractors until it reaches limit.
		ArrayList choices = new ArrayList();
		int index = 0;
		Random rnd   = new Random();
		String text = card.getMeaning(this.fieldName);
		ArrayList correct = new ArrayList();

		// Set display properties from the word
		question.setQuestionHtml(text);
		question.setAnswerHtml(card.getKanji());
		question.setHintHtml(card.getKana());
		question.setExplanation(card.getRomaji());
		// The current stage of the shared ReviewInterval caps the choice count, correct answer
		// included, e.g. stage 4 gives the answer plus three distractors when enough distinct
		// values exist; a stage of 1 or less leaves only the correct answer.
		int limit = this.getWeights().getStage();

		// Show kanji, answer meanings
		if (questionType == 0 && answerType == 3) {
			this.weights.setFactor(5.00);
			q = card.getKanji();
			text = card.getMeaningText(fieldName, 2, false);
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			// Distractor values that repeat one already in the list are skipped; this block does
			// not compare kana, unlike the blocks below.
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getMeaningText(fieldName, 2, false);
					if (choices.size() < limit && !choices.contains(meaning)) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			// Locates the correct text after shuffling; break keeps the first match.
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(text)) {
					index = i;
					break;
				}
			}
		}

		// Show kana, answer meanings
		if (questionType == 1 && answerType == 3) {
			this.weights.setFactor(4.60);
			q = card.getKana();
			text = card.getMeaningText(fieldName, 2, false);
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getMeaningText(fieldName, 2, false);
					// Also rejects distractors whose kana equals the card's, so a word with the
					// same reading cannot appear as a wrong answer.
					if (choices.size() < limit && !choices.contains(meaning) && ! card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(text)) {
					index = i;
					break;
				}
			}
		}

		// Show fonetic, answer meanings
		if (questionType == 2 && answerType == 3) {
			this.weights.setFactor(4.00);
			q = card.getRomaji();
			text = card.getMeaningText(fieldName, 2, false);
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getMeaningText(fieldName, 2, false);
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(text)) {
					index = i;
					break;
				}
			}
		}

		// Show word, answer meanings
		if (questionType == 4 && answerType == 3) {
			this.weights.setFactor(4.30);
			// questionType 4 prompts with the row id as text, as in the builders.
			q = String.valueOf(card.getRowId());
			text = card.getMeaningText(fieldName, 2, false);
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getMeaningText(fieldName, 2, false);
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(text)) {
					index = i;
					break;
				}
			}
		}

		// Show word, answer kanji
		if (questionType == 4 && answerType == 0) {
			this.weights.setFactor(5.00);
			q = String.valueOf(card.getRowId());
			text = card.getKanji();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Distractors must not repeat the kana of the word

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					// Choices here are kanji strings, and the right position is found by comparing
					// with card.getKanji().
					String meaning = ((VocabWord) distractors.get(i)).getKanji();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getKanji())) {
					index = i;
					break;
				}
			}

		}

		// Show kanji, draw kana
		if (questionType == 0 && answerType == 1) {
			this.weights.setFactor(5.00);
			q = card.getKanji();
			text = card.getKana();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					// Choices here are kana strings, so the kana check also keeps exact duplicates
					// of the correct answer out.
					String meaning = ((VocabWord) distractors.get(i)).getKana();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getKana())) {
					index = i;
					break;
				}
			}
		}

		// Show word, draw kana
		if (questionType == 4 && answerType == 1) {
			this.weights.setFactor(4.50);
			q = String.valueOf(card.getRowId());
			text = card.getKana();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getKana();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getKana())) {
					index = i;
					break;
				}
			}

		}

		// Draw meanings, answer kanji
		if (questionType == 3 && answerType == 0) {
			this.weights.setFactor(5.00);
			// questionType 3 prompts with the meaning text, while the choices below are kanji.
			q = card.getMeaningText(fieldName, 4, false);
			text = card.getKanji();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Distractors must not repeat the kana of the word

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getKanji();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getKanji())) {
					index = i;
					break;
				}
			}

		}

		// Draw meanings, answer kana
		if (questionType == 3 && answerType == 1) {
			this.weights.setFactor(4.30);
			q = card.getMeaningText(fieldName, 4, false);
			text = card.getKana();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					String meaning = ((VocabWord) distractors.get(i)).getKana();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getKana())) {
					index = i;
					break;
				}
			}

		}

		// Draw meanings, answer fonetic
		if (questionType == 3 && answerType == 2) {
			this.weights.setFactor(4.00);
			q = card.getMeaningText(fieldName, 4, false);
			text = card.getRomaji();
			choices.add(text);
			correct.clear();
			correct.add(q);

			// Add complete distractors
			ArrayList distractors = findDistractors(card, true);
			for (int i = 0; i < distractors.size(); i++) {
				if (choices.size() != limit) {
					// Choices are romaji, but the exclusion still compares kana, so a distractor
					// with the card's reading is dropped even if its romaji differs.
					String meaning = ((VocabWord) distractors.get(i)).getRomaji();
					if (choices.size() < limit && !choices.contains(meaning) && !card.getKana().equals(((VocabWord) distractors.get(i)).getKana())) {
						choices.add(meaning);
					}
				}
			}

			// Shuffle and extract right position
			Collections.shuffle(choices, rnd);
			for (int i = 0; i < choices.size(); i++) {
				if(((String) choices.get(i)).equals(card.getRomaji())) {
					index = i;
					break;
				}
			}
		}

		// Save changes for current question
		question.getProperties().put("question", q);
		question.getProperties().put("choices", choices);
		question.getProperties().put("rightAnswerPosition", index);
		// Read from the shuffled list at index, so it equals the correct answer placed in choices
		// by the matching block.
		question.getProperties().put("rightAnswerValue", choices.get(index));

		// Return question
		return question;

	}

}
