// Dialogue page. Its links call the app through the Android bridge; the app calls the other
// functions to highlight a line, to show or hide romaji, furigana and word gaps, and to hide a
// speaker's lines for the speaking practice.

function selectPhrase(phraseId) {
    setColoredBackgroundToPhrase(phraseId, 0);
    Android.selectPhrase(phraseId);
}

function playAudio(phraseId) {
    setColoredBackgroundToPhrase(phraseId, 0);
    Android.playAudio(phraseId);
}

function speakAudio(phraseId) {
    Android.speakAudio(phraseId);
}

function displayOptions() {
    Android.displayOptions();
}

function changeProfilePicture() {
    Android.changeProfilePicture();
}

function openLearningReferences() {
    Android.openLearningReferences();
}

// Highlights the line; with scroll 1 (the app's previous/next buttons and automatic play) the
// page also scrolls to it.
function setColoredBackgroundToPhrase(phraseId, scroll) {
    $('.selected_phrase').removeClass('selected_phrase');
    $('#phrase_' + phraseId).addClass('selected_phrase');
    var line = $('#utterance_' + phraseId);
    if (scroll == 1 && line.length > 0) {
        $.scrollTo(line, 300, {offset: -80});
    }
}

// Romaji of the lines that the practice does not hide.
function displayRomaji(show) {
    $('.lecon_text_secondary').each(function () {
        var id = this.id.replace('text_romaji_', '');
        $(this).toggle(show == '1' && $('#show_text_' + id).css('display') == 'none');
    });
}

function displayFurigana(show) {
    $('rt').toggle(show == '1');
}

// Furigana hidden everywhere but on the selected line.
function displayFuriganaOnSelectedSentence(phraseId) {
    $('rt').hide();
    $('#phrase_' + phraseId + ' rt').show();
}

function displaySpaces(show) {
    $('.word_gap').toggle(show == '1');
}

// Practice: 1 hides the lines of the first speaker (on the left), 2 those of the second (on the
// right), 12 both, each behind its eye button; -1 shows every line again.
function displayPractice(mode, romaji) {
    $('.dialog_table').each(function () {
        var id = this.id.replace('utterance_', '');
        var left = $(this).hasClass('pull-left');
        if (mode == 12 || (mode == 1 && left) || (mode == 2 && !left)) {
            $('#bubble_area_' + id + ' .lecon_text_kanji').hide();
            $('#text_romaji_' + id).hide();
            $('#show_text_' + id).show();
        } else {
            showText(id, romaji);
        }
    });
}

function showText(phraseId, romaji) {
    $('#bubble_area_' + phraseId + ' .lecon_text_kanji').show();
    $('#text_romaji_' + phraseId).toggle(romaji == 1);
    $('#show_text_' + phraseId).hide();
}
