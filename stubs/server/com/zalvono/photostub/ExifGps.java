// Stand-in for the NAS photo server, written from the app's calls (net/WebApiConnectionManager,
// ImageItem.getPosition): a photo's own GPS position, from its EXIF, as the server indexes it.
package com.zalvono.photostub;

import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.lang.GeoLocation;
import com.drew.metadata.exif.GpsDirectory;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;

final class ExifGps {
    private static final Gson GSON = new Gson();

    private ExifGps() {
    }

    /**
     * The item's data with the position that the photo's EXIF holds, where no position was set
     * for it (Photo.edit gps_lat/gps_lng wins). A copy: the data file keeps only what was set.
     */
    static StubData.Meta withGps(StubData.Meta m, File file) {
        if (m != null && m.lat != null && m.lng != null || !file.isFile()) return m;
        GeoLocation at;
        try {
            GpsDirectory gps = ImageMetadataReader.readMetadata(file).getFirstDirectoryOfType(GpsDirectory.class);
            at = gps == null ? null : gps.getGeoLocation();
        } catch (ImageProcessingException | IOException e) {
            return m;
        }
        if (at == null || at.isZero()) return m;
        StubData.Meta c = m == null ? new StubData.Meta() : GSON.fromJson(GSON.toJson(m), StubData.Meta.class);
        c.lat = at.getLatitude();
        c.lng = at.getLongitude();
        return c;
    }
}
