/*
 * Builds the app-wide injector for six Android types: Activity, BroadcastReceiver, framework
 * Fragment, Service, ContentProvider and support Fragment. Each type gets a Provider that hands
 * out a fresh subcomponent builder. injectDaggerApplication wraps each provider in a
 * DispatchingAndroidInjector whose map has one entry, keyed by the base class, and stores it in
 * the DaggerApplication. Each builder must be seeded with a non-null instance before it builds a
 * subcomponent, and each subcomponent's inject has an empty body. initialize runs inside the
 * constructor, so every provider field is set before inject can read it.
 */
package com.zalvono.sylib.passcode.injectioin;

import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;

import dagger.android.AndroidInjector;
import dagger.android.DaggerApplication_MembersInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.android.support.DaggerApplication;
import dagger.internal.Preconditions;

import java.util.Collections;

import javax.inject.Provider;

public final class DaggerDefaultApplicationComponent implements DefaultApplicationComponent {
  /**
   * Set once by initialize and read by injectDaggerApplication. Its get() returns a new
   * ActivitySubcomponentBuilder on every call, so a seed never carries over from one activity to
   * the next. The five provider fields below follow the same pattern for their own types.
   */
  private Provider<DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder>
      activitySubcomponentBuilderProvider;

  private Provider<
          DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
              .BroadcastReceiverSubcomponent.Builder>
      broadcastReceiverSubcomponentBuilderProvider;

  private Provider<DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder>
      fragmentSubcomponentBuilderProvider;

  private Provider<DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder>
      serviceSubcomponentBuilderProvider;

  private Provider<
          DefaultContentProviderInstanceModule_ContentProvider
              .ContentProviderSubcomponent.Builder>
      contentProviderSubcomponentBuilderProvider;

  private Provider<
          DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.Builder>
      supportFragmentSubcomponentBuilderProvider;

