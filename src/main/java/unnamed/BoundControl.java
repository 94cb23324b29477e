package unnamed;

import java.awt.LayoutManager;

/**
 * {@link LookPanel} bound to a {@link PanelOwner} whose buttons it can enable or disable.
 */
public abstract class BoundControl extends LookPanel {
    
    public BoundControl(LayoutManager layout, PanelOwner settings, String key) {
        super(layout);
        this.key = key;
        this.settings = settings;
    }

    /**
     * Uses LookPanel's no-argument constructor; settings must be non-null before any button method
     * is called.
     */
    public BoundControl(PanelOwner settings, String key) {
        this.key = key;
        this.settings = settings;
    }

    /**
     * Active only when the owner's active control is this exact instance, compared by identity.
     */
    public final boolean isActive() {
        if(settings.getActiveControl() != this) {return false;}
        return true;
    }
    
    public abstract void applyValue(boolean forSession);
    
    /**
     * Primary and tertiary changes call refreshControls; the secondary one does not.
     */
    public final void setPrimaryEnabled(boolean enabled) {
        settings.primaryButton.setEnabled(enabled);
        settings.refreshControls();
    }

    public final void setSecondaryEnabled(boolean enabled) {settings.secondaryButton.setEnabled(enabled);}
    
    public final void setTertiaryEnabled(boolean enabled) {
        settings.tertiaryButton.setEnabled(enabled);
        settings.refreshControls();
    }

    /**
     * Key string of this {@link BoundControl}.
     */
    public String key;
    /**
     * The owner whose active control and buttons this control works with.
     */
    public PanelOwner settings;
}
