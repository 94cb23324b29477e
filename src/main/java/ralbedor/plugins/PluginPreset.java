package ralbedor.plugins;

/**
 * One preset of a plug-in: its type (an index into PluginInfo.PRESET_TYPE_DISPLAY_NAMES), its index
 * within that type, and the name shown in the preset menu.
 */
public final class PluginPreset {
    public final int presetType;
    public final int presetIndex;
    public final String displayName;

    public PluginPreset(int presetType, int presetIndex, String displayName) {
        this.presetType = presetType;
        this.presetIndex = presetIndex;
        this.displayName = displayName;
    }

    public final String toString() {
        return displayName;
    }
}
