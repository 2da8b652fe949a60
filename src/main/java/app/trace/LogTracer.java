package app.trace;

import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Минималистичный трейсер для Logcat.
 *
 * <p>
 * Пишет короткие события вида
 * {@code TRACE tracer=<name> session=<id> seq=<n> event=<event> key=value ...}.
 * Строки начинаются с префикса {@code TRACE}, что удобно для фильтрации в Logcat.
 * </p>
 *
 * <p>
 * Класс не привязан к конкретному модулю и не логирует стек.
 * Высокоуровневые обёртки (например, {@link app.trace.QuizTracer}) фиксируют предметные events с нужными полями.
 * </p>
 */
public final class LogTracer {

    // ============================== Константы протокола ==============================

    /** Префикс строки. */
    private static final String PREFIX = "TRACE";

    /** Стабильный порядок служебных полей. Дальше — пользовательские ключи. */
    private static final String KEY_TRACER = "tracer";
    /**
     * format() writes these four in this fixed order, and isReservedKey() stops user fields from
     * reusing them.
     */
    private static final String KEY_SESSION = "session";
    private static final String KEY_SEQ = "seq";
    private static final String KEY_EVENT = "event";

    /** Ограничение на длину значения. */
    private static final int MAX_VALUE_LEN_CHARS = 200;

    /** Если сессий стало много, лучше очистить мапу, чем течь памятью. */
    private static final int SESSION_MAP_LIMIT = 64;

    // ============================== Состояние трейсера ==============================

    /** Общий sequence — уникальность sessionId внутри процесса. */
    public final AtomicLong sequence = new AtomicLong(0);

    /** session -> счётчик seq. */
    public final ConcurrentHashMap<String, AtomicLong> sessionCounters = new ConcurrentHashMap<>();

    /** Включение/выключение логирования. */
    public volatile boolean enabled = false;

    /** Тег в logcat. */
    public volatile String tag = "JaTrace";

    /** Уровень логирования (по умолчанию INFO). */
    public volatile int logLevel = Log.INFO;

    /** Имя трейсера (попадает в каждое сообщение). */
    public final String tracerName;

    /**
     * Конструктор.
     *
     * @param tracerName имя трейсера (например, "QuizLogTracer").
     */
    public LogTracer(final String tracerName) {
        // A null or blank name falls back to "Tracer", so every line has a non-empty tracer field.
        final String normalized = trimToNull(tracerName);
        this.tracerName = normalized == null ? "Tracer" : normalized;
    }

    // ============================== Публичное API ==============================

    /**
     * Возвращает новый стабильный идентификатор сессии.
     *
     * <p>
     * Формат: {@code <tracerName>-<prefix>-<ms>-<seq>} или {@code <tracerName>-<ms>-<seq>} если prefix отсутствует.
     * </p>
     *
     * @param prefix префикс (например, moduleName).
     * @return sessionId.
     */
    public String newSession(final String prefix) {
        // Control chars are dropped, whitespace becomes '_' and '|' becomes '/'. If nothing is
        // left, the prefix segment is omitted: name "QuizLogTracer" and prefix "n5 kana" give
        // "QuizLogTracer-n5_kana-<ms>-1".
        final String cleanPrefix = sanitizeId(prefix);
        final long now = System.currentTimeMillis();
        // incrementAndGet starts at 1 and is shared by this instance, so two ids made in the same
        // millisecond still differ in the last segment.
        final long seq = sequence.incrementAndGet();

        final StringBuilder sb = new StringBuilder(64);
        sb.append(tracerName);
        if (cleanPrefix != null) {
            sb.append('-').append(cleanPrefix);
        }
        sb.append('-').append(now);
        sb.append('-').append(seq);

        final String sessionId = sb.toString();

        // The check runs before the insert, so this path leaves at most 64 entries. Clearing also
        // drops the counters of live sessions, and their next event starts again at seq=1.
        if (sessionCounters.size() >= SESSION_MAP_LIMIT) {
            // Защита от утечки: лучше сбросить, чем вырасти до бесконечности.
            sessionCounters.clear();
        }
        // put replaces any existing counter, so a new session's first event always gets seq=1.
        sessionCounters.put(sessionId, new AtomicLong(0));

        return sessionId;
    }

