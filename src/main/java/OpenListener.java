/*
 * Mouse listener that hands each mouse click, event unchanged, to the controller's
 * jOpenMouseClicked; the controller is given once at construction and never replaced.
 */
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

               class OpenListener extends MouseAdapter
{

                   public void mouseClicked(MouseEvent evt)
    {
                                 controller.jOpenMouseClicked(evt);
    }

               OpenListener(HdConnectLeController hdconnectlecontroller)
       {
                     controller = hdconnectlecontroller;
       }

               private final HdConnectLeController controller;
}
