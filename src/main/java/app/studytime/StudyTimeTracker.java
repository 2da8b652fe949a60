package app.studytime;

import android.util.Log;

import app.studytime.store.StudyTimeRepository;
import app.studytime.store.StudyTimeSnapshot;

/**
 * Tracker de temps d'étude basé sur :
 *
 *  - signaux d'activité normalisés (ActivityStrength)
 *  - timeout selon ContextType
 *  - horloge injectée (StudyClock)
 *
 * Modèle :
 *  1. Un contexte est lancé -> le temps commence à courir.
 *  2. Chaque signal d'activité crédite le temps écoulé
 *     et redémarre le "timer activity".
 *  3. Tant que des signaux arrivent avant le timeout du contexte,
 *     le temps continue.
 *  4. Le crédit d'un segment est plafonné au timeout du contexte.
 *  5. Passage en arrière-plan ou reprise de contexte :
 *     -> ce ne sont PAS des signaux d'activité.
 *     -> on met simplement en pause :
 *        - état    = PAUSED
 *        - segment = réinitialisé
 *        - lastMark = now
 *        - pas de crédit rétroactif.
 *     Le contexte reste en mémoire, mais aucun temps n'est compté
 *     tant qu'un signal réel n'est pas reçu.
 *  6. Si le timeout du contexte est atteint sans signal
 *     -> on passe en PAUSED et on flush.
 *
 * Le save périodique (AUTOSAVE_PERIOD_MS) a lieu tant que le tracker n'est pas IDLE.
 */
public final class StudyTimeTracker {

    private static final String TAG = "StudyTimeTracker";

    /** Debug (logcat). */
    private static final boolean DEBUG = false;

    /**
     * Période de sauvegarde périodique.
     */
    private static final long AUTOSAVE_PERIOD_MS = 30_000L;

    public final StudyTimeRepository store;
    public final StudyClock clock;

    public final DayTotalListener listener;

    /**
     * Jour courant pour lequel on agrège le total.
     */
    public String day;

    /**
     * Total accumulé en ms pour le jour courant.
     */
    public long totalMs;

    /**
     * Dernier instant (elapsedTime en ms) où un signal d'activité
     * ou une autre marque significative a été appliquée.
     */
    public long lastMarkMs;

    /**
     * Dernier instant (elapsedTime en ms) où une sauvegarde a été faite.
     */
    public long lastSaveMs;

    /**
     * Début du segment de temps cumulable (elapsedTime en ms).
     */
    public long segmentStartMs;

    /**
     * Timestamp mur de la dernière activité, persisté avec le snapshot.
     */
    public long lastActivityMs;

    /**
     * Type de contexte courant :
     *  - null si aucun contexte (IDLE strict)
     *  - LESSON
     *  - QUIZ
     *  - autres (FLASHCARDS, DIALOGUE, READING, LISTENING)
     */
    public ContextType currentContext;

    /**
     * Etat courant du tracker :
     *  - IDLE   : aucun contexte, aucun comptage.
     *  - ACTIVE : contexte en cours (timer potentiellement actif).
     *  - PAUSED : contexte en mémoire, aucun comptage.
     */
    public TrackerState state = TrackerState.IDLE;

    /**
     * Restores day, total and last activity from the store, clamping negative stored values to 0.
     * All elapsed markers start at now, so no time from before construction is ever credited. The
     * listener is never null afterwards.
     */
    public StudyTimeTracker(StudyTimeRepository store,
                            StudyClock clock,
                            DayTotalListener listener) {
        this.store = store;
        this.clock = clock;
        this.listener = (listener != null) ? listener : DayTotalListener.NO_OP;

        long elapsed = clock.getElapsedMs();
        long wall = clock.getWallTimeMs();

        StudyTimeSnapshot snap = store.load();
        if (snap != null) {
            this.day = resolveDay(snap.getDayKey(), wall);
            this.totalMs = Math.max(0L, snap.getTotalMs());
            this.lastActivityMs = Math.max(0L, snap.getLastActivityWallMs());
        } else {
            this.day = resolveDay(null, wall);
            this.totalMs = 0L;
            this.lastActivityMs = 0L;
        }

        this.segmentStartMs = elapsed;
        this.lastMarkMs = elapsed;
        this.lastSaveMs = elapsed;

        // Must run after day and totalMs are restored. A snapshot from an earlier day then reports
        // its total to the listener and starts the new day at 0.
        rolloverIfNewDay(wall);
        trace("init");
    }

