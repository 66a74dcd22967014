package com.zalvono.dsphoto;

import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.MemoryChunkType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host limit: Fresco's native memory chunks live in its imagepipeline .so, which the JVM host
 * can't load. Fresco's Java-memory chunks do the same work, so the pipeline keeps fetched bytes in
 * Java memory here (declared in robolectric.properties).
 */
@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected int getMemoryChunkType() {
        return MemoryChunkType.BUFFER_MEMORY;
    }
}
