/*
 * Each test starts the MIDlet afresh through Emulator and opens the Gallery from the menu. It then
 * drives the Gallery by key codes and checks GaneshMenuCanvas fields and what a paint drew. Checks
 * on timing either sleep for a fixed time or poll in 50 ms steps for up to 2 s.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.Test;

/** The Gallery: chants play, pause and resume, and the slides move while one plays. */
public class GalleryTest
{

    private Emulator app;
    private GaneshMenuCanvas canvas;

    @Before
    public void openGallery() throws Exception {
        app = new Emulator();
        canvas = app.canvas;
        // The menu selection starts at row 0, so -5 opens screen 0, the Gallery.
        app.press(-5);
        assertEquals(0, canvas.screen);
    }

    private boolean playing() {
        // The null check covers the idle Gallery, where no chant has been loaded yet.
        return canvas.player != null && canvas.player.getState() == Player.STARTED;
    }

    /** How far the slides have moved: 141 steps a slide. */
    private int slidePosition() {
        // For example, slideIndex 2 with slideOffset 30 gives 2 × 141 + 30 = 312.
        return canvas.slideIndex * 141 + canvas.slideOffset;
    }

    @Test
    public void chantPlaysPausesAndResumesWhileTheSlidesFollowIt() throws Exception {
        Emulator.Painted idle = app.paint();
        assertTrue(idle.text.contains("Jai Dev Jai Dev"));
        assertTrue(idle.images.contains(canvas.pauseButton));
        // Up at chant 0 stays at 0, and six downs stop at 4, so the chant list does not wrap,
        // unlike the menu.
        app.press(-1);
        assertEquals(0, canvas.chantIndex);
        for (int i = 0; i < 6; i++) {
            app.press(-2);
        }
        assertEquals(4, canvas.chantIndex);
        app.press(-1, -1);
        assertTrue(app.paint().text.contains("Morya Morya"));

        app.press(-6);
        assertTrue(playing());
        app.press(-2, -1, -1);
        assertEquals(2, canvas.chantIndex);
        int slide = slidePosition();
        Thread.sleep(500);
        assertTrue(slidePosition() != slide);
        // The button image is playButton while a chant plays and pauseButton when it is idle or
        // paused.
        assertTrue(app.paint().images.contains(canvas.playButton));

        app.press(-6);
        assertFalse(playing());
        assertTrue(canvas.paused);
        assertTrue(canvas.pausePosition > 0);
        // Lets the slide timer notice the pause and switch off before the position is sampled, so
        // a step already under way is not read as movement.
        for (int wait = 0; wait < 40 && canvas.slideTimerActive; wait++) {
            Thread.sleep(50);
        }
        slide = slidePosition();
        Thread.sleep(300);
        assertEquals(slide, slidePosition());
        assertTrue(app.paint().images.contains(canvas.pauseButton));

        Player paused = canvas.player;
        app.press(-6);
        // Resuming keeps the same Player object instead of loading the chant again.
        assertSame(paused, canvas.player);
        assertTrue(playing());
        // The clip counts whole frames, so the position read back may round down by one.
        assertTrue(canvas.player.getMediaTime() >= canvas.pausePosition - 1000);
        app.press(-7);
        assertFalse(playing());
    }

    @Test
    public void chantChangedWhilePausedStartsOverAndEveryThirdPlayStopsForAnAd() throws Exception {
        app.press(-6, -6);
        Player first = canvas.player;
        // Moving to another chant while paused clears paused, so the next -6 builds a new Player
        // rather than resuming the old one.
        app.press(-2);
        assertFalse(canvas.paused);
        app.press(-6);
        assertNotSame(first, canvas.player);
        assertTrue(playing());
        assertEquals(2, canvas.playCount);

        // Pause, move on and play again: the third fresh play sets playCount to 3 and leaves
        // nothing playing.
        app.press(-6, -2, -6);
        assertEquals(3, canvas.playCount);
        assertFalse(playing());
    }

    @Test
    public void backKeyAndHidingTheCanvasStopTheChant() throws Exception {
        app.press(-6);
        assertTrue(playing());
        app.press(-7);
        assertFalse(playing());
        assertEquals(5, canvas.screen);

        app.press(-5, -6);
        assertTrue(playing());
        Thread.sleep(300);
        assertTrue(slidePosition() > 0);
        // Showing another Displayable hides the canvas, which must stop the chant and return the
        // slides to the first one.
        Display.getDisplay(GaneshMenuCanvas.midlet).setCurrent(new Form("hidden"));
        for (int wait = 0; wait < 40 && playing(); wait++) {
            Thread.sleep(50);
        }
        assertFalse(playing());
        assertEquals(0, canvas.slideIndex);
    }
}
