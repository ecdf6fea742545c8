/*
 * Collects every non-empty quoted query value from a search-suggestion response, in first-seen
 * order. Duplicates are dropped through a LinkedHashSet. No match gives an empty list, never null.
 */
package app.youtube.parse;

import android.text.TextUtils;

import com.torlabex.download.engine.util.PatternCache;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import app.youtube.response.ResponseParser;

public class YTMSearchSuggestParser implements ResponseParser {
    @Override
    public List parse(String data) {
        Set<String> queries = new LinkedHashSet<>();

        // The lazy group stops at the next quote after the value starts.
        Matcher matcher = PatternCache.getCachedPattern("\"query\":\"(.+?)\"").matcher(data);
        while (matcher.find()) {
            String query = matcher.group(1);
            if (!TextUtils.isEmpty(query)) {
                queries.add(query);
            }
        }
        return new ArrayList<>(queries);
    }
}
