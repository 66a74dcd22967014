/*
 * Declares ActivitySubcomponent and binds its Builder into the factory map under the
 * Activity.class key. The component's dispatcher uses that key to find the builder for an
 * activity.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.ActivityKey;
import dagger.android.AndroidInjector;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultActivityInstanceModule_Activity.ActivitySubcomponent.class)
public abstract class DefaultActivityInstanceModule_Activity {

  private DefaultActivityInstanceModule_Activity() {}

  @Binds
  @IntoMap
  @ActivityKey(Activity.class)
  abstract AndroidInjector.Factory<? extends Activity> bindAndroidInjectorFactory(
      ActivitySubcomponent.Builder builder);

  @Subcomponent
  public interface ActivitySubcomponent extends AndroidInjector<Activity> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<Activity> {}
  }
}
