import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator inside this JVM. Keys and test paints run on the emulator's
 * event thread, one at a time with its own paints, as the host delivers them.
 */
final class Emulator
{

    final GaneshMenuCanvas canvas;

    Emulator() throws InterruptedException {
        GaneshMenuCanvas.midlet = null;
        Headless.main(new String[] {"--appclassloader", "system", "--propertiesjad",
            "target/classes/META-INF/MANIFEST.MF", "--resizableDevice", "320", "240", "Ganesh"});
        for (int wait = 0; wait < 200 && (GaneshMenuCanvas.midlet == null
            || Display.getDisplay(GaneshMenuCanvas.midlet).getCurrent() == null); wait++) {
            Thread.sleep(50);
        }
        canvas = (GaneshMenuCanvas) Display.getDisplay(GaneshMenuCanvas.midlet).getCurrent();
    }

    private void serially(Runnable action) throws Exception {
        FutureTask<Void> task = new FutureTask<Void>(action, null);
        Display.getDisplay(GaneshMenuCanvas.midlet).callSerially(task);
        task.get(5, TimeUnit.SECONDS);
    }

    void press(final int... keys) throws Exception {
        serially(new Runnable() {
            public void run() {
                for (int key : keys) {
                    canvas.keyPressed(key);
                }
            }
        });
    }

    /** Paints the canvas once and returns what it drew. */
    Painted paint() throws Exception {
        final Painted painted = new Painted();
        serially(new Runnable() {
            public void run() {
                canvas.paint(painted);
            }
        });
        return painted;
    }

    /** Each string drawn, the colour it was drawn in, and each image drawn, in order. */
    static final class Painted extends Graphics
    {

        final List<String> text = new ArrayList<String>();
        final List<Integer> colours = new ArrayList<Integer>();
        final List<Image> images = new ArrayList<Image>();
        private int colour;

        public void setColor(int rgb) {
            colour = rgb;
        }

        public void drawString(String string, int x, int y, int anchor) {
            text.add(string);
            colours.add(colour);
        }

        public void drawImage(Image image, int x, int y, int anchor) {
            images.add(image);
        }

        public void drawLine(int x1, int y1, int x2, int y2) {
        }

        public void setClip(int x, int y, int width, int height) {
        }
    }
}
