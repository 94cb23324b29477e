package unnamed;

/**
 * Where an atom of a QuickTime meta data block lies: its start, its size (header included) and
 * its four-character type.
 */
public final class AtomInfo {
    public final int position;
    public final int size;
    public final int type;

    public AtomInfo(int position, int size, int type) {
        this.position = position;
        this.size = size;
        this.type = type;
    }
}
