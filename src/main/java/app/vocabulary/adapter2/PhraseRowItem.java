/*
 * A list item that shows one phrase as a row: text with ruby readings, romaji, meaning and an
 * audio button. bindContent strips markup from each text with TAG_PATTERN and picks the formatted
 * text according to the DisplaySettings furigana and romaji modes. It shows the audio button only
 * when the phrase's audio flag is 1, and stores the phrase id in the button tag for the click
 * listener set up in PhraseRowViewHolder.
 */
package app.vocabulary.adapter2;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.audiocache.Phrase;
import app.common.ItemAdapter;
import com.google.android.material.button.MaterialButton;
import com.dorrevio.android.jasensei.JaSenseiApplication;
import com.dorrevio.android.jasensei.R;
import com.dorrevio.android.jasensei.views.FuriganaView;
import app.common.items.BaseItem2;
import eu.davidea.flexibleadapter.items.IHeader;
import eu.davidea.flexibleadapter.items.ISectionable;
import app.common.holders.BaseViewHolder;
import app.callbacks.AdapterCallback;
import settings.DisplaySettings;
import app.prefs.AppPreferences;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Item representing a Phrase row
 *
 */
public class PhraseRowItem extends BaseItem2 implements java.io.Serializable, ISectionable
{
	/**
	 * Case-insensitive. The first alternative also matches a span tag whose opening "<" is absent,
	 * so "span class=a>word" becomes "word"; the second removes any other "<...>", so
	 * "<b>word</b>" becomes "word".
	 */
	public static final Pattern TAG_PATTERN = Pattern.compile("(?i)<?/?\\s*span\\b[^>]*>|<[^>]+>");
	/**
	 * Sole basis of equals and hashCode; it must be non-null.
	 */
	public String itemKey;
	public Phrase phrase;
	public VocabularyHeaderItem owner;
	public boolean enabled = true;

	public PhraseRowItem(String itemKey, Phrase phrase, VocabularyHeaderItem owner)
	{
		this.itemKey = itemKey;
		this.phrase = phrase;
		this.owner = owner;
	}

	@Override
	public void setHeader(IHeader parent)
	{
		setOwner((VocabularyHeaderItem)parent);
	}

	@Override
	public PhraseRowViewHolder createViewHolder(View v, ItemAdapter adapter)
	{
		// The adapter must implement AdapterCallback, or this cast throws.
		return new PhraseRowViewHolder(v, (AdapterCallback)adapter);
	}

	@Override
	public VocabularyHeaderItem getHeader()
	{
		return owner;
	}

	public Phrase getPhrase()
	{
		return phrase;
	}

	public void setOwner(VocabularyHeaderItem owner)
	{
		this.owner = owner;
	}

	@Override
	public int getLayoutRes()
	{
		return R.layout.fragment_vocabulary_learning_detailed_phrase;
	}

	@Override
	public boolean equals(Object other)
	{
		if(other instanceof PhraseRowItem)
		{
			PhraseRowItem otherPhraseItem = (PhraseRowItem)other;
			return itemKey.equals(otherPhraseItem.itemKey);
		}

		return false;
	}

	@Override
	public int hashCode()
	{
		return itemKey.hashCode();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void bindViewHolder(ItemAdapter adapter, RecyclerView.ViewHolder holder, int position, List payloads)
	{
		PhraseRowViewHolder phraseRowViewHolder = (PhraseRowViewHolder)holder;
		bindContent(adapter, phraseRowViewHolder, position, payloads);
	}

	public void bindContent(ItemAdapter adapter, PhraseRowViewHolder holder, int position, List payloads)
	{
		Context context = holder.itemView.getContext();

		// Strip HTML tags from the displayed texts
		String kanjiText = stripTags(getPhrase().getFormattedText(
			DisplaySettings.furiganaMode == 1, DisplaySettings.romajiMode == 1, false));
		// stripTags turns null into "", so toUpperCase never sees null.
		String romajiText = stripTags(getPhrase().getRomaji()).toUpperCase();
		String meaningText = stripTags(getPhrase().getMeaning(AppPreferences.getLanguage(context)));

		// kanjiText was built with furigana on only when furiganaMode is 1 and romaji on only when
		// romajiMode is 1; any other mode value counts as off.
		holder.kanjiView.setRubyText(kanjiText);
		holder.romajiText.setText(romajiText);
		holder.meaningText.setText(meaningText);

		// Show or hide audio button
		if(getPhrase().getAudioFlag() == 1)
		{
			// Only a flag of 1 shows the button; 0 or any other value hides it. Both branches set
			// the visibility, so a recycled holder never keeps the previous phrase's state.
			holder.audioButton.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.audioButton.setVisibility(View.GONE);
		}

		// Only a romajiVisibility of 1 shows the romaji line.
		holder.romajiText.setVisibility(DisplaySettings.romajiVisibility == 1 ? View.VISIBLE : View.GONE);

		// The listener casts this tag to Long, so the phrase id must box to a Long.
		holder.audioButton.setTag(getPhrase().getPhraseId());
	}

	public static String stripTags(String text)
	{
		// A null text gives "", and any other text has every match of TAG_PATTERN removed.
		return text == null ? "" : TAG_PATTERN.matcher(text).replaceAll("");
	}

	public static class PhraseRowViewHolder extends BaseViewHolder
	{
		public FuriganaView kanjiView;
		public TextView romajiText;
		public TextView meaningText;
		public MaterialButton audioButton;

		public PhraseRowViewHolder(View itemView, AdapterCallback callback)
		{
			super(itemView, callback);
			kanjiView = itemView.findViewById(R.id.phrase_kanji);
			romajiText = itemView.findViewById(R.id.phrase_romaji);
			meaningText = itemView.findViewById(R.id.phrase_meaning);
			audioButton = itemView.findViewById(R.id.audio_button);

			// The Japanese locale is applied once per holder, when it is created, not on each
			// bind.
			JaSenseiApplication.setJapaneseLocale(kanjiView);

			// The tag is read at click time, so the listener plays the phrase bound last.
			audioButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Play the audio of the tapped phrase
					callback.getAudioPlayer().playPhraseAudio((Long) view.getTag());
				}
			});
		}

		@Override
		public void onClick(View view)
		{
			// Only delegates to BaseViewHolder.
			super.onClick(view);
		}
	}
}