  /**
   * Builder carries no settings, so building the component is only a matter of running initialize.
   * The provider fields stay null until initialize returns.
   */
  private DaggerDefaultApplicationComponent(Builder builder) {

    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Same result as builder().build(); this works because Builder has nothing to configure.
   */
  public static DefaultApplicationComponent create() {
    return new Builder().build();
  }

  /**
   * Fills all six provider fields with anonymous providers. It must finish before inject, because
   * injectDaggerApplication reads each field once and captures it inside a dispatcher.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.activitySubcomponentBuilderProvider =
        new Provider<DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder>() {
          @Override
          public DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder get() {
            return new ActivitySubcomponentBuilder();
          }
        };
    this.broadcastReceiverSubcomponentBuilderProvider =
        new Provider<DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
            .BroadcastReceiverSubcomponent.Builder>() {
          @Override
          public DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
                  .BroadcastReceiverSubcomponent.Builder
              get() {
            return new BroadcastReceiverSubcomponentBuilder();
          }
        };
    this.fragmentSubcomponentBuilderProvider =
        new Provider<DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder>() {
          @Override
          public DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder get() {
            // Two builder classes wrap a nested type named FragmentSubcomponent. This one belongs
            // to the framework Fragment module, and DSFIM_SF_FragmentSubcomponentBuilder below
            // belongs to the support Fragment module.
            return new DFIM_F_FragmentSubcomponentBuilder();
          }
        };
    this.serviceSubcomponentBuilderProvider =
        new Provider<DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder>() {
          @Override
          public DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder get() {
            return new ServiceSubcomponentBuilder();
          }
        };
    this.contentProviderSubcomponentBuilderProvider =
        new Provider<DefaultContentProviderInstanceModule_ContentProvider
            .ContentProviderSubcomponent.Builder>() {
          @Override
          public DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
                  .Builder
              get() {
            return new ContentProviderSubcomponentBuilder();
          }
        };
    this.supportFragmentSubcomponentBuilderProvider =
        new Provider<DefaultSupportFragmentInstanceModule_SupportFragment
            .FragmentSubcomponent.Builder>() {
          @Override
          public DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.Builder
              get() {
            return new DSFIM_SF_FragmentSubcomponentBuilder();
          }
        };
  }

  /**
   * Entry point for the application object. It delegates to injectDaggerApplication and ignores
   * the returned instance.
   */
  @Override
  public void inject(DaggerApplication application) {
    injectDaggerApplication(application);
  }

  /**
   * Stores six injectors into the application, each a dispatcher backed by a single-entry map. For
   * example, the activity dispatcher's map holds only Activity.class mapped to
   * activitySubcomponentBuilderProvider. Returns the same instance it was given.
   */
  private DaggerApplication injectDaggerApplication(DaggerApplication instance) {
    // The raw (Provider) cast is required because, under Java generics,
    // Provider<ActivitySubcomponent.Builder> is not a subtype of
    // Provider<AndroidInjector.Factory<? extends Activity>>, even though each builder is such a
    // factory. The same cast appears for every type below.
    DaggerApplication_MembersInjector.injectActivityInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>singletonMap(
                Activity.class, (Provider) activitySubcomponentBuilderProvider)));
    DaggerApplication_MembersInjector.injectBroadcastReceiverInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends BroadcastReceiver>, Provider<AndroidInjector.Factory<? extends BroadcastReceiver>>>singletonMap(
                BroadcastReceiver.class,
                (Provider) broadcastReceiverSubcomponentBuilderProvider)));
    DaggerApplication_MembersInjector.injectFragmentInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>singletonMap(
                Fragment.class, (Provider) fragmentSubcomponentBuilderProvider)));
    DaggerApplication_MembersInjector.injectServiceInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(
                Service.class, (Provider) serviceSubcomponentBuilderProvider)));
    DaggerApplication_MembersInjector.injectContentProviderInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends ContentProvider>, Provider<AndroidInjector.Factory<? extends ContentProvider>>>singletonMap(
                ContentProvider.class, (Provider) contentProviderSubcomponentBuilderProvider)));
    // Marks the instance as injected once the five framework injectors are stored. The
    // support-fragment injector comes next, through dagger.android.support's members injector,
    // because that field belongs to the support DaggerApplication.
    DaggerApplication_MembersInjector.injectSetInjected(instance);
    dagger.android.support.DaggerApplication_MembersInjector.injectSupportFragmentInjector(
        instance,
        DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(
            Collections.<Class<? extends android.support.v4.app.Fragment>, Provider<AndroidInjector.Factory<? extends android.support.v4.app.Fragment>>>singletonMap(
                android.support.v4.app.Fragment.class,
                (Provider) supportFragmentSubcomponentBuilderProvider)));
    return instance;
  }

  /**
   * Holds the activity between seedInstance and build. The provider creates a new builder for each
   * request.
   */
  private final class ActivitySubcomponentBuilder
      extends DefaultActivityInstanceModule_Activity.ActivitySubcomponent.Builder {
    private Activity seedInstance;

    @Override
    public DefaultActivityInstanceModule_Activity.ActivitySubcomponent build() {
      // Enforces call order: if build is reached before seedInstance, it throws
      // IllegalStateException with the message "android.app.Activity must be set".
      if (seedInstance == null) {
        throw new IllegalStateException(Activity.class.getCanonicalName() + " must be set");
      }
      return new ActivitySubcomponentImpl(this);
    }

    @Override
    public void seedInstance(Activity instance) {
      // checkNotNull rejects a null activity here. As a result, the check in build fires only when
      // seedInstance was never called.
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Created once per seeded activity. Its inject has an empty body, so the activity passes through
   * unchanged.
   */
  private final class ActivitySubcomponentImpl
      implements DefaultActivityInstanceModule_Activity.ActivitySubcomponent {
    private ActivitySubcomponentImpl(ActivitySubcomponentBuilder builder) {}

    @Override
    public void inject(Activity activity) {}
  }

  /**
   * Follows the same seed-then-build rules as ActivitySubcomponentBuilder, applied to a
   * BroadcastReceiver.
   */
  private final class BroadcastReceiverSubcomponentBuilder
      extends DefaultBroadcastReceiverInstanceModule_BroadcastReceiver
          .BroadcastReceiverSubcomponent.Builder {
    private BroadcastReceiver seedInstance;

    @Override
    public DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.BroadcastReceiverSubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            BroadcastReceiver.class.getCanonicalName() + " must be set");
      }
      return new BroadcastReceiverSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(BroadcastReceiver instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * The empty inject leaves the receiver as it was.
   */
  private final class BroadcastReceiverSubcomponentImpl
      implements DefaultBroadcastReceiverInstanceModule_BroadcastReceiver.
              BroadcastReceiverSubcomponent {
    private BroadcastReceiverSubcomponentImpl(BroadcastReceiverSubcomponentBuilder builder) {}

    @Override
    public void inject(BroadcastReceiver receiver) {}
  }

  /**
   * Same seed-then-build rules for android.app.Fragment; an unseeded build names that class in its
   * exception message.
   */
  private final class DFIM_F_FragmentSubcomponentBuilder
      extends DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent.Builder {
    private Fragment seedInstance;

    @Override
    public DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(Fragment.class.getCanonicalName() + " must be set");
      }
      return new DFIM_F_FragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(Fragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class DFIM_F_FragmentSubcomponentImpl
      implements DefaultFragmentInstanceModule_Fragment.FragmentSubcomponent {
    private DFIM_F_FragmentSubcomponentImpl(DFIM_F_FragmentSubcomponentBuilder builder) {}

    @Override
    public void inject(Fragment fragment) {}
  }

  /**
   * Same seed-then-build rules for a Service; build throws if no service was seeded.
   */
  private final class ServiceSubcomponentBuilder
      extends DeafultServiceInstanceModule_Service.ServiceSubcomponent.Builder {
    private Service seedInstance;

    @Override
    public DeafultServiceInstanceModule_Service.ServiceSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(Service.class.getCanonicalName() + " must be set");
      }
      return new ServiceSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(Service instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class ServiceSubcomponentImpl
      implements DeafultServiceInstanceModule_Service.ServiceSubcomponent {
    private ServiceSubcomponentImpl(ServiceSubcomponentBuilder builder) {}

    @Override
    public void inject(Service service) {}
  }

  /**
   * Same seed-then-build rules for a ContentProvider.
   */
  private final class ContentProviderSubcomponentBuilder
      extends DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
          .Builder {
    private ContentProvider seedInstance;

    @Override
    public DefaultContentProviderInstanceModule_ContentProvider.ContentProviderSubcomponent
        build() {
      if (seedInstance == null) {
        throw new IllegalStateException(ContentProvider.class.getCanonicalName() + " must be set");
      }
      return new ContentProviderSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(ContentProvider instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  private final class ContentProviderSubcomponentImpl
      implements DefaultContentProviderInstanceModule_ContentProvider.
              ContentProviderSubcomponent {
    private ContentProviderSubcomponentImpl(ContentProviderSubcomponentBuilder builder) {}

    @Override
    public void inject(ContentProvider provider) {}
  }

  /**
   * Same seed-then-build rules for the support-library Fragment; the error message uses that
   * class's canonical name.
   */
  private final class DSFIM_SF_FragmentSubcomponentBuilder
      extends DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent.Builder {
    private android.support.v4.app.Fragment seedInstance;

    @Override
    public DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent build() {
      if (seedInstance == null) {
        throw new IllegalStateException(
            android.support.v4.app.Fragment.class.getCanonicalName() + " must be set");
      }
      return new DSFIM_SF_FragmentSubcomponentImpl(this);
    }

    @Override
    public void seedInstance(android.support.v4.app.Fragment instance) {
      this.seedInstance = Preconditions.checkNotNull(instance);
    }
  }

  /**
   * Its inject has an empty body, so support fragments are left unchanged.
   */
  private final class DSFIM_SF_FragmentSubcomponentImpl
      implements DefaultSupportFragmentInstanceModule_SupportFragment.FragmentSubcomponent {
    private DSFIM_SF_FragmentSubcomponentImpl(DSFIM_SF_FragmentSubcomponentBuilder builder) {}

    @Override
    public void inject(android.support.v4.app.Fragment fragment) {}
  }

  /**
   * Holds no state. Because the component's constructor is private, build here and create are the
   * only ways to obtain a component.
   */
  public static final class Builder {
    private Builder() {}

    public DefaultApplicationComponent build() {
      return new DaggerDefaultApplicationComponent(this);
    }
  }
}
