package nativebridge;

import crashdata.CrashReport;
import crashdata.SessionData;

import deferred.DeferredRegistrar;
import deferred.DeferredValue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards native operations to the crash component once it becomes available.
 * Until then, queries return empty results, and open-session requests are handed to the
 * registrar so they run once the component is provided.
 */
public final class DeferredNativeBridge implements NativeComponent {

  /**
   * Returned while the component is not yet set, so callers get a non-null holder whose getters
   * all return null.
   */
  public static final SessionFiles emptyFiles = new NoOpSessionFiles();

  public final DeferredRegistrar componentProvider;
  /**
   * Stays null until the registrar delivers the component, and every query treats null as "no
   * native support".
   */
  public final AtomicReference<NativeComponent> nativeComponent = new AtomicReference<>(null);

  public DeferredNativeBridge(DeferredRegistrar deferredRegistrar) {
    this.componentProvider = deferredRegistrar;
    // Registered in the constructor so the reference is filled as soon as the registrar has the
    // component.
    deferredRegistrar.whenAvailable(this::onNativeComponentAvailable);
  }

  @Override
  public SessionFiles getSessionFiles(String sessionId) {
    NativeComponent current = nativeComponent.get();
    return current == null ? emptyFiles : current.getSessionFiles(sessionId);
  }

  @Override
  public boolean isNativeAvailable() {
    NativeComponent current = nativeComponent.get();
    return current != null && current.isNativeAvailable();
  }

  @Override
  public boolean hasNativeSession(String sessionId) {
    NativeComponent current = nativeComponent.get();
    return current != null && current.hasNativeSession(sessionId);
  }

  @Override
  public void openSession(
      String sessionId, String sessionStartTimestampString, long timestampSeconds, SessionData settings) {
    AppLogger.getLogger().info("Deferring native open session: " + sessionId);

    // Each call queues its own callback, so sessions opened before the component arrives still
    // open once it does.
    componentProvider.whenAvailable(
        deferredComponent -> {
          // The deferred value is cast, so it must hold a NativeComponent or the callback throws.
          NativeComponent realComponent = (NativeComponent) deferredComponent.get();
          realComponent.openSession(
              sessionId, sessionStartTimestampString, timestampSeconds, settings);
        });
  }

  public final void onNativeComponentAvailable(DeferredValue component) {
    AppLogger.getLogger().debug("Crashlytics native component now available.");
    this.nativeComponent.set((NativeComponent) component.get());
  }

  public static final class NoOpSessionFiles implements SessionFiles {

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
    public CrashReport.Entry getSessionDataSink() {
      return null;
    }

    @Override
    public File getDeviceFile() {
      return null;
    }

    @Override
    public File getUserFile() {
      return null;
    }

    @Override
    public File getKeysFile() {
      return null;
    }
  }
}
