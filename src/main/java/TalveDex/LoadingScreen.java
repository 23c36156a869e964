/*
 * Shows a loading screen with an optional packed image and drives a song through two timer steps.
 * showSong stores the URL, updates the bar and texts, shows the screen and starts a 10 ms timer.
 * onTimeout then loads the song while progress is 0, or plays it when progress is exactly 20.
 */
package TalveDex;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pantalla mostrada durante la carga de cancion.
 */
final class LoadingScreen extends BaseScreen
{
  KaraokeMidlet owner;
  String songUrl = "";
  String songTag = "";

  public LoadingScreen(KaraokeMidlet owner)
  {
    super(10, owner.highlightColor, owner.textColor, owner.barColor, owner.backgroundColor);
    this.owner = owner;
    super.statusText = Messages.loading;
    try
    {
      SongIndex index = new SongIndex();
      // The "ld" entry is preferred and "sp" is the fallback; getValueByName gives -1 for a
      // missing name, so the > 0 test also skips empty entries.
      if (index.getValueByName("ld") > 0)
      {
        InputStream is = new PackedResourceStream("ld");
        byte[] imageData = new byte[index.getValueByName("ld")];
        is.read(imageData);
        is.close();
        super.image = Image.createImage(imageData, 0, index.getValueByName("ld"));
      }
      else if (index.getValueByName("sp") > 0)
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
  }

  public final void paint(Graphics g)
  {
    super.paint(g);
  }

  public final void showSongTitled(String url, int songNumber, int progress, String title)
  {
    super.title = title;
    songTag = String.valueOf(songNumber);
    showSong(url, songNumber, progress);
  }

  public final void showSong(String url, int songNumber, int progress)
  {
    songUrl = url;
    if (!url.startsWith("http"))
    {
      // Local songs get ",N" appended to the URL passed to the owner, for example "/songs/a.mid"
      // with number 3 gives "/songs/a.mid,3"; HTTP URLs get no suffix.
      songTag = "," + String.valueOf(songNumber);
    }
    else
    {
      songTag = "";
    }
    // A zero step restarts the bar and clears any title from showSongTitled; otherwise steps add
    // up, so two calls with 10 reach 20, the value onTimeout treats as ready to play.
    if (progress == 0)
    {
      super.progress = progress;
      super.title = "";
    }
    else
    {
      super.progress += progress;
    }
    super.detailText = url;
    if (url.lastIndexOf('/') >= 0)
    {
      super.detailText = url.substring(url.lastIndexOf('/') + 1);
    }
    if (url.startsWith("http"))
    {
      super.statusText = Messages.downloading;
    }
    else
    {
      super.statusText = Messages.loading;
    }
    Display.getDisplay(owner).setCurrent(this);
    repaint();
    super.startTimer();
  }

  /**
   * Any progress other than 0 or 20 only repaints.
   */
  public final synchronized void onTimeout()
  {
    repaint();
    if (super.progress == 0)
    {
      owner.loadSong(songUrl + songTag);
    }
    else if (super.progress == 20)
    {
      owner.playSong(songUrl + songTag);
    }
  }
}
