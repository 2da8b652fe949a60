// Conjugation sheet of a verb. Each form stands in romaji, kana and kanji: the writing buttons
// show one of them and store the choice, the kanji button opens the kanji sheet (AndroidVerb).

function displayWriting(writing) {
    $('.display_romaji').toggle(writing == 'romaji');
    $('.display_kana').toggle(writing == 'kana');
    $('.display_kanji').toggle(writing == 'kanji');
    $('#display_' + writing + '_button').addClass('active').siblings().removeClass('active');
    AndroidVerb.saveWritingPreference(writing);
}

function display_romaji() { displayWriting('romaji'); }
function display_kana() { displayWriting('kana'); }
function display_kanji() { displayWriting('kanji'); }

function displayDetailedKanjiSheet(kanjis) {
    AndroidVerb.displayDetailedKanjiSheet(kanjis);
}

$(window).scroll(function () {
    AndroidVerb.onTextScrolled();
});
