import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;
import java.awt.Rectangle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Runs the window from its own start, main, with the unit's stand-in reading target/unit.txt (FW_UNIT). */
class HdConnectLeControllerTest {
    private HdConnectLeController window;

    @AfterEach
    void close() throws Exception {
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void mainShowsTheWindowCentredAndIdle() throws Exception {
        start();
        assertTrue(window.isShowing());
        Rectangle screen = window.getGraphicsConfiguration().getBounds();
        assertEquals(screen.getCenterX(), window.getBounds().getCenterX(), 1);
        assertEquals(screen.getCenterY(), window.getBounds().getCenterY(), 1);
        assertEquals("To open :  connect Firewire and power.", window.jStatus.getText());
        assertEquals("To open: connect Firewire and power, disconnect HDMI input cable.", window.jLabelStatus.getText());
    }

    private void start() throws Exception {
        HdConnectLeController.main(new String[0]);
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof HdConnectLeController && frame.isShowing()) {
                    window = (HdConnectLeController) frame;
                }
            }
        });
    }
}
