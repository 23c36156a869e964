package TalveDex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas principal. Dibuja el buffer de imagen del MIDlet y atiende el teclado.
 */
public final class GameScreen extends BaseCanvas {
  KaraokeMidlet img = null;
  int numKey = 0;

  public GameScreen(KaraokeMidlet img) {
    this.img = img;
  }

  protected final void paint(Graphics g) {
    g.drawImage(img.backBuffer, 0, 0, 20);
  }

  protected final void keyPressed(int i) {
    // suma de codigos de tecla: la tecla '0' la reinicia y al llegar a 154 se muestra el registro
    this.numKey += i;
    if (i == 48) numKey = 0;
    if (numKey == 154) img.showLog();
    
    img.needsRedraw = true;

    img.seekMode = getGameAction(i);
    if (img.seekMode == Canvas.RIGHT) {
        img.adjustVolume(1);
    } else if (img.seekMode == Canvas.LEFT) {
        img.adjustVolume(0);
    } else if (img.seekMode == Canvas.UP) {
        img.lastSeekTime = 0; img.seek(0);
    } else if (img.seekMode == Canvas.DOWN) {
        img.lastSeekTime = 0; img.seek(1);
    }
  }

  protected final void keyReleased(int i) {
      img.seekMode = 0;
  }
}
