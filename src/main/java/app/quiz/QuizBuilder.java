/*
 * Builds a deck of kana quiz questions from a list of KanaEntry2 cards, all within the
 * constructor. The constructor stores the settings, then calls buildQuestions. buildQuestions
 * picks one of three builders by type: multiple choice, drawing card, or self-validated pair. It
 * adds that builder's list to the inherited questions deck. Each builder shuffles the shared cards
 * list, sets the scoring factor by mode, and creates one question per card. The multiple-choice
 * builder gets its wrong options from pickDistractors. pickDistractors queries the KanaDao under
 * looser and looser conditions to top up a list of candidate entries.
 */
package app.quiz;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import app.database.KanaDao;
import app.database.KanaTrackingDb;
import app.kana.KanaEntry2;
import app.quiz4.DrawingQuestion;
import app.quiz4.MultipleChoiceQuestion;
import app.quiz4.Question;
import app.quiz4.QuestionDeck;
import app.quiz4.ReviewInterval;
import app.quiz4.SelfValidationQuestion;

public class QuizBuilder extends QuizBase{


	/*
		Mode:
		- 0: rômaji
		- 1: kana
		- 2: number
		- 3: homologue

		Variant:
		- mode 0-3, variant 0: question simple (univoque)
		- mode 0, variant 1: question multiple

		Type:
		- 0: choix multiple
		- 1: tracé
		- 3: question/réponse
		
	*/

	public ArrayList cards;
	/**
	 * Compared together with variant in every builder to choose what text the question shows and
	 * what answer it expects.
	 */
	public int mode;
	public int variant;
	/**
	 * Created in the constructor. Each builder overwrites its factor for every card, and
	 * buildChoiceQuestions reads its stage as the number of options.
	 */
	public ReviewInterval scoring;

	public KanaDao database;
	public KanaTrackingDb tracking;


	/**
	 * db0 becomes tracking and db1 becomes database. Every field used by the builders must be set
	 * before buildQuestions runs at the end.
	 */
	public QuizBuilder(ArrayList cardList, int quizMode, int quizMain, int quizType, int scoringType, String tag, int difficulty, KanaTrackingDb db0, KanaDao db1){

		// The deck must exist before buildQuestions appends to it.
		questions = new QuestionDeck();

		cards = cardList;
		mode = quizMode;
		variant = quizMain;
		type = quizType;

		// The stage of this ReviewInterval later caps how many options a multiple-choice question
		// gets.
		scoring = new ReviewInterval(scoringType, 1.0, 5);
		this.setLevel(difficulty);

		database = db1;
		tracking = db0;

		// Must stay last, since the builders read cards, mode, variant, type, scoring and
		// database.
		buildQuestions();
	}

  	public DrawingQuestion copyTextQuestion(DrawingQuestion text){
		// The strokes list is passed as a new ArrayList holding the same elements, so the copy
		// does not share the list object.
		DrawingQuestion newText = new DrawingQuestion((String)text.getProperties().get("question"), (String)text.getProperties().get("rightAnswerValue"), new ArrayList((ArrayList)text.getProperties().get("strokesPaths")));

		newText.setLastReview(text.getLastReview());
		newText.setQuestionHtml(text.getQuestionHtml());
		newText.setAnswerHtml(text.getAnswerHtml());
		newText.setHintHtml(text.getHintHtml());
		newText.setExplanation(text.getExplanation());
		newText.setNote(text.getNote());
		newText.setSolution(text.getSolution());
		newText.setTag(text.getTag());

		return newText;
	}

	/**
	 * Copies a multiple-choice question in a new random order. The right answer's text is saved
	 * before shuffling, and its new index is found afterwards. Example: choices [a, b, c] with
	 * position 1 saves "b". A shuffle to [b, c, a] gives position 0.
	 */
	public MultipleChoiceQuestion copyChoiceQuestion(MultipleChoiceQuestion choice){
		MultipleChoiceQuestion newChoice;

		String question = (String)choice.getProperties().get("question");
		ArrayList answers = (ArrayList)choice.getProperties().get("choices");
		// The (int) cast unboxes the stored value, so the property must hold an Integer.
		int rightPos = (int)choice.getProperties().get("rightAnswerPosition");
		String rightAnswer = (String)answers.get(rightPos);

		Collections.shuffle(answers, new Random());

		// There is no break, so if the right answer's text appears more than once, the last match
		// becomes the position.
		for(int i = 0; i < answers.size(); i++){
			if(((String)answers.get(i)).equals(rightAnswer)){
				rightPos = i;
			}
		}

		newChoice = new MultipleChoiceQuestion(question, answers, rightPos);
		newChoice.setTag(choice.getTag());
		newChoice.setLastReview(choice.getLastReview());
		newChoice.setQuestionHtml(choice.getQuestionHtml());
		newChoice.setAnswerHtml(choice.getAnswerHtml());
		newChoice.setHintHtml(choice.getHintHtml());
		newChoice.setExplanation(choice.getExplanation());
		newChoice.setNote(choice.getNote());
		newChoice.setSolution(choice.getSolution());

		return newChoice;
	}