    /**
     * Завершает сессию: пишет финальное событие и очищает счётчик.
     *
     * @param sessionId id сессии.
     */
    public void endSession(final String sessionId) {
        // The id is trimmed the same way log() trims it, so the counter removed is the one log()
        // used.
        final String sid = sessionOrDefault(sessionId);

        if (this.enabled) {
            this.log(sid, "session_end", null);
        }

        // The counter is removed even when logging is disabled. A later event with the same id
        // creates a new counter from seq=1.
        this.sessionCounters.remove(sid);
    }

    /**
     * Логирует событие с полями (переменные аргументы пар ключ/значение).
     *
     * <p>
     * Нечётное число аргументов — допустимо, но без “хвоста”.
     * Некорректные ключи (пустые/не строки) игнорируются.
     * </p>
     *
     * @param sessionId id сессии.
     * @param eventName имя события.
     * @param keyValues пары (ключ, значение).
     */
    public void logKeyValues(final String sessionId, final String eventName, final Object... keyValues) {
        if (keyValues == null || keyValues.length == 0) {
            this.log(sessionId, eventName, null);
            return;
        }

        final TreeMap<String, Object> map = new TreeMap<>();
        // An odd count drops the last element: 5 arguments yield two pairs, the fifth is ignored,
        // and kv_error is added.
        final int length = keyValues.length - (keyValues.length % 2);

        for (int i = 0; i < length; i += 2) {
            final Object rawKey = keyValues[i];
            // A non-String key skips its value too, so later pairs keep their alignment.
            if (!(rawKey instanceof String)) {
                continue; // Ключ обязан быть строкой, иначе пара теряет смысл.
            }
            final String key = sanitizeKey((String) rawKey);
            if (key == null) {
                continue;
            }
            // A repeated key keeps the last value. A null value is kept here but skipped by
            // format().
            map.put(key, keyValues[i + 1]);
        }

        // Added after the user pairs, so it overwrites a user-supplied kv_error.
        if (keyValues.length % 2 != 0) {
            // Нечётность не ломаем: но фиксируем как диагностическое поле.
            map.put("kv_error", "odd_count");
        }

        this.log(sessionId, eventName, map);
    }

    /**
     * Логирует событие с картой полей.
     *
     * @param sessionId id сессии.
     * @param eventName имя события.
     * @param fields поля (может быть null).
     */
    public void log(final String sessionId, final String eventName, final Map<String, ?> fields) {
        // The check comes before any counter lookup, so disabled calls create no counters and use
        // up no seq numbers.
        if (!this.enabled) {
            return; // Дешёвый выход: без сборки строки и сайд-эффектов.
        }

        final String sid = sessionOrDefault(sessionId);
        final String event = normalizeEvent(eventName);

        try {
            // seq is taken before formatting. If format() throws, that number is used up and
            // trace_error is written instead, leaving a gap.
            final AtomicLong counter = this.sessionCounter(sid);
            final long seq = counter.incrementAndGet();

            final String line = this.format(sid, seq, event, fields);
            Log.println(this.logLevel, this.tag, line);
        } catch (final Exception ex) {
            // Никаких throw из логгера: в худшем случае пишем компактную строку error.
            logError(sid);
        }
    }

    /**
     * Включает/выключает логирование.
     *
     * @param enabled true — писать, false — тихий режим.
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    // ============================== Внутренняя связка сессий ==============================

    /** Возвращает счётчик для сессии; если нет — создаёт. */
    public AtomicLong sessionCounter(final String sessionId) {
        // get then putIfAbsent: callers racing on a new session all end up with the same counter.
        AtomicLong counter = this.sessionCounters.get(sessionId);
        if (counter == null) {
            counter = new AtomicLong(0);
            final AtomicLong prev = this.sessionCounters.putIfAbsent(sessionId, counter);
            if (prev != null) {
                counter = prev;
            }
        }

        // After a clear, the returned counter is no longer in the map, so the next event for this
        // session restarts at seq=1.
        if (this.sessionCounters.size() > SESSION_MAP_LIMIT) {
            this.sessionCounters.clear();
        }
        return counter;
    }

