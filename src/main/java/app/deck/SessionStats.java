/*
 * Immutable tally of one session: an enabled flag plus correct, wrong, skipped and total counts.
 * The counts are stored as given with no check that they add up, so total 10 with 4 correct, 3
 * wrong and 2 skipped is accepted as is.
 */
package app.deck;

public class SessionStats
{

    public final boolean enabled;
    public final int correctCount;
    public final int wrongCount;
    public final int skipCount;
    public final int totalCount;


    public SessionStats(boolean p_enabled,
                        int p_correct_count,
                        int p_wrong_count,
                        int p_skip_count,
                        int p_total_count)
    {
        enabled = p_enabled;
        correctCount = p_correct_count;
        wrongCount = p_wrong_count;
        skipCount = p_skip_count;
        totalCount = p_total_count;
    }


    public int getWrongCount()
    {
        return wrongCount;
    }

    public int getSkipCount()
    {
        return skipCount;
    }

    public boolean isEnabled()
    {

        return enabled;
    }


}
