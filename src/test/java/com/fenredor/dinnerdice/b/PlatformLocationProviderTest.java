/*
 * Feeds fixes from different providers straight into onLocationChanged and checks which fix
 * getLastLocation keeps: passive gives way to network, network to GPS, and a later network fix
 * does not replace GPS.
 */
package com.fenredor.dinnerdice.b;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformLocationProviderTest {

    private final PlatformLocationProvider provider = new PlatformLocationProvider(RuntimeEnvironment.getApplication());

    /**
     * Returns the provider of the kept fix, not the one just offered.
     */
    private String offer(String provider) {
        this.provider.onLocationChanged(new Location(provider));
        return this.provider.getLastLocation().getProvider();
    }

    @Test
    public void gpsIsKeptOverNetworkAndPassiveIsReplaced() {
        assertEquals(LocationManager.PASSIVE_PROVIDER, offer(LocationManager.PASSIVE_PROVIDER));
        assertEquals(LocationManager.NETWORK_PROVIDER, offer(LocationManager.NETWORK_PROVIDER));
        assertEquals(LocationManager.GPS_PROVIDER, offer(LocationManager.GPS_PROVIDER));
        assertEquals(LocationManager.GPS_PROVIDER, offer(LocationManager.NETWORK_PROVIDER));
    }
}
