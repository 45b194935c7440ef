/*
 * Each test boots the MIDlet in a fresh Emulator, which lands on the menu (screen 5), and checks
 * canvas fields and the strings Emulator.Painted records. open asserts that the screen number
 * equals the row, so rows 0 to 4 open screens 0 to 4. The readResource tests call the static
 * reader directly: mode 2 returns raw bytes, 1 trimmed text, and 0 an array of lines. One test
 * captures System.out to see the ad call that the stub prints.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The menu and the text screens, through the MIDlet as MicroEmulator starts it. */
public class GaneshMenuCanvasTest
{

    private Emulator app;
    private GaneshMenuCanvas canvas;

    @Before
    public void startMidlet() throws Exception {
        app = new Emulator();
        canvas = app.canvas;
    }

    /** From the menu, moves down to the row and selects it. */
    private void open(int row) throws Exception {
        // This relies on the menu selection being 0, which holds right after startup and after
        // going back.
        for (int i = 0; i < row; i++) {
            app.press(-2);
        }
        app.press(-5);
        assertEquals(row, canvas.screen);
    }

    private List<String> text() throws Exception {
        return app.paint().text;
    }

    @Test
    public void opensOnTheMenuWithItsFiveRows() throws Exception {
        assertEquals(5, canvas.screen);
        // The sixth string is the selected row's label drawn a second time, here Gallery at
        // selection 0.
        assertEquals(Arrays.asList("Gallery", "Sankashti Dates", "Help", "Info", "Exit", "Gallery"), text());
    }

    @Test
    public void menuWrapsAtBothEndsAndOpensTheSelectedRow() throws Exception {
        // Up from 0 wraps to 4, so the repeated label becomes Exit, and down from 4 wraps back to
        // 0.
        app.press(-1);
        assertEquals(4, canvas.menuSelection);
        assertEquals("Exit", text().get(5));
        app.press(-2);
        assertEquals(0, canvas.menuSelection);
        // Two downs reach row 2, and -6 opens it as -5 does; going back then resets the selection
        // to 0, not to row 2.
        app.press(-2, -2, -6);
        assertEquals(2, canvas.screen);
        app.press(-7);
        assertEquals(5, canvas.screen);
        assertEquals(0, canvas.menuSelection);
    }

    @Test
    public void sankashtiDatesShowSixLinesAndScrollBetweenBothEnds() throws Exception {
        open(1);
        // A title is drawn first, then six lines. The heading is drawn in 0xff with the ^ that
        // marks it in the resource removed, and the dates are drawn in 0.
        Emulator.Painted top = app.paint();
        assertEquals(Arrays.asList("Sankashti", "Sankashti Chaturthi 2027", "25 January, Monday",
            "24 February, Wednesday", "25 March, Thursday", "24 April, Saturday", "23 May, Sunday"), top.text);
        assertEquals(0xff, top.colours.get(1).intValue());
        assertEquals(0, top.colours.get(2).intValue());
        app.press(-1);
        assertEquals(0, canvas.helpScroll);
        for (int i = 0; i < 10; i++) {
            app.press(-2);
        }
        assertEquals(7, canvas.helpScroll);
        assertEquals("16 December, Thursday", text().get(6));
        app.press(-7);
        assertEquals(5, canvas.screen);
    }

    @Test
    public void helpWrapsTheAboutTextAndScrollsWithinIt() throws Exception {
        open(2);
        assertEquals(Arrays.asList("Ganesha - Our", "elephant-deity riding", "a mouse - has become",
            "one of the commonest", "mnemonics for anything", "associated with", "Hinduism. This not only"), text());
        app.press(-2);
        assertEquals("elephant-deity riding", text().get(0));
        for (int i = 0; i < 60; i++) {
            app.press(-2);
        }
        assertEquals("District: Pune", text().get(6));
        // scrollOffset is static, so it is read through the class. A paint runs before the
        // comparison, so the key and the next draw have both acted on it.
        int last = GaneshMenuCanvas.scrollOffset;
        app.press(-2);
        text();
        assertEquals(last, GaneshMenuCanvas.scrollOffset);
        // last + 5 ups overshoot the top by five, showing that the offset stops at the start and
        // does not wrap.
        for (int i = 0; i < last + 5; i++) {
            app.press(-1);
        }
        assertEquals("Ganesha - Our", text().get(0));
        app.press(-7);
        assertEquals(5, canvas.screen);
    }

