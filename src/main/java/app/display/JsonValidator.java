package app.display;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.io.StringReader;

/**
 * Central place to validate JSON strings.
 */
@SuppressWarnings("unused")
public abstract class JsonValidator {

    /**
     * A single shared instance; Gson instances can be used from several threads.
     */
    public static final Gson gson = new Gson();

    /**
     * Returns {@code true} if {@code input} is not blank and can be parsed as JSON.
     *
     * @param input the candidate string
     * @return true when JSON is valid, false otherwise
     */
    public static boolean isValidJson(@Nullable String input) {
        // Null, empty and whitespace-only input fail without any parsing.
        if (input == null || input.trim().isEmpty()) return false;

        try {
            JsonReader reader = new JsonReader(new StringReader(input));
            gson.getAdapter(Object.class).read(reader);
            return reader.peek() == JsonToken.END_DOCUMENT;
        } catch (JsonParseException | IllegalStateException | IOException ex) {
            return false;
        }
    }
}
