package buffer.transform;

import androidx.media3.common.v_2;

/**
 * Transforms the data of an {@link InputBuffer}.
 */
public interface BufferTransform {
  /**
   * Transforms the input buffer.
   *
   * @param inputBuffer input data to transform
   * @return the transform result
   */
  v_2 transform(InputBuffer inputBuffer);
}
