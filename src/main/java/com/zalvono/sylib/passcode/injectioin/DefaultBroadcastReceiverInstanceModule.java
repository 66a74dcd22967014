/*
 * Asks Dagger, through @ContributesAndroidInjector, for a BroadcastReceiver injector subcomponent.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.BroadcastReceiver;

import dagger.Module;
import dagger.android.ContributesAndroidInjector;

@Module
public abstract class DefaultBroadcastReceiverInstanceModule {

  @ContributesAndroidInjector
  abstract BroadcastReceiver broadcastReceiver();
}