	/**
	 * Rebuilds a self-validated question from its question and rightAnswerValue properties, then
	 * copies the display fields.
	 */
	public SelfValidationQuestion copySimpleQuestion(SelfValidationQuestion simple){
		SelfValidationQuestion newSimple = new SelfValidationQuestion((String)simple.getProperties().get("question"), (String)simple.getProperties().get("rightAnswerValue"));

		newSimple.setLastReview(simple.getLastReview());
		newSimple.setQuestionHtml(simple.getQuestionHtml());
		newSimple.setAnswerHtml(simple.getAnswerHtml());
		newSimple.setHintHtml(simple.getHintHtml());
		newSimple.setExplanation(simple.getExplanation());
		newSimple.setNote(simple.getNote());
		newSimple.setSolution(simple.getSolution());
		newSimple.setTag(simple.getTag());

		return newSimple;
	}

	/**
	 * Shuffles the cards list in place, which is the same list passed to the constructor. It then
	 * makes one drawing question per card, whose strokes come from getFullDrawingPaths.
	 */
	public final ArrayList buildCardQuestions(){

		ArrayList questions = new ArrayList();

		Random random = new Random();

		Collections.shuffle(cards, random);

		for (int i = 0; i < cards.size(); i++) {

			String question = null;
			String multipleDrawings = null;

			KanaEntry2 kana = (KanaEntry2)cards.get(i);

			if(mode == 2 && variant == 0){  // Mode nombre kanji - Variante rôjis multiples
				scoring.setFactor(3.5);
				// The card's row id, as text, is the prompt, and the expected answer value is an
				// empty string.
				question = String.valueOf(kana.getRowId());
				multipleDrawings = "";
			}
			if(mode == 1 && variant == 0){  // Mode Kanas - Variante rôjis multiples
				scoring.setFactor(3.5);
				question = kana.getRomaji();
				// When the two spellings differ, both are shown as "romaji / nihonshiki", for
				// example "shi / si". When they match, one spelling is shown.
				if(!question.equals(kana.getNihonshiki())){
					question = question + " / " + kana.getNihonshiki();
				}
				multipleDrawings = "";
			}
			if(mode == 3 && variant == 0){ // Homologues
				scoring.setFactor(3.5);
				question = kana.getHomologue();
				multipleDrawings = "";
			}

			DrawingQuestion q = new DrawingQuestion(question, multipleDrawings, kana.getFullDrawingPaths());
			// The card's row id goes through setLastReview, and the card itself is kept as the
			// tag.
			q.setLastReview(kana.getRowId());
			q.setTag(kana);

			questions.add(q);
		}

		return questions;
	}


