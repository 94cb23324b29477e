package unnamed;

/**
 * {@link Runnable} that reads one block of float sample data from an {@link AudioSource}'s reader.
 */
public final class ReadBlockTask implements Runnable {

    /**
     * @param source the {@link AudioSource} to read the block from.
     * @param samples the destination array read data is placed into.
     * @param offset offset used to read {@code samples} data from the audio file.
     */
    public ReadBlockTask(AudioSource source, float[][] samples, long offset) {
        this.source = source;
        this.samples = samples;
        this.offset = offset;
    }
    
    public final void run() {
        try {
            // Reads at most 1024 frames into position 0 of samples; with length 3000 and offset
            // 2048, min(1024, 952) reads 952. UserError becomes an unchecked exception without its
            // cause because run cannot throw checked ones.
            AudioSource.getEngine(source).reader.readSamples(samples, offset, 0, Math.min(1024L, AudioSource.getLength(source) - offset));
        } catch(UserError e) {throw new RuntimeException();}
    }
    
    private final float[][] samples;
    private final long offset;
    /**
     * The {@link AudioSource} to read the block from.
     */
    private final AudioSource source;
}
