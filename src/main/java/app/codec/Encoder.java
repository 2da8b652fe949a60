/*
 * Contract for writing any value to an untyped output, possibly throwing IOException.
 */
package app.codec;

import java.io.IOException;

public interface Encoder {
  void encode(Object value, Object output) throws IOException;
}
