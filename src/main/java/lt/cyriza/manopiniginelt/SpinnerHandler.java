package lt.cyriza.manopiniginelt;

/**
 * An id and a name for a spinner or list item; the spinners show the name.
 */
public class SpinnerHandler {

    private final int id;
    private final String name;

    public SpinnerHandler(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows each item's toString, so the spinner displays the name.
        return name;
    }
}
