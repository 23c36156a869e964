/*
 * Shows the packed "sp" image, or the text logo when there is none, with the owner's about and
 * author texts for 2.5 seconds, then frees the image and calls the owner's launch.
 */
package TalveDex;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pantalla de inicio (muestra el logo 2,5 segundos).
 */
final class SplashScreen extends BaseScreen
{
  KaraokeMidlet owner;

  public SplashScreen(KaraokeMidlet owner)
  {
    super(2500, owner.highlightColor, owner.textColor, owner.barColor, owner.backgroundColor);
    this.owner = owner;
    super.statusText = owner.aboutInfo;
    super.detailText = owner.authorName;

    try
    {
      SongIndex index = new SongIndex();
      // A missing entry gives -1 and an empty one gives 0; both leave image null, so the text logo
      // is drawn.
      if (index.getValueByName("sp") > 0)
      {
        InputStream is = new PackedResourceStream("sp");
        byte[] imageData = new byte[index.getValueByName("sp")];
        is.read(imageData);
        is.close();
        super.image = Image.createImage(imageData, 0, index.getValueByName("sp"));
      }
      else
      {
        super.image = null;
      }
    }
    catch (Exception ee)
    {
      super.image = null;
    }
    super.startTimer();
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
  }

  public final void onTimeout()
  {
    // Dropping the image before System.gc lets its memory be reclaimed before launch runs.
    super.image = null;
    System.gc();
    owner.launch();
  }
}
