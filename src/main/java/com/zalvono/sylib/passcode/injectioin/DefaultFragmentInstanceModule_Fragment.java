/*
 * Declares FragmentSubcomponent for android.app.Fragment and binds its Builder into the factory
 * map under the Fragment.class key.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.FragmentKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.class)
public abstract class DefaultFragmentInstanceModule_Fragment {

  private DefaultFragmentInstanceModule_Fragment() {}

  /**
   * This uses dagger.android.FragmentKey, which matches the framework Fragment. The support module
   * uses the support-library key instead.
   */
  @Binds
  @IntoMap
  @FragmentKey(Fragment.class)
  abstract AndroidInjector.Factory<? extends Fragment> bindAndroidInjectorFactory(
      FragmentSubcomponent.Builder builder);

  @Subcomponent
  public interface FragmentSubcomponent extends AndroidInjector<Fragment> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<Fragment> {}
  }
}
