/*
 * Gives every marker cluster the same red default marker icon, anchored at its center, whatever
 * markers the cluster holds; one ClusterOptions object is kept and updated on each call.
 */
package com.zalvono.dsphoto.mapviewballoons;

import com.androidmapsextensions.ClusterOptions;
import com.androidmapsextensions.ClusterOptionsProvider;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.List;

public class ImageClusterOptionsProvider implements ClusterOptionsProvider {

    private ClusterOptions clusterOptions;

    public ImageClusterOptionsProvider() {
        this.clusterOptions = new ClusterOptions().anchor(0.5f, 0.5f);
    }

    @Override
    public ClusterOptions getClusterOptions(List<Marker> markerList) {
        BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);

        return clusterOptions.icon(icon);
    }

}
