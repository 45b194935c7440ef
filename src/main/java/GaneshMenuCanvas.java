/*
 * Draws a menu-driven canvas whose screens are a slide gallery with chant playback, a scrolling
 * list of lines read from a resource file, two wrapped text pages and an exit prompt. The byte
 * field screen selects what paint draws and how keyPressed reacts; key handling changes shared
 * fields such as screen, scrollOffset, helpScroll, chantIndex and the slide fields, and calls
 * repaint. Because paint itself ends by calling repaint, the canvas redraws continuously, and each
 * pass advances the lamp and slide animation. Audio goes through one javax.microedition.media
 * Player that is recreated per chant, paused by saving its media time, and resumed by seeking back
 * to it.
 */
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The canvas is also the Runnable for the thread started by the constructor, whose run only
 * requests one first repaint; after that, paint keeps the redraw cycle going.
 */
public final class GaneshMenuCanvas extends Canvas implements Runnable
{

    public Image[] frames;
    public Image overlay;
    public Image overlayFrame;
    public Image overlay2;
    public Image buttonBack;
    public Image buttonLeft;
    public Image arrowLeft;
    public Image arrowRight;
    public Image arrowUp;
    public Image arrowDown;
    public Image textBar;
    public Image textBarSelected;
    public Image box;
    public Image pauseButton;
    public Image playButton;
    /**
     * Static, so readResource can reach the MIDlet's class for getResourceAsStream; it is set by
     * the constructor, so readResource needs a constructed canvas first.
     */
    public static Ganesh midlet;
    public String[] helpLines;
    /**
     * 0 gallery, 1 list from help.txt, 2 aboutText, 3 creditsText, 4 exit prompt, 5 main menu;
     * menu entries 0 to 4 open the screen with the same number.
     */
    public byte screen;
    public Thread thread;
    /**
     * slideIndex and slideOffset drive the gallery slide; helpScroll is the first help.txt line
     * shown on screen 1.
     */
    public int slideIndex,slideOffset,helpScroll;
    /**
     * In this markup '^' forces a line break, a line starting with '~' is drawn in blue, and on
     * screen 3 a '#' is replaced by the MIDlet-Version property.
     */
    public String creditsText = "^~About ^Shree Ganesha ^v # ^08/2010^Example Soft Inc. ^(c)" +" Example Soft Inc. 2010. ^Developed by Team^Bluefield.^All Rights Reserved. ^support@^company.example^www.company^.example^^~CREDITS^~CEO^Alan Mercer^~COO^Bruno Castell^~STUDIO HEAD^Carl Dunmore^~PROJECT MANAGER^Dario Fenwick ^~LEAD DEVELOPER^Eric Galloway^~ART LEAD^" +"Felix Harlow^~ARTISTS^Glen Irving^~GAME DESIGNER^Hugo Jennings^~QA LEAD^Ivan Kessler^~QUALITY ASSURANCE^Jonas Lambert^~SOUND^Kurt Mallory^~SPECIAL THANKS^Leo Norcross^Milo Ashby^Neil Oakes";
    public String aboutText = "Ganesha - Our elephant-deity riding a mouse - has become one of the commonest mnemonics for anything associated with Hinduism. This not only suggests the importance of Ganesha, but also shows how popular and pervasive this deity is in the minds of the masses....Ganpati Bappa Morya, Mangalmurti Morya!^^~Information of^~Ashthavinayak^~Temples:^Ballaleshwar, Pali,^District: Raigad^^Chintamani, Theur,^District: Pune^^Girijatmaj, Lenyadri,^District: Pune^^Mahaganpati, Ranjangaon,^District: Pune^^Moreshwar, Morgaon,^District: Pune^^Siddhivinayak, Siddhtek,^District:Ahmednagar^^Varad Vinayak, Mahad,^District:Raigad^^Vighneshwar, Ozhar,^District: Pune";
    public String[] menuItems = new String[]{
        "Gallery","Sankashti Dates","Help","Info","Exit"
    };
    public String[] chants = new String[]{
        "Jai Dev Jai Dev","Jai Ganesh Deva","Morya Morya","Om Ganeshaya Namah","Vakratunda Mahakaaya"
    };
    /**
     * Counts 0 to 14 in paintGallery; loadLampImages swaps images at 0, 5 and 10.
     */
    public int lampFrame = 0;
    public Image lamp,lampGlow;
    /**
     * Static and adjusted freely by keyPressed; drawWrappedText clamps it into the valid range on
     * every paint.
     */
    public static int scrollOffset = 0;
    public int textX = 35,lineHeight = 25,screenWidth = 320,screenHeight = 240;
    /**
     * Fixed width estimate per character used for wrapping, not a value measured from the font.
     */
    private int charWidth = 16;
    public byte menuSelection=0;
    public boolean isPlaying,slideTimerActive= false;
    public int chantIndex=0;
    public Player player;
    public int playCount=0;
    public boolean paused;
    /**
     * Media time saved by pauseTrack, in microseconds as Player.getMediaTime reports it.
     */
    public long pausePosition=0;
     /**
      * Reads a whole resource in 512-byte chunks. type 2 returns the raw bytes, type 1 returns the
      * trimmed text, and any other type returns that text split on '\n' with each line trimmed.
      */
     public final static Object readResource(String uri, int type) {

        String
            text, textBuffers[];
        byte[] data;
        InputStream inStream;
        // Chunk list that starts with 128 slots and doubles when full, so resources longer than 64
        // KB still fit.
        byte buffers[][] = new byte[128][];
        byte buff[] = null;
        int bytes = 0, size = 0;

        inStream = midlet.getClass().getResourceAsStream(uri);
        try {
            // The loop ends by throwing once a chunk comes back short; the catch below swallows
            // that exception along with real read errors.
            while (true) {
                buff = new byte[512];
                if (size == buffers.length) { // more than 128 chunks: the list doubles
                    byte grown[][] = new byte[size * 2][];
                    System.arraycopy(buffers, 0, grown, 0, size);
                    buffers = grown;
                }
                buffers[size] = buff;
                // After this read, bytes is 512 for a full chunk, a smaller count for the last
                // data, or -1 when the stream ended exactly on a chunk boundary.
                bytes = inStream.read(buff);
                // read() may return fewer bytes before the end, so the chunk is filled first
                for (int more; bytes > 0 && bytes < 512
                        && (more = inStream.read(buff, bytes, 512 - bytes)) > 0; ) {
                    bytes += more;
                }
                size++;
                if (bytes < 512) {
                    throw new Exception("last cycle"); // so we need to cancel the loop
                }
                if (bytes <= 0) {
                    break;
                }
            }
        }
        catch(Exception e) {}
        try { inStream.close(); } catch (Exception e) {}
        // end of stream reached right after a full buffer
        if (bytes < 0) {
            bytes = 0;
        }

        // All chunks but the last are full. A 1300-byte resource gives 3 chunks with bytes 276, so
        // 2*512+276 = 1300; a 1024-byte one gives a third empty chunk with bytes 0, so 2*512+0 =
        // 1024.
        data = new byte[(size - 1) * 512 + bytes];
        for (int count = 0; count < size - 1; count++) // copying 512 bytes of each buffer to main data array
        {
            System.arraycopy(buffers[count], 0, data, count * 512, 512);
        }
        // copying remaining bytes
        System.arraycopy(buffers[size - 1], 0, data, (size - 1) * 512, bytes);
        // new String(data) uses the platform default encoding.
        if (type == 2) // returning the data
        {
            return data;
        }
        text = (new String(data)).trim();
        if (type == 1) // returning the text
        {
            return text;
        }
        // The array is sized as newline count plus one; for empty text the split loop never runs
        // and the single slot stays null.
        int lines = 1;
        for (int count = 0, length = text.length(); count < length; count++) {
            // counting number of lines
            if (text.charAt(count) == '\n') {
                lines++;
            }
        }
        textBuffers = new String[lines];
        int textBufferCount = 0;
        // Consumes text from the front, one line per newline, until nothing remains.
        while (text.length() > 0) {
            int nlPos;
            if ( (nlPos = text.indexOf("\n")) >= 0) {
                textBuffers[textBufferCount] = (text.substring(0, nlPos)).trim();
                text = text.substring(nlPos + 1);
            }
            else {
                textBuffers[textBufferCount] = text.trim();
                text = "";
            }
            textBufferCount++;
        }
        // returning the text buffers
        return textBuffers;
    }

