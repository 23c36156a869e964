/*
 * Holds every user-visible string as a mutable static field that the screens read when they build
 * or draw text. setLanguage overwrites the whole set at once. The field initializers hold the
 * English texts, so English is in place before any setLanguage call.
 */
package TalveDex;

/**
 * Mensajes del sistema.
 */
public final class Messages
{
  /**
   * setLanguage never changes version, so it keeps the same value in every language.
   */
  public static String version = "1.0";

  public static String exitSong = "Exit Song";
  public static String stop = "Stop";
  public static String nextSong = "Next Song";
  public static String bigFont = "Big Font";
  public static String normalFont = "Normal Font";
  public static String smallFont = "Small Font";
  public static String about = "About";
  /**
   * BaseScreen draws this as the large title when no image is loaded.
   */
  public static String karaoke = "Karaoke";
  public static String exit = "Exit";
  public static String ok = "OK";
  public static String back = "Back";
  public static String connect = "Connect";
  public static String songs = "Songs";
  public static String noLyrics = "No lyrics";
  public static String total = "Total";
  public static String invalidFormat = "Invalid format";
  public static String cantRead = "Can't read";
  public static String fileMissingHint = "Possibly file is missing or filename contains special characters";
  public static String compatibility = "Compatibility";
  public static String midiType0Hint = "(Probably MIDI type 0 incompatible)";
  public static String incompatible = "Incompatible";
  public static String cantPlay = "Can't play";
  public static String error = "Error";
  public static String onlineList = "Online list";
  public static String onlineUnavailable = "Online not available";
  /**
   * ConnectingScreen appends "..." to this text.
   */
  public static String connecting = "Connecting";
  /**
   * LoadingScreen picks loading or downloading depending on whether the song URL starts with
   * "http".
   */
  public static String loading = "Loading";
  public static String downloading = "Downloading";
  public static String select = "Select";
  public static String play = "Play";
  public static String language = "Language";

  /**
   * Establece el lenguaje del sistema
   *
   * @param code 0: Ingles, 1: Espa&ntilde;ol
   */
  public static void setLanguage(int code)
  {
    // Any code other than 0 or 1 leaves the current texts unchanged. Only texts read after the
    // call change: a value already copied keeps the old string, such as the statusText that
    // LoadingScreen sets in its constructor.
    if (code == 1) { // espaniol
      exitSong = "Volver";
      stop = "Detener";
      nextSong = "Proxima";
      bigFont = "Fuente grande";
      normalFont = "Fuente normal";
      smallFont = "Fuente peque\u00F1a";
      about = "Acerca de";
      karaoke = "Karaoke";
      exit = "Salir";
      ok = "OK";
      back = "Volver";
      connect = "Conectar";
      songs = "Canciones";
      noLyrics = "Sin letra";
      total = "Total";
      invalidFormat = "Formato invalido";
      cantRead = "No puedo leer";
      fileMissingHint = "El archivo no se encuentra o tiene caracteres invalidos";
      compatibility = "Compatibilidad";
      midiType0Hint = "(Problablemente incompatible)";
      incompatible = "Incompatible";
      cantPlay = "No puedo reproducir";
      error = "Error";
      onlineList = "Lista en linea";
      onlineUnavailable = "Lista no disponible";
      connecting = "Conectando";
      loading = "Cargando";
      downloading = "Descargando";
      select = "Seleccionar";
      play = "Reproducir";
      language = "Idioma";
    }
    // The English block repeats the initializer values, so switching back from Spanish restores
    // them.
    if (code == 0) { // ingles
      exitSong = "Exit Song";
      stop = "Stop";
      nextSong = "Next Song";
      bigFont = "Big Font";
      normalFont = "Normal Font";
      smallFont = "Small Font";
      about = "About";
      karaoke = "Karaoke";
      exit = "Exit";
      ok = "OK";
      back = "Back";
      connect = "Connect";
      songs = "Songs";
      noLyrics = "No lyrics";
      total = "Total";
      invalidFormat = "Invalid format";
      cantRead = "Can't read";
      fileMissingHint = "Possibly file is missing or filename contains special characters";
      compatibility = "Compatibility";
      midiType0Hint = "(Probably MIDI type 0 incompatible)";
      incompatible = "Incompatible";
      cantPlay = "Can't play";
      error = "Error";
      onlineList = "Online list";
      onlineUnavailable = "Online not available";
      connecting = "Connecting";
      loading = "Loading";
      downloading = "Downloading";
      select = "Select";
      play = "Play";
      language = "Language";
    }
  }
}
