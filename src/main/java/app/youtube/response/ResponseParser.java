package app.youtube.response;

/** Reads one answer of the site (JSON or page text) into the app's models. */
public interface ResponseParser {
    Object parse(String data);
}
