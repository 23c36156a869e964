package TalveDex;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tarea de un solo uso: tras la espera indicada llama a onTimeout de la pantalla dada.
 */
final class TimeoutTask extends TimerTask
{
  BaseScreen screen;
  Timer timer;

  /**
   * Notifica el tiempo cumplido y cancela la tarea y su temporizador.
   */
  public final void run()
  {
    screen.onTimeout();
    // Cancels both the task and its Timer, so each task fires only once and its timer thread ends.
    cancel();
    timer.cancel();
  }

  /**
   * Crea un temporizador para esta misma clase.
   *
   * @param screen objeto que recibira el mensaje
   * @param milis a esperar antes de ejecutar la subtarea en milisegundos
   */
  public TimeoutTask(BaseScreen screen, int milis)
  {
    this.screen = screen;
    timer = new Timer();
    // Scheduling in the constructor starts the wait immediately.
    timer.schedule(this, milis);
  }
}
