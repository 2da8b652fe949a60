package app.studytime;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Horloge réelle : temps écoulé depuis le démarrage, temps mur et jour local (yyyy-MM-dd).
 */
public final class SystemClock2 implements StudyClock {

    @Override
    public long getElapsedMs() {
        return SystemClock.elapsedRealtime();
    }

    @Override
    public long getWallTimeMs() {
        return System.currentTimeMillis();
    }

    @Override
    public String dayKeyFor(long wallTimeMs) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(wallTimeMs));
    }
}
