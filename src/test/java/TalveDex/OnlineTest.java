/*
 * Checks the online song list, first with no server running and then against a local HTTP server.
 * The server serves files from the stubs directory under /online/. Steps run in name order on one
 * MIDlet, which is started with English chosen.
 */
package TalveDex;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

/**
 * La lista en linea, servida desde stubs/online en esta maquina como lo hace el servidor.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends PhoneTest
{
  @BeforeClass
  public static void start() throws Exception
  {
    startPhone();
    chooseLanguage(0);
  }

  @Test
  public void step1WithoutServerListIsNotAvailable() throws Exception
  {
    // With nothing listening, Connect still opens the online list, but it is empty and titled
    // "Online not available".
    press(midlet.songList, "Connect");
    waitFor("online list", () -> midlet.onlineList != null && current() == midlet.onlineList);
    assertEquals("Online not available", midlet.onlineList.getTitle());
    assertEquals(0, midlet.onlineList.size());
    press(midlet.onlineList, "Back");
    waitForScreen(midlet.songList);
  }

  @Test
  public void step2ConnectListsAndPlaysOnlineSongs() throws Exception
  {
    // The server listens on localhost:8765. Each request path is mapped to a file under stubs. A
    // missing file gets a 404, and a length of -1 sends no body.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
    server.createContext("/online/", exchange -> {
      File file = new File("stubs", exchange.getRequestURI().getPath());
      byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
      exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      out.close();
    });
    server.start();
    try
    {
      // elegir el idioma otra vez arma de nuevo las listas
      press(midlet.songList, "Language");
      chooseLanguage(0);
      press(midlet.songList, "Connect");
      waitFor("online list", () -> midlet.onlineList != null && current() == midlet.onlineList);
      assertEquals("Online list", midlet.onlineList.getTitle());
      assertEquals("rain.mid", midlet.onlineList.getString(0));
      assertEquals("night.mid", midlet.onlineList.getString(1));
      assertEquals(Arrays.asList("Play", "Back"), labels(midlet.onlineList));

      playItem(midlet.onlineList, 0, "rain.mid");
      // Songs from the online list are fetched through the loading screen, which reports
      // "Downloading".
      assertEquals("Downloading", midlet.loadingScreen.statusText);
      assertEquals("\\Drops ", midlet.lyricLines[0]);
      press(midlet.game, "Next Song");
      waitForScreen(midlet.onlineList);
      playItem(midlet.onlineList, 1, "night.mid");
      assertEquals("\\Stars ", midlet.lyricLines[0]);
      press(midlet.game, "Exit Song");
      waitForScreen(midlet.onlineList);
      press(midlet.onlineList, "Back");
      waitForScreen(midlet.songList);
    }
    finally
    {
      // Stopped in the finally block so the port is freed even when an assertion fails.
      server.stop(0);
    }
  }
}
