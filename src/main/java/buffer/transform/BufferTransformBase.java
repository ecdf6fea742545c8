package buffer.transform;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;

import androidx.media3.common.util.Assertions;

/**
 * Base class for implementations of {@link BufferTransform}.
 */
public abstract class BufferTransformBase implements BufferTransform {
  /**
   * Processes the input buffer.
   *
   * @param input to be processed
   * @param data the input's array-backed data
   * @return the result
   */
  protected abstract Metadata decode(MetadataInputBuffer input, ByteBuffer data);

  @Override
  public final Metadata transform(MetadataInputBuffer input) {
    // The buffer comes from the input itself, so decode sees the same bytes and the same position.
    ByteBuffer data = Assertions.checkNotNull(input.data);
    // Only array-backed buffers at position zero with no array offset are accepted.
    Assertions.checkArgument(data.position() == 0 && data.hasArray() && data.arrayOffset() == 0);
    // With position and array offset both zero, data.array()[i] is byte i of the input.
    return decode(input, data);
  }
}
