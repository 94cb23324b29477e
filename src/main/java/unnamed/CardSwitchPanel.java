/*
 * Holds one caller-supplied component and a transparent filler as two cards of a CardLayout, so
 * showUserPanel can hide or reveal the component without removing it. Construction leaves the
 * component showing.
 */
package unnamed;

import java.awt.CardLayout;

import javax.swing.JComponent;

/**
 * A card switch panel.
 */
public final class CardSwitchPanel extends LookPanel
{
    public CardSwitchPanel(JComponent panel)
    {
        super(new CardLayout());
        initCards(panel);
    }

    private void initCards(JComponent panel)
    {
        add(panel, "User Panel");
        add(LookPanel.createTransparentFiller(), "Hider Panel");
        showUserPanel(true);
    }

    public final void showUserPanel(boolean show)
    {
        ((CardLayout) getLayout()).show(this, 
                                        show ? "User Panel" : "Hider Panel");
    }
}
