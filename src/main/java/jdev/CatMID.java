/*
 * Entry point of the MIDlet: the constructor reads the channel settings and shows the shared
 * CatDisp canvas, startApp and pauseApp forward resume and pause to it according to
 * CatDisp.nStatus, and quitApp ends the MIDlet through the static instance.
 */
package jdev;

import com.fendara.ChannelInfo;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CatMID extends MIDlet {
	public static boolean MoreGame;
    public static CatMID instance;
    private static CatDisp disp = new CatDisp();
    public CatMID() {
    	if(disp == null) disp = new CatDisp();
        disp.bSleepThread = true;
    	instance = this;
    	// Runs before the canvas is shown, so the screens can read the parsed fields.
    	ChannelInfo.readInfo();
        MoreGame = false;
		Display.getDisplay(this).setCurrent(disp);
    }
    public void startApp() {
	    if(disp!=null){
	    	if(CatDisp.nStatus == disp.STPause)
	    	disp.showNotify();
	    }
    }
    public void pauseApp() {
	    if(disp!=null){
	    if(CatDisp.nStatus != disp.STPause)
	    disp.hideNotify();
	    }
    }
    public void destroyApp(boolean unconditional) {
    	
    }
    public static void quitApp()
    {
        instance.destroyApp(true);
	    instance.notifyDestroyed();
	    instance = null;
    }
}
