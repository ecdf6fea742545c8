package buffer.transform;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

/**
 * Transforms the data of an {@link MetadataInputBuffer}.
 */
public interface BufferTransform {
  /**
   * Transforms the input buffer.
   *
   * @param inputBuffer input data to transform
   * @return the transform result
   */
  Metadata transform(MetadataInputBuffer inputBuffer);
}
