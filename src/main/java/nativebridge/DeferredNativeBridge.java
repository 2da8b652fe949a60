/*
 * The class registers onNativeComponentAvailable with the deferred when it is constructed. That
 * callback fills an AtomicReference, and every query method reads it without locking. Until the
 * reference is set, getSessionFileProvider returns a shared NoOpSessionFiles whose getters all
 * return null, and both crash-data checks return false. prepareNativeSession never reads the
 * reference. Each call instead registers its own whenAvailable callback, which fetches the
 * component from the deferred provider and forwards the call with the same arguments. The order of
 * sessions prepared before availability is left to the deferred.
 */
package nativebridge;

import com.google.firebase.crashlytics.internal.CrashlyticsNativeComponent;
import com.google.firebase.crashlytics.internal.Logger;
import com.google.firebase.crashlytics.internal.NativeSessionFileProvider;
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport;
import com.google.firebase.crashlytics.internal.model.StaticSessionData;

import com.google.firebase.inject.Deferred;
import com.google.firebase.inject.Provider;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards native operations to the crash component once it becomes available.
 * Until then, queries return empty results, and open-session requests are handed to the
 * registrar so they run once the component is provided.
 */
public final class DeferredNativeBridge implements CrashlyticsNativeComponent {

  /**
   * One shared instance serves every session, because it holds no state and each getter returns
   * null.
   */
  public static final NativeSessionFileProvider emptyFiles = new NoOpSessionFiles();

  public final Deferred componentProvider;
  /**
   * Null until the deferred supplies the component. Writes from the callback are seen by readers
   * on other threads.
   */
  public final AtomicReference<CrashlyticsNativeComponent> nativeComponent = new AtomicReference<>(null);

  public DeferredNativeBridge(Deferred deferredRegistrar) {
    this.componentProvider = deferredRegistrar;
    deferredRegistrar.whenAvailable(this::onNativeComponentAvailable);
  }

  @Override
  public NativeSessionFileProvider getSessionFileProvider(String sessionId) {
    CrashlyticsNativeComponent current = nativeComponent.get();
    // Reads the reference once into a local, so the null check and the call use the same value
    // even if it is set in between.
    return current == null ? emptyFiles : current.getSessionFileProvider(sessionId);
  }

  @Override
  public boolean hasCrashDataForCurrentSession() {
    CrashlyticsNativeComponent current = nativeComponent.get();
    return current != null && current.hasCrashDataForCurrentSession();
  }

  @Override
  public boolean hasCrashDataForSession(String sessionId) {
    CrashlyticsNativeComponent current = nativeComponent.get();
    // Stays false before the component arrives, even for a session that may later have crash data.
    return current != null && current.hasCrashDataForSession(sessionId);
  }

  @Override
  public void prepareNativeSession(
      String sessionId, String sessionStartTimestampString, long timestampSeconds, StaticSessionData settings) {
    Logger.getLogger().i("Deferring native open session: " + sessionId);

    componentProvider.whenAvailable(
        deferredComponent -> {
          // The deferred value is cast, so it must hold a CrashlyticsNativeComponent or the callback throws.
          CrashlyticsNativeComponent realComponent = (CrashlyticsNativeComponent) deferredComponent.get();
          realComponent.prepareNativeSession(
              sessionId, sessionStartTimestampString, timestampSeconds, settings);
        });
  }

  public final void onNativeComponentAvailable(Provider component) {
    Logger.getLogger().d("Crashlytics native component now available.");
    // The provider's value is cast, so the deferred must hold a CrashlyticsNativeComponent. A
    // later call replaces the earlier value.
    this.nativeComponent.set((CrashlyticsNativeComponent) component.get());
  }

  /**
   * Each getter returns null, including getApplicationExitInto, so callers must treat a null file
   * or exit info as "nothing recorded".
   */
  public static final class NoOpSessionFiles implements NativeSessionFileProvider {

    @Override
    public File getSessionFile() {
      return null;
    }

    @Override
    public File getMetadataFile() {
      return null;
    }

    @Override
    public File getBinaryImagesFile() {
      return null;
    }

    @Override
    public CrashlyticsReport.ApplicationExitInfo getApplicationExitInto() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getAppFile() {
      return null;
    }

    @Override
    public File getOsFile() {
      return null;
    }
  }
}
