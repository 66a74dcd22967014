/*
 * Declares ContentProviderSubcomponent and binds its Builder into the factory map under the
 * ContentProvider.class key. The component's dispatcher uses that key to hand a provider to a
 * fresh builder.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.content.ContentProvider;

import dagger.Binds;
import dagger.Module;
import dagger.Subcomponent;
import dagger.android.AndroidInjector;
import dagger.android.ContentProviderKey;
import dagger.multibindings.IntoMap;

@Module(subcomponents = DefaultContentProviderInstanceModule_ContentProvider
  .ContentProviderSubcomponent.class)
public abstract class DefaultContentProviderInstanceModule_ContentProvider {

  private DefaultContentProviderInstanceModule_ContentProvider() {}

  @Binds
  @IntoMap
  @ContentProviderKey(ContentProvider.class)
  abstract AndroidInjector.Factory<? extends ContentProvider> bindAndroidInjectorFactory(
      ContentProviderSubcomponent.Builder builder);

  @Subcomponent
  public interface ContentProviderSubcomponent extends AndroidInjector<ContentProvider> {
    @Subcomponent.Builder
    public abstract class Builder extends AndroidInjector.Builder<ContentProvider> {}
  }
}
