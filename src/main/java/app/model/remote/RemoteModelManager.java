package app.model.remote;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.MlKitException;

import app.tasks.RecognitionTask;
import app.tasks.TaskUtils;

import app.models.ModelDownloader;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import app.components.ComponentContainer;
import app.providers.DeferredValue;

/**
 * Manages registration and downloading of remote models.
 */
public class RemoteModelManager {

  public final Map<Class<? extends RemoteModelBase>, DeferredValue> providers;

  /**
   * Returns the manager held by the component container rather than building one.
   */
  public static synchronized RemoteModelManager getInstance() {
    return (RemoteModelManager) ComponentContainer.getInstance().get(RemoteModelManager.class);
  }

  public static class Registration {
    public final Class<? extends RemoteModelBase> modelClass;
    public final DeferredValue provider;

    public Registration(Class<? extends RemoteModelBase> modelClass, DeferredValue provider) {
      this.modelClass = modelClass;
      this.provider = provider;
    }

    public final Class<? extends RemoteModelBase> getModelClass() {
      return modelClass;
    }

    public final DeferredValue getProvider() {
      return provider;
    }
  }

  public RemoteModelManager(Set<Registration> providers) {

    Map<Class<? extends RemoteModelBase>, DeferredValue> internalMap = new HashMap<>();

    for (Registration registration : providers) {
      // If two registrations share a class, the later one in set iteration replaces the earlier,
      // so set order decides which wins.
      internalMap.put(registration.getModelClass(), registration.getProvider());
    }

    this.providers = internalMap;

  }

  /**
   * Downloads the given model through the downloader registered for its class.
   *
   * @param model      the remote model to download.
   * @param conditions an extra set of required conditions for downloading a remote model.
   * @return a Task asynchronously after successful completion.
   */
  public RecognitionTask download2(RemoteModelBase model, DownloadConditions conditions) {
    Preconditions.checkNotNull(model, "RemoteModel cannot be null");
    Preconditions.checkNotNull(conditions, "DownloadConditions cannot be null");

    // The lookup uses the exact runtime class, so a subclass of a registered model class is not
    // found and gets the failed task.
    if (providers.containsKey(model.getClass())) {
      return getDownloader(model.getClass()).download(model, conditions);
    }

    // No model type registered, return task with failure
    return TaskUtils.failedTask(new MlKitException("Feature model '" + model.getClass().getSimpleName() + "' doesn't have a corresponding " + "modelmanager registered.", 13));
  }

  /**
   * Checks if the model is downloaded or not.
   *
   * @param model the model that is checked for download status.
   * @return Task that indicates whether model is downloaded or not.
   */
  public RecognitionTask isModelDownloaded2(RemoteModelBase model) {
    Preconditions.checkNotNull(model, "RemoteModel cannot be null");
    // Unlike download2, an unregistered class throws NullPointerException here instead of
    // returning a failed task.
    return getDownloader(model.getClass()).isModelDownloaded(model);
  }

  public final ModelDownloader getDownloader(Class<? extends RemoteModelBase> modelClass) {
    // Throws NullPointerException when no provider is registered for the class; download2 checks
    // containsKey first, so only isModelDownloaded2 reaches this with an unknown class.
    return (ModelDownloader) Preconditions.checkNotNull(providers.get(modelClass)).get();
  }

}
