/*
 * Supplies a TestManager to the dependency graph by asking AppOrmModule to build one from the
 * Context given by contextProvider. create is the static entry point, and get does the work on
 * each call.
 */
package com.mivirel.android.domiciliosbogota.common.di.modules;

import android.content.Context;

import com.mivirel.android.domiciliosbogota.clients.storage.database.abtest.TestManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppOrmModule_TestManagerFactory implements Factory<TestManager> {
  private final AppOrmModule module;

  private final Provider<Context> contextProvider;

  public AppOrmModule_TestManagerFactory(AppOrmModule module, Provider<Context> contextProvider) {
    // These asserts run only when Java assertions are enabled; otherwise a null argument is stored
    // as is and fails later, in get.
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public TestManager get() {
    // Each call fetches the Context and calls testManager again, since nothing is cached here; a
    // null result makes checkNotNull throw instead of passing null on.
    return Preconditions.checkNotNull(
        module.testManager(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<TestManager> create(
      AppOrmModule module, Provider<Context> contextProvider) {
    return new AppOrmModule_TestManagerFactory(module, contextProvider);
  }

}