	/**
	 * Makes one multiple-choice question per card. The right answer goes into the option list
	 * first. Distractor labels are added until the list holds numberChoices or the distractors run
	 * out. The list is shuffled, and the answer's index becomes rightAnswerPosition.
	 */
	public final ArrayList buildChoiceQuestions(){

		ArrayList questions = new ArrayList();

		String question = null;
		String answer = null;
		ArrayList multipleChoices = null;

		// Read once before the loop. If too few distinct labels exist, an option list ends up
		// shorter than this.
		int numberChoices = getScoring().getStage();
		int rightAnswerPosition = 0;

		Random random = new Random();
		Collections.shuffle(cards, random);

		for (int i = 0; i < cards.size(); i++) {

			multipleChoices = new ArrayList();
			KanaEntry2 kana = (KanaEntry2)cards.get(i);

			if(mode == 0 && variant == 1){  // Mode Rōmaji - Variante kanas
				scoring.setFactor(2.2);
				question = kana.getFullDrawing();

				answer = kana.getRomaji();
				if(!answer.equals(kana.getNihonshiki())){ // Pour distinguer certains rōmajis abigus
					answer = answer + " / " + kana.getNihonshiki();
				}
				multipleChoices.add(answer);

				// Gets other entries, never the card itself, already in random order.
				ArrayList<KanaEntry2> others = pickDistractors(kana, true);

				// Add distinct distractors until the number of choices is reached
				int a = 0;
				// Stops early once the list is full. Example: with numberChoices 4, the answer
				// plus three distinct labels ends the loop even if more distractors remain.
				while ( a < others.size() && multipleChoices.size() != numberChoices ) {

					String option = others.get(a).getRomaji();
					if(!option.equals(others.get(a).getNihonshiki())){ // Pour distinguer certains rōmajis abigus
						option = option + " / " + others.get(a).getNihonshiki();
					}
					
					// Different entries can produce the same label string, so duplicates are
					// skipped rather than shown twice.
					if(!multipleChoices.contains(option) && multipleChoices.size() < numberChoices){ 
						multipleChoices.add(option);
					}

					a++;
				}

				Collections.shuffle(multipleChoices, random);

				// The answer was added first but may have moved during the shuffle, so its index
				// is found again here.
				for (int j = 0; j < multipleChoices.size(); j++) {
					if (((String) multipleChoices.get(j)).equals(answer)){
						rightAnswerPosition = j;
						break;
					}
				}

			}else if(mode == 1 && variant == 0){  // Mode Kanas - Variante rôjis                
				scoring.setFactor(2.2);
				question = kana.getRomaji();
				if(!question.equals(kana.getNihonshiki())){ // Pour distinguer certains rōmajis abigus
					question = question + " / " + kana.getNihonshiki();
				}

				answer = kana.getKana();
				multipleChoices.add(answer);

				ArrayList<KanaEntry2> others = pickDistractors(kana, true);

				int a = 0; // Make sure others is not wider than the list of rōmajis
				while ( a < others.size() && multipleChoices.size() != numberChoices ) {

					String distractor = others.get(a).getKana();

					// The two escaped characters are treated as exclusive: if one is already an
					// option, the other is skipped. The empty branch does nothing, and the loop
					// moves on.
					if( (distractor.equals("\u3078") && multipleChoices.contains("\u30d8") ) || (distractor.equals("\u30d8") && multipleChoices.contains("\u3078") ) ) {

					} else if(!multipleChoices.contains(distractor) && multipleChoices.size() < numberChoices){
						multipleChoices.add(distractor);
					}

					a++;
				}

				Collections.shuffle(multipleChoices, random);

				for (int j = 0; j < multipleChoices.size(); j++) {
					if (((String) multipleChoices.get(j)).equals(answer)){
						rightAnswerPosition = j;
						break;
					}
				}

			}else if(mode == 2 && variant == 0){  // Mode nombre kanji - Variante rôjis multiples
				scoring.setFactor(2.4);
				// The prompt is the card's row id as text, and the options are kana strings from
				// the distractor entries.
				question = String.valueOf(kana.getRowId());

				answer = kana.getKana();
				multipleChoices.add(answer);

				ArrayList<KanaEntry2> others = pickDistractors(kana, true);

				int a = 0; // Make sure others is not wider than the list of rōmajis
				while ( a < others.size() && multipleChoices.size() != numberChoices ) {

					String distractor = others.get(a).getKana();

					if( (distractor.equals("\u3078") && multipleChoices.contains("\u30d8") ) || (distractor.equals("\u30d8") && multipleChoices.contains("\u3078") ) ) {

					} else if(!multipleChoices.contains(distractor) && multipleChoices.size() < numberChoices){
						multipleChoices.add(distractor);
					}
					a++;
				}

				Collections.shuffle(multipleChoices, random);

				for (int j = 0; j < multipleChoices.size(); j++) {
					if (((String) multipleChoices.get(j)).equals(answer)){
						rightAnswerPosition = j;
						break;
					}
				}
			}

			// This is a separate if rather than an else-if, but the mode values differ, so only
			// one branch can run for a card.
			if(mode == 3 && variant == 0){
				scoring.setFactor(2.2);
				question = kana.getHomologue();

				answer = kana.getKana();
				multipleChoices.add(answer);

				ArrayList<KanaEntry2> others = pickDistractors(kana, true);

				int a = 0; // Make sure others is not wider than the list of rōmajis
				while ( a < others.size() && multipleChoices.size() != numberChoices ) {

					String distractor = others.get(a).getKana();

					if( (distractor.equals("\u3078") && multipleChoices.contains("\u30d8") ) || (distractor.equals("\u30d8") && multipleChoices.contains("\u3078") ) ) {

					} else if(!multipleChoices.contains(distractor) && multipleChoices.size() < numberChoices){
						multipleChoices.add(distractor);
					}
					a++;
				}

				Collections.shuffle(multipleChoices, random);

				for (int j = 0; j < multipleChoices.size(); j++) {
					if (((String) multipleChoices.get(j)).equals(answer)){
						rightAnswerPosition = j;
						break;
					}
				}
			}

			Question q = new MultipleChoiceQuestion(question, multipleChoices, rightAnswerPosition);
			q.setLastReview(kana.getRowId());
			q.setQuestionHtml("simple_kana");
			// A non-empty secondary drawing switches the display key to "compound_kana".
			if(kana.getSecondaryDrawing().length() > 0){
				q.setQuestionHtml("compound_kana");
			}


			questions.add(q);
		}

		return questions;
	}


