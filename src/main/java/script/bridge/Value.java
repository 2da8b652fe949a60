package script.bridge;

import kotlin.Unit;
import objects.ScriptObject;
import kotlin.coroutines.Continuation;

public interface Value {

    Object call(Continuation context);

    Double toNumber();

    Boolean toBoolean();

    ScriptObject toObject();

    abstract class Fallbacks {

        /**
         * Ignores both arguments and always returns Unit.INSTANCE. It serves as the shared
         * default for call.
         */
        public static Object defaultCall(Value self, Continuation context) {
            return Unit.INSTANCE;
        }
    }

}
