/*
 * Shows a quiz prompt page and, when its button is pressed, opens the quiz for one lesson as a
 * dialog. The lesson id goes through the fragment arguments: newInstance stores it, onCreate reads
 * it back, and startQuiz passes it on to the quiz.
 */
package lesson.webview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;

import app.quiz2.LessonQuizFragment;

/**
 * Fragment de demande de quiz par la fin de la navigation dans les pages
 */
public class LessonQuizIntroFragment extends Fragment {

    /**
     * Stays 1 when no arguments bundle exists or it lacks the lesson id key.
     */
    public long lessonId  =1L;

    /**
     * The key written here must match the one read in onCreate.
     */
    public static LessonQuizIntroFragment newInstance(long lessonId) {
        LessonQuizIntroFragment f = new LessonQuizIntroFragment();
        Bundle args = new Bundle();
        args.putLong("ARGS_LESSON_ID", lessonId);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are restored when the framework recreates the fragment, so the id is read here
        // rather than kept from newInstance.
        if (getArguments() != null) {
            lessonId = getArguments().getLong("ARGS_LESSON_ID", 1L);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lesson_quiz_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.start_quiz_button)
            .setOnClickListener(v -> startQuiz());
    }

    private void startQuiz() {
        // Nothing opens once the fragment is detached, because showing the dialog needs a context.
        if (getContext() == null) return;
        
        // Créer le fragment de quiz avec l'ID de la leçon sélectionnée
        LessonQuizFragment quizFragment = new LessonQuizFragment();
        // Setting id lesson as new argument
        Bundle quizArgs = new Bundle();
        // The quiz reads the id under its own key, not ARGS_LESSON_ID, so both sides must agree on
        // this name.
        quizArgs.putLong("args_selected_lesson_id", lessonId);
        quizFragment.setArguments(quizArgs);
        JaSenseiApplication.showDialogFragment(getContext(), quizFragment, false);
    }
}
