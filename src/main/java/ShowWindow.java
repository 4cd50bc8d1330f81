/**
 * Builds the main controller window, centers it on screen and shows it.
 */
class ShowWindow
implements Runnable {
    ShowWindow() {
    }

    public void run() {
        HdConnectLeController inst = new HdConnectLeController();
        inst.setLocationRelativeTo(null);
        inst.setVisible(true);
    }
}
