/* Lesson quiz page (LessonQuizFragment, LessonQuizDialogFragment): question i's choices are the radios
   named question_i (values 1, 2, ...), its heading is quiz_question_(i + 1); the app's bridge is
   AndroidReadAlongGeneralQuiz. */
$(function () {
    $('input[type=radio]').iCheck({radioClass: 'iradio_square-blue', increaseArea: '20%'}).on('ifChecked', function () {
        AndroidReadAlongGeneralQuiz.onAnswerSelected();
    });
});

/* Called by the app's Validate button: the first question left unanswered is shown with the app's
   label; once all are answered, their choices go to the app as "2-1-4-". */
function checkAllQuestionsAnswered(count, label) {
    var answers = '';
    for (var i = 0; i < count; i++) {
        var choice = $('input[name=question_' + i + ']:checked');
        if (choice.length == 0) {
            AndroidReadAlongGeneralQuiz.showToast(label);
            $.scrollTo('#quiz_question_' + (i + 1), 500);
            return;
        }
        answers += choice.val() + '-';
    }
    AndroidReadAlongGeneralQuiz.validateAnswers(answers);
}