	/**
	 * Makes one self-validated question per card, with a as the prompt and b as the answer. The
	 * cards are shuffled only at level 1; otherwise they keep the order they were given in.
	 */
	public final ArrayList buildPairQuestions(){

		ArrayList questions = new ArrayList();

		String a = null;
		String b = null;

		Random random = new Random();
        if((getLevel() == 1)){ Collections.shuffle(cards, random); }

		for (int i = 0; i < cards.size(); i++) {

			KanaEntry2 kana = (KanaEntry2)cards.get(i);

			if(mode == 0 && variant == 1){  // Mode Rōmaji - Variante kanas
				scoring.setFactor(3.4);
				a = kana.getFullDrawing();

				b = kana.getRomaji();
				// Same "romaji / nihonshiki" rule as the other builders, applied here to the
				// answer side.
				if(!b.equals(kana.getNihonshiki())){ // Pour distinguer certains rōmajis abigus
					b = b + " / " + kana.getNihonshiki();
				}

			}
			if(mode == 1 && variant == 0){  // Mode Kanas - Variante rôjis                
				scoring.setFactor(3.4);
				a = kana.getRomaji();
				if(!a.equals(kana.getNihonshiki())){ // Pour distinguer certains rōmajis abigus
					a = a + " / " + kana.getNihonshiki();
				}

				b = kana.getKana();
			}
			if(mode == 2 && variant == 0){  // Mode nombre kanji - Variante rôjis multiples
				scoring.setFactor(3.6);
				// The row id as text is the prompt and the kana is the answer, with a higher
				// factor than the other modes.
				a = String.valueOf(kana.getRowId());

				b = kana.getKana();
			}
			if(mode == 3 && variant == 0){
				scoring.setFactor(3.4);
				a = kana.getHomologue();

				b = kana.getKana();
			}

			Question q = new SelfValidationQuestion(a, b);
			q.setLastReview(kana.getRowId());
			q.setTag(kana);
			q.setQuestionHtml("simple_kana");
			if(kana.getSecondaryDrawing().length() > 0){
				q.setQuestionHtml("compound_kana");
			}
			// The kana string is always stored as the answer markup, whatever the mode.
			q.setAnswerHtml(kana.getKana());

			questions.add(q);
		}

		return questions;
	}

	public ReviewInterval getScoring(){
		return scoring;
	}

	/**
	 * Type 0 gives multiple choice, 1 gives drawing cards, and 3 gives pairs. Any other value,
	 * including 2, leaves the deck unchanged.
	 */
	public final void buildQuestions(){

		switch(type){
			case 0:
				questions.addAll(buildChoiceQuestions());
				break;
			case 1:
				questions.addAll(buildCardQuestions());
				break;
			case 3:
				questions.addAll(buildPairQuestions());
				break;
			default:
				break;
		}
	}
	