    /**
     * Accumule le temps écoulé dans le segment courant avec borne timeout,
     * puis ouvre un nouveau segment.
     *
     * Si le temps écoulé depuis segmentStartMs dépasse le timeout défini
     * par le ContextType, on plafonne la contribution à (timeoutMs).
     * Concrètement :
     *   - effective = min(now, lastMarkMs + timeout)
     *   - dt = max(0, effective - segmentStartMs)
     */
    public final void accumulate(long nowMs, long nowWallMs) {
        // Si on n'est pas ACTIVE, il n'y a rien à compter.
        if (this.state != TrackerState.ACTIVE || currentContext == null) {
            // The segment start keeps moving while nothing is counted, so a later switch to ACTIVE
            // cannot credit the idle gap.
            this.segmentStartMs = nowMs;
            return;
        }

        // Si l'horloge a reculé, on ne crédite rien et on repart d'un segment neuf.
        long dtRaw = nowMs - segmentStartMs;
        if (dtRaw < 0L) {
            this.segmentStartMs = nowMs;
            return;
        }

        long timeoutMs = ContextTimeouts.timeoutMsFor(currentContext);

        // Borne temporelle : au plus lastMarkMs + timeout.
        long effective = Math.min(nowMs, lastMarkMs + timeoutMs);
        long dt = effective - segmentStartMs;

        if (dt < 0L) {
            // Sécurité supplémentaire
            dt = 0L;
        }
        // Needed when segmentStartMs is older than lastMarkMs. There the first bound alone would
        // let dt exceed timeoutMs.
        if (dt > timeoutMs) {
            // Double sécurité : ne jamais dépasser timeout sur un segment.
            dt = timeoutMs;
        }

        // lastActivityMs only moves when some time was actually credited.
        if (dt > 0L) {
            totalMs += dt;
            lastActivityMs = nowWallMs;
        }

        // On repart d'un nouveau segment à partir de "nowMs".
        segmentStartMs = nowMs;
    }

    /**
     * Saves the current day, total and last activity, with negatives clamped to 0. The listener is
     * called only when callListener is true, so periodic autosaves never report totals. This
     * method holds no lock itself; every caller shown is synchronized.
     */
    public final void flush2(long nowMs, String reason, boolean callListener) {
        StudyTimeSnapshot snap = new StudyTimeSnapshot(
                day,
                Math.max(0L, totalMs),
                Math.max(0L, lastActivityMs)
        );
        store.save(snap);

        if (callListener) {
            saveDayTotal();
        }

        // Updated after the save, so the autosave period restarts from every flush, including
        // checkpoint flushes.
        lastSaveMs = nowMs;

        logDebug("flush(" + reason + ") | state=" + state
                + " | context=" + currentContext
                + " | totalMs=" + totalMs
                + " | day=" + day);
    }

    /**
     * Snapshot thread-safe de l'état courant.
     */
    public synchronized TrackerSnapshot snapshot() {
        // Synchronized, so a snapshot never sees a transition half applied.
        return new TrackerSnapshot(state, currentContext, totalMs, day, lastActivityMs);
    }

    public synchronized long getTotalMs() {
        return totalMs;
    }

