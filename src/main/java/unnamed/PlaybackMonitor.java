package unnamed;

/**
 * Tracks playback timing for one engine state object and adapts the shared
 * TransportPanel.latencyThreshold.
 */
public final class PlaybackMonitor implements Runnable
  {


    private Thread thread;
    private Callback serverState;
    private long lastTime;
    private int sequence = 1;
    public boolean running = true;
    public boolean finished = false;
    public PlaybackMonitor(TransportPanel panel, Callback serverState)
      {
        super();
        thread = (new PlaybackThread(this, "Playback position monitor thread", panel));
        thread.setPriority(Thread.MIN_PRIORITY);

        this.serverState = serverState;
        this.lastTime = System.currentTimeMillis();
        this.running = TransportPanel.isPlaying(serverState);
        thread.start();
      }

    /**
     * late means another party changed the state's sequence since this monitor last wrote it.
     * threshold is copied first, so the tests use twice the allowance. At 50 ms, a pass over 100
     * ms grows it to 75, and a pass under 75 ms shrinks it to 47.5.
     */
    public final void run()
      {
        long deltaTime = System.currentTimeMillis() - lastTime;
        final float threshold = TransportPanel.latencyThreshold;
        final boolean late = (serverState.getSequence() != sequence);
        // Timing is only adjusted while actively monitoring and not stopped
        if (!TransportPanel.isStopped(serverState) && running)
          {
            if (late || deltaTime > (TransportPanel.latencyThreshold + threshold))
              {
                TransportPanel.latencyThreshold *= 1.5;
              }
            else if ((deltaTime < (TransportPanel.latencyThreshold + (threshold / 2))) && (TransportPanel.latencyThreshold > 10))
              {
                TransportPanel.latencyThreshold *= 0.95f;
              }
          }
        sequence += 1;
        serverState.setSequence(sequence);
        lastTime = System.currentTimeMillis();
        if (!TransportPanel.isPlaying(serverState))
          {
            running = false;
          }
        finished = true;
      }

    /**
     * Also clears running once playback has ended, so the monitor can be replaced.
     */
    public final boolean isRunning()
      {
        if (!TransportPanel.isPlaying(serverState))
          {
            running = false;
          }
        return running;
      }

    private void stopAndJoin() throws java.lang.InterruptedException
      {
        running = false;
        thread.join();
      }

    /**
     * Retries the join after an interrupt, so this returns only once the thread has ended.
     */
    public final void waitForStop()
      {
        do
          {
            try
              {
                stopAndJoin();
                return;
              }
            catch (java.lang.InterruptedException e)
              {
              }
          } while (true);
      }

    public static Callback serverStateOf(PlaybackMonitor monitor)
      {
        return monitor.serverState;
      }

  }
