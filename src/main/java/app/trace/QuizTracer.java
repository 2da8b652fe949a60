package app.trace;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Предметный трейсер для Quiz.
 *
 * <p>
 * Это обёртка над {@link LogTracer}: она задаёт “модель событий” и сериализует
 * объекты предметной области (списки вопросов, времена, решения) в компактные строки.
 * Пользователь класса дергает методы вроде {@link #startSession(String, long, String, String)}.
 * </p>
 */
public final class QuizTracer {

    /** Базовый low-level трейсер. */
    public final LogTracer tracer;

    /** Конструктор по умолчанию создаёт собственный tracerName. */
    public QuizTracer() {
        // A LogTracer starts with enabled=false, so nothing is written until setEnabled(true).
        this(new LogTracer("QuizLogTracer"));
    }

    /**
     * Конструктор с инъекцией.
     *
     * @param tracer трейсер (null -> создаём дефолтный).
     */
    public QuizTracer(final LogTracer tracer) {
        // A null tracer falls back to the same default as the no-arg constructor.
        this.tracer = tracer == null ? new LogTracer("QuizLogTracer") : tracer;
    }

    /**
     * Включает/выключает трейс.
     *
     * @param enabled true — писать, false — тихий режим.
     */
    public void setEnabled(final boolean enabled) {
        this.tracer.setEnabled(enabled);
    }

    // ============================== События ==============================

    /**
     * Создаёт сессию и пишет событие quiz_session_start.
     *
     * @param module модуль.
     * @param listId id списка.
     * @param mode режим.
     * @param answeringMode answeringMode.
     * @return sessionId.
     */
    public String startSession(
            final String module,
            final long listId,
            final String mode,
            final String answeringMode
    ) {
        // module is sanitised into the id and also written raw as a field. A null module gives an
        // id without a prefix segment and no module field.
        final String sid = this.tracer.newSession(module);

        final Map<String, Object> fields = new HashMap<>();
        fields.put("module", module);
        fields.put("listId", listId);
        fields.put("mode", mode);
        fields.put("answeringMode", answeringMode);

        // With logging enabled, this is seq=1 of the new session because newSession put a fresh
        // counter.
        this.tracer.log(sid, "quiz_session_start", fields);
        return sid;
    }

    /**
     * Пишет конфиг сессии уже в формате полей.
     *
     * @param sessionId id сессии.
     * @param fields поля.
     */
    public void logConfig(final String sessionId, final Map<String, Object> fields) {
        this.tracer.log(sessionId, "quiz_config", fields);
    }

    /**
     * Пишет compact результат сессии.
     *
     * @param sessionId id сессии.
     * @param right правильных.
     * @param wrong ошибок.
     * @param total всего вопросов.
     * @param durationMs длительность (ms).
     */
    public void logResult(
            final String sessionId,
            final int right,
            final int wrong,
            final int total,
            final long durationMs
    ) {
        // HashMap order does not matter: format() writes these sorted as durationMs, right, total,
        // wrong.
        final Map<String, Object> fields = new HashMap<>();
        fields.put("durationMs", durationMs);
        fields.put("right", right);
        fields.put("total", total);
        fields.put("wrong", wrong);

        this.tracer.log(sessionId, "quiz_result", fields);
    }

    /**
     * Пишет детерминированные параметры выборки.
     *
     * <p>
     * В лог попадает компактное представление (например, первые/последние qid).
     * </p>
     *
     * @param sessionId id сессии.
     * @param deckQuestionIds порядок вопросов сессии.
     * @param seed seed рандомизации.
     */
    public void logDeck(final String sessionId, final List<Long> deckQuestionIds, final Long seed) {
        final Map<String, Object> fields = new HashMap<>();

        // A null or empty list gives no deck field. deckSize still counts null entries, and an
        // empty list writes deckSize=0.
        final String deckFingerprint = summarizeList(deckQuestionIds);
        if (deckFingerprint != null) {
            fields.put("deck", deckFingerprint);
        }

        if (deckQuestionIds != null) {
            fields.put("deckSize", deckQuestionIds.size());
        }

        if (seed != null) {
            fields.put("seed", seed);
        }

        // With no deck and no seed, only the header is written.
        this.tracer.log(sessionId, "quiz_deck", fields);
    }

    /**
     * Пишет размеры пулов.
     *
     * @param sessionId id сессии.
     * @param pools карта размеров пулов.
     */
    public void logPools(final String sessionId, final Map<String, Integer> pools) {
        this.tracer.log(sessionId, "quiz_pools", pools);
    }

    /**
     * Пишет решение: decision + произвольные поля.
     *
     * @param sessionId id сессии.
     * @param decisionName имя решения.
     * @param keyValues пары (ключ, значение).
     */
    public void logDecision(final String sessionId, final String decisionName, final Object... keyValues) {
        // decision always comes first. A later "decision" pair in keyValues overwrites it, and a
        // null decisionName leaves the field out.
        final Object[] combined = decisionArgs(decisionName, keyValues);
        this.tracer.logKeyValues(sessionId, "quiz_decision", combined);
    }

    /**
     * Закрывает сессию трейса (финальный event + очистка счётчика).
     *
     * @param sessionId id сессии.
     */
    public void endSession(final String sessionId) {
        // Two end events: quiz_session_end here, then session_end from LogTracer.endSession.
        this.tracer.log(sessionId, "quiz_session_end", null);
        this.tracer.endSession(sessionId);
    }

    // ============================== Хелперы под предметную модель ==============================

    /**
     * Преобразует список qid в компактную строку.
     *
     * <p>
     * Если в списке больше 25 элементов — берём голову и хвост:
     * первые 20, "…", последние 5.
     * </p>
     */
    public String summarizeList(final List<Long> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }

        final int size = list.size();
        // Up to 25 ids are written in full. For 30 ids the result is ids 1–20, "…", then ids
        // 26–30.
        if (size <= 25) {
            return joinList(list);
        }

        final StringBuilder sb = new StringBuilder(64);
        final boolean appendedHead = appendLongs(sb, list, 0, 20);
        appendChar(sb, '…');

        final boolean appendedTail = appendLongs(sb, list, size - 5, size);
        // If every head and tail id is null, the result is null even though "…" was added.
        return (appendedHead || appendedTail) ? sb.toString() : null;
    }


    /** Соединяет числа через ',' с пропуском null. */
    public String joinList(final List<Long> list) {
        final StringBuilder sb = new StringBuilder(64);
        final boolean appended = appendLongs(sb, list, 0, list.size());
        // Returns null when every element is null, so no deck field is written.
        return appended ? sb.toString() : null;
    }

    public boolean appendLongs(final StringBuilder sb, final List<Long> list, int from, int toExclusive) {
        if (list == null || list.isEmpty()) {
            return false;
        }

        // Clamps the range, so size - 5 on a short list cannot go below 0.
        from = Math.max(0, from);
        toExclusive = Math.min(toExclusive, list.size());

        boolean any = false;
        for (int i = from; i < toExclusive; i++) {
            final Long v = list.get(i);
            if (v == null) {
                continue;
            }
            // The separator depends on the builder's length, not on the items in this call, so a
            // second call on the same builder continues the list.
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(v.longValue());
            any = true;
        }
        return any;
    }

    /**
     * Gives "…,20,…,26": the marker sits between the head and the tail as its own list item.
     */
    public void appendChar(final StringBuilder sb, final char c) {
        if (sb.length() > 0) {
            sb.append(',');
        }
        sb.append(c);
    }

    public Object[] decisionArgs(final String decisionName, final Object... keyValues) {
        if (keyValues == null || keyValues.length == 0) {
            return new Object[]{"decision", decisionName};
        }

        // Two slots longer because decision and its name are put in front; keyValues keeps its
        // parity, so an odd count is still flagged downstream.
        final Object[] out = new Object[keyValues.length + 2];
        out[0] = "decision";
        out[1] = decisionName;
        System.arraycopy(keyValues, 0, out, 2, keyValues.length);
        return out;
    }
}