    @Test
    public void infoShowsTheCreditsWithTheMidletVersion() throws Exception {
        open(3);
        // The version comes from the MIDlet properties, which Emulator loads from the built
        // manifest as the JAD.
        Emulator.Painted credits = app.paint();
        assertEquals("About ", credits.text.get(1));
        assertEquals(0xff, credits.colours.get(1).intValue());
        assertEquals("v  1.0.0", credits.text.get(3));
        app.press(-7);
        assertEquals(5, canvas.screen);
    }

    @Test
    public void exitPromptGoesBackWithAnAdOrEndsTheMidlet() throws Exception {
        open(4);
        assertEquals(Arrays.asList("Do you want to", "exit?"), text());
        // The AdLauncher stub reports its call only by printing, so System.out is swapped for a
        // buffer; the finally block restores it even when an assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            // -7 on the prompt returns to the menu and starts an ad with (100, 100, 1). The poll
            // allows for that call arriving after the key has been handled.
            app.press(-7);
            assertEquals(5, canvas.screen);
            for (int wait = 0; wait < 40 && !printed.toString().contains("AdLauncher.start(100, 100, 1)"); wait++) {
                Thread.sleep(50);
            }
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString(), printed.toString().contains("AdLauncher.start(100, 100, 1)"));

        open(4);
        // -6 confirms the exit: MicroEmulator's context for the MIDlet exists before the key and
        // is gone after it.
        assertNotNull(MIDletBridge.getMIDletContext(GaneshMenuCanvas.midlet));
        app.press(-6);
        assertNull(MIDletBridge.getMIDletContext(GaneshMenuCanvas.midlet));
    }

    @Test
    public void readResourceReturnsBytesTextOrTrimmedLines() throws Exception {
        byte[] bytes = (byte[]) GaneshMenuCanvas.readResource("/help.txt", 2);
        String text = (String) GaneshMenuCanvas.readResource("/help.txt", 1);
        String[] lines = (String[]) GaneshMenuCanvas.readResource("/help.txt", 0);
        assertEquals(new String(bytes).trim(), text);
        // The file ends in a newline that mode 1 trims away, and mode 0 gives 13 lines with no
        // empty last entry.
        assertTrue(bytes[bytes.length - 1] == '\n' && text.endsWith("16 December, Thursday"));
        assertEquals(13, lines.length);
        assertEquals("^Sankashti Chaturthi 2027", lines[0]);
        assertEquals("16 December, Thursday", lines[12]);
    }

    @Test
    public void readResourceKeepsAResourceThatEndsOnAChunkBoundary() throws Exception {
        // 32 lines of 16 bytes (15 characters and a newline) make exactly 512, one full chunk that
        // must be kept whole.
        assertEquals(512, ((byte[]) GaneshMenuCanvas.readResource("/chunks512.txt", 2)).length);
        String[] lines = (String[]) GaneshMenuCanvas.readResource("/chunks512.txt", 0);
        assertEquals(32, lines.length);
        assertEquals("line 31 .......", lines[31]);
    }

    @Test
    public void readResourceReadsShortReadsAndMoreThan128ChunksWhole() throws Exception {
        // Deflated in MicroEmulator's jar, this image comes in reads of fewer than 512 bytes.
        String image = "/org/microemu/device/default/normal.png";
        assertEquals(18467, ((byte[]) GaneshMenuCanvas.readResource(image, 2)).length);
        // Writes 140 copies of the 512-byte file beside it, 71,680 bytes, which is more than 128
        // chunks (65,536 bytes), and expects every byte back.
        File chunk = new File(getClass().getResource("/chunks512.txt").toURI());
        byte[] data = Files.readAllBytes(chunk.toPath());
        File big = new File(chunk.getParentFile(), "chunks140.txt");
        try (FileOutputStream out = new FileOutputStream(big)) {
            for (int i = 0; i < 140; i++) {
                out.write(data);
            }
        }
        assertEquals(140 * 512, ((byte[]) GaneshMenuCanvas.readResource("/chunks140.txt", 2)).length);
    }
}
