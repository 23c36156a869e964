/*
 * Drives the karaoke MIDlet through the headless emulator as a single session. JUnit runs the
 * steps in name order, and each step starts from the screen and state the previous one left in the
 * shared static midlet. Each step acts through the MIDlet's own commands, key handlers or loading
 * screen. It then polls with waitFor until the screen, player state, log text or drawn pixels
 * reach the expected value. A few steps swap a field such as songList or midiPlayer and put it
 * back, so the later steps still see the real objects.
 */
package TalveDex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Los trabajos del MIDlet en el emulador, en el orden en que los hace un usuario.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KaraokeMidletTest extends PhoneTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    // Runs once for the whole class, so every step works on the same running MIDlet.
    startPhone();
  }

  @Test
  public void step01FirstStartAsksLanguageAndRemembersIt() throws Exception
  {
    waitForScreen(midlet.languageList);
    assertEquals("Select Language", midlet.languageList.getTitle());
    assertEquals("Español", midlet.languageList.getString(1));
    midlet.languageList.setSelectedIndex(0, true);
    midlet.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, midlet.languageList);
    // The chosen index is stored in the "lng" record store. The default of -1 makes a missing
    // record fail the comparison with 0.
    RecordValueStore saved = new RecordValueStore("lng");
    assertEquals(0, saved.loadValue(saved.firstRecordId(), -1));
    waitFor("splash", () -> current() instanceof SplashScreen);
  }

  @Test
  public void step02SplashShowsAboutInfoThenSongList() throws Exception
  {
    SplashScreen splash = (SplashScreen)current();
    assertEquals("Sing along", splash.statusText);
    assertEquals("TalveDex", splash.detailText);
    // The song list comes up after the splash with no further input, so the step only polls for
    // it.
    waitFor("song list", () -> midlet.songList != null && current() == midlet.songList);
  }

  @Test
  public void step03SongListFromPackedList() throws Exception
  {
    assertEquals(" Total: 2 Songs", midlet.songList.getTitle());
    assertEquals("hello.mid", midlet.songList.getString(0));
    assertEquals("morning.mid", midlet.songList.getString(1));
    assertEquals(Arrays.asList("Play", "Language", "Connect", "Exit"), labels(midlet.songList));
  }

  @Test
  public void step04WrongSizeGivesInvalidFormat() throws Exception
  {
    // Writes a four-byte file named f1 into the same class-path directory as the /f9 resource,
    // which puts it where the MIDlet can load it as a resource.
    File shadow = new File(new File(getClass().getResource("/f9").toURI()).getParentFile(), "f1");
    FileOutputStream out = new FileOutputStream(shadow);
    out.write(new byte[] {'M', 'T', 'h', 'd'});
    out.close();
    try
    {
      // With songList cleared, pauseApp rebuilds the list, and the assertions below rely on that
      // rebuild. The finally block does the same after deleting the file, so later steps see both
      // songs again.
      midlet.songList = null;
      midlet.pauseApp();
      assertEquals("**Invalid format", midlet.songList.getTitle());
      assertEquals(0, midlet.songList.size());
    }
    finally
    {
      shadow.delete();
      midlet.songList = null;
      midlet.pauseApp();
    }
    assertEquals(2, midlet.songList.size());
  }

  @Test
  public void step05PlaysSongWithItsLyrics() throws Exception
  {
    playItem(midlet.songList, 0, "hello.mid");
    // The log shows that no saved track limit was found for the song and that it was played with
    // both of its tracks.
    assertTrue(midlet.logText.endsWith("NoRecord (/hello.mid)\nTry:2 tracks\n"));
    // la pista de tiempo tiene un texto (el titulo): la letra es la de la pista con mas textos
    assertEquals(20, midlet.lyricLines.length);
    assertEquals("\\Hel", midlet.lyricLines[0]);
    assertEquals("phone", midlet.lyricLines[4]);
    assertEquals("\\Sing ", midlet.lyricLines[5]);
    // Line times are in microseconds, matching the 5000 us per tick stated in the next step.
    assertEquals(300000L, midlet.lineTimes[1]);
    assertEquals(1800000L, midlet.lineTimes[5]);
    waitFor("first syllables sung", () -> midlet.currentLine >= 1);
  }

  @Test
  public void step06TempoChangeRetimesLyrics() throws Exception
  {
    // The count of timer threads is taken before loading. Waiting until it drops back shows that
    // the loading screen's timers have finished.
    midlet.pauseApp();
    long timers = timerThreads();
    playItem(midlet.songList, 1, "morning.mid");
    waitFor("loading screen timers ended", () -> timerThreads() <= timers);
    // 120 pulsos por negra: 5000 us por pulso hasta el pulso 480, 2500 us despues
    assertEquals(2100000L, midlet.lineTimes[6]);
    assertEquals(2400000L, midlet.lineTimes[7]);
    assertEquals(2550000L, midlet.lineTimes[8]);
  }

  @Test
  public void step07KeysChangeVolumeAndSeek() throws Exception
  {
    GameScreen game = midlet.game;
    int right = game.getKeyCode(Canvas.RIGHT);
    int left = game.getKeyCode(Canvas.LEFT);
    game.keyPressed(right);
    game.keyReleased(right);
    assertEquals(60, midlet.volumeLevel);
    // getRGB returns ARGB, so the colour is compared with the alpha byte set to full.
    waitFor("sixth volume bar lit", () -> volumeBar(5) == (0xff000000 | midlet.highlightColor));
    // Eight presses are enough to bring the level from 60 down to 0.
    for (int i = 0; i < 8; i++)
    {
      game.keyPressed(left);
      game.keyReleased(left);
    }
    assertEquals(0, midlet.volumeLevel);
    waitFor("first volume bar off", () -> volumeBar(0) == (0xff000000 | midlet.textColor));
    // con un reproductor que da la duracion, como el del telefono (el de MicroEmulator da 0),
    // Arriba vuelve 10 s y la letra vuelve con el
    waitFor("second line sung", () -> midlet.currentLine >= 5);
    // The proxy reports a duration of 60,000,000 microseconds (60 s), so the Up key has a length
    // to seek within. The real player is put back right after the key, and the asserts after that
    // use it.
    Player player = midlet.midiPlayer;
    midlet.midiPlayer = (Player)Proxy.newProxyInstance(Player.class.getClassLoader(), new Class<?>[] {Player.class},
        (proxy, method, args) -> method.getName().equals("getDuration") ? 60000000L : 0L);
    int up = game.getKeyCode(Canvas.UP);
    game.keyPressed(up);
    game.keyReleased(up);
    midlet.midiPlayer = player;
    // Seeking back 10 s moves the lyric cursor back before the line it had reached.
    assertTrue(midlet.currentLine < 5);
    int down = game.getKeyCode(Canvas.DOWN);
    // Holding Down sets seekMode until the key is released. A non-zero lastSeekTime shows that the
    // held key repeated while it was down.
    game.keyPressed(down);
    assertEquals(Canvas.DOWN, midlet.seekMode);
    waitFor("held key repeated", () -> midlet.lastSeekTime > 0);
    game.keyReleased(down);
    assertEquals(0, midlet.seekMode);
  }

  @Test
  public void step08KaraokeScreenCommands() throws Exception
  {
    GameScreen game = midlet.game;
    assertEquals(Font.SIZE_LARGE, midlet.lyricFont.getSize());
    press(game, "Small Font");
    assertEquals(Font.SIZE_SMALL, midlet.lyricFont.getSize());
    press(game, "Normal Font");
    assertEquals(Font.SIZE_MEDIUM, midlet.lyricFont.getSize());
    press(game, "Big Font");
    assertEquals(Font.SIZE_LARGE, midlet.lyricFont.getSize());

    press(game, "About Karaoke");
    waitFor("about", () -> current() instanceof Alert);
    assertEquals("Karaoke1.0 \r\nKaraoke for mobile phones\n\nBy Sample Studio\nsupport@mail.example",
        ((Alert)current()).getString());

    // Stop closes the player, empties the lyrics and removes its own command from the screen.
    press(game, "Stop");
    assertEquals(Player.CLOSED, midlet.midiPlayer.getState());
    assertEquals(0, midlet.lyricLines.length);
    assertFalse(labels(game).contains("Stop"));

    // Starting from index 0 makes Next Song load the second entry.
    midlet.selectedSong = 0;
    press(game, "Next Song");
    waitForSong("morning.mid");
    press(game, "Exit Song");
    waitForScreen(midlet.songList);
    assertEquals(Player.CLOSED, midlet.midiPlayer.getState());
  }

  @Test
  public void step09CompatibilityDropsLargestTrackAndRemembersIt() throws Exception
  {
    midlet.loadingScreen.showSong("/compat.mid", 7, 0);
    waitForSong("compat.mid");
    // The first try with all three tracks fails, so compatibility mode drops the largest track and
    // the song plays with two.
    assertTrue(midlet.logText.endsWith("NoRecord (/compat.mid)\nTry:3 tracks\nTry:2 tracks\n"));
    // The working track count is saved in a record store named after the song path.
    RecordValueStore limit = new RecordValueStore("/compat.mid");
    assertEquals(2, limit.loadValue(limit.firstRecordId(), 0));
    assertEquals(10, midlet.lyricLines.length);

    midlet.pauseApp();
    // The log is cleared so the second load can be compared in full. It reads the saved limit and
    // goes straight to two tracks under the "Compatibility" title.
    midlet.logText = "";
    midlet.loadingScreen.showSong("/compat.mid", 7, 0);
    waitFor("compat.mid playing again", () -> midlet.logText.endsWith("Try:2 tracks\n") && current() == midlet.game);
    assertEquals("Record (/compat.mid):2\nTry:2 tracks\n", midlet.logText);
    assertEquals("Compatibility", midlet.loadingScreen.title);
  }

  @Test
  public void step10ErrorsAreShown() throws Exception
  {
    assertEquals("Invalid format /text.mid", errorOf("/text.mid", 8));
    assertEquals("Can't read /missing.mid. Possibly file is missing or filename contains special characters",
        errorOf("/missing.mid", 99));
    // sin pistas que suenen: vuelve a la lista con el aviso "Can't play" (MicroEmulator puede taparlo con la lista)
    midlet.loadingScreen.showSong("/broken.mid", 6, 0);
    // A one-track file that cannot play is given up after a single try, with size 0 in the log.
    waitFor("broken.mid given up", () -> midlet.logText.endsWith("Try:1 tracks\nError Size:0\n"));
    waitFor("song list or alert", () -> current() == midlet.songList || current() instanceof Alert);
    if (current() instanceof Alert)
    {
      assertEquals("Can't play /broken.mid ((Probably MIDI type 0 incompatible))", ((Alert)current()).getString());
    }
    // sin letra: "No lyrics" en gris en la pantalla de karaoke mientras suena
    midlet.loadingScreen.showSong("/quiet.mid", 9, 0);
    waitForSong("quiet.mid");
    assertEquals(0, midlet.lyricLines.length);
    waitFor("No lyrics drawn", () -> {
      int[] row = new int[midlet.screenWidth * midlet.lyricFontHeight];
      // Reads one lyric-font-high band of the back buffer at half screen height and looks for the
      // opaque grey of the "No lyrics" text.
      midlet.backBuffer.getRGB(row, 0, midlet.screenWidth, 0, midlet.screenHeight / 2, midlet.screenWidth, midlet.lyricFontHeight);
      return Arrays.stream(row).anyMatch(pixel -> pixel == 0xff969696);
    });
  }

  @Test
  public void step11LanguageFromSongListRebuildsIt() throws Exception
  {
    midlet.pauseApp();
    press(midlet.songList, "Language");
    chooseLanguage(1);
    // Picking index 1 rebuilds the song list with Spanish title and command labels. The later
    // steps use those labels.
    assertEquals(" Total: 2 Canciones", midlet.songList.getTitle());
    assertEquals(Arrays.asList("Reproducir", "Idioma", "Conectar", "Salir"), labels(midlet.songList));
    playItem(midlet.songList, 0, "hello.mid");
    press(midlet.game, "Volver");
    waitForScreen(midlet.songList);
  }

  @Test
  public void step12KeySumShowsLog() throws Exception
  {
    // Keys go to the game screen as presses only, with no releases, and this sequence brings up
    // the log alert.
    for (int key : new int[] {'3', '0', '1', '2', '7'})
    {
      midlet.game.keyPressed(key);
    }
    assertEquals(midlet.logText, ((Alert)current()).getString());
    assertTrue(midlet.logText.contains("Try:2 tracks"));
  }

  @Test
  public void step13PauseShowsListAndExitEnds() throws Exception
  {
    midlet.pauseApp();
    waitForScreen(midlet.songList);
    press(midlet.songList, "Salir");
    // Once the MIDlet has ended, the emulator's bridge no longer returns this instance.
    waitFor("MIDlet ended", () -> MIDletBridge.getCurrentMIDlet() != midlet);
  }

  /**
   * Carga la cancion de prueba /fN y devuelve el texto del aviso de error.
   */
  private static String errorOf(String path, int index) throws Exception
  {
    // Pauses first so the song list is showing before the load. It then waits for the alert that
    // the failed load puts up.
    midlet.pauseApp();
    waitForScreen(midlet.songList);
    midlet.loadingScreen.showSong(path, index, 0);
    waitFor("error alert for " + path, () -> current() instanceof Alert);
    return ((Alert)current()).getString();
  }

  /**
   * Hilos de java.util.Timer vivos.
   */
  private static long timerThreads()
  {
    // java.util.Timer names its threads "Timer-" followed by a number, so this counts the timers
    // that are still alive.
    return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
  }

  /**
   * Color de la barra de volumen indicada en la pantalla de karaoke.
   */
  private static int volumeBar(int bar)
  {
    int[] pixel = new int[1];
    int size = midlet.smallFontHeight;
    // Bars begin 3 font heights left of the right edge and climb as the index grows. Example with
    // size 20 and bar 5: x = width − 60 + 20 + 8 = width − 32, and y = height − 5 − 10 + 1 =
    // height − 14.
    midlet.backBuffer.getRGB(pixel, 0, 1, midlet.screenWidth - size * 3 + size * bar / 5 + 8,
        midlet.screenHeight - size * bar / 20 - size / 2 + 1, 1, 1);
    return pixel[0];
  }
}
