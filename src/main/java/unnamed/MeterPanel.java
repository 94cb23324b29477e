package unnamed;

import java.awt.BorderLayout;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ralbedor.plugins.Effect;

/**
 * The level meters in a track header. They follow the last effect on the track that has meter
 * parameters, and are rebuilt whenever the track's effects change; a track without such an
 * effect shows none.
 */
public final class MeterPanel extends LookPanel implements ChangeListener {
    public final Track2 track;
    public final TrackPanel2 owner;

    public MeterPanel(Track2 track, TrackPanel2 owner) {
        super(new BorderLayout());
        this.track = track;
        this.owner = owner;
        setOpaque(false);
        track.effects.addChangeListener(this);
        stateChanged(null);
    }

    public final Effect getMeteredEffect() {
        for (int i = track.effects.size() - 1; i >= 0; i--) {
            Effect e = track.getEffect(i);
            if (e.getMeterParameters().size() > 0)
                return e;
        }
        return null;
    }

    public final void stateChanged(ChangeEvent e) {
        removeAll();
        Effect effect = getMeteredEffect();
        if (effect != null)
            add(new MeterPanel2(effect, track.channels, true, true));
        revalidate();
        repaint();
    }
}
