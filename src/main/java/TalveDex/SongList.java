package TalveDex;

import javax.microedition.lcdui.List;

/**
 * Lista implicita que guarda la URL asociada.
 */
final class SongList extends List
{
  String url;

  /**
   * Crea la lista con el titulo indicado.
   * 
   * @param title titulo de la lista
   * @param url URL asociada a la lista
   */
  public SongList(String title, String url)
  {
    // An implicit list fires its select command as soon as an item is chosen.
    super(title, List.IMPLICIT);
    this.url = url;
  }

  public final String getUrl()
  {
    return url;
  }
}
