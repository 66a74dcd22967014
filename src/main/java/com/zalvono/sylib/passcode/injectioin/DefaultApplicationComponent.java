package com.zalvono.sylib.passcode.injectioin;

import dagger.Component;
import dagger.android.AndroidInjector;
import dagger.android.support.AndroidSupportInjectionModule;
import dagger.android.support.DaggerApplication;

/**
 * Application component of a PasscodeApplication: one injector per Android framework type, from the
 * default instance modules. DaggerDefaultApplicationComponent implements it.
 */
@Component(modules = {
        AndroidSupportInjectionModule.class,
        DefaultActivityInstanceModule.class,
        DefaultBroadcastReceiverInstanceModule.class,
        DefaultFragmentInstanceModule.class,
        DeafultServiceInstanceModule.class,
        DefaultContentProviderInstanceModule.class,
        DefaultSupportFragmentInstanceModule.class})
public interface DefaultApplicationComponent extends AndroidInjector<DaggerApplication> {
    @Override
    void inject(DaggerApplication application);
}
