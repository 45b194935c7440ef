import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class Ganesh extends MIDlet
{

    public void startApp() {
        Display.getDisplay(this).setCurrent(new GaneshMenuCanvas(this));
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
