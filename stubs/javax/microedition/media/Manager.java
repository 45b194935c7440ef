/*
 * Decodes a whole audio stream to 16-bit PCM in memory and plays it as a Player on a Java Sound
 * Clip.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * Stand-in for the MIDP media Manager, with only the member that GaneshMenuCanvas calls. It
 * decodes the stream through Java Sound (MP3 by mp3spi) to 16-bit PCM and plays it on a Clip.
 */
public final class Manager
{

    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new BufferedInputStream(stream));
            AudioFormat source = in.getFormat();
            AudioFormat pcm = new AudioFormat(source.getSampleRate(), 16, source.getChannels(), true, false);
            in = AudioSystem.getAudioInputStream(pcm, in);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int bytes; (bytes = in.read(buffer)) > 0; ) {
                data.write(buffer, 0, bytes);
            }
            Clip clip = AudioSystem.getClip();
            clip.open(pcm, data.toByteArray(), 0, data.size());
            return new ClipPlayer(clip);
        } catch (UnsupportedAudioFileException | LineUnavailableException e) {
            throw new MediaException(type + ": " + e);
        }
    }

    private static final class ClipPlayer implements Player
    {

        private final Clip clip;
        private boolean started;

        ClipPlayer(Clip clip) {
            this.clip = clip;
        }

        public void realize() {
        }

        public void prefetch() {
        }

        public void start() {
            started = true;
            clip.start();
        }

        public void stop() {
            started = false;
            clip.stop();
        }

        public void deallocate() {
            stop();
        }

        public void close() {
            stop();
            clip.close();
        }

        public long getMediaTime() {
            return clip.getMicrosecondPosition();
        }

        public long setMediaTime(long now) {
            clip.setMicrosecondPosition(now);
            return getMediaTime();
        }

        /** STARTED from start() until stop(), or until the clip has played to its end. */
        public int getState() {
            boolean playing = clip.isRunning() || clip.getFramePosition() < clip.getFrameLength();
            // Returns only STARTED or PREFETCHED, unlike MIDP, where a new player reports
            // UNREALIZED and a closed one reports CLOSED.
            return started && playing ? STARTED : PREFETCHED;
        }
    }
}
