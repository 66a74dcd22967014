/*
 * Asks Dagger, through @ContributesAndroidInjector, for an injector subcomponent for the
 * support-library Fragment.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.support.v4.app.Fragment;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DefaultSupportFragmentInstanceModule {

  @ContributesAndroidInjector
  abstract Fragment supportFragment();
}
