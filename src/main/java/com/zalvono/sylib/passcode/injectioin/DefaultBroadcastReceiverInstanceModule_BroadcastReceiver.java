/*
 * Declares BroadcastReceiverSubcomponent and binds its Builder into the factory map under the
 * BroadcastReceiver.class key. The component's dispatcher uses that key to hand a receiver to a
 * fresh builder.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.BroadcastReceiver;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.BroadcastReceiverKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents =
  DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent
  .class)
public abstract class DefaultBroadcastReceiverInstanceModule_BroadcastReceiver {

  private DefaultBroadcastReceiverInstanceModule_BroadcastReceiver() {}

  @Binds
  @IntoMap
  @BroadcastReceiverKey(BroadcastReceiver.class)
  abstract AndroidInjector.Factory<? extends BroadcastReceiver> bindAndroidInjectorFactory(
      BroadcastReceiverSubcomponent.Builder builder);

  @Subcomponent
  public interface BroadcastReceiverSubcomponent extends AndroidInjector<BroadcastReceiver> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<BroadcastReceiver> {}
  }
}
