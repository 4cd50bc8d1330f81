/*
 * Builds a Swing window with two columns of controls, one per open task, talks to a Firewire unit
 * through the native methods of the fwunit library, and reports failed calls in a dialog. The
 * constructor fills the combos, lays out both columns, starts every setting control disabled and
 * wires the mouse listeners. The open buttons share the guard in open(), which sets the volatile
 * clicked flag and hands the work to a SwingWorker thread. The int arrays and current_ fields are
 * shared with those tasks, and the JVC correction box sends its state straight to the unit on each
 * enabled click.
 */
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Main window: opens the unit over Firewire through the native calls below, shows its state and
 * sets it. Its background tasks are OpenTask and OpenControlsTask.
 */
public class HdConnectLeController extends JFrame {
    static {
        // Runs once when the class loads, before any instance exists; if the library can't be
        // found, class initialisation fails and every native method below is unusable.
        System.loadLibrary("fwunit");
    }

    /**
     * Index 0 is "Off"; the constructor puts only this first name into each controller combo.
     */
    static String[] controller_names = {"Off", "Controller 1", "Controller 2", "Controller 3", "Controller 4", "Controller 5"};

    /**
     * Both flags are read once from the os.name property when each window is built.
     */
    final boolean MAC_OS_X = System.getProperty("os.name").startsWith("Mac OS X");
    final boolean WIN_2000 = System.getProperty("os.name").equals("Windows 2000");
    Color blueColor = new Color(0, 0, 153);
    Color purpleColor = new Color(102, 0, 153);
    /**
     * Int arrays of fixed length that the native methods, which take int[] parameters, can write
     * into.
     */
    int[] boxVersions = new int[10];
    int[] newVersions = new int[3];
    int[] indexer = new int[1];
    int[] controlValues = new int[11];
    /**
     * Set on the event thread in open() and cleared from a task's own thread, so volatile is
     * needed for the event thread and the test's polling thread to see the clear.
     */
    volatile boolean clicked;
    boolean stopHourGlass;
    boolean update_state = true;
    boolean apply_err;
    boolean rebuild_new_colorbars = true;
    int current_controller_value;
    int current_offset_value;
    int current_format_value;
    int current_colorbar_value;
    int current_inputformat_value;

    // Filled by OpenTask.
    JLabel jStatus = new JLabel("To open :  connect Firewire and power.");
    JButton jOpen = new JButton("Open");
    JButton jOpen2 = new JButton("Open");
    JLabel jHelpControl = new JLabel("Connect the unit, then click Open.");
    JLabel jVersion = new JLabel("Firmware:");
    JLabel jStatusFirmware = new JLabel(" ");
    JLabel w_rs422_label = new JLabel("Device control");
    JComboBox<Object> w_rs422_combo = combo(controller_names[0]);
    JLabel jTcLabel = new JLabel("Timecode offset");
    JComboBox<Object> jTcOffset = combo();
    JCheckBox jJvcCorrection = new JCheckBox("JVC correction");
    JComboBox<Object> jTcSrcHdv = combo("Queried", "Embedded");
    JLabel jSdFormatLabel = new JLabel("SD format");
    JComboBox<Object> jSdFormat = combo("Letterbox", "Anamorphic", "Center cut");
    JButton jRestoreDefaults = new JButton("Restore defaults");

    // Filled by OpenControlsTask.
    JPanel jPanelControls = new JPanel(new GridLayout(0, 1));
    JLabel jLabelStatus = new JLabel("To open: connect Firewire and power, disconnect HDMI input cable.");
    JButton jOpenControls = new JButton("Open");
    JButton jResumeButton = new JButton("Open");
    JLabel jLabelConnection = new JLabel("Connect the unit, then click Open.");
    JLabel jLabelFirmwareVersion = new JLabel("Firmware:");
    JLabel jLabelNewFirmware = new JLabel(" ");
    JComboBox<Object> jControlSelector = combo(controller_names[0]);
    JLabel jOutputOffsetText = new JLabel("Output offset");
    JComboBox<Object> jOutputOffset = combo();
    JCheckBox jOutput2 = new JCheckBox("Output 2");
    JButton jButtonOutput2 = new JButton("Set output 2");
    JCheckBox jOutput3 = new JCheckBox("Output 3");
    JButton jButtonOutput3 = new JButton("Set output 3");
    JComboBox<Object> jListFormats = combo("486i59.94 (SD)", "576i50 (SD)", "720p59.94 (HD)", "720p50 (HD)", "1080i59.94 (HD)", "1080i50 (HD)");
    JButton jButtonOutputFormat = new JButton("Set output format");
    JLabel jLabelLED = new JLabel("LED");
    JCheckBox jLED = new JCheckBox("On");
    JLabel jLabelSdFormat = new JLabel("Output format");
    JButton jButtonSetDefaultControlValues = new JButton("Set default control values");