    /**
     * True once the time since lastMarkMs reaches the context's timeout. For example, QUIZ with
     * lastMarkMs = 0 is timed out at 16000. Returns false when there is no context.
     */
    public final boolean isTimedOut(long nowMs) {
        ContextType ctx = currentContext;
        if (ctx == null) {
            return false;
        }

        // Sur changement d’horloge (rare), on ignore le timeout et on “réamorce”.
        long gap = nowMs - lastMarkMs;
        // A backward clock moves lastMarkMs to now, so this check changes state despite its name.
        if (gap < 0L) {
            lastMarkMs = nowMs;
            return false;
        }

        long timeoutMs = ContextTimeouts.timeoutMsFor(ctx);
        return gap >= timeoutMs;
    }

    /**
     * A logging failure is swallowed so it never aborts a tracker transition.
     */
    public final void logDebug(String message) {
        try {
            Log.d(TAG, message);
        } catch (RuntimeException ignored) {
            // Erreur de journalisation ignorée.
        }
    }

    public final void trace(@SuppressWarnings("UnusedParameters") String message) {
        if (!DEBUG) {
            return;
        }
        logDebug(message);
    }

    /**
     * Signal d'activité utilisateur.
     *
     * Règles :
     *  - Si NOT ACTIVE : en général, on ignore (sauf cas PAUSED+context != null,
     *    où on autorise la "reprise par signal").
     *  - Si ACTIVE : on ajoute le temps écoulé dans le segment courant,
     *    puis on met à jour lastMarkMs et segmentStartMs.
     *
     * Le paramètre ActivityStrength n'influence pas la logique de timer.
     */
    public synchronized void onActivitySignal(@SuppressWarnings("UnusedParameters") ActivityStrength strength) {
        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();

        // Rollover runs before the state checks, so even an ignored signal closes a finished day.
        rolloverIfNewDay(nowWall);

        if (state == TrackerState.IDLE) {
            logDebug("Ignoring activity signal while tracker is IDLE.");
            return;
        }

        // Resuming from PAUSED credits nothing. Counting restarts at this signal, and the time
        // spent paused is lost.
        if (state == TrackerState.PAUSED) {
            // On autorise la "reprise par vrai signal" UNIQUEMENT si on a encore
            // un contexte en mémoire.
            if (currentContext == null) {
                logDebug("Ignoring activity signal while tracker is PAUSED with null context.");
                return;
            }

            // Reprise ACTIVE depuis PAUSED :
            // - IMPORTANT : le signal ne "crédite" pas rétroactivement le temps écoulé depuis lastMarkMs.
            //   On repart donc d'un segment neuf ici.
            // - lastMarkMs sert ici de marqueur pour le prochain accumulate() (quand d'autres signaux arrivent).
            state = TrackerState.ACTIVE;
            segmentStartMs = nowElapsed;
            lastMarkMs = nowElapsed;
            lastActivityMs = nowWall;
            trace("signalResumeFromPaused(" + strength + ")");
            return;
        }

        // Contexte actif : on accumule le temps jusqu'ici
        // puis on met à jour lastMarkMs et segmentStartMs.
        accumulate(nowElapsed, nowWall);
        lastMarkMs = nowElapsed;
        lastActivityMs = nowWall;
        trace("signal(" + strength + ")");
    }

    /**
     * ACTIVE time is credited, then the tracker pauses and saves with the listener. PAUSED is
     * re-armed and saved again. IDLE changes nothing and saves nothing.
     */
    public synchronized void onAppBackgrounded() {
        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();
        rolloverIfNewDay(nowWall);

        if (state == TrackerState.ACTIVE) {
            // On fige le temps actif jusqu'à l'instant de mise en pause.
            accumulate(nowElapsed, nowWall);
            state = TrackerState.PAUSED;

            // IMPORTANT : sur pause, on réinitialise le segment et on marque lastMarkMs.
            segmentStartMs = nowElapsed;
            lastMarkMs = nowElapsed;
            lastActivityMs = nowWall;

            // Pause = checkpoint : sauvegarde avec listener.
            flush2(nowElapsed, "appBackground_activeToPaused", true);
            trace("appBackgrounded(active->paused)");
            return;
        }

        // Cas PAUSED -> PAUSED : on sauvegarde quand même.
        if (state == TrackerState.PAUSED) {
            // On ré-amorce quand même le segment (évite un delta énorme au retour).
            segmentStartMs = nowElapsed;
            lastMarkMs = nowElapsed;
            lastActivityMs = nowWall;

            flush2(nowElapsed, "appBackground_paused", true);
            trace("appBackgrounded(paused)");
        }
    }

