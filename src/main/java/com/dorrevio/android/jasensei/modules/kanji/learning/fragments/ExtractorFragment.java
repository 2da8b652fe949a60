/*
 * Lets the user type text or capture it by camera and OCR, pulls the distinct CJK ideographs out
 * of it, and either opens the learning screen with them or hands their database ids to a
 * list-building dialog. Button listeners wired in onViewCreated share the kanjiList field, which
 * each action refills from the text box before use. The camera path runs in a fixed order:
 * permission check, photo capture into one fixed file, uCrop overwriting that same file, then
 * Japanese text recognition that fills the text box. View references are dropped in onDestroyView
 * and the database closes in onDestroy, so async callbacks check for null before touching views.
 */
package com.dorrevio.android.jasensei.modules.kanji.learning.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.storage.ExternalStorageManager;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.yalantis.ucrop.UCrop;

import app.kanji2.KanjiEntry;
import app.kanji7.KanjiListManagerDialog;
import app.database.KanjiDb;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;
import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ExtractorFragment extends Fragment {
	/**
	 * Request codes that route results in onActivityResult and onRequestPermissionsResult; the
	 * crop result arrives under the code uCrop starts its activity with, so REQUEST_IMAGE_CROP has
	 * to match that value.
	 */
	private static final int REQUEST_IMAGE_CAPTURE = 101;
	private static final int REQUEST_IMAGE_CROP = 69;
	private static final int REQUEST_CAMERA_PERMISSION = 102;
	public float scrollPosition = 0;
	public KanjiDb kanjiDatabase;
	/**
	 * Only holds a cursor during a lookup in the create-list handler, where it is closed and set
	 * back to null in a finally block.
	 */
	public Cursor kanjiCursor;
	public ConstraintLayout topMenuBackground;
	public TextView topMenuTitle;
	public MaterialButton topMenuOptions;
	public ScrollView kanjiSearchArea;
	public TextInputLayout textInputLayout;
	public TextInputEditText textContainer;
	public MaterialButton extractButton;
	public MaterialButton createListButton;
	public MaterialButton cameraButton;
	public MaterialButton filterKanjiOnlyButton;
	public MaterialButton resetTextButton;
	public boolean showCropHint = true;
	/**
	 * Distinct kanji from the latest extraction, in first-seen order; each button action
	 * overwrites it and emptying the text box clears it.
	 */
	public ArrayList kanjiList = new ArrayList();
	public TextWatcher textWatcher;

	public ExtractorFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_kanji_extractor, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		super.onViewCreated(rootView, savedInstanceState);
		// The view can be rebuilt while this fragment instance survives, so any database left open
		// by the previous view is closed before a new one is opened.
		if (kanjiDatabase != null) {
			kanjiDatabase.close();
		}
		kanjiDatabase = new KanjiDb(getActivity());
		kanjiDatabase.open5();
		bindViews(rootView);
		textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (textInputLayout != null) {
					textInputLayout.setError(null);
					textInputLayout.setErrorEnabled(false);
				}

				// Emptying the box, by typing or through confirmReset, hides the reset and
				// kanji-only buttons and drops the stale kanji list; any non-empty text shows
				// reset again.
				if (s == null || s.length() == 0) {
					if (resetTextButton != null) resetTextButton.setVisibility(View.GONE);
					if (filterKanjiOnlyButton != null) filterKanjiOnlyButton.setVisibility(View.GONE);
					kanjiList.clear();
				} else {
					if (resetTextButton != null) resetTextButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		if (textContainer != null) {
			textContainer.addTextChangedListener(textWatcher);
		}
		cameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openCamera();
			}
		});

		// Replaces the text box content with only its distinct kanji joined, e.g. "日本語の日本" becomes
		// "日本語"; the resulting text change runs the watcher above.
		filterKanjiOnlyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedText = readText(textContainer);
				kanjiList = extractKanji(selectedText);
				String kanjis = TextUtils.join("", kanjiList);
				textContainer.setText(kanjis);
				filterKanjiOnlyButton.setVisibility(View.GONE);

			}
		});

		extractButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selectedText = readText(textContainer);
				kanjiList = extractKanji(selectedText);
				if (kanjiList.size() > 0) {
					Intent i;
					i = new Intent();
					i.setClass(getActivity(), LearningValneRenActivity.class);
					Bundle extras = new Bundle();
					String modifiedQuery = "";
					// Builds the query string from the kanji list without repeats, so ["日","本"]
					// gives "日本"; the keep-order flag asks the learning screen to present them in
					// that order.
					for (String kanjiString : (ArrayList<String>) kanjiList) {
						if (!modifiedQuery.contains(kanjiString)) {
							modifiedQuery += kanjiString;
						}
					}
					extras.putString("args_selected_custom_query", modifiedQuery);
					extras.putBoolean("args_selected_custom_query_keep_order", true);
					i.putExtras(extras);
					startActivity(i);
				} else {
					Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
				}
			}
		});

		createListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle args = new Bundle();
				kanjiList = extractKanji(readText(textContainer));
				if (kanjiList.size() < 1) {
					notifyNoKanji();
					return;
				}
				// A single kanji is passed by its string, and only when the lookup returns exactly
				// one row; zero or several rows fall through to the no-kanji notice.
				if (kanjiList.size() == 1) {
					String kanjiString = (String) kanjiList.get(0);
					try {
						kanjiCursor = kanjiDatabase.fetchByKanji(kanjiString);

						if (kanjiCursor != null && kanjiCursor.getCount() == 1) {
							args.putString("args_selected_kanji_string", kanjiString);
						}
					} finally {
						// Ensure cursor is always closed, even if exception occurs
						if (kanjiCursor != null) {
							kanjiCursor.close();
							kanjiCursor = null;
						}
					}
					if (!args.containsKey("args_selected_kanji_string")) {
						notifyNoKanji();
						return;
					}
				} else {
					ArrayList<Integer> kanjiIds = new ArrayList<>();
					try {
						// Several kanji are looked up in one query and reduced to distinct ids; if
						// none of them is in the database the dialog is not shown.
						kanjiCursor = kanjiDatabase.fetchByCharacters(kanjiList);

						if (kanjiCursor != null && kanjiCursor.getCount() > 0) {
							// Rewinding to before the first row makes the first moveToNext land on
							// row 0, so no row is skipped.
							kanjiCursor.moveToPosition(-1);
							while (kanjiCursor.moveToNext()) {
								KanjiEntry kanjiEntry = new KanjiEntry(kanjiCursor);
								if (!kanjiIds.contains(kanjiEntry.getId().intValue())) {
									kanjiIds.add(kanjiEntry.getId().intValue());
								}
							}
						}
					} finally {
						// Ensure cursor is always closed, even if exception occurs
						if (kanjiCursor != null) {
							kanjiCursor.close();
							kanjiCursor = null;
						}
					}
					if (kanjiIds.size() < 1) {
						notifyNoKanji();
						return;
					}
					args.putIntegerArrayList("args_selected_kanjis_integerarray", kanjiIds);
				}
				KanjiListManagerDialog kanjiListManagerDialog = new KanjiListManagerDialog();
				kanjiListManagerDialog.setArguments(args);
				JaSenseiApplication.showDialogFragment(getActivity(), kanjiListManagerDialog, false);
			}
		});

		resetTextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmReset();
			}
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The watcher is detached before the view fields are nulled, so a late text event cannot
		// reach cleared references.
		if (textContainer != null && textWatcher != null) {
			textContainer.removeTextChangedListener(textWatcher);
		}
		textWatcher = null;
		topMenuBackground = null;
		topMenuTitle = null;
		topMenuOptions = null;
		kanjiSearchArea = null;
		textInputLayout = null;
		textContainer = null;
		extractButton = null;
		createListButton = null;
		cameraButton = null;
		filterKanjiOnlyButton = null;
		resetTextButton = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Clean up database resources
		if (kanjiDatabase != null) {
			kanjiDatabase.close();
		}
		if (kanjiCursor != null) {
			kanjiCursor.close();
			kanjiCursor = null;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled or failed results and any other request code are ignored. After capture the
		// photo sits at the fixed path, which is rebuilt and passed to the cropper; after a crop
		// the same file holds the cropped image and is read by runOcr.
		if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
			File imageFile = createImageFile();
			startCrop(Uri.fromFile(imageFile));
		} else if (requestCode == REQUEST_IMAGE_CROP && resultCode == Activity.RESULT_OK) {
			runOcr();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first grant result is checked because a single permission is requested; a grant
		// re-enters openCamera, which now passes the permission check.
		if (requestCode == REQUEST_CAMERA_PERMISSION
				&& grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		}
	}

	private void bindViews(View rootView) {
		topMenuBackground = (ConstraintLayout) rootView.findViewById(R.id.top_menu_background);
		topMenuTitle = (TextView) rootView.findViewById(R.id.top_menu_title);
		topMenuOptions = (MaterialButton) rootView.findViewById(R.id.top_menu_options);
		kanjiSearchArea = (ScrollView) rootView.findViewById(R.id.kanji_search_area);
		textInputLayout = (TextInputLayout) rootView.findViewById(R.id.text_input_layout);
		textContainer = (TextInputEditText) rootView.findViewById(R.id.text_container);
		extractButton = (MaterialButton) rootView.findViewById(R.id.extract_button);
		cameraButton = (MaterialButton) rootView.findViewById(R.id.camera_button);
		createListButton = (MaterialButton) rootView.findViewById(R.id.create_list_button);
		filterKanjiOnlyButton = (MaterialButton) rootView.findViewById(R.id.filter_kanji_only_button);
		resetTextButton = (MaterialButton) rootView.findViewById(R.id.reset_text_button);
	}

	public final void notifyNoKanji() {
		Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
		JaSenseiApplication.vibrate(getActivity());
	}

	private void openCamera() {
		// Starts the asynchronous OCR model check on every tap, including before a permission
		// request and again after a grant; it can only show a warning and does not block the
		// capture.
		checkModules();

		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// When no installed app can handle the capture intent, the tap does nothing.
			if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
				File photoFile = createImageFile();
				Uri photoURI;
				// From API 24 a file URI cannot be handed to another app, so a FileProvider
				// content URI under the package name plus ".provider" is used; older versions take
				// the plain file URI.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					photoURI = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", photoFile);
				} else {
					photoURI = Uri.fromFile(photoFile);
				}
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
				startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
			}
		} else {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
		}
	}

	/**
	 * Returns the same path on each call, creating the folder when absent, so each new photo
	 * replaces the previous one and capture, crop and OCR all meet at this one file.
	 */
	private File createImageFile() {
		ExternalStorageManager esm = new ExternalStorageManager(getActivity());
		File storageDir = new File(esm.getExternalPath(), "shared_pictures");
		if (!storageDir.exists()) {
			storageDir.mkdirs();
		}
		String imageFileName = "kanji_from_image.jpg";
		File image = new File(storageDir, imageFileName);

		return image;
	}

	private void startCrop(Uri imageUri) {
		new ExternalStorageManager(getActivity());

		// Source and destination are the same URI, so the crop overwrites the captured photo in
		// place.
		UCrop destinationUri = UCrop.of(imageUri, imageUri);
		UCrop.Options options = new UCrop.Options();
		options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
		options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.ja_white));
		destinationUri.withOptions(options);
		// Starting with this fragment delivers the crop result to its onActivityResult rather than
		// to the hosting activity.
		destinationUri.start(getContext(), this);
	}

	public void checkModules() {
		TextRecognizer recognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
		// The recognizer exists only for the availability query and is closed when the task
		// completes, whether it succeeded or failed.
		ModuleInstall.getClient(getActivity())
				.areModulesAvailable(recognizer)
				.addOnSuccessListener(response -> handleModuleAvailability(response))
				.addOnFailureListener(e -> onModuleCheckFailed(e))
				.addOnCompleteListener(task -> recognizer.close());
	}

	public final void handleModuleAvailability(ModuleAvailabilityResponse response) {
		// A missing model leads to the warning dialog because it would have to be downloaded
		// through Google Play services first.
		if (response.areModulesAvailable()) {
			Log.d("TEST", "isJapaneseMLModelAvailable: Modules are present on the device...");
		} else {
			Log.d("TEST", "isJapaneseMLModelAvailable: Modules are not present on the device...");
			showNoInternetWarning();
		}
	}

	/**
	 * A failed check is treated like a missing model and produces the same warning.
	 */
	public final void onModuleCheckFailed(Exception e) {
		Log.d("TEST", "isJapaneseMLModelAvailable ERROR: " + e.getMessage());
		showNoInternetWarning();
	}

	public final void onOcrResult(Text result) {
		// Recognition finishes asynchronously and the fragment may have been detached by then, in
		// which case the result is dropped.
		if (getActivity() == null) {
			return;
		}
		String selectedText = result.getText();
		kanjiList = extractKanji(selectedText);
		// With no kanji the recognized text is not shown at all; otherwise the full text, kana and
		// punctuation included, goes into the box and the kanji-only filter is offered.
		if (kanjiList.size() < 1) {
			Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
			JaSenseiApplication.vibrate(getActivity());
		} else {
			// display the text in the text container
			if (textContainer != null) {
				textContainer.setText(selectedText);
			}
			// Show a button to extract kanji only
			if (filterKanjiOnlyButton != null) {
				filterKanjiOnlyButton.setVisibility(View.VISIBLE);
			}
		}
	}

	public final void runOcr() {
		File imageFromCameraFile = createImageFile();
		Uri imageUri;
		try {
			imageUri = Uri.fromFile(imageFromCameraFile);
			// Reads the cropped file from the fixed path; if it cannot be read the IOException is
			// only printed and no recognition starts.
			InputImage image = InputImage.fromFilePath(getContext(), imageUri);
			TextRecognizer recognizer = TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());
			// The recognizer is closed once processing completes either way; recognition failures
			// go to ignoreError and leave the text box unchanged.
			recognizer
					.process(image)
					.addOnSuccessListener(recognizedText -> onOcrResult(recognizedText))
					.addOnFailureListener(e -> ignoreError(e))
					.addOnCompleteListener(task -> recognizer.close());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void showNoInternetWarning() {
		if (getActivity() == null) {
			return;
		}
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		builder.setTitle(R.string.warning);
		builder.setMessage(R.string.no_internet_or_google_play_for_ocr);
		builder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		// The dialog can only be left through its back button.
		builder.setCancelable(false);
		builder.show();
	}

	public final void confirmReset() {
		MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
		builder.setTitle(R.string.information);
		builder.setMessage(R.string.are_you_sure);
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		// Only the confirm button clears anything; setting empty text also runs the watcher, which
		// hides the reset and filter buttons.
		builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (textContainer != null) {
					textContainer.setText("");
				}
				if (filterKanjiOnlyButton != null) {
					filterKanjiOnlyButton.setVisibility(View.GONE);
				}
				kanjiList.clear();
				if (textInputLayout != null) {
					textInputLayout.setError(null);
					textInputLayout.setErrorEnabled(false);
				}
			}
		});
		builder.show();
	}

	public static void ignoreError(Exception e) {
		// OCR failures are silently ignored.
	}

	/**
	 * Returns an empty string when the view is gone or holds no editable text, so callers can
	 * extract from it without null checks.
	 */
	private static String readText(TextInputEditText textContainer) {
		if (textContainer == null || textContainer.getText() == null) {
			return "";
		}
		return textContainer.getText().toString();
	}

	// Java code to extract Kanji characters from a string
	public final ArrayList extractKanji(String text) {
		// Returns an empty list for null or text without ideographs. The loop steps by code point,
		// so a character from Extension B, stored as two chars, advances i by two and is kept as
		// one string. Only the CJK ideograph and compatibility blocks count; kana, Latin and
		// punctuation are skipped. Each kanji is kept once in first-seen order, e.g. "日本語の日本"
		// yields ["日","本","語"].
		ArrayList extractedKanjiList = new ArrayList();
		if (text == null) {
			return extractedKanjiList;
		}
		for (int i = 0; i < text.length(); i += Character.charCount(text.codePointAt(i))) {
			int c = text.codePointAt(i);
			if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS ||
					Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {
				String currentCharString = new String(Character.toChars(c));
				if (!extractedKanjiList.contains(currentCharString)) {
					extractedKanjiList.add(currentCharString);
				}
			}
		}
		return extractedKanjiList;
	}
}
