package images;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Static icons and images.
 */
public class SImagesAndIcons {

  public static Icon getArrowUp() {
    // A plain file name, resolved against the working directory rather than the classpath.
    return new ImageIcon("AUp.png");
  }

  static final int NUM_ICONS = 32;
  static final int NUM_X = 8;
  /**
   * 32 frames laid out in 8 columns give 4 rows.
   */
  static final int NUM_Y = (NUM_ICONS/NUM_X);


  /**
   * Return a list of images that represents the busy animation.
   * Contains images cut out of a Tango busy icon sheet, without the first
   * (idle) frame. Tracks the images if a media tracker is given.
   */
  public static Image[] getBusyAnimationImages(final MediaTracker mediaTracker)
  {
    BufferedImage[] loadingImages = new BufferedImage[0];

    String name = "/images/tango/32x32/animations/process-working.png";
    try
    {
      BufferedImage icon = ImageIO.read(SImagesAndIcons.class.getResource(name));
      if (mediaTracker != null)
        {mediaTracker.addImage(icon,0); mediaTracker.checkAll(true);}

      // Frame size comes from the sheet size; for example, a 256x128 sheet gives 32x32 frames.
      int iw = icon.getWidth() / NUM_X;
      int ih = icon.getHeight() / NUM_Y;

      for (int y = 0; y < NUM_Y; y++)
        for (int x = 0; x < NUM_X; x++)
        {
          // The array grows by one per frame, filling in row-major order.
          loadingImages = Arrays.copyOf(loadingImages, loadingImages.length + 1);
          BufferedImage ni = icon.getSubimage(x * iw, y * ih, iw, ih);
          // Frames get tracker IDs 1 to 32; the whole sheet used ID 0.
          if (mediaTracker != null)
            mediaTracker.addImage(ni, loadingImages.length);
          loadingImages[loadingImages.length-1] = ni;
        }

      if (mediaTracker != null)
        mediaTracker.removeImage(loadingImages[0]); // dont display
      // Drops the idle frame, leaving 31 images.
      loadingImages = Arrays.copyOfRange(loadingImages, 1, loadingImages.length); // so update index

      if (mediaTracker != null)
        mediaTracker.waitForAll();
    }
    catch (Exception e)
    {
      // Any failure is swallowed. The result is then empty, or holds the frames cut so far with
      // the idle frame still first.
      name = e.getMessage();
    }

    return loadingImages;
  }
}