    /**
     * Foregrounding never resumes counting. ACTIVE and PAUSED both end PAUSED and wait for a real
     * signal. IDLE is left untouched. Nothing is saved here.
     */
    public synchronized void onAppForegrounded() {
        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();
        rolloverIfNewDay(nowWall);

        if (state == TrackerState.ACTIVE) {
            // On fige le travail jusqu'ici, puis on passe en pause.
            accumulate(nowElapsed, nowWall);
            state = TrackerState.PAUSED;
        } else if (state == TrackerState.PAUSED) {
            state = TrackerState.PAUSED;
        }

        if (state == TrackerState.PAUSED) {
            // IMPORTANT : dans tous les cas où on entre dans PAUSED,
            // on réinitialise le segment et on marque lastMarkMs.
            segmentStartMs = nowElapsed;
            lastMarkMs = nowElapsed;
            lastActivityMs = nowWall;
            trace("appForegrounded->paused");
        }
    }

    /**
     * Transmet le total du jour courant au listener, s'il y a un jour et un total positif.
     */
    public final void saveDayTotal() {
        // Skips an empty day or a zero total, so the listener only ever receives a positive total.
        if (day == null || day.isEmpty() || totalMs <= 0L) {
            return;
        }
        // Passes the whole accumulated total for the day, in ms.
        listener.onTotalSaved(day, totalMs);
    }

    /**
     * Signal de reprise en pause : ne crédite AUCUN temps.
     *
     * Effets :
     *  - Si on était ACTIVE, on applique d'abord accumulate(now) (crédits calculés au passé).
     *  - On passe en PAUSED, et on repart d'un nouveau segment.
     *  - IMPORTANT : on marque lastMarkMs = now => PAS de crédit rétroactif.
     */
    public synchronized void onContextResumedPaused(ContextType ctx) {
        // A null context is ignored entirely, without a day rollover.
        if (ctx == null) {
            return;
        }

        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();
        rolloverIfNewDay(nowWall);

        // Si on courait déjà, on finalise le temps passé au rythme du timeout.
        if (state == TrackerState.ACTIVE) {
            accumulate(nowElapsed, nowWall);
        }

        // Réveil en pause : aucun temps compté pour la période "morte".
        currentContext = ctx;
        state = TrackerState.PAUSED;
        segmentStartMs = nowElapsed;
        lastMarkMs = nowElapsed;

        trace("resumeContextPaused(" + ctx + ")");
    }

    /**
     * Si le jour change (minuit), on bascule la journée :
     *  - on transmet le total de la journée précédente au listener.
     *  - on remet totalMs à 0 pour le nouveau jour.
     */
    public final void rolloverIfNewDay(long wall) {
        // A null or empty key makes resolveDay ask the clock once more, then fall back to an empty
        // string.
        String newDay = clock.dayKeyFor(wall);
        newDay = resolveDay(newDay, wall);

        // The closed day's total is reported before totalMs is reset. Callers run rollover before
        // accumulate, so time from a segment that crosses midnight goes to the new day.
        if (!newDay.equals(day)) {
            saveDayTotal(); // la journée précédente est définitivement cloturée
            day = newDay;
            totalMs = 0L;
            trace("rollover(dayChanged)");
        }
    }

    /**
     * Returns candidate if it is non-empty, otherwise the clock's key for wall. Never returns
     * null.
     */
    public final String resolveDay(String candidate, long wall) {
        if (candidate != null && !candidate.isEmpty()) {
            return candidate;
        }
        String newDay = clock.dayKeyFor(wall);
        return (newDay != null) ? newDay : "";
    }

