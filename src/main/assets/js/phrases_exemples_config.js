/* Example sentences (app.audiocache.Phrase.toHtml) in the grammar, particles, phrase and lesson pages.
   The app's display settings give '1' (shown) or '0' (hidden); the links call the page's bridge "Android". */
function examplesDisplayFurigana(value) {
    $('.exemples_furigana').toggle(value == 1);
}

function examplesDisplayGaps(value) {
    $('.exemples_spaces').toggle(value == 1);
}

function examplesDisplayRomaji(value) {
    $('.exemples_romaji_section').toggle(value == 1);
}

function exemplesDisplaySettings() {
    Android.exemplesDisplaySettings();
}

function playAudio(phraseId) {
    Android.playAudio('' + phraseId);
}

function speakAudio(phraseId) {
    Android.speakAudio('' + phraseId);
}

// the grammar and particles pages count reading time while the text is scrolled
$(window).on('scroll', function () {
    if (window.Android && Android.onTextScrolled) {
        Android.onTextScrolled();
    }
});
