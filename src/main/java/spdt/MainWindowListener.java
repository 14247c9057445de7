/*
 * Keeps the tool and its frame from construction; the tool field is final, and neither field is
 * reassigned in this class.
 */
package spdt;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Window listener for the tool frame; disposal is done by the adapter in the constructor.
 */
class MainWindowListener extends WindowAdapter
{
	private final SPDisplayTool tool;
	private Frame frame;

   public MainWindowListener(SPDisplayTool tool, Frame frame){
      this.tool = tool;
      this.frame = frame;
   }
   /**
    * Reads the event source and nothing else.
    */
   public void windowClosing(WindowEvent e){
      e.getSource();
   }
}
