package musicsources;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the translation service (its gtx endpoint, /translate_a/single), which is not
 * reachable here. A small local HTTP server that translates word by word with the dictionary it
 * ships (English, French, Spanish, German): it detects the text's language from the words it
 * knows, translates each line into the asked language (tl) through English, keeps what is not a
 * word (LRC time tags, punctuation) and words it does not know, and answers in the service's JSON
 * shape: the sentence list (translation, original) per line, then the detected language.
 * start() points the setting "music.translate.base" at it.
 */
public class TranslateServer {
    static final String[] LANGUAGES = {"en", "fr", "es", "de"};
    // one row a word: English, French, Spanish, German; "/" separates other forms read the same
    private static final String[][] WORDS = {
            {"the", "le/la/les", "el/la/los/las", "der/die/das"},
            {"hello", "bonjour", "hola", "hallo"},
            {"world", "monde", "mundo", "welt"},
            {"one", "un/une", "uno/una", "eins"},
            {"two", "deux", "dos", "zwei"},
            {"harbour", "port", "puerto", "hafen"},
            {"lights/light", "lumières/lumière", "luces/luz", "lichter/licht"},
            {"are", "sont", "son", "sind"},
            {"calling", "appellent", "llaman", "rufen"},
            {"i", "je", "yo", "ich"},
            {"come", "viens", "vengo", "komme"},
            {"home", "maison", "casa", "heim"},
            {"of", "de", "de", "von"},
            {"from", "depuis", "desde", "aus"},
            {"sea", "mer", "mar", "meer"},
            {"wind", "vent", "viento", "wind"},
            {"is", "est", "es", "ist"},
            {"in", "dans", "en", "in"},
            {"my", "mon/ma", "mi", "mein"},
            {"heart", "cœur", "corazón", "herz"},
            {"low", "basse", "baja", "tief"},
            {"water", "eau", "agua", "wasser"},
            {"river", "rivière", "río", "fluss"},
            {"we", "nous", "nosotros", "wir"},
            {"wait", "attendons", "esperamos", "warten"},
            {"for", "pour", "por", "auf"},
            {"rain", "pluie", "lluvia", "regen"},
            {"moon", "lune", "luna", "mond"},
            {"paper", "papier", "papel", "papier"},
            {"sing", "chante", "canto", "singe"},
            {"night", "nuit", "noche", "nacht"},
            {"and", "et", "y", "und"},
            {"on", "sur", "sobre", "auf"},
            {"north", "nord", "norte", "nord"},
            {"road", "route", "camino", "straße"},
            {"walk", "marche", "camino", "gehe"},
            {"made", "faite", "hecho", "gemacht"},
            {"glass", "verre", "vidrio", "glas"},
    };
    private static final Pattern WORD = Pattern.compile("\\p{L}+");

    private HttpServer server;

    public static TranslateServer start() throws IOException {
        TranslateServer translator = new TranslateServer();
        translator.server = StandIn.serve(translator::handle);
        System.setProperty("music.translate.base", StandIn.base(translator.server));
        return translator;
    }

    public void stop() {
        server.stop(0);
        System.clearProperty("music.translate.base");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String target = StandIn.param(query, "tl");
        if (!exchange.getRequestURI().getPath().equals("/translate_a/single") || column(target) < 0) {
            StandIn.send(exchange, 400, "", "application/json");
            return;
        }
        String text = StandIn.param(query, "q");
        String source = detect(text);
        JsonArray sentences = new JsonArray();
        String[] lines = text.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].isEmpty() && i == lines.length - 1) {
                continue;
            }
            String end = i < lines.length - 1 ? "\n" : "";
            JsonArray sentence = new JsonArray();
            sentence.add(translate(lines[i], source, target) + end);
            sentence.add(lines[i] + end);
            sentences.add(sentence);
        }
        JsonArray reply = new JsonArray();
        reply.add(sentences.size() == 0 ? JsonNull.INSTANCE : sentences);
        reply.add(JsonNull.INSTANCE);
        reply.add(source);
        StandIn.send(exchange, 200, reply.toString(), "application/json");
    }

    private static int column(String language) {
        for (int i = 0; i < LANGUAGES.length; i++) {
            if (LANGUAGES[i].equals(language)) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a word in a language, or null when the dictionary lacks it. */
    private static String[] row(String word, int column) {
        for (String[] row : WORDS) {
            for (String form : row[column].split("/")) {
                if (form.equals(word.toLowerCase(Locale.ROOT))) {
                    return row;
                }
            }
        }
        return null;
    }

    /** The language of which the text holds the most known words (English on a tie or none). */
    static String detect(String text) {
        int best = 0;
        int bestCount = 0;
        for (int c = 0; c < LANGUAGES.length; c++) {
            int count = 0;
            Matcher m = WORD.matcher(text);
            while (m.find()) {
                count += row(m.group(), c) == null ? 0 : 1;
            }
            if (count > bestCount) {
                best = c;
                bestCount = count;
            }
        }
        return LANGUAGES[best];
    }

    static String translate(String line, String from, String to) {
        int source = column(from);
        int target = column(to);
        StringBuilder out = new StringBuilder();
        Matcher m = WORD.matcher(line);
        int last = 0;
        while (m.find()) {
            out.append(line, last, m.start());
            String word = m.group();
            String[] row = row(word, source);
            String translated = row == null ? word : row[target].split("/")[0];
            out.append(Character.isUpperCase(word.charAt(0))
                    ? translated.substring(0, 1).toUpperCase(Locale.ROOT) + translated.substring(1) : translated);
            last = m.end();
        }
        return out.append(line.substring(last)).toString();
    }

    /** The share of the text's words that the dictionary can carry from one language to another. */
    static double coverage(String text, String from, String to) {
        List<String> words = new ArrayList<>();
        Matcher m = WORD.matcher(text);
        while (m.find()) {
            words.add(m.group());
        }
        int known = 0;
        for (String word : words) {
            known += column(from) >= 0 && column(to) >= 0 && row(word, column(from)) != null ? 1 : 0;
        }
        return words.isEmpty() ? 0 : (double) known / words.size();
    }
}
