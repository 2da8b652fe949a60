package objects;

/**
 * An object of the script side as the bridge hands it over (Value.toObject(), Invoker's receiver
 * and function). The bridge reads nothing from it.
 */
public interface ScriptObject {
}