	/**
	 * Returns entries to use as wrong options for kana, shuffled. It first takes entries from the
	 * quiz's own cards. It then fills up toward 13 with database queries that get looser each
	 * step. Each step excludes every id chosen so far.
	 */
	public final ArrayList<KanaEntry2> pickDistractors(KanaEntry2 kana, boolean byFamily){

		Random random = new Random();

		Cursor cursor = null;
		ArrayList<KanaEntry2> distractors = new ArrayList<KanaEntry2>();

		ArrayList<Long> choicesId = new ArrayList<Long>();

		// Collects the ids of every card in the current quiz.
		for(KanaEntry2 entry : (ArrayList<KanaEntry2>)cards){ // Translate cards to ids
			choicesId.add(entry.getRowId());
		}

		Collections.shuffle(choicesId, random);
		// With more than 6 ids, only the first 5 of the shuffled list are kept. Example: 10 cards
		// give 5 random ids, while exactly 6 keeps all 6.
		if(choicesId.size() > 6){ choicesId = new ArrayList<Long>(choicesId.subList(0,5)); }
		// kana's own id is added so that every later NOT IN clause excludes it. This also means
		// the id list is never empty.
		if(!choicesId.contains(kana.getRowId())){ choicesId.add(kana.getRowId()); }

		String inOperator = TextUtils.join(",", choicesId);

		// Loads the chosen card entries in random order; the match against kana's row id below
		// drops kana itself.
		cursor = database.queryKanasWhere( "_id IN ("+ inOperator +")" , "RANDOM()", null); // Distractors already selected in card quiz ...
		if ( cursor != null && cursor.getCount() > 0) {
			// Moving to -1 makes the first moveToNext land on the first row.
			cursor.moveToPosition(-1);
			while( cursor.moveToNext() ) {
				KanaEntry2 entry = new KanaEntry2(cursor);
				if(entry.getRowId() != kana.getRowId()){
					distractors.add(entry);
				}
			}
			cursor.close();
		}

		if(byFamily){

			// The first family step matches entries with the same romaji length, category and
			// family, whose romaji shares the first or last letter with kana's. It returns at most
			// 4. The substring calls require a non-empty romaji.
			cursor = database.queryKanasWhereLimit( "(SUBSTR(romaji,1,1) = \""+ kana.getRomaji().substring(0, 1) +"\" OR SUBSTR(romaji,-1) = \""+ kana.getRomaji().substring(kana.getRomaji().length()-1) +"\") AND LENGTH(romaji) = " + kana.getRomaji().length() + " AND categorie = '" + kana.getCategory() + "' AND famille = '" + kana.getFamily() + "' AND _id NOT IN ("+ inOperator +")" , "RANDOM()", "4", cursor);
			if ( cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while( cursor.moveToNext() ) {
					final KanaEntry2 entry = new KanaEntry2(cursor);
					distractors.add(entry);
					// Each new id is added so the rebuilt inOperator keeps later queries from
					// returning it again.
					choicesId.add(entry.getRowId());
				}
				cursor.close();
				inOperator = TextUtils.join(",", choicesId);
			}

			// Example: 5 card distractors plus 4 letter matches leave a cap of 4 for this query.
			int lowestCap = 13 - distractors.size();
			cursor = database.queryKanasWhereLimit( "LENGTH(romaji) = " + kana.getRomaji().length() + " AND categorie = '" + kana.getCategory() + "' AND famille = '" + kana.getFamily() + "' AND _id NOT IN ("+ inOperator +")" , "RANDOM()", ""+lowestCap, cursor);
			if ( cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while( cursor.moveToNext() ) {
					KanaEntry2 entry = new KanaEntry2(cursor);
					distractors.add(entry);
					choicesId.add(entry.getRowId());
				}
				cursor.close();
				inOperator = TextUtils.join(",", choicesId);
			}
		}

		if(distractors.size() < 13){
			final int lowestCap = 13 - distractors.size();
			// Drops the length condition and keeps category and family.
			cursor = database.queryKanasWhereLimit( "categorie = '" + kana.getCategory() + "' AND famille = '" + kana.getFamily() + "' AND _id NOT IN ("+ inOperator +")" , "RANDOM()", ""+lowestCap, cursor);
			if ( cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while( cursor.moveToNext() ) { 
					KanaEntry2 entry = new KanaEntry2(cursor);
					distractors.add(entry);
					choicesId.add(entry.getRowId());
				}
				cursor.close();
				inOperator = TextUtils.join(",", choicesId);
			}
		}

		if(distractors.size() < 13){
			final int lowestCap = 13 - distractors.size();
			// Keeps only the family condition.
			cursor = database.queryKanasWhereLimit( "famille= '" + kana.getFamily() + "' AND _id NOT IN ("+ inOperator +")" , "RANDOM()", ""+lowestCap, cursor);
			if ( cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while( cursor.moveToNext() ) {
					KanaEntry2 entry = new KanaEntry2(cursor);
					distractors.add(entry);
					choicesId.add(entry.getRowId());
				}
				cursor.close();
				inOperator = TextUtils.join(",", choicesId);
			}
		}

		if(distractors.size() < 13){
			final int lowestCap = 13 - distractors.size();
			// Takes any remaining entry, so the list can still be topped up when the family has
			// too few members.
			cursor = database.queryKanasWhereLimit( "_id NOT IN ("+ inOperator +")" , "RANDOM()", ""+lowestCap, cursor);
			if ( cursor != null && cursor.getCount() > 0) {
				cursor.moveToPosition(-1);
				while( cursor.moveToNext() ) {
					KanaEntry2 entry = new KanaEntry2(cursor);
					distractors.add(entry);
					choicesId.add(entry.getRowId());
				}
				cursor.close();
			}
		}

		// Shuffled so that callers taking from the front get a random mix across the query steps.
		Collections.shuffle(distractors, random);
		return distractors;
	}

}
