package com.zalvono.dsphoto;

import com.facebook.imagepipeline.core.ImagePipelineExperiments;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host limit: Fresco's native transcoder and decoders need .so files the JVM host can't load, so
 * Fresco runs with native code off and decodes through the platform (declared in
 * robolectric.properties).
 */
@Implements(ImagePipelineExperiments.class)
public class ShadowImagePipelineExperiments {
    @Implementation
    protected boolean isNativeCodeDisabled() {
        return true;
    }
}
