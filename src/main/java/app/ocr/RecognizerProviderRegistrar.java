package app.ocr;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.mlkit.common.sdkinternal.ExecutorSelector;

/**
 * Needs RecognizerFactory and ExecutorSelector in the resolver. Each call returns a new provider.
 */
public final class RecognizerProviderRegistrar implements ComponentFactory {

  @Override
  public final Object create(ComponentContainer DependencyResolver) {
    return new TextRecognizerProvider(
    DependencyResolver.get(RecognizerFactory.class),
    DependencyResolver.get(ExecutorSelector.class));
  }

}
