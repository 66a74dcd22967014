/*
 * Declares ServiceSubcomponent and binds its Builder into the map of AndroidInjector factories
 * under the Service.class key. That map entry is how a Service is matched to its builder.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Service;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ServiceKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DeafultServiceInstanceModule_Service.ServiceSubcomponent.class)
public abstract class DeafultServiceInstanceModule_Service {

  private DeafultServiceInstanceModule_Service() {}

  @Binds
  @IntoMap
  @ServiceKey(Service.class)
  abstract AndroidInjector.Factory<? extends Service> bindAndroidInjectorFactory(
      ServiceSubcomponent.Builder builder);

  @Subcomponent
  public interface ServiceSubcomponent extends AndroidInjector<Service> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<Service> {}
  }
}