    /**
     * Starts on the menu (screen 5) and loads all images and help text up front. If any load
     * throws, the catch ends the block, so every image after the failing one stays null.
     */
    public GaneshMenuCanvas(Ganesh app) {
        helpLines = null;
        this.screen = 5;
        midlet = app;
        try{
            // Gallery frames are /0.png to /10.png; paintGallery indexes up to frames[10].
            if (frames == null) {
                frames = new Image[11];
                for (int i = 0; i < 11; i++) {
                    frames[i] = Image.createImage("/" + i + ".png");
                }
            }

            if (helpLines == null) {
                // Type 0 returns the String[] of trimmed lines; printing two entries requires
                // help.txt to have at least two lines.
                helpLines = (String[]) readResource("/help.txt", 0);
                for(int i=0;i<2;i++){
                    System.out.println(helpLines[i]);
                }
            }

            if (overlay == null) overlay = Image.createImage("/OVERLAY.png");
            if (overlay2 == null) overlay2 = Image.createImage("/OVERLAY2.png");
            if (buttonLeft == null) buttonLeft = Image.createImage("/button1.png");
            if (buttonBack == null) buttonBack = Image.createImage("/button2.png");
            if (overlayFrame == null) overlayFrame = Image.createImage("/o.png");
            if (arrowRight == null) arrowRight = Image.createImage("/arRight.png");
            if (arrowLeft == null) arrowLeft = Image.createImage("/arLeft.png");
            if (arrowUp == null) arrowUp = Image.createImage("/arUp.png");
            if (arrowDown == null) arrowDown = Image.createImage("/arDown.png");
            if (textBar == null) textBar = Image.createImage("/TextBar.png");
            if (textBarSelected == null) textBarSelected = Image.createImage("/TextBar1.png");
            if (box == null) box = Image.createImage("/box.png");
            if (pauseButton == null) pauseButton = Image.createImage("/button3.png");
            if (playButton == null) playButton = Image.createImage("/button4.png");
        }catch(Exception e){
            System.out.println("Here in createImage"+e);
        }        
        // Full-screen mode has to be set before drawing, because the hard-coded layout assumes a
        // 320x240 area.
        setFullScreenMode(true);
        thread = new Thread(this);
        thread.start();

    }

