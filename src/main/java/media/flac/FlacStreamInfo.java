/*
 * Holds the fields of a FLAC STREAMINFO block and works out from them what a media3 player needs.
 * The public constructor decodes the packed bit fields from a byte array. The with-methods return
 * new copies that add a seek table or metadata and leave this object as it was, because every
 * field is final. Derived values are an estimated frame size, the duration, a sample index for a
 * seek time, a media3 Format, and frame-header codes for the sample rate and bit depth.
 */
package media.flac;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.Util;

import java.util.Collections;
import java.util.List;

public final class FlacStreamInfo {

    public final int minBlockSize;
    public final int maxBlockSize;
    public final int minFrameSize;
    public final int maxFrameSize;
    public final int sampleRate;
    /**
     * The FLAC frame-header code for sampleRate, or -1 when the rate has no dedicated code.
     */
    public final int sampleRateCode;
    public final int channelCount;
    public final int bitsPerSample;
    public final int bitDepthCode;
    /**
     * Read from a 36-bit field, so it needs a long.
     */
    public final long totalSamples;
    @Nullable
    public final SeekTable seekTable;

    /**
     * Metadata carried along by the with-methods and placed before any metadata passed to
     * applyMetadata or buildFormat; it may be null.
     */
    private final Metadata metadata;

    /**
     * Reads 144 bits, that is 18 bytes, from initialPosition, in field widths 16, 16, 24, 24, 20,
     * 3, 5 and 36; any later bytes of the block are not read here.
     */
    public FlacStreamInfo(byte[] data, int initialPosition) {
        ParsableBitArray scratch = new ParsableBitArray(data);
        // ParsableBitArray positions are in bits, so the byte offset is multiplied by 8.
        scratch.setPosition(initialPosition * 8);
        this.minBlockSize = scratch.readBits(16);
        this.maxBlockSize = scratch.readBits(16);
        this.minFrameSize = scratch.readBits(24);
        this.maxFrameSize = scratch.readBits(24);
        this.sampleRate = scratch.readBits(20);
        this.sampleRateCode = sampleRateToCode(sampleRate);
        // Channel count and bit depth are stored minus one, so a raw 1 means 2 channels and a raw
        // 15 means 16 bits.
        this.channelCount = scratch.readBits(3) + 1;
        this.bitsPerSample = scratch.readBits(5) + 1;
        this.bitDepthCode = bitDepthToCode(bitsPerSample);
        this.totalSamples = scratch.readBitsToLong(36);
        this.seekTable = null;
        this.metadata = null;
    }

    private FlacStreamInfo(
            int minBlockSize,
            int maxBlockSize,
            int minFrameSize,
            int maxFrameSize,
            int sampleRate,
            int channelCount,
            int bitsPerSample,
            long totalSamples,
            @Nullable SeekTable seekTable,
            @Nullable Metadata metadata) {
        this.minBlockSize = minBlockSize;
        this.maxBlockSize = maxBlockSize;
        this.minFrameSize = minFrameSize;
        this.maxFrameSize = maxFrameSize;
        this.sampleRate = sampleRate;
        this.sampleRateCode = sampleRateToCode(sampleRate);
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
        this.bitDepthCode = bitDepthToCode(bitsPerSample);
        this.totalSamples = totalSamples;
        this.seekTable = seekTable;
        this.metadata = metadata;
    }

    /**
     * Copies every field and appends the given entries after any metadata already held.
     */
    public FlacStreamInfo withVorbisComments(List<? extends Metadata.Entry> entries) {
        Metadata updatedMetadata = applyMetadata(new Metadata(entries));
        return new FlacStreamInfo(
                minBlockSize,
                maxBlockSize,
                minFrameSize,
                maxFrameSize,
                sampleRate,
                channelCount,
                bitsPerSample,
                totalSamples,
                seekTable,
                updatedMetadata);
    }

    /**
     * Replaces only the seek table; passing null gives a copy without one.
     */
    public FlacStreamInfo withSeekTable(@Nullable SeekTable newSeekTable) {
        return new FlacStreamInfo(
                minBlockSize,
                maxBlockSize,
                minFrameSize,
                maxFrameSize,
                sampleRate,
                channelCount,
                bitsPerSample,
                totalSamples,
                newSeekTable,
                metadata);
    }

    public FlacStreamInfo withMetadataFrames(List frames) {
        Metadata pictureMetadata = applyMetadata(new Metadata(frames));
        return new FlacStreamInfo(
                minBlockSize,
                maxBlockSize,
                minFrameSize,
                maxFrameSize,
                sampleRate,
                channelCount,
                bitsPerSample,
                totalSamples,
                seekTable,
                pictureMetadata);
    }

