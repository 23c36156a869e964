/*
 * Shows a fixed-colour "Connecting..." screen, and the 100 ms timer started in the constructor
 * then hands control to the owner's online list.
 */
package TalveDex;

import javax.microedition.lcdui.Graphics;

/**
 * Pantalla mostrada durante el lapso de conexion.
 */
final class ConnectingScreen extends BaseScreen
{
  KaraokeMidlet owner;

  public ConnectingScreen(KaraokeMidlet owner)
  {
    super(100, owner.highlightColor, owner.textColor, owner.barColor, owner.backgroundColor);
    this.owner = owner;
    super.startTimer();
  }

  public final void paint(Graphics g)
  {
    g.setColor(230, 230, 255);
    g.fillRect(0, 0, getWidth(), getHeight());
    g.setColor(0, 0, 128);
    g.drawRoundRect(1, 1, getWidth() - 3, getHeight() - 6, 8, 8);
    g.setColor(0, 0, 0);
    g.drawString(Messages.connecting + "...", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.TOP);
    g.setFont(super.smallFont);
  }

  /**
   * Runs once on the TimeoutTask timer thread, not the UI thread, 100 ms after construction.
   */
  public final void onTimeout()
  {
    owner.showOnlineList();
  }
}