    /**
     * Example: lastSaveMs = 10000 and nowMs = 40000 give a delta of 30000, so a save is due. A
     * backward clock re-arms instead.
     */
    public final boolean isAutosaveDue(long nowMs) {
        long delta = nowMs - lastSaveMs;
        if (delta < 0L) {
            // Horloge qui recule : on réarme plutôt que de forcer un autosave.
            lastSaveMs = nowMs;
            return false;
        }
        return (delta >= AUTOSAVE_PERIOD_MS);
    }

    /**
     * Always ends ACTIVE on ctx, even from PAUSED or from another context. Null is ignored without
     * a rollover. Nothing is saved.
     */
    public synchronized void startContext2(ContextType ctx) {
        if (ctx == null) {
            return;
        }

        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();

        rolloverIfNewDay(nowWall);

        // Si on courait déjà, on finalise le temps en cours au rythme du timeout.
        if (state == TrackerState.ACTIVE) {
            // Must run before currentContext changes, so the old context's time is capped by its
            // own timeout.
            accumulate(nowElapsed, nowWall);
        }

        // Nouveau contexte => reset global + mode ACTIVE.
        currentContext = ctx;
        state = TrackerState.ACTIVE;
        segmentStartMs = nowElapsed;
        lastMarkMs = nowElapsed;
        lastActivityMs = nowWall;
        trace("startContext(" + ctx + ")");
    }

    /**
     * Credits active time, clears the context and saves with the listener. A call while already
     * IDLE returns before saving.
     */
    public synchronized void stopContext() {
        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();
        rolloverIfNewDay(nowWall);

        if (state == TrackerState.ACTIVE) {
            // On termine le travail en cours jusqu'à l'arrêt explicite.
            accumulate(nowElapsed, nowWall);
        }

        if (state == TrackerState.IDLE) {
            // Idempotent : déjà idle => on ne réécrit pas.
            return;
        }

        // Le contexte n'existe plus après ca
        state = TrackerState.IDLE;
        currentContext = null;

        // On réinitialise le segment et le marqueur pour éviter tout delta rétroactif.
        segmentStartMs = nowElapsed;
        lastMarkMs = nowElapsed;
        lastActivityMs = nowWall;

        // Stop explicite = checkpoint : sauvegarde avec listener.
        flush2(nowElapsed, "stopExplicitly", true);
        trace("stopExplicitly");
    }

    /**
     * Tick principal.
     *
     * Rôle :
     *  - si ACTIVE et qu'un timeout s'est produit depuis le dernier signal,
     *    on passe en PAUSED.
     *  - déclenche un autosave périodique (AUTOSAVE_PERIOD_MS).
     */
    public synchronized void tick2() {
        // Order per tick: rollover, credit, timeout check, autosave. This is the only place a
        // timeout pauses the tracker.
        long nowElapsed = clock.getElapsedMs();
        long nowWall = clock.getWallTimeMs();
        rolloverIfNewDay(nowWall);

        if (state == TrackerState.ACTIVE) {
            accumulate(nowElapsed, nowWall);

            // accumulate ran first, so time up to lastMarkMs plus the timeout is kept. For
            // example, LESSON with the last signal at 0 and a tick at 70000 credits 55000, then
            // pauses.
            if (isTimedOut(nowElapsed)) {
                state = TrackerState.PAUSED;

                // On repart d'un segment neuf, sans rétro-crédit.
                segmentStartMs = nowElapsed;
                lastMarkMs = nowElapsed;
                lastActivityMs = nowWall;

                // Timeout détecté = checkpoint : sauvegarde avec listener.
                flush2(nowElapsed, "tick_timeout", true);
                trace("tick(timeoutReached)");
                return;
            }
        }

        // Autosave tant que le tracker n'est pas IDLE.
        if (state != TrackerState.IDLE && isAutosaveDue(nowElapsed)) {
            flush2(nowElapsed, "tick_autosave", false);
        }
    }

}
