/*
 * Stand-in for quicktime.app.view.QTFactory of QuickTime for Java (not served, Mac/Windows only).
 * The stand-in decodes no video: a movie's component is a blank 320x240 frame showing the
 * movie's current time, repainted ten times a second while it is on screen.
 */
package quicktime.app.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

import quicktime.QTException;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;

public final class QTFactory {

    public static QTComponent makeQTComponent(Movie movie) throws QTException {
        return new MovieView(movie);
    }

    private static final class MovieView extends JComponent implements QTComponent, ActionListener {

        private final Movie movie;
        private final Timer repaint = new Timer(100, this);

        MovieView(Movie movie) {
            this.movie = movie;
            setPreferredSize(new Dimension(320, 240));
        }

        public Component asComponent() {
            return this;
        }

        public void addNotify() {
            super.addNotify();
            repaint.start();
        }

        public void removeNotify() {
            repaint.stop();
            super.removeNotify();
        }

        public void actionPerformed(ActionEvent e) {
            repaint();
        }

        protected void paintComponent(Graphics g) {
            g.setColor(Color.black);
            g.fillRect(0, 0, getWidth(), getHeight());
            try {
                long millis = movie.getTime() * 1000L / movie.getTimeScale();
                g.setColor(Color.white);
                g.drawString(String.format("%d:%02d:%02d.%03d", millis / 3600000, millis / 60000 % 60,
                                           millis / 1000 % 60, millis % 1000), 10, getHeight() - 10);
            } catch (StdQTException e) {
            }
        }
    }
}
