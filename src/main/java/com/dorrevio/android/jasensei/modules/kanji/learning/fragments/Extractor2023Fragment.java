/*
 * Lets the user type, paste or photograph Japanese text, pulls the CJK ideographs out of it, and
 * hands them either to a learning activity or to a kanji list dialog. In the photo path,
 * openCamera checks the OCR module and asks for camera permission (request 102) if needed. It then
 * starts an image capture (request 101) that writes to one fixed file. onActivityResult crops that
 * same file in place with UCrop, and after the crop result the Japanese ML Kit recognizer reads
 * the file, with onTextRecognized filling the text field. Each button rebuilds the shared
 * kanjiList from the current text, while emptying or resetting the text clears it. The database
 * helper is opened in onViewCreated and closed with the cursor in onDestroy.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.moduleinstall.ModuleAvailabilityResponse;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.modules.kanji.learning.activities.LearningValneRenActivity;
import com.yalantis.ucrop.UCrop;

import app.database.KanjiDb;

import com.google.mlkit.vision.common.InputImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import com.dorrevio.android.jasensei.models.kanji.Kanji;

import com.google.mlkit.vision.text.Text;
import com.google.mlkit.vision.text.TextRecognition;
import com.google.mlkit.vision.text.TextRecognizer;


import com.google.mlkit.vision.text.japanese.JapaneseTextRecognizerOptions;

import app.kanji7.KanjiListManagerDialog;

import app.storage.ExternalStorageManager;

public class Extractor2023Fragment extends Fragment {

    /* Views */
    private ConstraintLayout topMenuBackground;
    private TextView topMenuTitle;
    private ImageButton topMenuOptions;
    private ScrollView kanjiSearchArea;
    private EditText textContainer;
    private ImageButton extractButton;
    private ImageButton createListButton;

    /* other */
    private float textScale = 0;
    private boolean enabled = true;
    private TextWatcher textWatcher;
    private KanjiDb kanjiQueryHelper;
    /**
     * Held as a field so onDestroy can close it; only the create-list handler assigns it, and that
     * handler also closes it in its finally block.
     */
    private Cursor cursor;
    /**
     * Raw list of one-character Strings, each kanji kept once in order of first occurrence; every
     * extraction replaces it with a new list.
     */
    private ArrayList kanjiList = new ArrayList<>();

    /* UI */
    private ImageButton cameraButton;
    private ImageButton filterKanjiOnlyButton;
    private ImageButton resetTextButton;

    /**
     * Every step of the photo flow uses this one path (shared_pictures/kanji_from_image.jpg under
     * the external path): the camera writes it, the crop overwrites it and the recognizer reads
     * it, so each new photo replaces the last. The folder is created on first use.
     */
    private File getCameraImageFile() {
        ExternalStorageManager appStorage = new ExternalStorageManager(this.getActivity());
        File imagePath = new File(appStorage.getExternalPath(), "shared_pictures");
        if (!imagePath.exists()) imagePath.mkdirs();
        File imagePathFinal = new File(imagePath, "kanji_from_image.jpg");

        return imagePathFinal;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_kanji_extractor, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Init dao*/
        kanjiQueryHelper = new KanjiDb(getActivity());
        // Opened before any listener is attached, because the create-list handler queries it;
        // onDestroy closes it.
        kanjiQueryHelper.open5();

        bindViews(view);

        /* Control text */
        textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text hides both helper buttons and drops the extracted list, so no stale
                // kanji survive; reset's setText("") also lands here.
                if (s.length() == 0) {
                    resetTextButton.setVisibility(View.GONE);
                    filterKanjiOnlyButton.setVisibility(View.GONE);
                    kanjiList.clear();
                } else {
                    // Only the reset button is shown for non-empty text; the filter button is made
                    // visible only after a successful OCR in onTextRecognized.
                    resetTextButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        textContainer.addTextChangedListener(textWatcher);

        /* Camera button */
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });

        /* Filter kanji only btn*/
        filterKanjiOnlyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the text with its unique kanji only, e.g. "日本の日本語" gives 日, 本, then
                // skips の and the repeated 日 and 本, adds 語, and leaves "日本語". Setting the text
                // fires the watcher, which keeps reset visible.
                kanjiList = extractKanjiFrom(textContainer.getText().toString());

                String newText = TextUtils.join("", kanjiList);
                textContainer.setText(newText);

                filterKanjiOnlyButton.setVisibility(View.GONE);
            }
        });

        /* Learn kanji button */
        extractButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Extraction runs again on click because the user may have edited the text since
                // the last extraction.
                kanjiList = extractKanjiFrom(textContainer.getText().toString());
                if (kanjiList.size() > 0) {
                    Intent kanjiListIntent = new Intent();
                    kanjiListIntent.setClass(getActivity(), LearningValneRenActivity.class);
                    Bundle bundle = new Bundle();

                    // Builds one string of the kanji in first-occurrence order, e.g. ["日","本","語"]
                    // becomes "日本語"; the contains check skips any character already appended.
                    String strUserInput = "";
                    for (Object k : kanjiList) {
                        /* Removing dups too ! */
                        if (!strUserInput.contains((String) k))
                            strUserInput += (String) k;
                    }

                    // The learning activity gets the characters as a query string plus a flag
                    // telling it to keep this input order.
                    bundle.putString("args_selected_custom_query", strUserInput);
                    bundle.putBoolean("args_selected_custom_query_keep_order", true); /* Keep same order as in input! */
                    kanjiListIntent.putExtras(bundle);

                    startActivity(kanjiListIntent);
                } else {
                    Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
                }
            }
        });

        /* Create kanji list button */
        createListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KanjiListManagerDialog kanjiResultFragment = new KanjiListManagerDialog();
                Bundle bundle = new Bundle();

                kanjiList = extractKanjiFrom(textContainer.getText().toString());
                // With no kanji the user gets a toast and a vibration, and no dialog opens.
                if (kanjiList.size() < 1) {
                    Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
                    JaSenseiApplication.vibrate(getActivity());
                } else {
                    if (kanjiList.size() == 1) {
                        // A single kanji is passed as the character itself, so no database lookup
                        // is needed in that case.
                        bundle.putString("args_selected_kanji_string", (String) kanjiList.get(0));
                    } else {
                        ArrayList<Integer> kanjiIds = new ArrayList<Integer>();

                        try {
                            // With several kanji, the matching rows are fetched by character and
                            // their ids are collected in the order the cursor returns them.
                            cursor = kanjiQueryHelper.fetchByCharacters(kanjiList);
                            if (cursor != null && cursor.getCount() > 0) {
                                // Rewinds to before the first row so the first moveToNext lands on
                                // row 0 and no row is skipped.
                                cursor.moveToPosition(-1);
                                while (cursor.moveToNext()) {
                                    Kanji kanjiObj = new Kanji(cursor);

                                    // The contains check keeps each id once even if the query
                                    // returns the same kanji more than once.
                                    if (!kanjiIds.contains(kanjiObj.getId().intValue())) {
                                        kanjiIds.add(kanjiObj.getId().intValue());
                                    }
                                }
                            }
                        } finally {
                            // Closing in finally releases the cursor even when building a Kanji
                            // from a row throws.
                            if (cursor != null) cursor.close();
                        }

                        bundle.putIntegerArrayList("args_selected_kanjis_integerarray", kanjiIds);
                    }

                    kanjiResultFragment.setArguments(bundle);

                    JaSenseiApplication.showDialogFragment(getActivity(), kanjiResultFragment, false);
                }
            }
        });

        /* Reset text button*/
        resetTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text always goes through a confirmation dialog first.
                showResetConfirmation();
            }
        });
    }

    /**
     * Must run before any listener is attached in onViewCreated, because every handler
     * dereferences these view fields.
     */
    private void bindViews(View view) {
        /* Top menu */
        topMenuBackground = (ConstraintLayout) view.findViewById(R.id.top_menu_background);
        topMenuTitle = (TextView) view.findViewById(R.id.top_menu_title);
        topMenuOptions = (ImageButton) view.findViewById(R.id.top_menu_options);

        kanjiSearchArea = (ScrollView) view.findViewById(R.id.kanji_search_area);

        /* Text container*/
        textContainer = (EditText) view.findViewById(R.id.text_container);

        /* Extract button*/
        extractButton = (ImageButton) view.findViewById(R.id.extract_button);

        /* Camera button */
        cameraButton = (ImageButton) view.findViewById(R.id.camera_button);

        /* Create kanji list button */
        createListButton = (ImageButton) view.findViewById(R.id.create_list_button);

        /* Filter kanji only btn */
        filterKanjiOnlyButton = (ImageButton) view.findViewById(R.id.filter_kanji_only_button);

        /* Reset text button*/
        resetTextButton = (ImageButton) view.findViewById(R.id.reset_text_button);
    }

    /* UI */
    private void showResetConfirmation() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.information);
        dialogBuilder.setMessage(R.string.are_you_sure);
        dialogBuilder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /* Cancel */
            }
        });
        dialogBuilder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The empty text also fires the watcher's empty branch; the two lines below hide
                // the filter button and clear the list again here.
                textContainer.setText("");
                filterKanjiOnlyButton.setVisibility(View.GONE);
                kanjiList.clear();
            }
        });
        dialogBuilder.show();
    }

    private void showOcrUnavailableWarning() {
        // The availability and OCR callbacks arrive asynchronously and may fire after the fragment
        // has left its activity; the builder needs that activity, so the warning is skipped.
        if (getActivity() == null) {
            return;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setTitle(R.string.warning);
        dialogBuilder.setMessage(R.string.no_internet_or_google_play_for_ocr);
        dialogBuilder.setNeutralButton(R.string.back, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // The user cannot dismiss the warning by tapping outside it; only the Back button closes
        // it.
        dialogBuilder.setCancelable(false);
        dialogBuilder.show();
    }

    /* Tools */
    private ArrayList extractKanjiFrom(String text) {
        // Create a character array from the string
        ArrayList returnArray = new ArrayList();

        // Iterate through the code points, so characters outside the basic plane stay whole
        for (int i = 0; i < text.length(); ) {
            // Walking by code point, with charCount as the step, keeps a surrogate pair such as an
            // Extension B ideograph as one character instead of two halves.
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            // Check if the character is a kanji, not a hiragana or katakana
            if (Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_C
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_D
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || Character.UnicodeBlock.of(c) == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS_SUPPLEMENT) {
                /* Removing dups */
                String kanjiChar = new String(Character.toChars(c));
                // Only the first occurrence is added, so the list keeps input order without
                // repeats; "漢字かな漢" yields ["漢","字"].
                if (!returnArray.contains(kanjiChar))
                    returnArray.add(kanjiChar);
            }
        }

        return returnArray;
    }

    private static void onExtractError(Exception e) {
        // Task failed with an exception
    }

    /**
     * Asks Play services whether the modules for the Japanese recognizer are on the device. The
     * check is asynchronous and openCamera does not wait for it, so the warning can appear while
     * the camera flow continues. The throwaway recognizer is closed once the task completes,
     * whether it succeeded or failed.
     */
    public void checkOcrModuleAvailability() {
        ModuleInstallClient moduleInstallClient = ModuleInstall.getClient(getActivity());

        TextRecognizer ocrModuleClient =
                TextRecognition.getClient(new JapaneseTextRecognizerOptions.Builder().build());

        moduleInstallClient.areModulesAvailable(
                ocrModuleClient
        ).addOnSuccessListener(finalModuleAvailabilityResponse -> {
                    onModuleAvailabilityChecked(finalModuleAvailabilityResponse);
                }
        ).addOnFailureListener(e -> {
            onModuleAvailabilityError(e);
        }).addOnCompleteListener(task -> ocrModuleClient.close());
    }

    private void onModuleAvailabilityChecked (ModuleAvailabilityResponse response) {
        // When the modules are present the result is only logged; when they are absent the user
        // sees the warning dialog.
        if (response.areModulesAvailable()) {
            Log.d("TEST", "isJapaneseMLModelAvailable: Modules are present on the device...");
        } else {
            Log.d("TEST", "isJapaneseMLModelAvailable: Modules are not present on the device...");

            showOcrUnavailableWarning();
        }
    }

    /**
     * A failed check is handled the same way as missing modules: it is logged and the warning is
     * shown.
     */
    private void onModuleAvailabilityError (Exception e) {
        Log.d("TEST", "isJapaneseMLModelAvailable ERROR: " + e.getMessage());

        showOcrUnavailableWarning();
    }

    private void startImageCrop(Uri sourceUri) {
        ExternalStorageManager appStorage = new ExternalStorageManager(getActivity());
        // The destination equals the source, so the crop overwrites the camera file and
        // extractTextFromImage later reads the cropped image from getCameraImageFile.
        Uri destinationUri = sourceUri;

        UCrop ucrop = UCrop.of(sourceUri, destinationUri);

        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        options.setToolbarColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setToolbarWidgetColor(ContextCompat.getColor(getActivity(), R.color.ja_white));

        ucrop.withOptions(options);

        // Starting with the fragment routes the result to this fragment's onActivityResult under
        // UCrop.REQUEST_CROP.
        ucrop.start(getContext(), this);
    }

    /* Camera */
    private void openCamera() {
        // The availability check runs on every camera open, including the second call made after
        // permission is granted.
        checkOcrModuleAvailability();

        // Without the camera permission, a request is made with code 102;
        // onRequestPermissionsResult calls this method again if it is granted.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA},
                    102);
    }
        else {
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // If no app can handle image capture, nothing is started and the user gets no
            // feedback.
            if (camera.resolveActivity(getActivity().getPackageManager()) != null) {
                File imagePath = getCameraImageFile();
                Uri cameraImageUri;
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
                    cameraImageUri = FileProvider.getUriForFile(getActivity(),
                            getActivity().getPackageName() + ".provider", imagePath);
                } else {
                    cameraImageUri = Uri.fromFile(imagePath);
                }

                // With EXTRA_OUTPUT the camera writes the full image to this file, which is why
                // onActivityResult reads the file rather than the result intent.
                camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

                startActivityForResult(camera, 101);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the first result is checked because a single permission was requested; a denial or
        // another request code does nothing.
        if (requestCode == 102 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        }
    }

    /**
     * Puts the full recognized text, kana included, into the field and shows the filter button so
     * the user can reduce it to kanji. When the text has no kanji, the field keeps its old content
     * and the user gets a toast and a vibration.
     */
    private void onTextRecognized (Text recognizedText) {
        /* Extract units */
        String confText = recognizedText.getText();

        kanjiList = extractKanjiFrom(confText);
        if (kanjiList.size() < 1) {
            Toast.makeText(getActivity(), R.string.no_kanji_found, Toast.LENGTH_LONG).show();
            JaSenseiApplication.vibrate(getActivity());
        } else {
            /* Populate text field */
            textContainer.setText(confText);
            filterKanjiOnlyButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the cropped file from the fixed camera path; an IOException while loading it is only
     * printed, and the user sees nothing.
     */
    private void extractTextFromImage () {
        /* Retrieve image */
        File imagePath = getCameraImageFile();
        try {
            final InputImage image =
                    InputImage.fromFilePath(getContext(), Uri.fromFile(imagePath));

            /* Init client */
            TextRecognizer recognizer =
                    TextRecognition.getClient(
                            new JapaneseTextRecognizerOptions.Builder().build());

            /* Process image */
            recognizer.process(image)
                    .addOnSuccessListener(finalRecognizedText -> {
                        onTextRecognized(finalRecognizedText);
                    })
                    .addOnFailureListener(e -> {
                        // A recognition failure shows the same warning used when the OCR module is
                        // missing.
                        showOcrUnavailableWarning();
                        onExtractError(e);
                    })
                    .addOnCompleteListener(task -> recognizer.close());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful camera capture (request 101) leads to the crop step; a cancelled capture or
        // any other code is ignored.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            File f = getCameraImageFile();
            // A plain file URI is enough here because UCrop runs inside this app.
            startImageCrop(Uri.fromFile(f));
        }
        /* Got image */
        else if (requestCode == UCrop.REQUEST_CROP && resultCode == Activity.RESULT_OK) {
            // A successful crop result leads to text recognition on the overwritten file.
            extractTextFromImage();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The watcher is removed and the database helper closed here, matching their setup in
        // onViewCreated.
        textContainer.removeTextChangedListener(textWatcher);
        kanjiQueryHelper.close();

        // instanceof is false for null, so this closes the cursor only if one was ever created.
        if (cursor instanceof Cursor) {
            cursor.close();
            cursor = null;
        }
    }
}
