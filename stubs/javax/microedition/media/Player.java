package javax.microedition.media;

/**
 * Stand-in for the MIDP media Player, with only the members that GaneshMenuCanvas calls.
 * MicroEmulator 2.0.4's own player never reports STARTED from getState(), so this one, made by
 * Manager.createPlayer, plays on a Java Sound Clip and follows that clip's state.
 */
public interface Player
{

    int PREFETCHED = 300;
    int STARTED = 400;

    void realize();

    void prefetch();

    void start();

    void stop();

    void deallocate();

    void close();

    long getMediaTime();

    long setMediaTime(long now);

    int getState();
}