    /** Возвращает sessionId или "no_session", если вход пустой. */
    public String sessionOrDefault(final String sessionId) {
        // " abc " and "abc" share one counter. All null or blank ids share the "no_session"
        // counter.
        final String trimmed = trimToNull(sessionId);
        return trimmed == null ? "no_session" : trimmed;
    }

    /** Нормализует имя события или подставляет "event_unknown". */
    public String normalizeEvent(final String eventName) {
        final String trimmed = trimToNull(eventName);
        return trimmed == null ? "event_unknown" : trimmed;
    }

    // ============================== Форматирование строки ==============================

    /**
     * Формирует компактную строку.
     *
     * @param sessionId id сессии.
     * @param seq порядковый номер внутри сессии.
     * @param eventName имя события.
     * @param fields пользовательские поля.
     * @return строка для Log.
     */
    public String format(final String sessionId, final long seq, final String eventName, final Map<String, ?> fields) {
        final StringBuilder sb = new StringBuilder(256);

        sb.append(PREFIX);
        this.appendField(sb, KEY_TRACER, this.formatValue(this.tracerName));
        this.appendField(sb, KEY_SESSION, this.formatValue(sessionId));
        // seq goes through formatValue like the other values, so the header uses the same
        // escaping.
        this.appendField(sb, KEY_SEQ, this.formatValue(String.valueOf(seq)));
        this.appendField(sb, KEY_EVENT, this.formatValue(eventName));

        // Null or empty fields give only the four header fields.
        if (fields == null || fields.isEmpty()) {
            return sb.toString();
        }

        // Стабилизируем порядок: alphabetical, чтобы diff был детерминированным.
        final TreeMap<String, String> sorted = new TreeMap<>();
        for (final Map.Entry<String, ?> entry : fields.entrySet()) {
            // Sanitising can map two keys to one, e.g. "a b" and "a_b". The one kept then depends
            // on the map's iteration order.
            final String key = sanitizeKey(entry.getKey());
            if (key == null || this.isReservedKey(key)) {
                continue;
            }

            final Object value = entry.getValue();
            // Null values are left out entirely rather than written as "null".
            if (value == null) {
                continue;
            }

            final String rendered = this.formatValue(value);
            if (rendered == null) {
                continue;
            }

            sorted.put(key, rendered);
        }

        for (final Map.Entry<String, String> entry : sorted.entrySet()) {
            this.appendField(sb, entry.getKey(), entry.getValue());
        }

        return sb.toString();
    }

    /** Добавляет пробел + ключ + "=" + значение; при null ничего не добавляет. */
    public void appendField(final StringBuilder sb, final String key, final String value) {
        if (key == null || value == null) {
            return;
        }
        sb.append(' ').append(key).append('=').append(value);
    }

    public boolean isReservedKey(final String key) {
        return KEY_TRACER.equals(key)
                || KEY_SESSION.equals(key)
                || KEY_SEQ.equals(key)
                || KEY_EVENT.equals(key);
    }

    /**
     * Форматирование значения.
     *
     * <p>
     * Правила: null -> null (поле пропускается). Коллекции/массивы -> компактный список через запятую.
     * Числа/bool -> как есть. Строка -> обрезка и при наличии пробелов, '=' или кавычек — в кавычках.
     * Переводы строк и табуляция -> пробел, '|' -> '/'.
     * </p>
     */
    public String formatValue(final Object value) {
        final String desc = describe(value);
        if (desc == null) {
            return null;
        }

        String out = escapeValue(desc);

        // Truncation comes before quoting and escaping. A 250-char value becomes its first 199
        // chars plus "…" (200 chars), and quotes can add more.
        if (out.length() > MAX_VALUE_LEN_CHARS) {
            // Оставляем и хвостик, чтобы было видно "и тут что-то было".
            out = out.substring(0, MAX_VALUE_LEN_CHARS - 1) + "…";
        }

        // Computed before quotes are escaped. An empty value is written as "".
        final boolean needQuotes = out.length() == 0 || out.indexOf(' ') >= 0 || out.indexOf('=') >= 0;
        // Any '"' forces quoting: say "hi" is written as "say \"hi\"".
        if (out.indexOf('"') >= 0) {
            out = out.replace("\"", "\\\"");
            return "\"" + out + "\"";
        }
        if (needQuotes) {
            return "\"" + out + "\"";
        }
        return out;
    }

