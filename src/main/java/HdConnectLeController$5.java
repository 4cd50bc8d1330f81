import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the control panel's open button to the controller, which holds the handling
 * logic.
 */
class HdConnectLeController$5 extends MouseAdapter {

    public void mouseClicked(MouseEvent evt) {
        controller.jOpenControlsMouseClicked(evt);
    }

    HdConnectLeController$5(HdConnectLeController hdconnectlecontroller) {
        controller = hdconnectlecontroller;
    }

    private final HdConnectLeController controller;
}
