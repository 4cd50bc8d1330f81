/**
 * Wraps a label string for a combo box; toString returns it, so the list shows that text.
 */
class ComboItem {
    private final String item;
    private final HdConnectLeController controller;

    ComboItem(HdConnectLeController controller, String item) {
        this.controller = controller;
        this.item = item;
    }

    public String toString() {
        return this.item;
    }
}
