package TalveDex;

import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Base de las pruebas: arranca el MIDlet en el emulador sin ventana y lo
 * maneja por sus propios comandos, como lo hace el telefono.
 */
abstract class PhoneTest
{
  /**
   * Shared by every step of one test class. Each class starts its own MIDlet.
   */
  static KaraokeMidlet midlet;

  /**
   * Arranca el MIDlet en MicroEmulator con sus clases en el cargador del sistema.
   */
  static void startPhone() throws Exception
  {
    // With the system class loader, the MIDlet is the same KaraokeMidlet class the tests use, so
    // the cast works and its fields can be read.
    Headless.main(new String[] {"--appclassloader", "system", "TalveDex.KaraokeMidlet"});
    midlet = (KaraokeMidlet)MIDletBridge.getCurrentMIDlet();
  }

  /**
   * Pantalla mostrada.
   */
  static Displayable current()
  {
    return Display.getDisplay(midlet).getCurrent();
  }

  /**
   * Espera hasta 10 segundos que se cumpla la condicion.
   */
  static void waitFor(String what, Callable<Boolean> condition) throws Exception
  {
    // The condition is checked before any sleep, so one that is already true returns at once.
    // After that it polls every 20 ms until 10 s have passed.
    for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20))
    {
      if (System.currentTimeMillis() > end)
      {
        fail("not seen: " + what + " (screen: " + current() + ")");
      }
    }
  }

  /**
   * Espera que la pantalla indicada este a la vista.
   */
  static void waitForScreen(final Displayable screen) throws Exception
  {
    // String.valueOf also gives a description when the screen is null.
    waitFor(String.valueOf(screen), () -> current() == screen);
  }

  /**
   * Elige el idioma en la lista de idiomas y espera la lista de canciones.
   */
  static void chooseLanguage(int index) throws Exception
  {
    waitForScreen(midlet.languageList);
    midlet.languageList.setSelectedIndex(index, true);
    midlet.commandAction(List.SELECT_COMMAND, midlet.languageList);
    waitFor("song list", () -> midlet.songList != null && current() == midlet.songList);
  }

  /**
   * Textos de los comandos de la pantalla, en el orden en que se agregaron.
   */
  static java.util.List<String> labels(Displayable screen) throws Exception
  {
    java.util.List<String> out = new java.util.ArrayList<String>();
    for (Object command : commands(screen))
    {
      out.add(((Command)command).getLabel());
    }
    return out;
  }

  /**
   * Ejecuta el comando de la pantalla que tiene ese texto.
   */
  static void press(Displayable screen, String label) throws Exception
  {
    for (Object command : commands(screen))
    {
      if (((Command)command).getLabel().equals(label))
      {
        midlet.commandAction((Command)command, screen);
        return;
      }
    }
    fail("no command " + label + " in " + labels(screen));
  }

  /**
   * Elige el elemento de la lista con su comando de reproducir y espera que suene.
   */
  static void playItem(SongList list, int index, String title) throws Exception
  {
    list.setSelectedIndex(index, true);
    // Uses the current language's label for Play, so it still works after a language change.
    press(list, Messages.play);
    waitForSong(title);
  }

  /**
   * Espera la pantalla de karaoke con la cancion indicada sonando.
   */
  static void waitForSong(final String title) throws Exception
  {
    // The song title is stored with a leading space.
    waitFor(title + " playing", () -> current() == midlet.game && midlet.songTitle.equals(" " + title)
        && midlet.midiPlayer.getState() == javax.microedition.media.Player.STARTED);
  }

  private static Vector<?> commands(Displayable screen) throws Exception
  {
    // getCommands is not public on Displayable, so it is reached by reflection. The Vector holds
    // the commands in the order they were added.
    Method getCommands = Displayable.class.getDeclaredMethod("getCommands");
    getCommands.setAccessible(true);
    return (Vector<?>)getCommands.invoke(screen);
  }
}
