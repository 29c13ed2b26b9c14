/*
 * Supplies a TermsManager to the dependency graph by asking AppOrmModule to build one from the
 * Context given by contextProvider. create is the static entry point, and get does the work on
 * each call.
 */
package com.mivirel.android.domiciliosbogota.common.di.modules;

import android.content.Context;

import com.mivirel.android.domiciliosbogota.clients.storage.database.terms.TermsManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppOrmModule_TermsManagerFactory implements Factory<TermsManager> {
  private final AppOrmModule module;

  private final Provider<Context> contextProvider;

  public AppOrmModule_TermsManagerFactory(AppOrmModule module, Provider<Context> contextProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // as is and fails later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TermsManager get() {
    // Each call fetches the Context and calls termsManager again, since nothing is cached here; a
    // null result makes checkNotNull throw instead of passing null on.
    return Preconditions.checkNotNull(
        module.termsManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TermsManager> create(
      AppOrmModule module, Provider<Context> contextProvider) {
    return new AppOrmModule_TermsManagerFactory(module, contextProvider);
  }

}
