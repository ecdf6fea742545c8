package ytparser;

import com.torlabex.download.engine.parse.ParserFactory;

/**
 * The parse engine that RegisterParseTask registers for this source; the first commit calls
 * nothing else on it.
 */
public class YTListParseEngine implements ParserFactory.ParseEngine {
}
