package app.model.remote;

/** Remote model that passes null for every base constructor argument. */
public abstract class RemoteModel extends com.google.mlkit.common.model.RemoteModel {

  protected RemoteModel() {
    // Every subclass passes null for all three base arguments.
    super(null, null, null);
  }

}
