/*
 * Hosts section panels as tabs, each wrapped in a scroll pane, under a top bar that shows the
 * current panel's label and controls and a show/hide button. addPanel registers a panel and its
 * scroller under the panel's key and selects it. Selecting a panel and switching tabs both end in
 * stateChanged, which takes the current panel from the selected scroller, collapses the others and
 * rebuilds the bar. The expanded flag decides in updateLayout whether the tabs sit in the centre
 * and which arrow the button shows, and each such change is reported to the decorators.
 */
package unnamed;

import javax.swing.Box;

public final class EffectEditorPanel2 extends LookPanel
                                      implements javax.swing.event.ChangeListener {
	final private LookPanel topBar;
	final private CachedTabbedPane tabs;
	final private javax.swing.JButton toggleButton;
	final private ListenerList listeners = new ListenerList();
	public boolean expanded = true;
	public SectionPanel currentPanel = null;
	/**
	 * Both maps are filled together in addPanel under the same key, so a key found in one always
	 * has an entry in the other.
	 */
	private java.util.LinkedHashMap panelsByKey
		= new java.util.LinkedHashMap();
	private java.util.LinkedHashMap scrollersByKey
		= new java.util.LinkedHashMap();

	public EffectEditorPanel2(ComponentHelp help,
							  String keyString) {
		super(new java.awt.BorderLayout());
		this.setLook(getPanelLook());
		// The tabs are not added here; they enter the layout the first time updateLayout runs with
		// expanded set, which the first addPanel triggers.
		this.tabs = new CachedTabbedPane(2);
		this.tabs.addChangeListener(this);
		this.topBar = LookPanel.createHorizontalBox();
		this.topBar.setLook(getBarLook());
		this.topBar.setBorderPadding(2, 2, 2, 2);
		this.add(this.topBar, "North");
		this.toggleButton
			= new ColorButton(ralbedor.Wavelette
								  .loadIcon("arrows/16x16/up.png",
											"Show/Hide Effect Editor"));
		this.toggleButton.setFocusable(false);
		this.toggleButton.setActionCommand("Show/Hide Effect Editor");
		this.toggleButton
			.addActionListener(new java.awt.event.ActionListener() {
				final public void actionPerformed
                    (java.awt.event.ActionEvent event) {
					// Flips the flag through the static helpers, then updateLayout moves the tabs
					// and swaps the icon to match.
					setExpandedFlag(EffectEditorPanel2.this, !isExpanded(EffectEditorPanel2.this));
					refreshLayout(EffectEditorPanel2.this);
				}
			});
		this.toggleButton.setBorder(null);
		help.addHelpKey(this.toggleButton, keyString);
	}

	final public void addPanel(SectionPanel panel) {
		this.panelsByKey
			.put(panel.getKey(),
				 panel);
		final CollapsibleScroller scroller
			= new CollapsibleScroller();
		scroller.getHorizontalScrollBar().setUnitIncrement(10);
		scroller.getVerticalScrollBar().setUnitIncrement(10);
		scroller.setViewportView(panel);
		scroller.setBorder(null);
		this.scrollersByKey.put(panel.getKey(),
								scroller);
		this.tabs.addTab(panel.getLabelText(),
						 panel.getLabelIcon(),
						 scroller);
		this.selectPanel(panel.getKey());
	}

	final public void selectPanel(String key) {
		this.currentPanel
			= (SectionPanel) this.panelsByKey.get(key);
		if (this.currentPanel != null) {
			this.tabs
				.setSelectedComponent
				((javax.swing.JScrollPane)
				 this.scrollersByKey.get(key));
			this.expanded = true;
			this.updateLayout();
		} else {
			this.expanded = false;
			this.updateLayout();
		}
		this.stateChanged(null);
	}

	final public void stateChanged(javax.swing.event.ChangeEvent event) {
		if (this.tabs.getSelectedComponent() == null) {
			return;
		} else {
			this.currentPanel
				= (SectionPanel)
				  ((javax.swing.JScrollPane) this.tabs.getSelectedComponent())
                  .getViewport().getView();
			// Each scroller except the selected one reports a zero preferred size, so the tab pane
			// sizes itself to the selected panel rather than the largest.
			for (int i = 0; i < this.tabs.getComponentCount(); i++) {
				((CollapsibleScroller) this.tabs.getComponent(i))
					.collapsed
					= i != this.tabs.getSelectedIndex();
			}
			this.rebuildTopBar();
			this.revalidate();
		}
	}

	final public void rebuildTopBar() {
		// Needs currentPanel set; the glue pushes the toggle button to the right edge after the
		// label and the panel's own controls.
		this.topBar.removeAll();
		this.topBar.add(this.currentPanel.getLabel().setLook(4));
		final java.awt.Component[] components
			= this.currentPanel.getTopPanelObjects();
		for (int i = 0; i < components.length; i++) {
			this.topBar.add(components[i]);
		}
		this.topBar.add(Box.createGlue());
		this.topBar.add(this.toggleButton);
		this.topBar.invalidate();
		this.topBar.revalidate();
		this.topBar.repaint();
	}

	private void updateLayout() {
		if (this.expanded) {
			this.add(this.tabs, "Center");
			this.toggleButton
				.setIcon(ralbedor.Wavelette
							 .loadIcon("arrows/16x16/down.png",
									   "Show/Hide Effect Editor"));
			this.toggleButton.setBorder(null);
		} else {
			this.remove(this.tabs);
			this.toggleButton
				.setIcon(ralbedor.Wavelette
							 .loadIcon("arrows/16x16/up.png",
									   "Show/Hide Effect Editor"));
			this.toggleButton.setBorder(null);
		}
		this.revalidate();
		this.notifyListeners();
	}

    public final void notifyListeners() {
		final java.util.Iterator iterator
			= this.listeners.iterator();
		while (iterator.hasNext()) {
			final ComponentDecorator decorator
				= (ComponentDecorator) iterator.next();
			decorator.decorate(this);
		}
    }

	public final void addListener(ComponentDecorator decorator) {
		this.listeners.add(decorator);
	}

	public static int getPanelLook() {
		return 3;
	}

	public static int getBarLook() {
		return 4;
	}

	public final void toggleExpanded() {
		// This and setExpanded only change the flag, revalidate and notify; the tabs and the icon
		// stay as they are until updateLayout runs.
		this.expanded = !this.expanded;
		this.revalidate();
		this.notifyListeners();
	}

	public final void setExpanded(boolean expanded) {
		this.expanded = expanded;
		this.revalidate();
		this.notifyListeners();
	}

	public static boolean isExpanded(EffectEditorPanel2 panel) {
		return panel.expanded;
	}

	public static boolean
    setExpandedFlag(EffectEditorPanel2 panel, boolean expanded) {
		panel.expanded = expanded;
		return expanded;
	}

	public static void refreshLayout(EffectEditorPanel2 panel) {
		panel.updateLayout();
	}

	/* Scroll pane that reports no preferred size while its tab is not selected. */
	private final class CollapsibleScroller extends javax.swing.JScrollPane {
		public boolean collapsed = false;

		CollapsibleScroller() {
			super(VERTICAL_SCROLLBAR_NEVER, HORIZONTAL_SCROLLBAR_NEVER);
		}

		/**
		 * A hidden tab asks for no space, so a tall panel on an unselected tab adds nothing to the
		 * tab pane's preferred height.
		 */
		final public java.awt.Dimension getPreferredSize() {
			if (this.collapsed) {
				return new java.awt.Dimension(0, 0);
			}
			return super.getPreferredSize();
		}
	}
}
