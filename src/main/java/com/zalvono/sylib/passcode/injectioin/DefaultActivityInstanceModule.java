/*
 * Asks Dagger, through @ContributesAndroidInjector, for an Activity injector subcomponent.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DefaultActivityInstanceModule {

  @ContributesAndroidInjector
  abstract Activity activity();
}
