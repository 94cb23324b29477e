package unnamed;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.Timer;

/**
 * Scrolls a scroll pane step by step while a drag rests at one of its edges: start gives the
 * direction ("North", "South", "East" or "West"), stop ends it.
 */
public final class ScrollRepeater implements ActionListener {
  private final Component view;
  private final JScrollPane scrollPane;
  private final Timer timer = new Timer(50, this);
  private String direction = null;
  private ActionListener onStep = null;
  private Object source = null;
  private Point from = null;

  /**
   * view, if not null, is repainted after each step.
   */
  public ScrollRepeater(Component view, JScrollPane scrollPane) {
    this.view = view;
    this.scrollPane = scrollPane;
  }

  /**
   * from, if not null, is where the drag rests and moves with the view; onStep, if not null, is
   * told after each step. source is the source of the events that onStep gets.
   */
  public final void start(String direction, Object source, Point from, ActionListener onStep) {
    this.direction = direction;
    this.onStep = onStep;
    this.source = source;
    this.from = from;
    if (!timer.isRunning()) timer.start();
  }


  public final void stop() {
    timer.stop();
    direction = null;
  }

  public final void actionPerformed(ActionEvent e) {
    if (direction == null) return;
    JViewport viewport = scrollPane.getViewport();
    Rectangle visible = viewport.getViewRect();
    int dx = 0, dy = 0;
    if (direction.equals("North")) dy = -scrollPane.getVerticalScrollBar().getUnitIncrement();
    else if (direction.equals("South")) dy = scrollPane.getVerticalScrollBar().getUnitIncrement();
    else if (direction.equals("West")) dx = -scrollPane.getHorizontalScrollBar().getUnitIncrement();
    else if (direction.equals("East")) dx = scrollPane.getHorizontalScrollBar().getUnitIncrement();
    Component content = viewport.getView();
    if (content == null) return;
    int x = Math.max(0, Math.min(visible.x + dx, content.getWidth() - visible.width));
    int y = Math.max(0, Math.min(visible.y + dy, content.getHeight() - visible.height));
    if (x == visible.x && y == visible.y) return;
    if (from != null) from.translate(x - visible.x, y - visible.y);
    viewport.setViewPosition(new Point(x, y));
    if (view != null) view.repaint();
    if (onStep != null)
      onStep.actionPerformed(new ActionEvent(source == null ? this : source,
                                             ActionEvent.ACTION_PERFORMED, direction));
  }
}
