/*
 * Opens the device and loads its state into the controller's panel. It reads interface and version
 * data into controller.boxVersions, and if slot 9 reports update mode it waits and polls until the
 * device leaves that mode or the wait runs out. It then checks the product code, shows the
 * firmware version and compares it with controller.newVersions. It reads the settings into
 * controller.controlValues and copies them into the Swing widgets. All data is shared through
 * fields of the controller, and widget indices are derived from device values by fixed offsets.
 */
import java.awt.Font;

import javax.swing.JOptionPane;

/**
 * Background task that opens the device, fills the control panel from its reported state and
 * always re-enables jOpenControls and jResumeButton and clears the click flag before returning.
 */
class OpenControlsTask
extends SwingWorker {
    private final HdConnectLeController controller;

    OpenControlsTask(HdConnectLeController controller) {
        this.controller = controller;
    }

    public Object construct() {
        // A status of 0 or -31 counts as a device being present in the checks below; any other
        // status goes to the error branch at the end.
        int rsts = this.controller.fwGetDeviceInterfaceAndVersion(this.controller.boxVersions);
        if (rsts == -31 || rsts == 0) {
            // Slot 9 equal to 1 marks update mode.
            if (this.controller.boxVersions[9] == 1) {
                /*
                 * We are in update mode. Wait and retry.
                 */
                if (this.controller.MAC_OS_X) {
                    // Creates a pause.
                    try {
                        // An interrupt only cuts this 15 second wait short; the task then carries
                        // on to the retry loop. The other two platform branches wait the same
                        // time.
                        Thread.sleep(15000L);
                    } catch (InterruptedException e) {
                    }
                } else if (this.controller.WIN_2000) {
                    // Creates a pause.
                    try {
                        Thread.sleep(15000L);
                    } catch (InterruptedException e) {
                    }
                } else {
                    // Creates a pause.
                    try {
                        Thread.sleep(15000L);
                    } catch (InterruptedException e) {
                    }
                }
                // Clears slot 7 and the update flag before polling. After the loop, slot 9 reads 1
                // only if a later poll wrote it again.
                this.controller.boxVersions[7] = 0;
                this.controller.boxVersions[9] = 0;
                /*
                 * Wait about 25 seconds to see if we come out of update mode.
                 * Go off into update mode message if not after 25 seconds.
                 */
                int cnt = 25;
                // Each nonzero status costs one count and a 1 second sleep, and the first status 0
                // ends the loop by setting cnt to 0. That gives at most 25 polls. For example,
                // statuses -29, -29, 0 take three polls, with cnt going 25, 24, 23, then 0. Here
                // -31 counts as a failure, unlike in the outer check.
                while (cnt > 0) {
                    rsts = this.controller.fwGetDeviceInterfaceAndVersion(this.controller.boxVersions);
                    if (rsts != 0) {
                        System.out.println("RETRY TO GET INTERFACE: " + cnt);
                        cnt--;
                        // Creates a pause.
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                        }
                        continue;
                    }
                    cnt = 0;
                }
                // If all 25 polls fail, the flag stays cleared and rsts keeps the last failing
                // status, so control falls through to the checks below instead of this warning.
                if (this.controller.boxVersions[9] == 1) {
                    this.controller.beep();
                    this.controller.beep();
                    JOptionPane.showMessageDialog(null, "Your Mi unit appears to be stuck in control mode.\nUnplug and replug your unit, and try again.", "Update mode", JOptionPane.WARNING_MESSAGE);
                    this.controller.stopHourGlass = true;
                    this.controller.jLabelStatus.setForeground(this.controller.blueColor);
                    // The second setText replaces the first, so only the longer hint is shown. The
                    // same pair appears in the other exit paths.
                    this.controller.jLabelStatus.setText("To open :  connect Firewire and power.");
                    this.controller.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
                    this.controller.jOpenControls.setEnabled(true);
                    this.controller.jResumeButton.setEnabled(true);
                    this.controller.clicked = false;
                    return new Object();
                }
            }
        }
        // Tests the status again, because the update-mode loop may have replaced it.
        if (rsts == -31 || rsts == 0) {
            // Slot 6 must hold 4. Any other value ends the task after the mismatch warning.
            if (this.controller.boxVersions[6] != 4) {
                this.controller.beep();
                this.controller.beep();
                JOptionPane.showMessageDialog(null, "Product mismatch in software! Please alert technical support.\n", "Product mismatch", JOptionPane.WARNING_MESSAGE);
                this.controller.stopHourGlass = true;
                this.controller.jLabelStatus.setForeground(this.controller.blueColor);
                this.controller.jLabelStatus.setText("To open :  connect Firewire and power.");
                this.controller.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
                this.controller.jOpenControls.setEnabled(true);
                this.controller.jResumeButton.setEnabled(true);
                this.controller.clicked = false;
                return new Object();
            }
            // Slots 0 and 1 both equal to 7 are shown as unknown. Otherwise the three slots are
            // joined with dots, so {2, 1, 5} shows "Firmware:  2.1.5".
            if (this.controller.boxVersions[0] == 7 && this.controller.boxVersions[1] == 7) {
                this.controller.jLabelFirmwareVersion.setText("Firmware:  unknown");
            } else {
                this.controller.jLabelFirmwareVersion.setText("Firmware:  " + Integer.toString(this.controller.boxVersions[0]) + "." + Integer.toString(this.controller.boxVersions[1]) + "." + Integer.toString(this.controller.boxVersions[2]));
            }
            // The notice fires when any of the three parts differs, whether the device's firmware
            // is older or newer than newVersions.
            rsts = this.controller.fwGetNewVersions(this.controller.newVersions);
            if (rsts == 0) {
                if (this.controller.boxVersions[0] != this.controller.newVersions[0] || this.controller.boxVersions[1] != this.controller.newVersions[1] || this.controller.boxVersions[2] != this.controller.newVersions[2]) {
                    this.controller.beep();
                    this.controller.beep();
                    JOptionPane.showMessageDialog(null, "You have new firmware.\nUpdate firmware on your nanoConnect from the \"Firmware Update\" tab.\n", "New Firmware", JOptionPane.WARNING_MESSAGE);
                    this.controller.jLabelNewFirmware.setForeground(this.controller.blueColor);
                    this.controller.jLabelNewFirmware.setText("Be sure to update your firmware! ");
                }
            } else {
                // A failed lookup is only reported, and opening continues.
                this.controller.process_error(rsts);
            }
            // The loop skips name 0, so it adds length - 1 items, while the guard compares the
            // count with the full length.
            if (this.controller.jControlSelector.getItemCount() != HdConnectLeController.controller_names.length) {
                for (int i = 1; i < HdConnectLeController.controller_names.length; i++) {
                    this.controller.jControlSelector.addItem(this.controller.makeObj(HdConnectLeController.controller_names[i]));
                }
            }
            // Clears all 11 slots before the read. On Mac OS X, slot 7 goes in as 1 instead of 0.
            this.controller.controlValues[0] = 0;
            this.controller.controlValues[1] = 0;
            this.controller.controlValues[2] = 0;
            this.controller.controlValues[3] = 0;
            this.controller.controlValues[4] = 0;
            this.controller.controlValues[5] = 0;
            this.controller.controlValues[6] = 0;
            this.controller.controlValues[7] = 0;
            this.controller.controlValues[8] = 0;
            this.controller.controlValues[9] = 0;
            this.controller.controlValues[10] = 0;
            if (this.controller.MAC_OS_X) {
                this.controller.controlValues[7] = 1;
            }
            // On success, the slots map as follows: 0 is the controller, 1 the output offset, 2
            // and 3 the two outputs, 4 the input format, 5 the LED and 6 the colorbar format.
            rsts = this.controller.fwGetControlValues(this.controller.controlValues);
            if (rsts == 0) {
                this.controller.apply_err = false;
                // JComboBox fires an ActionEvent when a selection is set from code, and that event
                // carries the current command. Switching to "ignore" around the change and back to
                // "ok" marks this selection as made by code rather than by the user.
                this.controller.jControlSelector.setActionCommand("ignore");
                this.controller.jControlSelector.setSelectedIndex(this.controller.controlValues[0]);
                this.controller.jControlSelector.setActionCommand("ok");
                this.controller.current_controller_value = this.controller.controlValues[0];
                this.controller.jSdFormat.setActionCommand("ignore");
                // On Mac OS X the list has 13 entries and slot 6 is offset by 128. A value of 133
                // gives index 5, "1080i59.94 (HD)". The list is rebuilt only when
                // rebuild_new_colorbars is set.
                if (this.controller.MAC_OS_X) {
                    if (this.controller.rebuild_new_colorbars) {
                        this.controller.rebuild_new_colorbars = false;
                        this.controller.jSdFormat.removeAllItems();
                        this.controller.jSdFormat.addItem(this.controller.makeObj("486i59.94 (SD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("576i50 (SD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("720p59.94 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("720p60 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("720p50 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080i59.94 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080i60 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080i50 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080p23.98 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080p24 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080p25 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080p29.97 (HD)"));
                        this.controller.jSdFormat.addItem(this.controller.makeObj("1080p30 (HD)"));
                    }
                    this.controller.jSdFormat.setSelectedIndex(this.controller.controlValues[6] - 128);
                    this.controller.current_colorbar_value = this.controller.controlValues[6] - 128;
                } else {
                    // The other platforms always rebuild a 6 entry list and use slot 6 directly,
                    // so 4 gives "1080i59.94 (HD)". Setting the flag makes a later Mac pass
                    // rebuild its longer list.
                    this.controller.jSdFormat.removeAllItems();
                    this.controller.jSdFormat.addItem(this.controller.makeObj("486i59.94 (SD)"));
                    this.controller.jSdFormat.addItem(this.controller.makeObj("576i50 (SD)"));
                    this.controller.jSdFormat.addItem(this.controller.makeObj("720p59.94 (HD)"));
                    this.controller.jSdFormat.addItem(this.controller.makeObj("720p50 (HD)"));
                    this.controller.jSdFormat.addItem(this.controller.makeObj("1080i59.94 (HD)"));
                    this.controller.jSdFormat.addItem(this.controller.makeObj("1080i50 (HD)"));
                    this.controller.rebuild_new_colorbars = true;
                    this.controller.jSdFormat.setSelectedIndex(this.controller.controlValues[6]);
                    this.controller.current_colorbar_value = this.controller.controlValues[6];
                }
                this.controller.jSdFormat.setActionCommand("ok");
                this.controller.jOutputOffset.setActionCommand("ignore");
                // Slot 1 is shifted by 9 to give the index, so -9 maps to index 0, 0 to 9 and 3 to
                // 12.
                this.controller.jOutputOffset.setSelectedIndex(this.controller.controlValues[1] + 9);
                this.controller.current_offset_value = this.controller.controlValues[1] + 9;
                this.controller.jOutputOffset.setActionCommand("ok");
                // Slots 2, 3 and 5 select their box only when they hold exactly 1; any other value
                // clears it.
                if (this.controller.controlValues[2] == 1) {
                    this.controller.jOutput2.setActionCommand("ignore");
                    this.controller.jOutput2.setSelected(true);
                    this.controller.jOutput2.setActionCommand("ok");
                } else {
                    this.controller.jOutput2.setActionCommand("ignore");
                    this.controller.jOutput2.setSelected(false);
                    this.controller.jOutput2.setActionCommand("ok");
                }
                if (this.controller.controlValues[3] == 1) {
                    this.controller.jOutput3.setActionCommand("ignore");
                    this.controller.jOutput3.setSelected(true);
                    this.controller.jOutput3.setActionCommand("ok");
                } else {
                    this.controller.jOutput3.setActionCommand("ignore");
                    this.controller.jOutput3.setSelected(false);
                    this.controller.jOutput3.setActionCommand("ok");
                }
                this.controller.jListFormats.setActionCommand("ignore");
                this.controller.jListFormats.setSelectedIndex(this.controller.controlValues[4]);
                this.controller.jListFormats.setActionCommand("ok");
                this.controller.current_inputformat_value = this.controller.controlValues[4];
                if (this.controller.controlValues[5] == 1) {
                    this.controller.jLED.setActionCommand("ignore");
                    this.controller.jLED.setSelected(true);
                    this.controller.jLED.setActionCommand("ok");
                } else {
                    this.controller.jLED.setActionCommand("ignore");
                    this.controller.jLED.setSelected(false);
                    this.controller.jLED.setActionCommand("ok");
                }
                // These widgets are enabled only after a successful read.
                this.controller.jPanelControls.setEnabled(true);
                this.controller.jControlSelector.setEnabled(true);
                this.controller.jOutput2.setEnabled(true);
                this.controller.jOutput3.setEnabled(true);
                this.controller.jSdFormat.setEnabled(true);
                this.controller.jListFormats.setEnabled(true);
                this.controller.jButtonOutput2.setEnabled(true);
                this.controller.jButtonOutput3.setEnabled(true);
                this.controller.jButtonOutputFormat.setEnabled(true);
                this.controller.jLED.setEnabled(true);
                this.controller.jLabelLED.setEnabled(true);
                this.controller.jLabelSdFormat.setEnabled(true);
                this.controller.jOutputOffset.setEnabled(true);
                this.controller.jOutputOffsetText.setEnabled(true);
            } else {
                // After a failed read, defaults are restored. A status of 0 or -15 counts as
                // success and is followed by a device reset.
                this.controller.process_error(rsts);
                rsts = this.controller.fwRestoreDefaults(true, 1);
                if (rsts == 0 || rsts == -15) {
                    this.controller.jLabelStatus.setForeground(this.controller.blueColor);
                    this.controller.jLabelStatus.setText("Default control settings restored.");
                    this.controller.fwResetDevice();
                } else {
                    this.controller.process_error(rsts);
                    this.controller.jLabelStatus.setForeground(this.controller.blueColor);
                    this.controller.jLabelStatus.setText("Default control settings were not restored.");
                }
            }
            // Runs whenever the device was accepted, whether or not the values were read. The
            // status text set below replaces the restore message written just above.
            this.controller.jButtonSetDefaultControlValues.setEnabled(true);
            this.controller.jOpenControls.setText("Refresh");
            this.controller.jLabelStatus.setForeground(this.controller.blueColor);
            this.controller.jLabelStatus.setText("nanoConnect opened in control mode.");
            this.controller.update_state = false;
        } else {
            // A status of -29 gets the can't-find dialog; every other failing code goes to
            // process_error.
            if (rsts == -29) {
                this.controller.beep();
                this.controller.beep();
                JOptionPane.showMessageDialog(null, "Your nanoConnect Mi could not be opened.\nPlease check Firewire connection and power cable.\nYour system may initially require up to 1 minute to locate the device.", "Can't find nanoConnect", JOptionPane.WARNING_MESSAGE);
            } else {
                this.controller.process_error(rsts);
            }
            // Shows the connection label in bold purple to signal that no device was opened.
            this.controller.jLabelConnection.setForeground(this.controller.purpleColor);
            this.controller.jLabelConnection.setFont(new Font("Lucida Grande", Font.BOLD, 13));
            this.controller.jLabelStatus.setForeground(this.controller.blueColor);
            this.controller.jLabelStatus.setText("To open :  connect Firewire and power.");
            this.controller.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
        }
        // Shared exit for the successful and error paths.
        this.controller.stopHourGlass = true;
        this.controller.jOpenControls.setEnabled(true);
        this.controller.jResumeButton.setEnabled(true);
        this.controller.clicked = false;
        return new Object();
    }
}
