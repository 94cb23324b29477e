/*
 * Builds a Swing menu bar for one window and installs it. The constructor stores the session,
 * window, window listener and optional extra menus, then buildMenus chooses menus by window kind
 * and attaches the bar: a frame, a dialog with or without an owning frame, or anything else
 * including null. The inner ProMenu and ConnectMenu register with UpdateChecker and update their
 * items when it notifies them. printMenuTree dumps the built bar to standard output.
 */
package unnamed;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import net.roydesign.mac.MRJAdapter;

import ralbedor.Wavelette;

public final class AppMenuBar {

    /**
     * Delegates with no extra menus.
     */
    public AppMenuBar(TransportSession app, Window window, WindowListener windowListener) { this(app, window, windowListener, null); }
    /**
     * extraMenus may be null; any element it holds must be a JMenu, because addMenus casts each
     * one.
     */
    public AppMenuBar(TransportSession app, Window window, WindowListener windowListener, Collection extraMenus) {
        init(app, window,windowListener,extraMenus);
    }

    /**
     * All four fields must be set before buildMenus runs, since it reads every one of them.
     */
    private void init(TransportSession app, Window window, WindowListener windowListener, Collection extraMenus) {
        this.app = app;
        this.window = window;
        this.windowListener = windowListener;
        this.extraMenus = extraMenus;
        buildMenus();
    }

    private void buildMenus() {
        Window topWindow;
        JFrame frame;
        // A JMenuBar shows menus in the order they are added, so the order here is File, Edit,
        // extra menus, audio engine, Windows, Pro, Connect, Help.
        menuBar = new JMenuBar();
        menuBar.add(new FileMenu(window, windowListener));
        if(window instanceof JFrame) {
            // An AutomationFrame gets no Edit menu.
            if(!(window instanceof AutomationFrame)) {
                menuBar.add(new EditMenu((JFrame)window, app));
            }
            addMenus(extraMenus);
            // The audio engine menu is added only if Wavelette.audioEngine is non-null at build
            // time; nothing here adds it later.
            if(Wavelette.audioEngine != null) menuBar.add(new AudioEngineMenu(Wavelette.audioEngine, (JFrame)window));
            menuBar.add(new WindowsMenu(app, (JFrame)window));
            menuBar.add(new ProMenu());
            menuBar.add(new ConnectMenu());
            menuBar.add(new HelpMenu((JFrame)window, this));
        } else {
            if(window instanceof JDialog) {
                topWindow = window;
                // walk up the dialog owners to the enclosing frame, if any
                while(topWindow instanceof JDialog) topWindow = ((JDialog)topWindow).getOwner();
                // The loop stops at the first owner that is not a JDialog. If that owner is a
                // JFrame it is used, otherwise frame is null. For example, a dialog owned by a
                // dialog owned by a frame resolves to that frame, while an unowned dialog resolves
                // to null.
                frame = (JFrame)(topWindow instanceof JFrame ? topWindow : null);
                if(frame != null) {
                    menuBar.add(new EditMenu(frame, app));
                    addMenus(extraMenus);
                    if(Wavelette.audioEngine != null) menuBar.add(new AudioEngineMenu(Wavelette.audioEngine, frame));
                }else {
                    addMenus(extraMenus);
                }
                // The Windows and Help menus are built even when frame is null.
                menuBar.add(new WindowsMenu(app, frame));
                menuBar.add(new ProMenu());
                menuBar.add(new ConnectMenu());
                menuBar.add(new HelpMenu(frame, this));
            } else {
                // Reached for a null window and for any window that is neither a JFrame nor a
                // JDialog; neither case gets an Edit menu.
                addMenus(extraMenus);
                if(Wavelette.audioEngine != null) menuBar.add(new AudioEngineMenu(Wavelette.audioEngine, null));
                menuBar.add(new WindowsMenu(app, null));
                menuBar.add(new ProMenu());
                menuBar.add(new ConnectMenu());
                menuBar.add(new HelpMenu(null, this));
            }
        }
        // Platform configuration runs before the bar is attached below.
        if(window != null) {
            if(window instanceof JFrame) Platform.configureFrame((JFrame)window);
            else {
                if(window instanceof JDialog) Platform.configureDialog((JDialog)window);
            }
        }
        // With no window the bar becomes MRJAdapter's frameless menu bar. A non-null window that
        // is neither a JFrame nor a JDialog keeps the bar only in menuBar.
        if(window == null) MRJAdapter.setFramelessJMenuBar(menuBar);
        else {
            if(window instanceof JFrame) ((JFrame)window).setJMenuBar(menuBar);
            else {
                if(window instanceof JDialog) ((JDialog)window).setJMenuBar(menuBar);
            }
        }
    }

    private void addMenus(Collection collection) {
        // A null collection adds nothing.
        if(collection == null) return;
        Iterator itr = collection.iterator();
        while(itr.hasNext()) {
            // A non-JMenu element throws ClassCastException, after any earlier elements have
            // already been added.
            menuBar.add((JMenu)itr.next());
        }
    }
    
