package com.zalvono.dsphoto;

import android.content.Context;

import com.google.android.gms.maps.internal.zzbz;
import com.google.android.gms.maps.internal.zze;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host has Google Play services with its maps module: where the Maps SDK loads the module's
 * map creator from the installed services app (and answers "not available" on a host without
 * it), it gets the host's stand-in, {@link HostMap}. MapsInitializer then answers SUCCESS and a
 * map fragment's getMapAsync hands the app a map.
 */
@Implements(value = zzbz.class, isInAndroidSdk = false)
public class ShadowMapsModule {
    @Implementation
    protected static zze zza(Context context) {
        return HostMap.module();
    }
}
