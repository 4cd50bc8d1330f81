import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Forwards clicks on the control panel's open button to the controller, which holds the handling
 * logic.
 */
class OpenControlsListener extends MouseAdapter {

    /**
     * Clicks reach open(), which drops them while an open task is still running.
     */
    public void mouseClicked(MouseEvent evt) {
        controller.jOpenControlsMouseClicked(evt);
    }

    OpenControlsListener(HdConnectLeController hdconnectlecontroller) {
        controller = hdconnectlecontroller;
    }

    private final HdConnectLeController controller;
}
