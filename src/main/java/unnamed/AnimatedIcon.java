/*
 * Cross-fades between two icons: the constructor precomputes blended frames, and a Swing timer
 * that uses this component as its listener repaints every 50 ms, with each paint moving frameIndex
 * forward through the frames and back. The timer runs only while animating and windowVisible are
 * both true. setAnimating and the frame's window and component events set these two flags. When
 * not animating, only frame 0, the begin icon, is drawn.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Transparency;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.Timer;

public final class AnimatedIcon extends JComponent 
	implements ActionListener, WindowListener, ComponentListener {

	public final Timer animationTimer = new Timer(50, this); 
	public int frameIndex = 0;
	/**
	 * Starts true so that the constructor's setAnimating(false) is a real change and registers the
	 * inactive help key.
	 */
	public boolean animating = true;
	public boolean windowVisible = false;
	/**
	 * Frame j weights the end icon by j/15, so frame 0 is the begin icon and the end icon is never
	 * shown unblended.
	 */
	public final BufferedImage frames[] = new BufferedImage[15];
	public final ComponentHelp listener;
	public final String inactiveName;
	public final String activeName;
	/**
	 * Set by every setAnimating call, even one that changes nothing; paintComponent measures
	 * elapsed time from here, and nothing else updates it.
	 */
	public long lastFrameTime;
	
	public AnimatedIcon(ImageIcon begin, ImageIcon end, Frame frame,ComponentHelp listener,
	String inactiveName, String activeName) {
		this.listener = listener;
		this.inactiveName = inactiveName;
		this.activeName = activeName;
		int width = Math.max(begin.getIconWidth(), end.getIconWidth());
		int height = Math.max(begin.getIconHeight(), end.getIconHeight());
		
		// TRANSLUCENT keeps the alpha channel. The smaller icon is drawn
		// at the top left of the larger size.
		BufferedImage beginImg = frame.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		Graphics g = beginImg.getGraphics();
		g.drawImage(begin.getImage(), 0, 0, this);
		
		BufferedImage endImg = frame.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
		g = endImg.getGraphics();
		g.drawImage(end.getImage(), 0, 0, this);
		
		for (int j = 0 ; j< frames.length ; j++) {
			frames[j] = frame.getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.TRANSLUCENT);
			for (int x = 0 ; x < width ; x++) {
				for (int y = 0 ; y< height ;y++) {
					int beg = beginImg.getRGB(x,y);
					int nd = endImg.getRGB(x,y);
					// Linear blend per channel, alpha included; the weights sum to 1, so no
					// channel exceeds 255. Example: frame 5 has pos 1/3, so a red of 255 fading to
					// 0 becomes (int)170.
					float pos = (float)j / (float)(frames.length);
					float beginScale = 1f - pos;
					float endScale = pos;

					frames[j].setRGB(x,y, ((int)((float)((beg >> 24) & 0xff) * beginScale + (float)((nd >> 24) & 0xff) * endScale) << 24) 
																| ((int)((float)((beg >> 16) & 0xff) * beginScale + (float)((nd >> 16) & 0xff) * endScale) << 16) 
																| ((int)((float)((beg >> 8) & 0xff) * beginScale + (float)((nd >> 8) & 0xff) * endScale) << 8) 
																| ((int)((float)((beg >> 0) & 0xff) * beginScale + (float)((nd >> 0) & 0xff) * endScale) << 0));
				}
			}
		}
		
		Dimension dim = new Dimension(width, height);
		setMinimumSize(dim);
		setPreferredSize(dim);
		setMaximumSize(dim);
		setOpaque(false);
		frame.addWindowListener(this);
		frame.addComponentListener(this);
		setAnimating(false);
		setWindowVisible(frame.isVisible());
	}
	
	public final void paintComponent(Graphics g) {
	
		if(!animating) {
			g.drawImage(frames[0], 0,0,this);
			return;
		}
		
		long nowTime = System.currentTimeMillis();
		// Seconds since the last setAnimating call. The step is 6 minus twice that, floored at 1
		// from 2.5 s. Because frameIndex is an int, += truncates the sum. Example: at 0.3 s the
		// step is 5.4, so frameIndex goes from 0 to 5; past 2 s it advances by 1.
		double delta = (nowTime - lastFrameTime) / 1000d;
		double newDelta;
		// the step shrinks from several frames to one over the first seconds
		if (delta * 2d > 5d) {
			newDelta = 1d;
		} else {
			newDelta = 6d - delta * 2d;
		}
		
		// Indices 0 to 14 play forward, and 15 to 29 map to 29 minus the index, playing backward.
		// A step can jump past 29, and the else branch then restarts at 0. Example with step 6: 0,
		// 6, 12, 18 (frame 11), 24 (frame 5), 30 (reset).
		if (frameIndex < frames.length) {
			g.drawImage(frames[frameIndex], 0,0,this);
			frameIndex += newDelta;
		} else if (frameIndex < frames.length * 2) {
			g.drawImage(frames[2 * frames.length - frameIndex - 1], 0,0,this);
			frameIndex += newDelta;
		} else {
			frameIndex = 0;
			g.drawImage(frames[0], 0,0,this);
		}
	}
	
	/**
	 * Each call restarts the speed ramp. On a real change it passes the listener, if any, the
	 * active or inactive name, and starts the timer only if the window is also visible.
	 */
	public final void setAnimating(boolean animate) {
		this.lastFrameTime = System.currentTimeMillis();
		if (animating == animate) return;
		
		this.animating = animate;
		if (listener != null) {
			listener.addHelpKey(this, animating ? activeName : inactiveName);
		}
		if (animating && windowVisible) {
			animationTimer.start();
		} else {
			animationTimer.stop();
		}
		repaint();
	}
	
	public final void actionPerformed(ActionEvent evt) {
		repaint();
	}
	
	final private void setWindowVisible(boolean vis) {
		if (windowVisible == vis) return;
		this.windowVisible = vis;
		if (animating && windowVisible) {
			animationTimer.start();
		} else {
			animationTimer.stop();
		}
	}

	public final void windowActivated(WindowEvent ev) {}
	/**
	 * Closed, closing and iconified events count as hidden; opened and deiconified events count as
	 * visible.
	 */
	public final void windowClosed(WindowEvent ev) {setWindowVisible(false);}
	public final void windowClosing(WindowEvent ev) {setWindowVisible(false);}
	public final void windowDeactivated(WindowEvent ev) {}
	public final void windowDeiconified(WindowEvent ev) {setWindowVisible(true);}
	public final void windowIconified(WindowEvent ev) {setWindowVisible(false);}
	public final void windowOpened(WindowEvent ev) {setWindowVisible(true);}

	public final void componentHidden(ComponentEvent evt) {setWindowVisible(false);}
	public final void componentMoved(ComponentEvent evt) {}
	public final void componentResized(ComponentEvent evt) {}
	public final void componentShown(ComponentEvent evt) {setWindowVisible(true);}
}
