package unnamed;

public class Callback {
    public static class AudioUnitInitializationPanel {}
}