    /**
     * A null item marks the root: the window title is printed, then each top-level menu at indent
     * 1.
     */
    public final void printMenuTree() { printMenuItem(0, null); }
    private void printMenuItem(int indent,Component item) {
        if(item == null) {
            if(window instanceof JFrame) System.out.println(((JFrame)window).getTitle());
            else {
                if(window instanceof JDialog) System.out.println(((JDialog)window).getTitle());
                else System.out.println("No Window");
            }
            for(int i = 0; i < menuBar.getMenuCount(); ++i) {
                printMenuItem(1, menuBar.getMenu(i));
            }
        } else {
            if(item instanceof JMenuItem) {
                JMenuItem menuItem = (JMenuItem)item;
                for(int i = 0; i < indent; ++i) System.out.print("\t");
                // Prints the text, then the mnemonic as a keystroke with no modifiers, then the
                // tooltip. A null text or tooltip prints as "null".
                System.out.println(new StringBuffer().append(menuItem.getText()).append(" : ").append(KeyStroke.getAWTKeyStroke(menuItem.getMnemonic(), 0)).append(" : ").append(menuItem.getToolTipText()).toString());
                // JMenu is a JMenuItem, so a submenu prints its own line first and then its
                // children one tab deeper.
                if(item instanceof JMenu) {
                    for(int i = 0; i < ((JMenu)item).getMenuComponentCount(); ++i) {
                        printMenuItem(indent + 1, ((JMenu)item).getMenuComponent(i));
                    }
                }
            } else {
                if(item instanceof JPopupMenu.Separator) {
                    for(int i = 0; i < indent; ++i) System.out.print("\t");
                    System.out.println("---------");
                } else {
                    // Components other than menu items and separators print their toString with no
                    // indentation.
                    System.out.println(item.toString());
                }
            }
        }
    }

    final class ProMenu extends JMenu implements ActionListener, UpdateStatusListener {
        public ProMenu() {
            super("Pro");
            add(goProItem = new JMenuItem("Go Pro..."));
            goProItem.addActionListener(this);
            add(deauthorizeItem = new JMenuItem("Deauthorize Computer..."));
            deauthorizeItem.addActionListener(this);
            add(serialNumberItem = new JMenuItem("Enter Serial Number..."));
            serialNumberItem.addActionListener(this);
            add(storeItem = new JMenuItem("Purchase Items From Web Store..."));
            // The key-server item is created here but only added to the menu by onChecking.
            this.keyServerItem = new ParameterCheckBox2("Use KeyServer", UpdateChecker.getKeyServerSettings());
            storeItem.addActionListener(this);
            UpdateChecker.addListener(this);
            // Sets the initial enabled states before any status notification arrives.
            onChecking();
        }

        public final void actionPerformed(ActionEvent event) {
            String command;
            int option;
            // Every command first requires a licensed engine; otherwise it reports UserError 96
            // and does nothing.
            if(!Wavelette.audioEngine.isLicensed()) {
                new UserError(96).reportDefault();
                return;
            }
            // Commands are matched against the item labels, so renaming an item means changing
            // these strings too.
            if((command = event.getActionCommand()).equals("Go Pro...")) {
                Wavelette.audioEngine.showProPage(true);
            }else {
                if(command.equals("Deauthorize Computer...")) {
                    option = OptionPane.showOptionDialogAt(AppMenuBar.this.window, "Are you sure you want to deauthorize this computer?\nYou will no longer be able to use Pro features on\nthis computer after deauthorization.", "Deauthorize?",
                        2, 2);
                    // Deauthorizes only when the dialog returns 0.
                    if(option == 0) Wavelette.audioEngine.deauthorize();
                } else {
                    if(command.equals("Enter Serial Number...")) {
                        Wavelette.audioEngine.enterSerialNumber(AppMenuBar.this.window);
                    } else {
                        if(command.equals("Purchase Items From Web Store...")) Wavelette.audioEngine.showProPage(false);
                    }
                }
            }
        }

        /**
         * Does nothing: this menu updates only through onChecking.
         */
        public final void refreshStatus() {}

        /**
         * Runs on each checking notification. Removing the key-server item and then adding it back
         * conditionally keeps at most one copy, always placed last.
         */
        public final void onChecking() {
            goProItem.setEnabled(UpdateChecker.isFree());
            deauthorizeItem.setEnabled(UpdateChecker.isRegistered());
            serialNumberItem.setEnabled(UpdateChecker.isFree());
            storeItem.setEnabled(UpdateChecker.isStatusKnown());
            remove(keyServerItem);
            if(UpdateChecker.isKsInstalled()) add(keyServerItem);
        }

        public JMenuItem storeItem;
        public ParameterCheckBox2 keyServerItem;
        public JMenuItem serialNumberItem;
        public JMenuItem deauthorizeItem;
        public JMenuItem goProItem;

    }

    final class ConnectMenu extends JMenu implements UpdateStatusListener {
        private void rebuildItems() {
            // Clearing the menu first keeps a refresh from duplicating items.
            removeAll();
            Vector connections = getConnections();
            for(int i = 0; i < connections.size(); ++i) {
                Action action = (Action)connections.get(i);
                add(new JMenuItem(action));
            }
        }
        private Vector getConnections() {
            Vector items;
            // If UpdateChecker supplies no items (null or empty), a single fallback action that
            // opens a browser is used instead.
            if((items = UpdateChecker.getMenuItems())!=null && items.size()>0) return items;
            Vector fallback = new Vector(1);
            fallback.add(new AbstractAction("Example Audio") {
                public final void actionPerformed(ActionEvent event) {
                    try {
                        BrowserLauncher.open("http://www.exampleaudio.example/");
                    }catch(IOException e) {
                        System.out.println("Could not launch browser:");
                        ExceptionPrintStream.printThrowable(e);
                        new UserError(110, e).reportDefault();
                    }
                }
            });
            return fallback;
        }
        /**
         * Only refreshStatus rebuilds the items; onChecking is ignored.
         */
        public final void refreshStatus() { rebuildItems(); }
        public final void onChecking() {}

        public ConnectMenu() {
            super("Connect");
            // Registers for notifications before the first build.
            UpdateChecker.addListener(this);
            rebuildItems();
        }

    }

    /**
     * Set once per constructor by buildMenus.
     */
    public JMenuBar menuBar;
    public WindowListener windowListener;
    public Collection extraMenus;
    public Window window;
    public TransportSession app;
}
