/*
 * A plain holder pairing a name with a year, with a toString that prints both fields.
 */
package app.player;

public class SubtitleSuggestion {
    public String name;
    public int year;

    @Override
    public String toString() {
        return "SubtitleSug{" +
                "name='" + name + '\'' +
                ", year=" + year +
                '}';
    }
}