    public String escapeValue(final String s) {
        // Убираем явно “ломающие лог” контролы.
        final StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            final char c = s.charAt(i);
            // Tabs and line breaks become spaces, which then force the value into quotes.
            if (c == '\n' || c == '\r' || c == '\t') {
                sb.append(' ');
                continue;
            }
            if (c == '|') {
                // Пайп заменяется на '/'.
                sb.append('/');
                continue;
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public String describe(final Object value) {
        if (value == null) {
            return null;
        }
        // Enums use name(), not toString(), so overridden text does not appear.
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Enum<?>) {
            return ((Enum<?>) value).name();
        }
        // Iterable is checked before Object[]. Primitive arrays such as int[] are not Object[] and
        // fall through to String.valueOf.
        if (value instanceof Iterable<?>) {
            return joinIterable((Iterable<?>) value);
        }
        if (value instanceof Object[]) {
            return joinArray((Object[]) value);
        }
        return String.valueOf(value);
    }

    /**
     * Same as describe() but without joining, so nested collections inside a list use their own
     * toString.
     */
    public String toText(final Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof CharSequence) {
            return value.toString();
        }
        if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return String.valueOf(value);
        }
        if (value instanceof Enum<?>) {
            return ((Enum<?>) value).name();
        }
        return String.valueOf(value);
    }

    /**
     * Null items are skipped with no separator: [1, null, 3] gives "1,3". An empty iterable gives
     * "", which is written as "".
     */
    public String joinIterable(final Iterable<?> iterable) {
        final StringBuilder sb = new StringBuilder(64);
        boolean any = false;
        for (final Object o : iterable) {
            final String item = toText(o);
            if (item == null) {
                continue;
            }
            if (any) {
                sb.append(',');
            }
            sb.append(item);
            any = true;
        }
        return sb.toString();
    }

    public String joinArray(final Object[] array) {
        final StringBuilder sb = new StringBuilder(64);
        boolean any = false;
        for (final Object o : array) {
            final String item = toText(o);
            if (item == null) {
                continue;
            }
            if (any) {
                sb.append(',');
            }
            sb.append(item);
            any = true;
        }
        return sb.toString();
    }

    /**
     * String.trim removes all leading and trailing chars up to ' ', including control chars.
     */
    public String trimToNull(final String s) {
        if (s == null) {
            return null;
        }
        final String t = s.trim();
        return t.length() == 0 ? null : t;
    }

    public String sanitizeId(final String s) {
        final String trimmed = trimToNull(s);
        if (trimmed == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            final char c = trimmed.charAt(i);
            // Chars up to 31 are removed, so tab and newline never reach the whitespace check.
            if (c <= 31) {
                continue;
            }
            if (Character.isWhitespace(c)) {
                sb.append('_');
            } else if (c == '|') {
                sb.append('/');
            } else {
                sb.append(c);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    public String sanitizeKey(final String key) {
        final String trimmed = trimToNull(key);
        if (trimmed == null) {
            return null;
        }
        final StringBuilder sb = new StringBuilder(trimmed.length());
        for (int i = 0; i < trimmed.length(); i++) {
            final char c = trimmed.charAt(i);
            if (c <= 31) {
                continue;
            }
            // '=' becomes ':' so a key cannot split key=value: "a b=c" becomes "a_b:c".
            if (c == '=') {
                sb.append(':');
                continue;
            }
            // Tab, CR and LF were already dropped above, so only the space reaches this branch.
            if (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
                sb.append('_');
                continue;
            }
            sb.append(c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Writes no seq and does not touch the counter. Every exception is swallowed so log() never
     * throws.
     */
    public void logError(final String sessionId) {
        // Короткий “fail-safe” сигнал об ошибке трейса.
        try {
            final StringBuilder sb = new StringBuilder(128);
            sb.append(PREFIX);
            this.appendField(sb, KEY_TRACER, this.formatValue(this.tracerName));
            this.appendField(sb, KEY_SESSION, this.formatValue(sessionId));
            this.appendField(sb, KEY_EVENT, this.formatValue("trace_error"));
            Log.println(this.logLevel, this.tag, sb.toString());
        } catch (final Exception ignored) {
            // Осознанно ничего не делаем.
        }
    }
}
