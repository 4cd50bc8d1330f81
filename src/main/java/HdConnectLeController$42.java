/**
 * Combo box entry whose shown text is exactly the wrapped string.
 */
class HdConnectLeController$42 {
    private final String item;
    private final HdConnectLeController this$0;

    HdConnectLeController$42(HdConnectLeController this$0, String item) {
        this.this$0 = this$0;
        this.item = item;
    }

    public String toString() {
        return this.item;
    }
}
