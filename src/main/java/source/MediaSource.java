package source;

import com.torlabex.download.engine.model.SourceInfo;
import com.torlabex.download.engine.player.provider.PlayParseException;

/**
 * Turns one kind of item (a local file, a link, a page to parse, ...) into what the player plays.
 */
public interface MediaSource {
    SourceInfo resolve() throws PlayParseException;
}
