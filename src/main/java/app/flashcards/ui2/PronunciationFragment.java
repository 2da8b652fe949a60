/*
 * Shows a dialog without a title that holds one HTML-formatted pronunciation text, passed in the
 * args_text_content argument; onCreateView renders it into a TextView and onStart sets the dialog
 * width.
 */
package app.flashcards.ui2;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorrevio.android.jasensei.R;

import app.display.DialogWindowUtils;
import androidx.core.text.HtmlCompat;

public class PronunciationFragment extends DialogFragment
{
	public TextView pronunciationText;

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public PronunciationFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Removes the title bar before the layout is inflated into the dialog.
		if (getDialog() != null && getDialog().getWindow() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}

		View view = inflater.inflate(R.layout.fragment_kana_flashcards_pronunciation_fulltext, container, false);
		pronunciationText = (TextView) view.findViewById(R.id.pronunciation_text);

		// The argument is read from getArguments without a check, so it must be supplied; flag 0
		// selects HtmlCompat's legacy parsing mode.
		String textContent = getArguments().getString("args_text_content");
		Spanned formattedContent = HtmlCompat.fromHtml(textContent, 0);
		pronunciationText.setText(formattedContent);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// The width ratio is 0.93 on small screens and 0.5 when the screen_is_large resource is
		// true.
		if (getActivity() != null) {
			final boolean isLargeScreen = getActivity().getResources().getBoolean(R.bool.screen_is_large);
			if (!isLargeScreen) {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.93f));
			} else {
				DialogWindowUtils.applyDialogStyle(this, DialogWindowUtils.DialogStyle.fromWidthRatio(0.5f));
			}
		}
	}
}
