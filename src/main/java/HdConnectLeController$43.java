/**
 * Builds the main window, centres it on the screen and shows it.
 */
class HdConnectLeController$43
implements Runnable {
    HdConnectLeController$43() {
    }

    public void run() {
        HdConnectLeController inst = new HdConnectLeController();
        inst.setLocationRelativeTo(null);
        inst.setVisible(true);
    }
}
