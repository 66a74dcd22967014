/*
 * Stand-in for the Android glue of the UPnP library: the older library shipped this interface as
 * org.fourthline.cling.android.AndroidUpnpService, its successor org.jupnp (served) does not.
 * Written from its callers, not from the library's source. MyUpnpService hands an object of this
 * type back from onBind, and PlayerManager casts the bound IBinder to it.
 */
package org.jupnp.android;

import org.jupnp.UpnpService;
import org.jupnp.controlpoint.ControlPoint;
import org.jupnp.registry.Registry;

/**
 * What a bound UPnP service gives its clients: the running UPnP stack, its registry of known
 * devices and the control point that searches for devices and sends them actions.
 */
public interface AndroidUpnpService {

    UpnpService get();

    Registry getRegistry();

    ControlPoint getControlPoint();
}
