/*
 * Declares a single invoke hook taking an index map, receiver, function object and coroutine
 * continuation.
 */
package script.bridge;

import objects.ScriptObject;
import kotlin.coroutines.Continuation;

import java.util.Map;

public interface Invoker {

     Object invoke(Map indexMapping,
                  ScriptObject self,
                  ScriptObject function,
                  Continuation context);

}
