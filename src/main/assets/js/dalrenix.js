// Culture note page: the button under the situation shows its explanation (Android bridge).

function displayExplanation() {
    $('#texte_explication').slideDown();
    Android.onDisplayExplanationClicked();
}

$(window).scroll(function () {
    Android.onTextScrolled();
});
