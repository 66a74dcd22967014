/*
 * Declares a FragmentSubcomponent for the support-library Fragment and binds its Builder into the
 * factory map under that class's key. This is kept apart from the framework Fragment binding.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.support.v4.app.Fragment;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.support.FragmentKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultSupportFragmentInstanceModule_SupportFragment
  .FragmentSubcomponent.class)
public abstract class DefaultSupportFragmentInstanceModule_SupportFragment {

  private DefaultSupportFragmentInstanceModule_SupportFragment() {}

  /**
   * This FragmentKey comes from dagger.android.support, so the key is the support Fragment class.
   * It is not android.app.Fragment, which the other fragment module uses.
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
