package TalveDex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas base de las pantallas de la aplicacion.
 */
public class BaseCanvas extends Canvas
{
  /**
   * Draws nothing; subclasses override paint to render their own content.
   */
  protected void paint(Graphics g)
  {
  }
}
