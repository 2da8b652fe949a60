package app.ocr;

import common.ExecutorProvider;

import components.DependencyResolver;
import components.InstanceFactory;

/**
 * Needs RecognizerFactory and ExecutorProvider in the resolver. Each call returns a new provider.
 */
public final class RecognizerProviderRegistrar implements InstanceFactory {

  @Override
  public final Object create(DependencyResolver DependencyResolver) {
    return new TextRecognizerProvider(
    (RecognizerFactory) DependencyResolver.get(RecognizerFactory.class),
    (ExecutorProvider) DependencyResolver.get(ExecutorProvider.class));
  }

}
