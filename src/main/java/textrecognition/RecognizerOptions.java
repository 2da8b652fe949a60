/*
 * Read-only accessors for a recognizer's settings: URL, name, path, executor, version, priority,
 * cache key, language tag and enabled flag.
 */
package textrecognition;

import java.util.concurrent.Executor;

public interface RecognizerOptions {
	String getUrl();


	boolean isEnabled();

	String getName();

	String getPath();

	Executor getExecutor();

	int getVersion();

	int getPriority();

	String getCacheKey();

	String getLanguageTag();
}
