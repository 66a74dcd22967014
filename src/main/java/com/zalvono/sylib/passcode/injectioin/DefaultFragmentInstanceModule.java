/*
 * Asks Dagger, through @ContributesAndroidInjector, for an injector subcomponent for the framework
 * Fragment.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Fragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DefaultFragmentInstanceModule {

  @ContributesAndroidInjector
  abstract Fragment fragment();
}
