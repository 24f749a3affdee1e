package startup;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import ac.robinson.bookmark.util.BookmarkApi;

/**
 * App-wide startup: the image library (with its Java-only memory and transcoder) and the web service client.
 */
public abstract class AppInitializer {
	public static void start(Application application) {
		Fresco.initialize(application, ImagePipelineConfig.newBuilder(application)
				.setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
				.build());
		BookmarkApi.init();
	}
}
