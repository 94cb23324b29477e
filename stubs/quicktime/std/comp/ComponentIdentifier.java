/*
 * Stand-in for quicktime.std.comp.ComponentIdentifier of QuickTime for Java (not served,
 * Mac/Windows only): one installed component. The stand-in's installed components are its movie
 * exporters ('spit'): QuickTime movie, AIFF and WAVE.
 */
package quicktime.std.comp;

import quicktime.QTException;
import quicktime.util.QTUtils;

public class ComponentIdentifier {

    private static final ComponentIdentifier[] installed = {
        exporter("MooV", "QuickTime Movie", "Exports a QuickTime movie"),
        exporter("AIFF", "AIFF", "Exports the sound as an AIFF file"),
        exporter("WAVE", "Wave", "Exports the sound as a WAVE file"),
    };

    private final ComponentDescription info;

    private ComponentIdentifier(ComponentDescription info) {
        this.info = info;
    }

    private static ComponentIdentifier exporter(String subType, String name, String information) {
        ComponentDescription info = new ComponentDescription(
            QTUtils.toOSType("spit"), QTUtils.toOSType(subType), 0, 0, 0);
        info.name = name;
        info.information = information;
        return new ComponentIdentifier(info);
    }

    /**
     * The first installed component after previous (from the first when null) that matches the
     * description, or null.
     */
    public static ComponentIdentifier find(ComponentIdentifier previous, ComponentDescription wanted)
        throws QTException {
        int i = 0;
        if (previous != null) {
            while (installed[i] != previous) i++;
            i++;
        }
        for (; i < installed.length; i++) {
            if (installed[i].info.matches(wanted)) return installed[i];
        }
        return null;
    }

    public ComponentDescription getInfo() throws QTException {
        return info;
    }
}
