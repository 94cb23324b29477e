package unnamed;

import java.util.Vector;

import org.jdom.Element;

/**
 * The audio engine's outputs for a session: the channel formats the engine offers, the one
 * selected, the recording model and the engine that renders exports. The selection is saved in
 * the session file as the Output element.
 */
public final class DitherOption {

    public final Vector channelFormats = new Vector();
    /** Index into channelFormats, or -1 while the engine has reported none. */
    public int selected = -1;
    public final RecordingChannelModel menu;
    public String renderer = "";
    private String selectedName = "Stereo";

    public DitherOption(TransportSession session) {
        menu = new RecordingChannelModel(this, session);
    }

    /** Selects the format of that name, or the first one if the engine has no such format. */
    public final void selectOutput(String name) {
        selectedName = name;
        selected = channelFormats.isEmpty() ? -1 : 0;
        for (int i = 0; i < channelFormats.size(); i++)
            if (((ChannelFormat)channelFormats.get(i)).name.equals(name)) selected = i;
    }

    public final Element toElement() {
        return new Element("Output").setText(selectedName);
    }

    public final void load(Element root) {
        Element output = root.getChild("Output");
        selectOutput(output == null ? "Stereo" : output.getText());
    }

    public static Element getDefaultElement() {
        return new Element("Output").setText("Stereo");
    }
}
