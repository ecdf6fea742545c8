package instagram.parse;

import com.torlabex.download.engine.model.SourceInfo;
import com.dalmelia.lib.logger.SLogger;

import parser.BaseParser;

/**
 * Tries the JSON API parser first, then the page-based parser.
 */
public class InsPostFallbackParser extends BaseParser {
    @Override
    public SourceInfo parse(String url, boolean withAudioInfo) {
        SourceInfo sourceInfo = null;
        try {
            sourceInfo = new InsPostApiParser().parse(url, withAudioInfo);
        } catch (Exception e) {
        }

        // 备用解析器
        if (sourceInfo != null && !sourceInfo.isNoMedia()) {
            SLogger.d("parse post info by Method1");
        } else {
            SLogger.d("parse post info by Method2");
            // Also reached when the API result has no media. Exceptions from InsWebPostParser
            // reach the caller.
            sourceInfo = new InsWebPostParser().parse(url, withAudioInfo);
        }
        return sourceInfo;
    }
}
