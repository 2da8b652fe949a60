package app.ocr;

import common.KitContext;

import components.DependencyResolver;
import components.InstanceFactory;

/**
 * Needs KitContext in the resolver. Each call builds a new factory.
 */
public final class RecognizerFactoryRegistrar implements InstanceFactory {

  @Override
  public final Object create(DependencyResolver DependencyResolver) {
    return new RecognizerFactory(
    (KitContext) DependencyResolver.get(KitContext.class));
  }

}
