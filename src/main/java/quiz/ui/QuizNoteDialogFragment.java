/*
 * Shows a read-only note in a dialog with a close button, with the width chosen by screen size.
 * newInstance stores the text in the fragment arguments, so it survives fragment recreation.
 * onCreateView reads it back and onStart sizes the window.
 */
package quiz.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;

/**
 * Dialogue affichant la note personnelle du quiz.
 * Simple et en lecture seule : la note est affichée telle quelle, sans interprétation d'HTML.
 */
public class QuizNoteDialogFragment extends DialogFragment
{

	private static final String ARG_NOTE = "arg_note";

	public static QuizNoteDialogFragment newInstance(String noteText)
	{
		QuizNoteDialogFragment fragment = new QuizNoteDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_NOTE, noteText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The title feature has to be requested before the content is set. The guard skips this
		// when no dialog or window exists, for example when the fragment is shown embedded.
		if (getDialog() != null && getDialog().getWindow() != null)
		{
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		View view = inflater.inflate(R.layout.fragment_quiz_personal_note_dialog, container, false);
		TextView noteContentView = view.findViewById(R.id.note_content);
		MaterialButton closeButton = view.findViewById(R.id.close_button);

		// Missing arguments or a missing note both show empty text.
		String note = getArguments() != null ? getArguments().getString(ARG_NOTE, "") : "";
		noteContentView.setText(note);
		// The method reference runs dismiss(), which closes the dialog.
		closeButton.setOnClickListener(this::onCloseClicked);
		return view;
	}

	public final void onCloseClicked(View view)
	{
		dismiss();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (getActivity() != null)
		{
			// screen_is_large picks the width ratio: 0.93 of the screen width on normal screens,
			// 0.4 on large ones. It is applied in onStart because the dialog window exists by
			// then.
			if (!getActivity().getResources().getBoolean(R.bool.screen_is_large))
			{
				DialogWindowUtils.applyDialogStyle(this,
						DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			}
			else
			{
				DialogWindowUtils.applyDialogStyle(this,
						DialogWindowUtils.DialogStyle.fromWidthRatio(0.4f));
			}
		}
	}
}
