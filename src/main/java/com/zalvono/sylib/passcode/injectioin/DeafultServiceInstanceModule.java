/*
 * Asks Dagger, through @ContributesAndroidInjector, for a Service injector subcomponent.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Service;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DeafultServiceInstanceModule {

  @ContributesAndroidInjector
  abstract Service service();
}
