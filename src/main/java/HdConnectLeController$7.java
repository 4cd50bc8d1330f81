import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class HdConnectLeController$7
extends MouseAdapter {
    private final HdConnectLeController controller;

    HdConnectLeController$7(HdConnectLeController controller) {
        this.controller = controller;
    }

    /**
     * Passes every click on the correction control to the controller's handler.
     */
    public void mouseClicked(MouseEvent evt) {
        this.controller.jJvcCorrectionMouseClicked(evt);
    }
}
