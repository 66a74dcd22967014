/*
 * Asks Dagger, through @ContributesAndroidInjector, for a ContentProvider injector subcomponent.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.ContentProvider;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DefaultContentProviderInstanceModule {

  @ContributesAndroidInjector
  abstract ContentProvider contentProvider();
}
