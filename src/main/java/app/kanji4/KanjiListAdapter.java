/*
 * Supplies the short bubble label for each kanji row, chosen by the static KanjiPrefs.sortColumn
 * value. The constructor loads the module preferences and KanjiPrefs before any label is
 * requested. onCreateBubbleText reads sortColumn, kanjiCache and readingCache on every call, so
 * changing those static values changes the labels without a new adapter.
 */
package app.kanji4;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorrevio.android.jasensei.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.common.ItemAdapter;

import app.kana.BooleanState;

import app.prefs.AppPreferences;

import kanji.prefs.KanjiPrefs;

import kanjilearning.KanjiItem;

/*
 * Adapter for kanji list
 */
public class KanjiListAdapter extends ItemAdapter
{
	public int primaryColumn = 1;
	public int secondaryColumn = 1;
	public int tertiaryColumn = 1;
	public int quaternaryColumn = 1;
	public int quinaryColumn = 1;	
	public int gridSpan = 4;
	public boolean showReadings = true;
	public boolean showMeanings = true;
    public ArrayList itemList = new ArrayList();
	public final String languageCode;	
	public Hashtable cacheByKey;
	public Hashtable cacheByValue;
	public final BooleanState sizeState;
	public final SharedPreferences preferences;
    public Context context;

    /**
     * Reads the interface language and the kanji module preferences from the given context, and
     * keeps the context because onCreateBubbleText later resolves string resources and the
     * language through it.
     */
    public KanjiListAdapter(List itemList, Context c) 
    {    	
		super(itemList);
		languageCode = AppPreferences.getLanguage(c);
		cacheByKey = new Hashtable<Long, KanjiItem>();
		cacheByValue = new Hashtable<Integer, KanjiItem>();
		sizeState = new BooleanState(false);
		preferences = AppPreferences.getPreferences(c, "kanji_module_prefs");

		KanjiPrefs.loadPreferences(c);
		
		context = c;    	
    }

    public void setShowReadings(boolean show)
    {
    	showReadings = show;
    }
    
    public void setShowMeanings(boolean show)
    {
    	showMeanings = show;
    }

    @Override
    public String onCreateBubbleText(int position) 
    {    	
    	// Rows that are not KanjiItem get an empty label; every branch below casts the item to
    	// KanjiItem, so this check must come first.
    	if (this.getItem(position) instanceof KanjiItem == false)
    	{
    		return "";
    	}
    	
    	switch(KanjiPrefs.sortColumn)
		{
		// Although listed first, default is taken only when no named case matches; any sortColumn
		// other than "0" or "1" then gets the row position, e.g. sortColumn "9" at position 12
		// gives "12".
		default:
			{
				// Only sort columns "0" and "1" show the days since the kanji was added
				if (!KanjiPrefs.sortColumn.equals(String.valueOf(0)) && !KanjiPrefs.sortColumn.equals(String.valueOf(1)))
				{
					return "" + position;
				}
        		long id = ((KanjiItem) this.getItem(position)).getKanji().getId();
        		int dayAdded;
    			if (KanjiPrefs.sortColumn.equals(String.valueOf(0)))
        		{
            		// Column "0" reads the day count from kanjiCache and column "1" from
            		// readingCache; an id absent from the cache yields -1.
            		dayAdded = (Integer) (KanjiPrefs.kanjiCache.containsKey(id) ? KanjiPrefs.kanjiCache.get(id) : -1);
        		}
        		else
        		{
        			dayAdded = (Integer) (KanjiPrefs.readingCache.containsKey(id) ? KanjiPrefs.readingCache.get(id) : -1);
        		}
        		
        		String dayStr = "";
        		
        		if (dayAdded == -1)
    			{
        			// -1 leaves the switch, so the method ends by returning "-".
        			break;
    			}
    			else if (dayAdded == 0)
    			{
    				dayStr = context.getString(R.string.today);
    				// A long today string is cut to its first six characters plus a period.
    				if (dayStr.length() > 7)
	    			{
	    				dayStr = dayStr.substring(0, 6) + ".";
	    			}
	    			return dayStr;
    			}
    			else
    			{
					// %02d pads but never truncates: 3 gives "03 " and 125 gives "125 ", then the
					// first letter of the day string and a period.
					dayStr = String.format("%02d", dayAdded) + " " 
							+ context.getString(R.string.day).substring(0, 1) + "."; 
    				return dayStr;
    			}
			}
		case "grade":
			{
				return "" + "J" + ((KanjiItem) this.getItem(position)).getKanji().getGrade();
			}
		case "JLPT":
			{
				// Levels 1 to 5 map to N1 to N5; any other level reaches the break and ends with
				// "-".
				switch(((KanjiItem) this.getItem(position)).getKanji().getJlptLevel())
		    	{
		    		case 1:
		    		{
		    			return "N1";
		    		}
		    		case 2:
		    		{
		    			return "N2";
		    		}
		    		case 3:
		    		{
		    			return "N3";
		    		}
		    		case 4:
		    		{
		    			return "N4";
		    		}
		    		case 5:
		    		{
		    			return "N5";
		    		}		    			
				}
				break;
		    }
		case "strokes":
		{
			return "" + ((KanjiItem) this.getItem(position)).getKanji().getStrokeCount();
		}
		case "translation_trad":
		{
			String translation;
			// French and English use the first letter of their own meaning; other languages use
			// the other-language meaning, or the English one when that is empty; the letter is
			// uppercased.
			if (AppPreferences.getLanguage(context).equals("fr"))
			{
				translation = "" + ((KanjiItem) this.getItem(position)).getKanji().getMeaningFr().substring(0, 1);
			}
			else if (AppPreferences.getLanguage(context).equals("en"))
			{
				translation = "" + ((KanjiItem) this.getItem(position)).getKanji().getMeaningEn().substring(0, 1);
			}
			else
			{
				String translationOther = ((KanjiItem) this.getItem(position)).getKanji().getMeaningOther();
				if (translationOther.equals(""))
				{
					translation = "" + ((KanjiItem) this.getItem(position)).getKanji().getMeaningEn().substring(0, 1);
				}
				else
				{
					translation = "" + ((KanjiItem) this.getItem(position)).getKanji().getMeaningOther().substring(0, 1);
				}
			}
			return translation.toUpperCase();
		}				
	}
	
	return "-";
   }
}
