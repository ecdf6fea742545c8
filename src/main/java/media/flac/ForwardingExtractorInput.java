/*
 * Wraps a media3 ExtractorInput and passes every call to it unchanged. Subclasses extend it and
 * override only the calls whose behaviour they want to change, such as reads or position reports.
 * The delegate keeps all read and peek state.
 */
package media.flac;

import androidx.media3.extractor.ExtractorInput;

import java.io.IOException;

public abstract class ForwardingExtractorInput implements ExtractorInput {

    /**
     * Holds the read position, peek position and length that the methods below report.
     */
    private final ExtractorInput delegate;

    public ForwardingExtractorInput(ExtractorInput delegate) {
        this.delegate = delegate;
    }

    @Override
    public int skip(int length) throws IOException {
        return delegate.skip(length);
    }

    @Override
    public int read(byte[] target, int offset, int length) throws IOException {
        return delegate.read(target, offset, length);
    }

    /**
     * Each overload forwards on its own, so overriding the flag-taking readFully leaves the
     * three-argument readFully as it is; the same holds for peekFully, skipFully and
     * advancePeekPosition.
     */
    @Override
    public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return delegate.readFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public boolean skipFully(int length, boolean allowEndOfInput) throws IOException {
        return delegate.skipFully(length, allowEndOfInput);
    }

    @Override
    public boolean peekFully(byte[] target, int offset, int length, boolean allowEndOfInput)
            throws IOException {
        return delegate.peekFully(target, offset, length, allowEndOfInput);
    }

    @Override
    public long getPeekPosition() {
        return delegate.getPeekPosition();
    }

    /**
     * Returns whatever the delegate reports, including C.LENGTH_UNSET when the length is unknown.
     */
    @Override
    public long getLength() {
        return delegate.getLength();
    }

    @Override
    public long getPosition() {
        return delegate.getPosition();
    }

    @Override
    public void skipFully(int length) throws IOException {
        delegate.skipFully(length);
    }

    @Override
    public int peek(byte[] target, int offset, int length) throws IOException {
        return delegate.peek(target, offset, length);
    }

    @Override
    public void resetPeekPosition() {
        delegate.resetPeekPosition();
    }

    @Override
    public void advancePeekPosition(int length) throws IOException {
        delegate.advancePeekPosition(length);
    }

    @Override
    public boolean advancePeekPosition(int length, boolean allowEndOfInput) throws IOException {
        return delegate.advancePeekPosition(length, allowEndOfInput);
    }

    @Override
    public void peekFully(byte[] target, int offset, int length) throws IOException {
        delegate.peekFully(target, offset, length);
    }

    @Override
    public void readFully(byte[] target, int offset, int length) throws IOException {
        delegate.readFully(target, offset, length);
    }
}
