import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Ganesh extends MIDlet
{

    /** Runs again when the MIDlet resumes after pauseApp, so the canvas is made only once. */
    public void startApp() {
        if (Display.getDisplay(this).getCurrent() == null) {
            Display.getDisplay(this).setCurrent(new GaneshMenuCanvas(this));
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
