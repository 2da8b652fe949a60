/* Lesson quiz result page: the app calls animateScore once the page is loaded. */
function animateScore(percent, duration) {
    $('#score_percentage').animateNumber({
        number: percent,
        numberStep: $.animateNumber.numberStepFactories.append(' %')
    }, duration);
}
