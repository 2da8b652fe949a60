package app.model.remote;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.MlKitException;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.model.RemoteModel;

import app.models.ModelClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import com.google.firebase.inject.Provider;
import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Manages registration and downloading of remote models.
 */
public class RemoteModelManager {

  public final Map<Class<? extends RemoteModel>, Provider> providers;

  /**
   * Returns the manager held by the component container rather than building one.
   */
  public static synchronized RemoteModelManager getInstance() {
    return MlKitContext.getInstance().get(RemoteModelManager.class);
  }

  public static class Registration {
    public final Class<? extends RemoteModel> modelClass;
    public final Provider provider;

    public Registration(Class<? extends RemoteModel> modelClass, Provider provider) {
      this.modelClass = modelClass;
      this.provider = provider;
    }

    public final Class<? extends RemoteModel> getModelClass() {
      return modelClass;
    }

    public final Provider getProvider() {
      return provider;
    }
  }

  public RemoteModelManager(Set<Registration> providers) {

    Map<Class<? extends RemoteModel>, Provider> internalMap = new HashMap<>();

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
  public Task download2(RemoteModel model, DownloadConditions conditions) {
    Preconditions.checkNotNull(model, "RemoteModel cannot be null");
    Preconditions.checkNotNull(conditions, "DownloadConditions cannot be null");

    // The lookup uses the exact runtime class, so a subclass of a registered model class is not
    // found and gets the failed task.
    if (providers.containsKey(model.getClass())) {
      return getDownloader(model.getClass()).download(model, conditions);
    }

    // No model type registered, return task with failure
    return Tasks.forException(new MlKitException("Feature model '" + model.getClass().getSimpleName() + "' doesn't have a corresponding " + "modelmanager registered.", 13));
  }

  /**
   * Checks if the model is downloaded or not.
   *
   * @param model the model that is checked for download status.
   * @return Task that indicates whether model is downloaded or not.
   */
  public Task isModelDownloaded2(RemoteModel model) {
    Preconditions.checkNotNull(model, "RemoteModel cannot be null");
    // Unlike download2, an unregistered class throws NullPointerException here instead of
    // returning a failed task.
    return getDownloader(model.getClass()).isModelDownloaded(model);
  }

  public final ModelClient getDownloader(Class<? extends RemoteModel> modelClass) {
    // Throws NullPointerException when no provider is registered for the class; download2 checks
    // containsKey first, so only isModelDownloaded2 reaches this with an unknown class.
    return (ModelClient) Preconditions.checkNotNull(providers.get(modelClass)).get();
  }

}
