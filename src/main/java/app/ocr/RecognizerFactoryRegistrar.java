package app.ocr;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.MlKitContext;

/**
 * Needs MlKitContext in the resolver. Each call builds a new factory.
 */
public final class RecognizerFactoryRegistrar implements ComponentFactory {

  @Override
  public final Object create(ComponentContainer DependencyResolver) {
    return new RecognizerFactory(
    DependencyResolver.get(MlKitContext.class));
  }

}
