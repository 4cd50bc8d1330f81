/*
 * Forwards each mouse click it receives, unchanged, to the controller's jJvcCorrectionMouseClicked
 * handler.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JvcCorrectionListener
extends MouseAdapter {
    private final HdConnectLeController controller;

    JvcCorrectionListener(HdConnectLeController controller) {
        this.controller = controller;
    }

    public void mouseClicked(MouseEvent evt) {
        this.controller.jJvcCorrectionMouseClicked(evt);
    }
}
