/*
 * Tests the real window, started through main, against a unit whose state is a text file at the
 * path in FW_UNIT: each test writes that file, clicks buttons as a user would, and checks the
 * labels, combos and any file changes. Clicks are dispatched on the event thread; a task's result
 * is awaited by polling the window's clicked flag, and its one dialog is found, read and closed
 * through dialog(). Every test starts with no file and a fresh window, and disposes it afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs the window from its own start, main, with the unit's stand-in reading the file FW_UNIT names. */
class HdConnectLeControllerTest {
    /**
     * If FW_UNIT is unset, Path.of(null) throws while the class initialises, and every test fails.
     */
    private static final Path UNIT = Path.of(System.getenv("FW_UNIT"));
    /**
     * The seventh versions number, 1, is the product code for the OpenTask path; tests replace it
     * with 4 to get a mismatch, or set the tenth number to 1 to get update mode.
     */
    private static final String CODE1 = "status 0\nversions 2 1 5 0 0 0 1 0 0 0\nnewversions 2 1 5\ncontroller 2\ntcoffset -3\n"
            + "correction 1\ntcsrc 1\nswitches 0\nsdformat 1\n";
    /**
     * The openControlsOpensTheControlPanel assertions pair these controls with controller 3,
     * offset -2 (index 7), output 2 on, output 3 off, format index 2 and LED on.
     */
    private static final String CODE4 = "status 0\nversions 2 1 5 0 0 0 4 0 0 0\nnewversions 2 1 5\ncontrols 3 -2 1 0 2 1 4 0 0 0 0\n";
    private HdConnectLeController window;

