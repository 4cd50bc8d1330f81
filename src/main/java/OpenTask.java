/*
 * Background job that opens the unit through the shared controller and loads the unit's current
 * settings into the controller's widgets. It first reads the interface and version data into
 * boxVersions. If boxVersions[9] is 1 it waits, clears two entries and polls again. A failed read
 * ends in an error dialog. Otherwise each fw* query in turn fills controller.indexer, and its
 * first entry drives one widget. Every path ends with the hourglass stopped, both open buttons
 * enabled and clicked reset, so the user can try again.
 */
import java.awt.Font;

import javax.swing.JOptionPane;

               class OpenTask extends SwingWorker
{

    /**
     * Runs the whole open sequence and returns a fresh placeholder Object on every exit path. All
     * results reach the user through the controller's widgets and fields, not through the return
     * value.
     */
    public Object construct()
    {
        int status = controller.fwGetDeviceInterfaceAndVersion(controller.boxVersions);
        // A status of 0 or -31 counts as a readable answer here, and entry 9 equal to 1 sends the
        // unit through the wait-and-poll path below.
        if((status == -31 || status == 0) && controller.boxVersions[9] == 1)
        {
            // Every platform branch waits the same 15 seconds, and an interrupt during the wait is
            // ignored.
            if(controller.MAC_OS_X)
            {
                try
                {
                    Thread.sleep(15000L);
                }
                catch(InterruptedException ex)
                {
                }
            } else
            if(controller.WIN_2000)
            {
                try
                {
                    Thread.sleep(15000L);
                }
                catch(InterruptedException ex)
                {
                }
            } else
            {
                try
                {
                    Thread.sleep(15000L);
                }
                catch(InterruptedException ex)
                {
                }
            }
            // Entries 7 and 9 are cleared so that the check after polling only sees a 1 if a fresh
            // read writes it again.
            controller.boxVersions[7] = 0;
            controller.boxVersions[9] = 0;
            // Poll the box until it reports its interface again, or give up after 25 tries
            int retries = 25;
            while(retries > 0)
            {
                status = controller.fwGetDeviceInterfaceAndVersion(controller.boxVersions);
                if(status == 0)
                {
                    // Setting retries to 0 ends the loop at once. If all 25 tries fail, at about
                    // one second apart, status keeps the last failing code and the error branch
                    // below reports it.
                    retries = 0;
                } else
                {
                    System.out.println("RETRY TO GET INTERFACE: " + retries);
                    retries--;
                    try
                    {
                        Thread.sleep(1000L);
                    }
                    catch(InterruptedException ex) { }
                }
            }
            // This check runs whether or not polling succeeded. A 1 here means a fresh read
            // reported the same state again.
            if(controller.boxVersions[9] == 1)
            {
                JOptionPane.showMessageDialog(null, "Your Mi unit appears to be stuck in control mode.\nUnplug and replug your unit, and try again.", "Update mode", JOptionPane.WARNING_MESSAGE);
                controller.stopHourGlass = true;
                controller.jStatus.setForeground(controller.blueColor);
                controller.jStatus.setText("To open :  connect Firewire and power.");
                controller.jOpen.setEnabled(true);
                controller.jOpen2.setEnabled(true);
                controller.clicked = false;
                return new Object();
            }
        }
        // Only -31 and 0 count as success. Code -29 gets its own "can't find" dialog, and any
        // other code goes to process_error.
        if(status != -31 && status != 0)
        {
            if(status == -29)
            {
                JOptionPane.showMessageDialog(null, "Your HD-Connect LE could not be opened.\nPlease check Firewire connection, power cable,\nand make sure switch 8 (underside of box) is set to \"Normal Operation\".\nYour system may initially require up to 1 minute to locate the LE.", "Can't find HD-Connect LE", JOptionPane.WARNING_MESSAGE);
            } else
            {
                controller.process_error(status);
            }
            controller.jHelpControl.setForeground(controller.purpleColor);
            controller.jHelpControl.setFont(new Font("Lucida Grande", Font.BOLD, 13));
            controller.jStatus.setForeground(controller.blueColor);
            controller.jStatus.setText("To open :  connect Firewire and power.");
        } else
        {
            // Entry 6 must be 1, or the open stops here with the same reset that ends the method.
            if(controller.boxVersions[6] != 1)
            {
                JOptionPane.showMessageDialog(null, "Product mismatch in software! Please alert technical support.\n", "Product mismatch", JOptionPane.WARNING_MESSAGE);
                controller.stopHourGlass = true;
                controller.jStatus.setForeground(controller.blueColor);
                controller.jStatus.setText("To open :  connect Firewire and power.");
                controller.jOpen.setEnabled(true);
                controller.jOpen2.setEnabled(true);
                controller.clicked = false;
                return new Object();
            }
            // Versions 7 and 7 are shown as unknown. Otherwise the first three entries are joined
            // with dots, so 1, 4, 2 becomes "Firmware:  1.4.2".
            if(controller.boxVersions[0] == 7 && controller.boxVersions[1] == 7)
            {
                controller.jVersion.setText("Firmware:  unknown");
            } else
            {
                controller.jVersion.setText("Firmware:  " + Integer.toString(controller.boxVersions[0]) + "." + Integer.toString(controller.boxVersions[1]) + "." + Integer.toString(controller.boxVersions[2]));
            }
            int result = controller.fwGetNewVersions(controller.newVersions);
            if(result == 0)
            {
                // A difference in any of the three parts, higher or lower, brings up the
                // new-firmware prompt.
                if(controller.boxVersions[0] != controller.newVersions[0] || controller.boxVersions[1] != controller.newVersions[1] || controller.boxVersions[2] != controller.newVersions[2])
                {
                    JOptionPane.showMessageDialog(null, "You have new firmware.\nUpdate firmware on your HD-Connect LE from the \"Firmware Update\" tab.\n", "New Firmware", JOptionPane.WARNING_MESSAGE);
                    controller.jStatusFirmware.setForeground(controller.blueColor);
                    controller.jStatusFirmware.setText("Be sure to update your firmware! ");
                }
            } else
            {
                controller.process_error(result);
            }
            // Names are added from index 1 onward, so this expects the combo to already hold one
            // entry. For example, with six names and one existing item it adds five, and later
            // opens skip the fill because the counts then match.
            if(controller.w_rs422_combo.getItemCount() != HdConnectLeController.controller_names.length)
            {
                for(int index = 1; index < HdConnectLeController.controller_names.length; index++)
                    controller.w_rs422_combo.addItem(controller.makeObj(HdConnectLeController.controller_names[index]));

            }
            // indexer is one shared buffer that every fwSend* call overwrites. Each result is read
            // right after its own call.
            result = controller.fwSendControllerStatus(controller.indexer);
            if(result == 0)
            {
                // Only controller indexes 0 to 5 are accepted; anything else is reported and
                // replaced by 0.
                if(controller.indexer[0] > 5 || controller.indexer[0] < 0)
                {
                    System.out.println("control index = " + controller.indexer[0]);
                    JOptionPane.showMessageDialog(null, "Device Control Index is out of range with current firmware. ", "error", JOptionPane.WARNING_MESSAGE);
                    controller.indexer[0] = 0;
                }
                // The action command is "ignore" while the selection is set from code, so any
                // action event fired by that change carries "ignore". It is then put back to "ok".
                // The same pattern is used for every widget below.
                controller.w_rs422_combo.setActionCommand("ignore");
                controller.w_rs422_combo.setSelectedIndex(controller.indexer[0]);
                controller.w_rs422_combo.setActionCommand("ok");
                controller.current_controller_value = controller.indexer[0];
                controller.w_rs422_label.setEnabled(true);
                controller.w_rs422_combo.setEnabled(true);
            } else
            {
                controller.process_error(result);
            }
            result = controller.fwSendTcOffsetStatus(controller.indexer);
            if(result == 0)
            {
                System.out.println("timecode index = " + controller.indexer[0]);
                // The offset may run from -9 to 9 and is stored in the combo shifted by 9. For
                // example, -3 selects index 6, and an out-of-range value is reset to 0 and selects
                // index 9.
                if(controller.indexer[0] > 9 || controller.indexer[0] < -9)
                {
                    JOptionPane.showMessageDialog(null, "timecode offset: " + controller.indexer[0] + " is  out of range with current firmware. ", "error", JOptionPane.WARNING_MESSAGE);
                    controller.indexer[0] = 0;
                }
                controller.jTcOffset.setActionCommand("ignore");
                controller.jTcOffset.setSelectedIndex(controller.indexer[0] + 9);
                controller.jTcOffset.setActionCommand("ok");
                controller.current_offset_value = controller.indexer[0] + 9;
                controller.jTcOffset.setEnabled(true);
                controller.jTcLabel.setEnabled(true);
            } else
            {
                controller.process_error(result);
            }
            result = controller.fwSendCorrectionStatus(controller.indexer);
            if(result == 0)
            {
                // The box is selected only when the reported value is exactly 1; any other value
                // clears it.
                if(controller.indexer[0] == 1)
                {
                    controller.jJvcCorrection.setActionCommand("ignore");
                    controller.jJvcCorrection.setSelected(true);
                    controller.jJvcCorrection.setActionCommand("ok");
                } else
                {
                    controller.jJvcCorrection.setActionCommand("ignore");
                    controller.jJvcCorrection.setSelected(false);
                    controller.jJvcCorrection.setActionCommand("ok");
                }
                controller.jJvcCorrection.setEnabled(true);
            } else
            {
                controller.process_error(result);
            }
            result = controller.fwSendTcSrcHdvStatus(controller.indexer);
            // The selection changes only when the query returns 0. No else branch follows, so a
            // failure here is not passed to process_error.
            if(result == 0)
                if(controller.indexer[0] == 1)
                {
                    System.out.println("1394 timecode state = EMBEDDED");
                    controller.jTcSrcHdv.setActionCommand("ignore");
                    controller.jTcSrcHdv.setSelectedIndex(1);
                    controller.jTcSrcHdv.setActionCommand("ok");
                } else
                {
                    System.out.println("1394 timecode state = QUERIED");
                    controller.jTcSrcHdv.setActionCommand("ignore");
                    controller.jTcSrcHdv.setSelectedIndex(0);
                    controller.jTcSrcHdv.setActionCommand("ok");
                }
            result = controller.fwSendSwitchStatus(controller.indexer);
            if(result == 0)
            {
                // Bits 1 and 2 of the switch value decide who controls the SD format. For example,
                // 1 & 6 is 0, so the format is read from the unit, while 4 & 6 is 4, so the fixed
                // "refer to switch 6,7" entry is shown.
                if((controller.indexer[0] & 6) == 0)
                {
                    result = controller.fwSendSdFormatStatus(controller.indexer);
                    if(result == 0)
                    {
                        System.out.println("sd format index = " + controller.indexer[0]);
                        controller.jSdFormat.setActionCommand("ignore");
                        controller.jSdFormat.setSelectedIndex(controller.indexer[0]);
                        controller.jSdFormat.setActionCommand("ok");
                        controller.current_format_value = controller.indexer[0];
                        // The fourth entry exists only for the switch case. It is removed so the
                        // user can pick from the three real formats only.
                        if(controller.jSdFormat.getItemCount() == 4)
                            controller.jSdFormat.removeItemAt(3);
                        controller.jSdFormat.setEnabled(true);
                        controller.jSdFormatLabel.setEnabled(true);
                    } else
                    {
                        controller.process_error(result);
                    }
                } else
                {
                    // The switch entry is added only when the combo holds the plain three formats,
                    // so repeated opens never add it twice. Index 3 always points at it.
                    if(controller.jSdFormat.getItemCount() == 3)
                        controller.jSdFormat.addItem(controller.makeObj("refer to switch 6,7"));
                    controller.jSdFormat.setActionCommand("ignore");
                    controller.jSdFormat.setSelectedIndex(3);
                    controller.jSdFormat.setActionCommand("ok");
                    controller.jSdFormatLabel.setEnabled(false);
                    controller.jSdFormat.setEnabled(false);
                }
            } else
            {
                controller.process_error(result);
            }
            // These lines run only after a good open. Later presses of the button read "Refresh",
            // and update_state is cleared.
            controller.jRestoreDefaults.setEnabled(true);
            controller.jOpen.setText("Refresh");
            controller.jStatus.setForeground(controller.blueColor);
            controller.jStatus.setText("HD-Connect Le opened in control mode.");
            controller.update_state = false;
        }
        // This is the common ending of the method. It matches the two early returns above, so the
        // button never stays disabled after an attempt.
        controller.stopHourGlass = true;
        controller.jOpen.setEnabled(true);
        controller.jOpen2.setEnabled(true);
        controller.clicked = false;
        return new Object();
    }

               /**
                * Keeps the controller, whose fields act as both input and output for construct.
                */
               OpenTask(HdConnectLeController hdconnectlecontroller)
    {
                  controller = hdconnectlecontroller;
    }

            private final HdConnectLeController controller;
}
