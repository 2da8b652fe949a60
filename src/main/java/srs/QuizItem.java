package srs;

/**
 * A module's SRS tracking table, as the daily update sees it: its key, the rows still waiting for
 * the next-due migration, that migration, and the shift of the intervals by a number of days.
 */
public interface QuizItem {

    // Name of the tracking table, also the module key of srs_cron and of the migration flag.
    String tableName();

    int countLegacyRowsPendingNextDueMigration();

    int migrateLegacyRowsToNextDue();

    void updateIntervalles(int days);
}