    /**
     * With a known maximum frame size the estimate is the midpoint plus one, so min 1000 and max
     * 3000 give 2001. Otherwise it takes one uncompressed block plus 64 bytes, with 4096 samples
     * unless the block size is fixed: 4096 × 2 channels × 16 bits / 8 + 64 = 16448.
     */
    public long getApproximateFrameSize() {
        long approximateFrameSize;
        if (maxFrameSize > 0) {
            approximateFrameSize = ((long) maxFrameSize + minFrameSize) / 2 + 1;
        } else {
            boolean minAndMaxBlockSizesEqual = minBlockSize == maxBlockSize && minBlockSize > 0;
            long samplesPerBlock =
                    minAndMaxBlockSizesEqual ? minBlockSize : 4096;
            approximateFrameSize = samplesPerBlock * channelCount * bitsPerSample / 8 + 64;
        }
        return approximateFrameSize;
    }

    public long getDurationUs() {
        // A total of 0 samples means the duration is unknown.
        return totalSamples == 0 ? C.TIME_UNSET : totalSamples * C.MICROS_PER_SECOND / sampleRate;
    }

    /**
     * Writes into the caller's array: byte 4, the first byte after the four-byte stream marker,
     * becomes 0x80, which sets the last-metadata-block flag with block type STREAMINFO so the
     * block stands alone as initialization data.
     */
    public Format buildFormat(byte[] streamMarkerAndInfoBlock, Metadata metadata) {
        streamMarkerAndInfoBlock[4] = (byte) 0x80;
        // A maximum frame size of 0 or less is unknown and leaves the maximum input size unset.
        int maxInputSize = maxFrameSize <= 0 ? Format.NO_VALUE : maxFrameSize;
        metadata = applyMetadata(metadata);
        return new Format.Builder()
                .setSampleMimeType("audio/flac")
                .setMaxInputSize(maxInputSize)
                .setChannelCount(channelCount)
                .setSampleRate(sampleRate)
                .setPcmEncoding(Util.getPcmEncoding(bitsPerSample))
                .setInitializationData(Collections.singletonList(streamMarkerAndInfoBlock))
                .setMetadata(metadata)
                .build();
    }

    /**
     * Without stored metadata the argument is returned as it is; otherwise the result is a copy of
     * the stored metadata with the argument's entries appended.
     */
    public Metadata applyMetadata(Metadata metadata) {
        return this.metadata == null ? metadata : this.metadata.copyWithAppendedEntriesFrom(metadata);
    }

    /**
     * Converts microseconds to a sample index and clamps it to the range 0 to totalSamples - 1;
     * 2,500,000 µs at 48000 Hz gives 120000.
     */
    public long getSeekPosition(long timeUs) {
        long position = timeUs * this.sampleRate / C.MICROS_PER_SECOND;
        return Util.constrainValue(position, 0, totalSamples - 1);
    }

    /**
     * Parallel arrays in which entry i pairs a sample number with a byte offset; both arrays are
     * kept as given.
     */
    public static class SeekTable {

        public final long[] pointSampleNumbers;
        public final long[] pointOffsets;

        public SeekTable(long[] pointSampleNumbers, long[] pointOffsets) {
            this.pointSampleNumbers = pointSampleNumbers;
            this.pointOffsets = pointOffsets;
        }
    }

    /**
     * Maps bits per sample to the 3-bit sample-size code of a FLAC frame header; depths without a
     * code give -1.
     */
    private static int bitDepthToCode(int bitDepth) {
        switch (bitDepth) {
            case 8:
                return 1;
            case 12:
                return 2;
            case 16:
                return 4;
            case 20:
                return 5;
            case 24:
                return 6;
            case 32:
                return 7;
            default:
                return -1;
        }
    }

    /**
     * Maps a sample rate to the 4-bit code of a FLAC frame header; other rates give -1, and the
     * codes do not follow rate order.
     */
    private static int sampleRateToCode(int sampleRate) {
        switch (sampleRate) {
            case 8000:
                return 4;
            case 16000:
                return 5;
            case 22050:
                return 6;
            case 24000:
                return 7;
            case 32000:
                return 8;
            case 44100:
                return 9;
            case 48000:
                return 10;
            case 88200:
                return 1;
            case 96000:
                return 11;
            case 176400:
                return 2;
            case 192000:
                return 3;
            default:
                return -1;
        }
    }
}
