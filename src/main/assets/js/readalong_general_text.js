// Reading text page. Its links call the app through the AndroidReadingGeneral bridge; the app
// calls the other functions to highlight a sentence and to show or hide furigana and word gaps.

function selectPhrase(phraseId) {
    setColoredBackgroundToPhrase(phraseId, 0);
    AndroidReadingGeneral.selectPhrase(phraseId);
}

function moveToChapter(chapterIndex) {
    AndroidReadingGeneral.moveToChapter(chapterIndex);
}

function openLearningReferences() {
    AndroidReadingGeneral.openLearningReferences();
}

// Highlights the sentence; with scroll 1 (the app's previous/next buttons and auto-play) the
// page also scrolls to it.
function setColoredBackgroundToPhrase(phraseId, scroll) {
    $('.selected_phrase').removeClass('selected_phrase');
    var phrase = $('#phrase_' + phraseId).addClass('selected_phrase');
    if (scroll == 1 && phrase.length > 0) {
        $.scrollTo(phrase, 300, {offset: -80});
    }
}

function displayFurigana(show) {
    $('rt').toggle(show == '1');
}

// Furigana hidden everywhere but on the selected sentence.
function displayFuriganaOnSelectedSentence(phraseId) {
    $('rt').hide();
    $('#phrase_' + phraseId + ' rt').show();
}

function displaySpaces(show) {
    $('.word_gap').toggle(show == '1');
}
