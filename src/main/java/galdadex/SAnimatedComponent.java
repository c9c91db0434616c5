/*
 * Shows a looping animation of images, one frame per Swing Timer tick, each frame stretched to the
 * component less a 2-pixel margin. Refresh events drive it: BEGIN_REFRESH starts the timer and
 * END_REFRESH stops it and clears the picture. The timer advances the frame index and
 * paintComponent reads it, with -1 meaning that no frame is shown. If no images are given, busy
 * animation images are loaded through a media tracker.
 */
package galdadex;

import tordetro.SRefreshEvent;
import tordetro.SRefreshListener;

import images.SImagesAndIcons;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.Timer;

public class SAnimatedComponent extends JComponent implements SRefreshListener {

	private MediaTracker iMediaTracker = null;
	/**
	 * An empty array rather than null, so initialize() can use its length to tell that no images
	 * were supplied.
	 */
	private Image[] iImages = new BufferedImage[0];
	private int iAnimationDelay = 50;
	private Timer iTimer;
	
	public Image[] getImages() {
		return iImages;
	}
	
	public void setImages(Image[] images) {
		iImages = images;
	}
	
	private void initialize() {
		iMediaTracker = new MediaTracker(this);
		if (iImages.length==0) {
			iImages = SImagesAndIcons.getBusyAnimationImages(iMediaTracker);
		}
	}
	
	private void initialize(Image[] images) {
		iImages = images;
		initialize();
	}
	
	public SAnimatedComponent() {
		initialize();
	}
	
	public SAnimatedComponent(Image[] images) {
		initialize(images);
	}
	
	/**
	 * Index of the frame to paint; with three images it runs -1, 0, 1, 2, 0, and so on.
	 */
	private int iImageNum = -1;

	private void paintNextImage() {
		synchronized(this) {
			iImageNum++;
			if (iImageNum >= iImages.length) {
				iImageNum = 0;
			}
			repaint();
		}
	}

	@Override
	public void dispatchRefreshEvent(SRefreshEvent e) {
		// BEGIN_REFRESH starts, END_REFRESH stops the animation
		switch (e.getMode()) {
		case SRefreshEvent.BEGIN_REFRESH:
			startAnimation();
			break;
		case SRefreshEvent.END_REFRESH:
			stopAnimation();
			break;
		}
	}
	
	public void startAnimation() {
		// A running timer is kept, so repeated BEGIN_REFRESH events do not add timers or speed up
		// the animation.
		if (iTimer==null) {
			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					paintNextImage();
				}
			};
			iTimer = new Timer(getAnimationDelay(), al);
			// Ticks that back up are merged into one, so frames are skipped rather than queued.
			iTimer.setCoalesce(true);
			iTimer.setRepeats(true);
			iTimer.start();
		}
	}

	public void stopAnimation() {
		if (iTimer!=null) {
			// Reset before the repaint so that the final paint shows the blank component, not the
			// last frame.
			iImageNum = -1;
			iTimer.stop();
			iTimer = null;
			repaint();
		}
	}

	private Image iBufferedImage = null;

	@Override
	protected void paintComponent(Graphics g) {
		// The buffer is made at the component's size, and made again when that size changes.
		if (iBufferedImage==null || iBufferedImage.getWidth(null)!=getWidth() || iBufferedImage.getHeight(null)!=getHeight()) {
			iBufferedImage = createImage(getWidth(),getHeight());
		}
		if ((iImageNum>=0) && (iImages[iImageNum]!=null)) {
			Graphics bg = iBufferedImage.getGraphics();
			bg.clearRect(0, 0, getWidth(), getHeight());
			// A 40 by 30 component draws the frame at (2,2), sized 36 by 26.
			bg.drawImage(iImages[iImageNum], 2, 2, getWidth()-4, getHeight()-4, this);
			bg.dispose();
			g.drawImage(iBufferedImage, 0, 0, this);
		} else {
			super.paintComponent(g);
		}
	}

	public int getAnimationDelay() {
		return iAnimationDelay;
	}

	public void setAnimationDelay(int animationDelay) {
		if (iAnimationDelay!=animationDelay) {
			iAnimationDelay = animationDelay;
			// A running timer takes the new delay at once; otherwise it is read when
			// startAnimation builds the timer.
			if (iTimer!=null) {
				iTimer.setDelay(animationDelay);
			}
		}
	}

	
}
