package source;

import com.torlabex.download.engine.db.MusicItemInfo;
import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import parser.VideoParser;

import com.torlabex.whatsapp.sticker.base.Framework;

/**
 * A page whose media must be parsed first; waits for the parser for at most 60 seconds.
 */
public class WebParseSource implements MediaSource {
    private final MusicItemInfo item;

    public WebParseSource(MusicItemInfo item) {
        this.item = item;
    }

    @Override
    public SourceInfo resolve() throws PlayParseException {
        SourceInfo[] result = new SourceInfo[1];
        Exception[] error = new Exception[1];
        CountDownLatch latch = new CountDownLatch(1);
        VideoParser.parse(Framework.getContext(), item.sourceWebsiteUrl, new VideoParser.ParseCallback() {
            @Override
            public void onParseSuccess(String url, SourceInfo sourceInfo) {
                result[0] = sourceInfo;
                latch.countDown();
            }

            @Override
            public void onParseError(String url, Exception e) {
                error[0] = e;
                latch.countDown();
            }
        });
        try {
            if (!latch.await(60, TimeUnit.SECONDS)) {
                throw new PlayParseException(-3, "parse timeout");
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new PlayParseException();
        }
        if (result[0] == null) {
            throw new PlayParseException(-1, error[0] == null ? null : error[0].getMessage());
        }
        return result[0];
    }
}
