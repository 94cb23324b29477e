/*
 * Stand-in for quicktime.std.comp.ComponentDescription of QuickTime for Java (not served,
 * Mac/Windows only): what a component is (type, subtype, manufacturer, flags as four-character
 * codes) and, for an installed one, its name and information string. Zero fields of a search
 * description match anything.
 */
package quicktime.std.comp;

public class ComponentDescription {

    private final int type, subType, manufacturer, flags, flagsMask;
    String name = "", information = "";

    public ComponentDescription(int type) {
        this(type, 0, 0, 0, 0);
    }

    public ComponentDescription(int type, int subType, int manufacturer, int flags, int flagsMask) {
        this.type = type;
        this.subType = subType;
        this.manufacturer = manufacturer;
        this.flags = flags;
        this.flagsMask = flagsMask;
    }

    final boolean matches(ComponentDescription wanted) {
        return (wanted.type == 0 || wanted.type == type)
            && (wanted.subType == 0 || wanted.subType == subType)
            && (wanted.manufacturer == 0 || wanted.manufacturer == manufacturer)
            && (flags & wanted.flagsMask) == (wanted.flags & wanted.flagsMask);
    }

    public int getType() {
        return type;
    }

    public int getSubType() {
        return subType;
    }

    public int getManufacturer() {
        return manufacturer;
    }

    public int getFlags() {
        return flags;
    }

    public String getName() {
        return name;
    }

    public String getInformationString() {
        return information;
    }
}
