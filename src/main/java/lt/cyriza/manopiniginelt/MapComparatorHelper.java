package lt.cyriza.manopiniginelt;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

/**
 * Helper for sorting maps by the date stored under the given key, newest first
 */
public class MapComparatorHelper implements Comparator<Map<String, String>> {

    private final String key;

    public MapComparatorHelper(String key) {
        this.key = key;
    }

    /**
     * Orders newest first by comparing the formatted date strings in reverse; "yyyy-MM-dd HH:mm"
     * sorts the same way as text as by time.
     */
    public int compare(Map<String, String> first, Map<String, String> second) {
        // TODO: Null checking, both for maps and values

        String firstValue = first.get(key);
        String secondValue = second.get(key);

        // A new formatter per comparison, so no formatter is shared between threads.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        Date firstDate = null;
        Date secondDate = null;

        try {
            firstDate = sdf.parse(firstValue);
            secondDate = sdf.parse(secondValue);

        } catch (ParseException e) {
            // A value that is no full date and time, such as a date alone, is compared as text.
            return secondValue.compareTo(firstValue);
        }

        String firstDateString = sdf.format(firstDate);
        String secondDateString = sdf.format(secondDate);

        return secondDateString.compareTo(firstDateString);
    }
}
