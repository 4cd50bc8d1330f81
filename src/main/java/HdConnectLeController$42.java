/**
 * Combo box entry whose shown text is exactly the wrapped string.
 */
class HdConnectLeController$42 {
    private final String item;
    private final HdConnectLeController controller;

    HdConnectLeController$42(HdConnectLeController controller, String item) {
        this.controller = controller;
        this.item = item;
    }

    public String toString() {
        return this.item;
    }
}