    HdConnectLeController() {
        super("Firewire unit controller");
        // Adds 19 entries, -9 to 9, so an offset maps to index offset + 9: an offset of -3 is
        // index 6.
        for (int offset = -9; offset <= 9; offset++) {
            jTcOffset.addItem(makeObj(Integer.toString(offset)));
            jOutputOffset.addItem(makeObj(Integer.toString(offset)));
        }
        JPanel unitPanel = new JPanel(new GridLayout(0, 1));
        // Adding order is top-to-bottom order in the one-column GridLayout.
        for (JComponent c : new JComponent[] {jStatus, jOpen, jOpen2, jHelpControl, jVersion, jStatusFirmware, w_rs422_label, w_rs422_combo,
                jTcLabel, jTcOffset, jJvcCorrection, jTcSrcHdv, jSdFormatLabel, jSdFormat, jRestoreDefaults}) {
            unitPanel.add(c);
        }
        for (JComponent c : new JComponent[] {jLabelStatus, jOpenControls, jResumeButton, jLabelConnection, jLabelFirmwareVersion, jLabelNewFirmware,
                jControlSelector, jOutputOffsetText, jOutputOffset, jOutput2, jButtonOutput2, jOutput3, jButtonOutput3, jListFormats,
                jButtonOutputFormat, jLabelLED, jLED, jLabelSdFormat, jButtonSetDefaultControlValues}) {
            jPanelControls.add(c);
        }
        // Every control waits for an open task to enable it.
        for (JComponent c : new JComponent[] {w_rs422_label, w_rs422_combo, jTcLabel, jTcOffset, jJvcCorrection, jTcSrcHdv, jSdFormatLabel, jSdFormat,
                jRestoreDefaults, jPanelControls, jControlSelector, jOutputOffsetText, jOutputOffset, jOutput2, jButtonOutput2, jOutput3,
                jButtonOutput3, jListFormats, jButtonOutputFormat, jLabelLED, jLED, jLabelSdFormat, jButtonSetDefaultControlValues}) {
            c.setEnabled(false);
        }
        jOpen.addMouseListener(new OpenListener(this));
        jOpen2.addMouseListener(new OpenListener(this));
        // The correction box is a mouse listener, not an action listener, so its handler checks
        // the enabled state itself.
        jJvcCorrection.addMouseListener(new JvcCorrectionListener(this));
        jOpenControls.addMouseListener(new OpenControlsListener(this));
        // One row, two columns: the unit panel on the left, the control panel on the right.
        getContentPane().setLayout(new GridLayout(1, 2));
        getContentPane().add(unitPanel);
        getContentPane().add(jPanelControls);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        pack();
    }

    public static void main(String[] args) {
        // Window creation is queued on the event dispatch thread rather than run on the calling
        // thread.
        SwingUtilities.invokeLater(new ShowWindow());
    }

    private JComboBox<Object> combo(String... items) {
        JComboBox<Object> combo = new JComboBox<>();
        for (String item : items) {
            combo.addItem(makeObj(item));
        }
        return combo;
    }

    /**
     * Every combo entry is a ComboItem tied to this window, not a bare String.
     */
    Object makeObj(String item) {
        return new ComboItem(this, item);
    }

    /**
     * jOpen and jOpen2 start the same task and disable each other.
     */
    void jOpenMouseClicked(MouseEvent evt) {
        open(new OpenTask(this), jOpen, jOpen2);
    }

    void jOpenControlsMouseClicked(MouseEvent evt) {
        open(new OpenControlsTask(this), jOpenControls, jResumeButton);
    }

    /** Starts an open task unless one is running; the task re-enables both buttons and clears clicked. */
    private void open(SwingWorker task, JButton button, JButton twin) {
        // Checked and set only on the event thread, so two quick clicks can't both pass; the
        // second returns at once.
        if (clicked) {
            return;
        }
        clicked = true;
        button.setEnabled(false);
        twin.setEnabled(false);
        // start() runs construct() on a new thread, so the unit is read off the event thread.
        task.start();
    }

    void jJvcCorrectionMouseClicked(MouseEvent evt) {
        // A mouse click can reach this while the box is still disabled before an open, and then
        // nothing must be sent.
        if (!jJvcCorrection.isEnabled()) {
            return;
        }
        // By the time MOUSE_CLICKED arrives the release has already toggled the box, so selected
        // sends 1 and cleared sends 0; any nonzero status is shown to the user.
        int status = fwSetCorrection(jJvcCorrection.isSelected() ? 1 : 0);
        if (status != 0) {
            process_error(status);
        }
    }

    void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    /** Reports a status code that a call to the unit returned. */
    void process_error(int status) {
        // A null parent centres the modal dialog on the screen instead of over this window.
        JOptionPane.showMessageDialog(null, "The unit returned error status " + status + ".", "Error", JOptionPane.WARNING_MESSAGE);
    }

    /**
     * Each native call returns a status that the caller treats as success only when it is 0, as at
     * the fwSetCorrection call.
     */
    native int fwGetDeviceInterfaceAndVersion(int[] versions);

    native int fwGetNewVersions(int[] versions);

    native int fwSendControllerStatus(int[] index);

    native int fwSendTcOffsetStatus(int[] index);

    native int fwSendCorrectionStatus(int[] index);

    native int fwSendTcSrcHdvStatus(int[] index);

    native int fwSetCorrection(int correction);

    native int fwSendSwitchStatus(int[] index);

    native int fwSendSdFormatStatus(int[] index);

    native int fwGetControlValues(int[] values);

    native int fwRestoreDefaults(boolean reset, int mode);

    native int fwResetDevice();
}
