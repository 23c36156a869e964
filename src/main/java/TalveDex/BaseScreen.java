package TalveDex;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Pantalla base con logo, barra de progreso y textos de estado, que lanza
 * un evento de tiempo cumplido tras una espera.
 */
class BaseScreen extends BaseCanvas
{
  /**
   * Screen size is read once in the constructor; paint never re-reads it, so later size changes
   * are not picked up.
   */
  protected int width;
  protected int height;
  protected int delayMs;
  Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
  protected String statusText = "";
  protected String detailText = "";
  protected String title = "";
  Image image = null;
  int progress = 0;
  int textColor;
  int borderColor;
  int backColor;

  /**
   * Establece la espera del contador de tiempo y los colores.
   *
   * @param milis cantidad milisegundos a esperar
   * @param textColor color del texto
   * @param borderColor color de marco
   * @param barColor sin uso
   * @param backColor color de fondo
   */
  public BaseScreen(int milis, int textColor, int borderColor, int barColor, int backColor)
  {
    super();
    this.textColor = textColor;
    this.borderColor = borderColor;
    this.backColor = backColor;
    delayMs = milis;
    width = getWidth();
    height = getHeight();
  }

  /**
   * Lanza el evento inicial del contador de tiempo.
   */
  public final void startTimer()
  {
    // Each call schedules a new one-shot task on its own Timer, so calling this twice fires
    // onTimeout twice.
    new TimeoutTask(this, delayMs);
  }

  /**
   * Evento de tiempo cumplido.
   */
  public void onTimeout()
  {
  }

  /**
   * Dibuja este contenido en pantalla.
   *
   * @param g contexto Graphics a usar
   */
  public void paint(Graphics g)
  {
    g.setColor(backColor);
    g.fillRect(0, 0, width, height);
    g.setColor(borderColor);
    g.drawRoundRect(1, 1, width - 3, height - 5, 8, 8);
    g.setColor(textColor);

    if (image != null)
    {
      // Centered both ways; if the image is taller than the screen, its top is pinned at 0.
      g.drawImage(image, width / 2, Math.max(0, height - image.getHeight()) / 2, Graphics.HCENTER | Graphics.TOP);
    }
    else
    {
      g.setFont(largeFont);
      g.drawString(Messages.karaoke, width / 2, 60, Graphics.HCENTER | Graphics.TOP);
      g.setFont(smallFont);
      g.drawString("For Mobile", width / 2, 80, Graphics.HCENTER | Graphics.TOP);
      g.drawString("Phones", width / 2, 90, Graphics.HCENTER | Graphics.TOP);
    }

    // progreso
    g.setFont(largeFont);

    // The bar appears only for positive progress, and progress is the filled width in pixels
    // inside a 100-pixel frame.
    if (progress > 0)
    {
      g.drawRect((width - 100) / 2, 5, 100, 3);
      g.fillRect((width - 100) / 2, 5, progress, 3);
    }

    g.drawString(title, width / 2, 9, Graphics.HCENTER | Graphics.TOP);
    // The status line sits above the detail line, one large and one small font height plus 2
    // pixels from the bottom.
    g.drawString(statusText, width / 2, height - smallFont.getHeight() - largeFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
    g.setFont(smallFont);
    g.drawString(detailText, width / 2, height - smallFont.getHeight() - 2, Graphics.HCENTER | Graphics.TOP);
  }
}
