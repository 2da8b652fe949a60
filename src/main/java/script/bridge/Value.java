package script.bridge;

import constants.Undefined;
import jsobject.JsObject;
import execution.ExecutionContext;

public interface Value {

    Object call(ExecutionContext context);

    Double toNumber();

    Boolean toBoolean();

    JsObject toObject();

    abstract class Fallbacks {

        /**
         * Ignores both arguments and always returns Undefined.INSTANCE. It serves as the shared
         * default for call.
         */
        public static Object defaultCall(Value self, ExecutionContext context) {
            return Undefined.INSTANCE;
        }
    }

}