    /**
     * Stops any started track, then runs AdLauncher.start(100, 100, 1) on a one-shot timer 500 ms
     * later, plus a 100 ms sleep, so the call happens off the UI thread.
     */
    private final void startAd() {
        stopSound();
        try {
            final Timer timer = new Timer();

            // Throwable is caught so that an error raised inside AdLauncher.start cannot end the
            // timer task before timer.cancel runs.
            final TimerTask task = new TimerTask() {
                public final void run() {
                    try{
                    Thread.sleep(100);
                    AdLauncher.start(100, 100, 1);
                    }catch(Throwable e){
                        System.out.println("Error in IASDK.start "+e);
                    }
                    timer.cancel(); // ends the timer's thread

                }
            };
            timer.schedule(task, 500);
        } catch (Exception e) {
        }
    }

    public final void run() {
        System.out.println("Hello");
        repaint();
    }

    /**
     * Draws the screen picked by the screen field; a value outside 0 to 5 draws nothing but still
     * schedules the next repaint.
     */
    public final void paint(Graphics g) {

        switch (screen) {
            case 0:
                paintGallery(g);
                break;
            case 1:
                paintHelp(g);
                break;
            case 2:
                paintAbout(g);
                break;
            case 3:
                paintCredits(g);
                break;
            case 4:
                paintExitConfirm(g);
                break;
            case 5:
                paintMenu(g);
                break;
        }
        // Requesting a repaint from inside paint keeps the canvas redrawing, which is what moves
        // the lamp and slide animation forward.
        repaint();
    }
    /**
     * Shows six help.txt lines starting at helpScroll, 25 px apart from y 70, so helpLines must
     * have at least six entries.
     */
    private final void paintHelp(Graphics g) {
        g.drawImage(overlay2, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(box, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonBack, 176 + 109, 205, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString("Sankashti", 106, 50, Graphics.TOP | Graphics.LEFT);
        for (int i = helpScroll; i < helpScroll + 6; i++) {
            StringBuffer textBuffer = new StringBuffer(0);
            textBuffer.setLength(0);
            textBuffer.insert(0, helpLines[i]);
            if (textBuffer.length() > 0) {
                // A leading '^' marks a highlighted line: the caret is removed and the line is
                // drawn in blue (0x0000ff).
                if (textBuffer.charAt(0) == '^') {
                    textBuffer = textBuffer.deleteCharAt(0);
                    g.setColor(0xff);
                }
                else {
                    g.setColor(0);
                }
            }
            g.drawString(textBuffer.toString(), 36,
                         70 + (i - helpScroll) * 25, Graphics.TOP | Graphics.LEFT);
        }
        // The up arrow shows when lines lie above the window, the down arrow when helpScroll+6 is
        // less than the line count.
        drawScrollArrows(g, screenWidth >> 1, 225, helpScroll > 0, (helpScroll + 6 )< helpLines.length);
    }

    /**
     * Shows creditsText wrapped seven lines per page at left margin 36; the clip is then narrowed
     * to the back button's area before it is drawn.
     */
    private final void paintCredits(Graphics g){
        g.drawImage(overlay2, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(box, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawWrappedText(g,creditsText, screenWidth, 7, 15,
                   Graphics.TOP | Graphics.HCENTER);
        g.setClip(176 + 109 , 205,90,90);
        g.drawImage(buttonBack,176 + 109, 205, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Same layout as paintCredits, applied to aboutText.
     */
    private final void paintAbout(Graphics g){
        g.drawImage(overlay2, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(box, 0, 0, Graphics.TOP | Graphics.LEFT);
        drawWrappedText(g,aboutText, screenWidth, 7, 15,
                   Graphics.TOP | Graphics.HCENTER);
        g.setClip(176 + 109 , 205,90,90);
        g.drawImage(buttonBack,176 + 109, 205, Graphics.TOP | Graphics.LEFT);

    }

    /**
     * On this screen key -6 exits and key -7 returns to the menu (see keyPressed).
     */
    public final void paintExitConfirm(Graphics g) {
        g.drawImage(overlay2, 0, 0, Graphics.TOP | Graphics.LEFT);
        g.setColor(0);
        g.drawString("Do you want to", 105, 90, Graphics.TOP | Graphics.LEFT);
        g.drawString("exit?", 140, 110, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonBack, 109 + 176, 205, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonLeft, 0, 205, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Each of the five bars is 25 px below the previous one from y 90, with its label at x 136;
     * the selected bar is drawn again on top with its label moved left to x 96, so selection 2
     * sits at y 140 with text at y 143.
     */
    public final void paintMenu(Graphics g){
        g.drawImage(overlay2,0,0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(buttonLeft, 3, 205, Graphics.TOP | Graphics.LEFT);
        for(int i=0;i<5;i++){
            g.drawImage(textBar,64,90+i*25, Graphics.TOP | Graphics.LEFT);
            g.setColor(0);
            g.drawString(menuItems[i],64+72,93+i*25, Graphics.TOP | Graphics.LEFT);
        }
        g.drawImage(textBarSelected,64,90+menuSelection*25, Graphics.TOP | Graphics.LEFT);
        g.drawString(menuItems[menuSelection],96,93+menuSelection*25, Graphics.TOP | Graphics.LEFT);
    }
    /**
     * Loads new lamp images from resources only on frames 0, 5 and 10, so each pair stays on
     * screen for five paints of the 15-frame cycle.
     */
    public final void loadLampImages(Graphics g) {
        try {
            if(lampFrame==0){
                lamp = Image.createImage("/lamp1.png");
                lampGlow = Image.createImage("/lamp4.png");
            }
            if (lampFrame==5) {
                lamp = Image.createImage("/lamp2.png");
                lampGlow = Image.createImage("/lamp5.png");
            }
            if (lampFrame==10) {
                lamp = Image.createImage("/lamp3.png");
                lampGlow = Image.createImage("/lamp6.png");
            }


        } catch (Exception e) {
            System.out.println("Error in load Image");
        }

    }

    /**
     * Moves the slide 1 px per paint. After 141 steps it switches to the next of slides 0 to 9 and
     * stops until paintGallery rearms it.
     */
    public final void advanceSlide(){
        if (slideTimerActive) {
            slideOffset++;
            if (slideOffset > 140) {
                slideIndex++;
                if(slideIndex==10)slideIndex=0;
                slideOffset = 0;
                slideTimerActive = false;
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    System.out.println("Error in delay");
                }
            }
        }

    }

    /**
     * The current frame is drawn at x 97+slideOffset and the next at x 97-140+slideOffset, so as
     * the offset grows the current frame slides right and the next one enters from the left. At
     * offset 70 they sit at x 167 and x 27, and at 140 the next frame reaches x 97.
     */
    public final void paintGallery(Graphics g) {
        g.drawImage(overlay, 0, 0, Graphics.TOP | Graphics.LEFT);
        if (slideIndex <= 10 && slideIndex >= 0) {
            g.drawImage(frames[slideIndex], 97 + slideOffset, 20, Graphics.TOP | Graphics.LEFT);
        }
        // advanceSlide wraps slideIndex to 0 at 10, so the index stays between 0 and 9 and
        // frames[slideIndex+1] stays within the 11 frames.
        if (slideIndex <= 9) {
            g.drawImage(frames[slideIndex + 1], 97 - 140 + slideOffset, 20, Graphics.TOP | Graphics.LEFT);

        }
        g.drawImage(overlayFrame, 0, 0, Graphics.TOP | Graphics.LEFT);
        //Draw Play\Pause Button
        if (!isPlaying) g.drawImage(pauseButton, 0, 205, Graphics.TOP | Graphics.LEFT);
        else g.drawImage(playButton, 0, 205, Graphics.TOP | Graphics.LEFT);

        //load New Lamp Images / Lamp and Lamp Glow.
        loadLampImages(g);
        g.drawImage(lamp, 240, 0, Graphics.TOP | Graphics.LEFT);
        g.drawImage(lampGlow, 20, 0, Graphics.TOP | Graphics.LEFT);
        // Wraps the lamp counter at 15, giving three lamp phases of five paints each.
        lampFrame++;
        if(lampFrame==15)lampFrame=0;


        //On && Off Audio, and Playing
        updatePlayingState();


        //Chants
        g.setColor(0);
        // Centers the chant assuming 8 px per character, then shifts it 5 px left: on a 320-px
        // width "Morya Morya" (11 chars) gives (320-88)/2 = 116, drawn at 111.
        int x = (getWidth()-chants[chantIndex].length()*8)/2;
        g.drawString(chants[chantIndex],x - 5, 177, Graphics.TOP | Graphics.LEFT);

        g.drawImage(buttonBack, 176 + 109, 205, Graphics.TOP | Graphics.LEFT);
        // arrowUp, drawn below the text, means key -2 can still raise chantIndex toward 4;
        // arrowDown, drawn above it, means key -1 can still lower it toward 0.
        if (chantIndex<4) {
            g.drawImage(arrowUp, 158, 198, Graphics.TOP | Graphics.LEFT);
        }
        if (chantIndex>0) {
            g.drawImage(arrowDown, 158, 166, Graphics.TOP | Graphics.LEFT);
        }
        // While audio plays, the slide timer is rearmed on every paint. Once playback stops, the
        // slide in motion still runs until it reaches offset 140, and then it halts.
        if(isPlaying){
            slideTimerActive = true;
        }
        if(isPlaying || slideTimerActive)
        {
            advanceSlide();
        }
    }

    /**
     * Syncs isPlaying with whether the player is STARTED; paused is never set to true here, so a
     * track paused by key -6 can still be resumed.
     */
    private final void updatePlayingState(){
            if (player != null && player.getState() == Player.STARTED) {
                isPlaying = true;
            } else {
                if(!paused){
                isPlaying = false;
                paused = false;
                }else{
                    isPlaying = false;
                }
            }
    }
        /**
         * Word-wraps text that uses '^' breaks and '~' highlights into numbered lines, then draws
         * boxHeight of them (after the decrement below) from scrollOffset, starting 10 px below
         * yPos.
         */
        public final void drawWrappedText(Graphics g, String text, int boxWidth,
            int boxHeight, int yPos, int alignment) {
        // Width of the current word & space between each character
        int wordWidth = 0, space = 1;

        // Space Between the Lines
        lineHeight = 25;
        // With 7 passed in, boxHeight becomes 6, and the draw loop from scrollOffset to
        // scrollOffset+6 inclusive shows 7 lines.
        boxHeight--;
        // Lines may be up to 60 px wider than the given box width, so 380 px when screenWidth is
        // 320.
        boxWidth = boxWidth + 60;
        // Position before the first character of every line, and the width used by each line
        int[] lineStartPositions,lineWidths;
        int count = -1, i = 0, charLength = text.length();
        char[] charArray = text.toCharArray();

        // Sized from an estimate of the number of wrapped lines plus 50 spare slots;
        // lineStartPositions[k] is the index just before line k begins.
        lineStartPositions = new int[((charLength*charWidth)/boxWidth) + 50];
        lineWidths = new int[lineStartPositions.length-1];
        lineStartPositions[0] = -1; //Start from -1

        // Calculate width of each word.
        while (i < charLength) {
            // Each visible character adds 17 px (charWidth plus 1) to the width of the current
            // word.
            if (charArray[i] != ' ' && charArray[i] != '^') {
                wordWidth += charWidth + space;
            }

            // Check text box width & break to a new line
            if(i == charLength - 1 || charArray[i] == ' ' || charArray[i] == '^'){
                if(count == -1 || lineWidths[count]+wordWidth+8 > boxWidth){
                    count++;
                }else{
                    lineWidths[count] +=charWidth;
                }
                lineWidths[count] += wordWidth;
                // The line ends at the delimiter, or one past the last character, so
                // text.substring(start+1, end) leaves out both spaces and carets.
                lineStartPositions[count + 1] = (i == charLength - 1) ? i+1
                                                : i;
                wordWidth = 0;
                // A caret closes the line and moves count on, so the next word starts a fresh
                // line; "^^" therefore produces an empty line.
                if (charArray[i] == '^') {
                    charArray[i] = ' ';
                    count++;

                }
            }
            i++;
        }

        // StringBuffer to store each line of the text string, taken between two entries of "lineStartPositions[]"
        StringBuffer lineBuffer = new StringBuffer(0);

        // Condition to check if already scrolled up to first page
        if ( scrollOffset < 0) scrollOffset = 0;

        // Checking conditions for full page scroll
        if (count >= boxHeight) {
            if(scrollOffset >= count - boxHeight)
                scrollOffset = count - boxHeight;
        }
        else {
            scrollOffset = 0;
        }

        for (i = scrollOffset; i <= scrollOffset + boxHeight; i++) {
            if (alignment == -1) {
                textX = 6;
            }
            // The HCENTER alignment only sets a 36 px left margin; lines are still drawn with a
            // TOP|LEFT anchor.
            if (alignment == (Graphics.TOP | Graphics.HCENTER)) {
                textX = 36;
            }
            if (alignment == (Graphics.TOP | Graphics.LEFT)) {
                textX = 6;
            }

            if (i < count + 1 && i > -1) {
                // Clears the existing buffer to store the next line
                lineBuffer.setLength(0);
                // Lines are cut from the unmodified text, so the spaces written into charArray in
                // place of carets do not show up here.
                lineBuffer.insert(0, text.substring(lineStartPositions[i] + 1, lineStartPositions[i + 1]));

                if (lineBuffer.length() > 0) {
                    // A leading '~' is removed and the line is drawn blue; other lines are drawn
                    // black.
                    if (lineBuffer.charAt(0) == '~') {
                        lineBuffer = lineBuffer.deleteCharAt(0);
                        g.setColor(0xff);
                    } else
                        g.setColor(0);

                    // Only on the credits screen, the first '#' in a line is removed and the
                    // MIDlet-Version attribute is appended at the end of that line.
                    if (screen == 3) {
                        int pos = lineBuffer.toString().indexOf('#');
                        if (pos > -1) {
                                lineBuffer = lineBuffer.deleteCharAt(pos);
                            lineBuffer.append(midlet.getAppProperty("MIDlet-Version"));
                        }
                    }


                }
                g.drawString(lineBuffer.toString(),textX,
                                   yPos + (i - scrollOffset) * lineHeight + 10, Graphics.TOP | Graphics.LEFT);
            }
        }
        g.setColor(0);
        // The down arrow shows while scrollOffset is below its maximum, count-boxHeight.
        drawScrollArrows(g, screenWidth >> 1, 225, scrollOffset > 0, scrollOffset < count - boxHeight);
    }

    /**
     * Draws two 5-row triangles: the down arrow in rows y to y+4, with widths 10, 8, 6, 4, 2
     * narrowing toward the bottom; the up arrow in rows y-10 to y-6, with its widest row at the
     * bottom. Called with (160, 225), they occupy y 225-229 and y 215-219.
     */
    public final void drawScrollArrows(Graphics g, int x, int y, boolean up, boolean down) {
        int i;
        final int width = 10;
        g.setColor(0);
        // Resets the clip to the full screen so the arrows are drawn even after a painter has
        // narrowed it.
        g.setClip(0, 0, screenWidth, screenHeight);
        if (down) {
            for (i = 0; i < width / 2; i++)
                g.drawLine(x + i, y + i, x + i + width - 1 - 2 * i, y + i);
        }
        y -= 10; // up
        if (up) {
            for (i = 0; i < width / 2; i++) {
                g.drawLine(x + i, y + width / 2 - 1 - i, x + i + width - 1 - 2 * i,
                           y + width / 2 - 1 - i);
            }
        }

    }

    /**
     * Each screen reacts only to its own key codes; every key press ends with a repaint.
     */
    public final void keyPressed(int key) {
        switch (screen) {
            case 0:
                // Key -7 leaves the gallery: a started track is stopped and the menu opens with
                // its first entry selected.
                if(key == -7) {
                    stopSound();
                    screen = 5;
                    menuSelection = 0;
                }
                // Key -6 cycles the audio: a STARTED player is paused; a paused one is resumed
                // from pausePosition; otherwise the selected chant's track is created and started.
                if (key == -6) {
                    if (player != null && player.getState() == Player.STARTED) {
                        isPlaying = false;
                        pauseTrack();
                    } else {
                        if(paused){
                            resumeTrack();
                            isPlaying = true;
                            paused = false;
                        }else{
                            playTrack(chantIndex);
                            isPlaying = true;
                        }
                    }
                }
                // Key -2 moves to the next chant, clamped at 4, and key -1 below moves back,
                // clamped at 0. Both are ignored while a track is STARTED. Clearing paused makes
                // the next -6 start the new chant rather than resume the old one.
                if (key == -2) {
                    if( (player != null && player.getState() != Player.STARTED) || player == null){
                        chantIndex++;
                        if (chantIndex > 4) chantIndex = 4;

                        isPlaying = false;
                        paused = false;
                    }
                }
                if (key == -1) {
                    if( (player != null && player.getState() != Player.STARTED) || player == null){
                        chantIndex--;
                        if (chantIndex < 0) chantIndex = 0;

                        isPlaying = false;
                        paused = false;
                    }
                }
                break;
            case 1:
            case 2:
            case 3:
                if (key == -7) { // Back to menu
                    screen = 5;
                    menuSelection = 0;
                }
                // scrollOffset changes on screen 1 too; it has no effect there and is reset to 0
                // when a screen is opened from the menu.
                if (key == -1) { // Up
                    if(screen == 1 && helpScroll>0){
                        helpScroll--;
                    }
                    scrollOffset--;
                }
                if (key == -2) { //Down
                    scrollOffset++;
                    if(screen == 1 && (helpScroll+6)<helpLines.length){
                        helpScroll++;
                    }
                }
                break;
            case 4:
                // Key -6 calls destroyApp(true) on the midlet; key -7 goes back to the menu and
                // schedules startAd.
                if(key == -6) {
                    midlet.destroyApp(true);
                }
                if (key == -7) { // Back to menu
                    screen = 5;
                    menuSelection = 0;
                    startAd();
                }
                break;
            case 5:
                // menuSelection wraps around in both directions, so Down on Exit goes to Gallery
                // and Up on Gallery goes to Exit.
                if (key == -2) {
                    menuSelection++;
                    if(menuSelection > 4) menuSelection = 0;
                }
                if (key == -1) {
                    menuSelection--;
                    if(menuSelection < 0) menuSelection = 4;
                }
                // Opening a screen resets every scroll and slide field, so each visit starts from
                // the top and from the first slide.
                if (key == -6 || key == -5) {
                    screen = menuSelection;
                    scrollOffset = 0;
                    helpScroll = 0;
                    slideIndex=0;
                    slideOffset=0;
                    slideTimerActive = false;
                    isPlaying=false;
                }
                break;
        }
        repaint();
    }

    /**
     * Only a STARTED player is stopped; paused and pausePosition are left as they are.
     */
    private final void stopSound() {
        try {
            if (player != null && player.getState() == Player.STARTED) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Releases any previous player before creating a new one for /<trackNo>.mp3, so only one
     * player exists at a time.
     */
    private final void playTrack(int trackNo) {
        playCount++;
        try {
            try {
                if (player != null) {
                    player.deallocate();
                    player.close();
                    player = null;
                }
            }
            catch (Exception e) {
            }

            player = Manager.createPlayer(this.getClass().getResourceAsStream(
                    "/" + trackNo + ".mp3"), "audio/mpeg");
            player.realize();
            player.prefetch();
            player.start();
            // On every third call (playCount 3, 6, 9, …) startAd runs, and its first step stops
            // the track that was just started.
            if (playCount % 3 == 0) {
                startAd();
            }
        }
        catch (Exception e) {
            System.out.println("Exception at Play Sound" + e);
        }
    }

    /**
     * paused is set before anything that can throw, so even if getMediaTime or stop fails, the
     * next -6 takes the resume path.
     */
    private final void pauseTrack(){
        try {
            paused = true;
            pausePosition = player.getMediaTime();
            player.stop();
        } catch (Exception e) {
            System.out.println("in pause:"+e);
        }
    }
    /**
     * Seeks back to the saved media time before starting again.
     */
    private final void resumeTrack() {
        try {
            System.out.println("Time:"+pausePosition);
            player.setMediaTime(pausePosition);
            player.start();
        } catch (Exception e) {
            System.out.println("in play:"+e);
        }
    }

    /**
     * Called when the canvas leaves the display: sound stops and the scroll and slide state is
     * reset, the same as when a screen is opened from the menu.
     */
    public final void hideNotify() {
        stopSound();
        scrollOffset = 0;
        helpScroll = 0;
        slideIndex=0;
        slideOffset=0;
        slideTimerActive = false;
        isPlaying=false;
    }
}