    @BeforeEach
    void start() throws Exception {
        // Starts each test with no unit present, which the "Can't find" cases need.
        Files.deleteIfExists(UNIT);
        HdConnectLeController.main(new String[0]);
        // Runs after the task main queued, so the search sees the window it built; isShowing skips
        // the disposed frames of earlier tests that Frame.getFrames still returns.
        SwingUtilities.invokeAndWait(() -> {
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof HdConnectLeController && frame.isShowing()) {
                    window = (HdConnectLeController) frame;
                }
            }
        });
    }

    @AfterEach
    void close() throws Exception {
        // Without this dispose, old windows would stay showing and start() could pick the wrong
        // one.
        SwingUtilities.invokeAndWait(window::dispose);
    }

    @Test
    void mainShowsTheIdleWindow() {
        assertTrue(window.isShowing());
        assertEquals("To open :  connect Firewire and power.", window.jStatus.getText());
        assertEquals("To open: connect Firewire and power, disconnect HDMI input cable.", window.jLabelStatus.getText());
    }

    // Product code 1: jOpen and jOpen2 start OpenTask.

    @Test
    void openFillsTheWindowFromTheUnit() throws Exception {
        Files.writeString(UNIT, CODE1);
        click(window.jOpen);
        awaitDone();
        assertEquals("Firmware:  2.1.5", window.jVersion.getText());
        assertEquals(2, window.w_rs422_combo.getSelectedIndex());
        // A tcoffset of -3 lands at index -3 + 9 = 6.
        assertEquals(6, window.jTcOffset.getSelectedIndex());
        assertTrue(window.jJvcCorrection.isSelected());
        assertEquals(1, window.jTcSrcHdv.getSelectedIndex());
        assertEquals(1, window.jSdFormat.getSelectedIndex());
        assertTrue(window.w_rs422_combo.isEnabled() && window.jTcOffset.isEnabled() && window.jJvcCorrection.isEnabled() && window.jSdFormat.isEnabled());
        assertEquals("HD-Connect Le opened in control mode.", window.jStatus.getText());
        assertEquals("Refresh", window.jOpen.getText());
        assertTrue(window.jOpen.isEnabled() && window.jOpen2.isEnabled());
    }

    @Test
    void jvcCorrectionClickSetsTheUnit() throws Exception {
        Files.writeString(UNIT, CODE1);
        click(window.jOpen);
        awaitDone();
        // Each click flips the box and rewrites the file: from correction 1 to 0, then back to 1.
        click(window.jJvcCorrection);
        assertTrue(Files.readString(UNIT).contains("correction 0\n"));
        click(window.jJvcCorrection);
        assertTrue(Files.readString(UNIT).contains("correction 1\n"));
    }

    @Test
    void jvcCorrectionSendsNothingWithoutAnOpenUnitAndReportsAFailedSet() throws Exception {
        Files.writeString(UNIT, CODE1);
        // Before an open the box is disabled, so the file must stay unchanged byte for byte.
        click(window.jJvcCorrection);
        assertEquals(CODE1, Files.readString(UNIT));
        click(window.jOpen);
        awaitDone();
        // With the file gone the set fails, and the dialog must carry the status -29.
        Files.delete(UNIT);
        click(window.jJvcCorrection);
        assertTrue(dialog().contains("-29"));
    }

    @Test
    void openReportsAUnitThatCantBeUsed() throws Exception {
        assertTrue(openWithDialog(window.jOpen2).startsWith("Can't find HD-Connect LE"));
        assertFalse(window.w_rs422_combo.isEnabled());
        assertEquals("To open :  connect Firewire and power.", window.jStatus.getText());

        // A nonzero status makes the open fail, and the dialog must show it.
        Files.writeString(UNIT, CODE1.replace("status 0", "status -5"));
        assertTrue(openWithDialog(window.jOpen2).contains("-5"));
        assertFalse(window.w_rs422_combo.isEnabled());

        // Product code 4 on the code-1 path must be refused.
        Files.writeString(UNIT, CODE1.replace("0 0 0 1 0 0 0", "0 0 0 4 0 0 0"));
        assertTrue(openWithDialog(window.jOpen2).startsWith("Product mismatch"));
        assertFalse(window.w_rs422_combo.isEnabled());
        assertEquals("Open", window.jOpen.getText());
        assertTrue(window.jOpen.isEnabled() && window.jOpen2.isEnabled());
    }

    @Test
    void openShowsUnknownAndNewFirmware() throws Exception {
        // Versions 7.7.0 give an unknown firmware label and a prompt to update.
        Files.writeString(UNIT, CODE1.replace("versions 2 1 5 0", "versions 7 7 0 0"));
        assertTrue(openWithDialog(window.jOpen).startsWith("New Firmware"));
        assertEquals("Firmware:  unknown", window.jVersion.getText());
        assertEquals("Be sure to update your firmware! ", window.jStatusFirmware.getText());
    }

    @Test
    void openHandlesAnOutOfRangeControllerAndTheSwitches() throws Exception {
        // Controller 9 is past the six names, so the combo falls back to index 0; switches 2 adds
        // a fourth SD format and disables the combo until a reopen with switches 0.
        Files.writeString(UNIT, CODE1.replace("controller 2", "controller 9").replace("switches 0", "switches 2"));
        assertTrue(openWithDialog(window.jOpen).startsWith("error"));
        assertEquals(0, window.w_rs422_combo.getSelectedIndex());
        assertEquals(4, window.jSdFormat.getItemCount());
        assertEquals(3, window.jSdFormat.getSelectedIndex());
        assertFalse(window.jSdFormat.isEnabled());

        Files.writeString(UNIT, CODE1);
        click(window.jOpen);
        awaitDone();
        assertEquals(3, window.jSdFormat.getItemCount());
        assertEquals(1, window.jSdFormat.getSelectedIndex());
        assertTrue(window.jSdFormat.isEnabled());
    }

    @Test
    void openGivesUpOnAUnitLeftInUpdateMode() throws Exception {
        Files.writeString(UNIT, CODE1.replace("0 0 0 1 0 0 0", "0 0 0 1 0 0 1"));
        assertTrue(openWithDialog(window.jOpen).startsWith("Update mode"));
        assertFalse(window.w_rs422_combo.isEnabled());
        assertTrue(window.jOpen.isEnabled());
    }

    // Product code 4: jOpenControls starts OpenControlsTask.

    @Test
    void openControlsOpensTheControlPanel() throws Exception {
        Files.writeString(UNIT, CODE4);
        click(window.jOpenControls);
        awaitDone();
        assertEquals(3, window.jControlSelector.getSelectedIndex());
        // An offset of -2 is index 7.
        assertEquals(7, window.jOutputOffset.getSelectedIndex());
        assertTrue(window.jOutput2.isSelected());
        assertFalse(window.jOutput3.isSelected());
        assertEquals(2, window.jListFormats.getSelectedIndex());
        assertTrue(window.jLED.isSelected());
        assertEquals("1080i59.94 (HD)", window.jSdFormat.getSelectedItem().toString());
        assertTrue(window.jControlSelector.isEnabled() && window.jOutputOffset.isEnabled() && window.jListFormats.isEnabled() && window.jLED.isEnabled());
        assertEquals("Firmware:  2.1.5", window.jLabelFirmwareVersion.getText());
        assertEquals("nanoConnect opened in control mode.", window.jLabelStatus.getText());
        assertEquals("Refresh", window.jOpenControls.getText());
        assertTrue(window.jOpenControls.isEnabled() && window.jResumeButton.isEnabled());
    }

    @Test
    void openControlsReportsAUnitThatCantBeUsed() throws Exception {
        assertTrue(openWithDialog(window.jOpenControls).startsWith("Can't find nanoConnect"));
        assertFalse(window.jControlSelector.isEnabled());

        // A code-1 unit on the code-4 path must be refused.
        Files.writeString(UNIT, CODE1);
        assertTrue(openWithDialog(window.jOpenControls).startsWith("Product mismatch"));
        assertFalse(window.jControlSelector.isEnabled());
        assertEquals("Open", window.jOpenControls.getText());
    }

    @Test
    void openControlsRestoresDefaultsWhenTheControlsCantBeRead() throws Exception {
        // Without a controls line the read fails with -1, and eleven zero controls must then be
        // written to the file.
        Files.writeString(UNIT, CODE4.replace("controls 3 -2 1 0 2 1 4 0 0 0 0\n", ""));
        assertTrue(openWithDialog(window.jOpenControls).contains("-1"));
        assertTrue(Files.readString(UNIT).contains("controls 0 0 0 0 0 0 0 0 0 0 0\n"));
    }

    /** A real click: press, release and click, on the event thread. */
    private static void click(Component component) throws Exception {
        // Press carries BUTTON1_DOWN_MASK and release and click don't, so button models arm on
        // press and toggle on release, before the click handler reads the state.
        Runnable click = () -> {
            for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED}) {
                int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
                component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), down, 5, 5, 1, false, MouseEvent.BUTTON1));
            }
        };
        // invokeLater, because invokeAndWait would block this thread until a modal dialog closed,
        // and only this thread closes it; a modal dialog pumps events, so the empty invokeAndWait
        // after it still returns.
        SwingUtilities.invokeLater(click);
        // Waits for the click's handler, or for the modal dialog that it shows.
        SwingUtilities.invokeAndWait(() -> { });
    }

    /** Waits for the dialog a task shows, closes it and returns its title and message. */
    private static String dialog() throws Exception {
        // Polls every 50 ms for up to 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (Window shown : Window.getWindows()) {
                if (shown instanceof JDialog && shown.isShowing()) {
                    JDialog dialog = (JDialog) shown;
                    // showMessageDialog puts its JOptionPane first in the dialog's content pane;
                    // the result reads, for example, "Error: The unit returned error status -29.".
                    String text = dialog.getTitle() + ": " + ((JOptionPane) dialog.getContentPane().getComponent(0)).getMessage();
                    SwingUtilities.invokeAndWait(dialog::dispose);
                    return text;
                }
            }
        }
        throw new AssertionError("no dialog shown");
    }

    /** Clicks an open button and returns the one dialog its task shows, once the task is done. */
    private String openWithDialog(Component button) throws Exception {
        click(button);
        String text = dialog();
        // The dialog is closed first, because a modal dialog blocks whatever showed it, so waiting
        // on clicked first could time out.
        awaitDone();
        return text;
    }

    private void awaitDone() throws Exception {
        // The assertion fails the test if the flag is still set after 30 seconds.
        for (long end = System.currentTimeMillis() + 30000; window.clicked; Thread.sleep(50)) {
            assertTrue(System.currentTimeMillis() < end, "the task did not finish");
        }
    }
}
