package TalveDex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas principal. Dibuja el buffer de imagen del MIDlet y atiende el teclado.
 */
public final class GameScreen extends BaseCanvas {
  KaraokeMidlet owner = null;
  int keySum = 0;

  public GameScreen(KaraokeMidlet owner) {
    this.owner = owner;
  }

  protected final void paint(Graphics g) {
    g.drawImage(owner.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  protected final void keyPressed(int keyCode) {
    // suma de codigos de tecla: la tecla '0' la reinicia y al llegar a 154 se muestra el registro
    this.keySum += keyCode;
    // The reset runs after adding, so pressing '0' always leaves the sum at 0.
    if (keyCode == KEY_NUM0) keySum = 0;
    if (keySum == 154) owner.showLog();
    
    owner.needsRedraw = true;

    // seekMode holds the game action while the key is down; keyReleased clears it to 0.
    owner.seekMode = getGameAction(keyCode);
    if (owner.seekMode == Canvas.RIGHT) {
        owner.adjustVolume(1);
    } else if (owner.seekMode == Canvas.LEFT) {
        owner.adjustVolume(0);
    } else if (owner.seekMode == Canvas.UP) {
        // Up and down reset lastSeekTime before seeking; left and right only change volume.
        owner.lastSeekTime = 0; owner.seek(0);
    } else if (owner.seekMode == Canvas.DOWN) {
        owner.lastSeekTime = 0; owner.seek(1);
    }
  }

  protected final void keyReleased(int keyCode) {
      owner.seekMode = 0;
  }
}
