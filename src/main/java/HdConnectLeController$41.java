import java.awt.Font;

import javax.swing.JOptionPane;

/**
 * Background task that opens the device, fills the control panel from its reported state and
 * always re-enables the pause and resume buttons and clears the click flag before returning.
 */
class HdConnectLeController$41
extends SwingWorker {
    private final HdConnectLeController this$0;

    HdConnectLeController$41(HdConnectLeController this$0) {
        this.this$0 = this$0;
    }

    public Object construct() {
        // Both 0 and -31 are treated as a successful open; any other code ends in the failure
        // branch below.
        int rsts = this.this$0.fwGetDeviceInterfaceAndVersion(this.this$0.boxVersions);
        if (rsts == -31 || rsts == 0) {
            // A 1 in slot 9 means the unit reported update mode; the unit gets 15 seconds before
            // polling starts again.
            if (this.this$0.boxVersions[9] == 1) {
                /*
                 * We are in update mode. Wait and retry.
                 */
                if (this.this$0.MAC_OS_X) {
                    // Creates a pause.
                    try {
                        Thread.sleep(15000L);
                    } catch (InterruptedException e) {
                    }
                } else if (this.this$0.WIN_2000) {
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
                // Slots 7 and 9 are cleared so a stale update-mode flag is not read back if the
                // retries below fail.
                this.this$0.boxVersions[7] = 0;
                this.this$0.boxVersions[9] = 0;
                /*
                 * Wait about 25 seconds to see if we come out of update mode.
                 * Go off into update mode message if not after 25 seconds.
                 */
                int cnt = 25;
                // Polls up to 25 times at one-second steps; the first zero status leaves the loop
                // by setting cnt to 0, so the worst case is about 15 + 25 = 40 seconds.
                while (cnt > 0) {
                    rsts = this.this$0.fwGetDeviceInterfaceAndVersion(this.this$0.boxVersions);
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
                // Still flagged after the retries, so the unit is given up on and the panel
                // returns to its idle state without reading versions.
                if (this.this$0.boxVersions[9] == 1) {
                    this.this$0.beep();
                    this.this$0.beep();
                    JOptionPane.showMessageDialog(null, "Your Mi unit appears to be stuck in control mode.\nUnplug and replug your unit, and try again.", "Update mode", JOptionPane.WARNING_MESSAGE);
                    this.this$0.stopHourGlass = true;
                    this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
                    this.this$0.jLabelStatus.setText("To open :  connect Firewire and power.");
                    // This second text replaces the first at once; only this one is shown.
                    this.this$0.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
                    this.this$0.jPauseButton.setEnabled(true);
                    this.this$0.jResumeButton.setEnabled(true);
                    this.this$0.clicked = false;
                    return new Object();
                }
            }
        }
        // Rechecked because rsts may have come from the retry loop, where a final -31 leaves the
        // loop only by running out of attempts.
        if (rsts == -31 || rsts == 0) {
            // Slot 6 holds the product code, and only 4 is accepted by this controller.
            if (this.this$0.boxVersions[6] != 4) {
                this.this$0.beep();
                this.this$0.beep();
                JOptionPane.showMessageDialog(null, "Product mismatch in software! Please alert technical support.\n", "Product mismatch", JOptionPane.WARNING_MESSAGE);
                this.this$0.stopHourGlass = true;
                this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
                this.this$0.jLabelStatus.setText("To open :  connect Firewire and power.");
                this.this$0.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
                this.this$0.jPauseButton.setEnabled(true);
                this.this$0.jResumeButton.setEnabled(true);
                this.this$0.clicked = false;
                return new Object();
            }
            // A version of 7.7 in slots 0 and 1 is shown as unknown rather than as a number.
            if (this.this$0.boxVersions[0] == 7 && this.this$0.boxVersions[1] == 7) {
                this.this$0.jLabelFirmwareVersion.setText("Firmware:  unknown");
            } else {
                this.this$0.jLabelFirmwareVersion.setText("Firmware:  " + Integer.toString(this.this$0.boxVersions[0]) + "." + Integer.toString(this.this$0.boxVersions[1]) + "." + Integer.toString(this.this$0.boxVersions[2]));
            }
            rsts = this.this$0.fwGetNewVersions(this.this$0.newVersions);
            if (rsts == 0) {
                // Any difference in the three version parts, older or newer, prompts the update
                // notice.
                if (this.this$0.boxVersions[0] != this.this$0.newVersions[0] || this.this$0.boxVersions[1] != this.this$0.newVersions[1] || this.this$0.boxVersions[2] != this.this$0.newVersions[2]) {
                    this.this$0.beep();
                    this.this$0.beep();
                    JOptionPane.showMessageDialog(null, "You have new firmware.\nUpdate firmware on your nanoConnect from the \"Firmware Update\" tab.\n", "New Firmware", JOptionPane.WARNING_MESSAGE);
                    this.this$0.jLabelNewFirmware.setForeground(this.this$0.blueColor);
                    this.this$0.jLabelNewFirmware.setText("Be sure to update your firmware! ");
                }
            } else {
                this.this$0.error(rsts);
            }
            // Items 1 to 5 are appended only when the count is not 6, which assumes the selector
            // already holds item 0 and keeps a reopen from adding duplicates.
            if (this.this$0.jControlSelector.getItemCount() != HdConnectLeController.controller_names.length) {
                for (int i = 1; i < HdConnectLeController.controller_names.length; i++) {
                    this.this$0.jControlSelector.addItem(this.this$0.makeObj(HdConnectLeController.controller_names[i]));
                }
            }
            // All eleven slots are zeroed before the read so that no value from an earlier device
            // stays behind; on a Mac, slot 7 is then set to 1 as input to the read.
            this.this$0.controlValues[0] = 0;
            this.this$0.controlValues[1] = 0;
            this.this$0.controlValues[2] = 0;
            this.this$0.controlValues[3] = 0;
            this.this$0.controlValues[4] = 0;
            this.this$0.controlValues[5] = 0;
            this.this$0.controlValues[6] = 0;
            this.this$0.controlValues[7] = 0;
            this.this$0.controlValues[8] = 0;
            this.this$0.controlValues[9] = 0;
            this.this$0.controlValues[10] = 0;
            if (this.this$0.isMacComputer()) {
                this.this$0.controlValues[7] = 1;
            }
            rsts = this.this$0.fwGetControlValues(this.this$0.controlValues);
            if (rsts == 0) {
                this.this$0.apply_err = false;
                // Each widget's action command is set to "ignore" while it is filled from the
                // device and set back to "ok" afterwards, so listeners can tell these changes
                // apart from user edits.
                this.this$0.jControlSelector.setActionCommand("ignore");
                this.this$0.jControlSelector.setSelectedIndex(this.this$0.controlValues[0]);
                this.this$0.jControlSelector.setActionCommand("ok");
                this.this$0.current_controller_value = this.this$0.controlValues[0];
                this.this$0.jSdFormat.setActionCommand("ignore");
                if (this.this$0.isMacComputer()) {
                    // The 13-item Mac list is rebuilt only when the flag is set, that is, after
                    // the shorter list has been in use or on the first pass.
                    if (this.this$0.rebuild_new_colorbars) {
                        this.this$0.rebuild_new_colorbars = false;
                        this.this$0.jSdFormat.removeAllItems();
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("486i59.94 (SD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("576i50 (SD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("720p59.94 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("720p60 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("720p50 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080i59.94 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080i60 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080i50 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080p23.98 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080p24 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080p25 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080p29.97 (HD)"));
                        this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080p30 (HD)"));
                    }
                    // On a Mac the device reports the format with 128 added, so 130 selects index
                    // 2, "720p59.94 (HD)".
                    this.this$0.jSdFormat.setSelectedIndex(this.this$0.controlValues[6] - 128);
                    this.this$0.current_colorbar_value = this.this$0.controlValues[6] - 128;
                } else {
                    this.this$0.jSdFormat.removeAllItems();
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("486i59.94 (SD)"));
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("576i50 (SD)"));
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("720p59.94 (HD)"));
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("720p50 (HD)"));
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080i59.94 (HD)"));
                    this.this$0.jSdFormat.addItem(this.this$0.makeObj("1080i50 (HD)"));
                    // The six-item list is rebuilt every time and arms the flag, so a later Mac
                    // pass will rebuild the longer list.
                    this.this$0.rebuild_new_colorbars = true;
                    this.this$0.jSdFormat.setSelectedIndex(this.this$0.controlValues[6]);
                    this.this$0.current_colorbar_value = this.this$0.controlValues[6];
                }
                this.this$0.jSdFormat.setActionCommand("ok");
                this.this$0.jOutputOffset.setActionCommand("ignore");
                // The offset list is shifted by 9, so a device value of -9 selects index 0 and 0
                // selects index 9.
                this.this$0.jOutputOffset.setSelectedIndex(this.this$0.controlValues[1] + 9);
                this.this$0.current_offset_value = this.this$0.controlValues[1] + 9;
                this.this$0.jOutputOffset.setActionCommand("ok");
                if (this.this$0.controlValues[2] == 1) {
                    this.this$0.jOutput2.setActionCommand("ignore");
                    this.this$0.jOutput2.setSelected(true);
                    this.this$0.jOutput2.setActionCommand("ok");
                } else {
                    this.this$0.jOutput2.setActionCommand("ignore");
                    this.this$0.jOutput2.setSelected(false);
                    this.this$0.jOutput2.setActionCommand("ok");
                }
                if (this.this$0.controlValues[3] == 1) {
                    this.this$0.jOutput3.setActionCommand("ignore");
                    this.this$0.jOutput3.setSelected(true);
                    this.this$0.jOutput3.setActionCommand("ok");
                } else {
                    this.this$0.jOutput3.setActionCommand("ignore");
                    this.this$0.jOutput3.setSelected(false);
                    this.this$0.jOutput3.setActionCommand("ok");
                }
                this.this$0.jListFormats.setActionCommand("ignore");
                this.this$0.jListFormats.setSelectedIndex(this.this$0.controlValues[4]);
                this.this$0.jListFormats.setActionCommand("ok");
                this.this$0.current_inputformat_value = this.this$0.controlValues[4];
                if (this.this$0.controlValues[5] == 1) {
                    this.this$0.jLED.setActionCommand("ignore");
                    this.this$0.jLED.setSelected(true);
                    this.this$0.jLED.setActionCommand("ok");
                } else {
                    this.this$0.jLED.setActionCommand("ignore");
                    this.this$0.jLED.setSelected(false);
                    this.this$0.jLED.setActionCommand("ok");
                }
                this.this$0.jPanelControls.setEnabled(true);
                this.this$0.jControlSelector.setEnabled(true);
                this.this$0.jOutput2.setEnabled(true);
                this.this$0.jOutput3.setEnabled(true);
                this.this$0.jSdFormat.setEnabled(true);
                this.this$0.jListFormats.setEnabled(true);
                this.this$0.jButtonOutput2.setEnabled(true);
                this.this$0.jButtonOutput3.setEnabled(true);
                this.this$0.jButtonOutputFormat.setEnabled(true);
                this.this$0.jLED.setEnabled(true);
                this.this$0.jLabelLED.setEnabled(true);
                this.this$0.jLabelSdFormat.setEnabled(true);
                this.this$0.jOutputOffset.setEnabled(true);
                this.this$0.jOutputOffsetText.setEnabled(true);
            } else {
                this.this$0.error(rsts);
                // If the read fails, defaults are restored and the device is reset; -15 also
                // counts as a successful restore.
                rsts = this.this$0.fwRestoreDefaults(true, 1);
                if (rsts == 0 || rsts == -15) {
                    this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
                    this.this$0.jLabelStatus.setText("Default control settings restored.");
                    this.this$0.fwResetDevice();
                } else {
                    this.this$0.error(rsts);
                    this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
                    this.this$0.jLabelStatus.setText("Default control settings were not restored.");
                }
            }
            // Runs whether or not the values were read, so the status always ends as opened in
            // control mode and overwrites the restore message.
            this.this$0.jButtonSetDefaultControlValues.setEnabled(true);
            this.this$0.jPauseButton.setText("Refresh");
            this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
            this.this$0.jLabelStatus.setText("nanoConnect opened in control mode.");
            this.this$0.update_state = false;
        } else {
            // -29 means no device was found; other codes go to the general error handler.
            if (rsts == -29) {
                this.this$0.beep();
                this.this$0.beep();
                JOptionPane.showMessageDialog(null, "Your nanoConnect Mi could not be opened.\nPlease check Firewire connection and power cable.\nYour system may initially require up to 1 minute to locate the device.", "Can't find nanoConnect", JOptionPane.WARNING_MESSAGE);
            } else {
                this.this$0.error(rsts);
            }
            this.this$0.jLabelConnection.setForeground(this.this$0.purpleColor);
            this.this$0.jLabelConnection.setFont(new Font("Lucida Grande", Font.BOLD, 13));
            this.this$0.jLabelStatus.setForeground(this.this$0.blueColor);
            this.this$0.jLabelStatus.setText("To open :  connect Firewire and power.");
            this.this$0.jLabelStatus.setText("To open: connect Firewire and power, disconnect HDMI input cable.");
        }
        this.this$0.stopHourGlass = true;
        this.this$0.jPauseButton.setEnabled(true);
        this.this$0.jResumeButton.setEnabled(true);
        this.this$0.clicked = false;
        return new Object();
    }
}
