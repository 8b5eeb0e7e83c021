/*
 * Keeps, in one shared instance, the time of the latest init() call; getInitTime() returns 0 until
 * init() has run.
 */
package ad.vivo.nativead;

/**
 * Start of the vivo SDK: its init records the time, which the first native load waits on.
 */
public class VivoSdkManager {
    private static final VivoSdkManager instance = new VivoSdkManager();
    private long initTime;

    public static VivoSdkManager getInstance() {
        return instance;
    }

    public void init() {
        initTime = System.currentTimeMillis();
    }

    public long getInitTime() {
        return initTime;
    }
}
