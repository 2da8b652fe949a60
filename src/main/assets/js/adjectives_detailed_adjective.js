// Conjugation sheet of an adjective. Each form stands in romaji, kana and kanji: the writing buttons
// show one of them and store the choice, the kanji button opens the kanji sheet (AndroidAdjective).

function displayWriting(writing) {
    $('.display_romaji').toggle(writing == 'romaji');
    $('.display_kana').toggle(writing == 'kana');
    $('.display_kanji').toggle(writing == 'kanji');
    $('#display_' + writing + '_button').addClass('active').siblings().removeClass('active');
    AndroidAdjective.saveWritingPreference(writing);
}

function display_romaji() { displayWriting('romaji'); }
function display_kana() { displayWriting('kana'); }
function display_kanji() { displayWriting('kanji'); }

function displayDetailedKanjiSheet(kanjis) {
    AndroidAdjective.displayDetailedKanjiSheet(kanjis);
}

$(window).scroll(function () {
    AndroidAdjective.onTextScrolled();
});
