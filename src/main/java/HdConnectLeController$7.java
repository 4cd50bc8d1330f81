import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HdConnectLeController$7
extends MouseAdapter {
    private final HdConnectLeController this$0;

    HdConnectLeController$7(HdConnectLeController this$0) {
        this.this$0 = this$0;
    }

    /**
     * Passes every click on the correction control to the controller's handler.
     */
    public void mouseClicked(MouseEvent evt) {
        this.this$0.jJvcCorrectionMouseClicked(evt);
    }
}
