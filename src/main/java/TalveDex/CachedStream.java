package TalveDex;

import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Flujo de datos que almacena en memoria el recurso indicado (URL HTTP,
 * recurso del JAR o recurso empaquetado).
 *
 * El cache es compartido entre instancias y se reemplaza cuando cambia el recurso.
 */
public final class CachedStream extends InputStream
{
  /**
   * All state is static, so creating an instance for another URL replaces the data every open
   * instance is reading.
   */
  static int remainingBytes = 0;
  static int readPos = 0;
  static StringBuffer cacheBuffer = new StringBuffer();
  static String cachedUrl = "";

  /**
   * Apunta el flujo al recurso indicado, y lo cachea en memoria.
   */
  public CachedStream(String url)
  {
    // The same URL reuses the cached bytes and rewinds the shared position.
    if (cachedUrl.equals(url))
    {
      reset();
    }
    else
    {
      cachedUrl = url;
      cacheBuffer = new StringBuffer();
      System.gc();
      StreamConnection sc = null;
      InputStream stream = null;
      readPos = 0;

      int data;
      try
      {
        // Only "http:" opens a connection. Names containing a dot are JAR resources, and names
        // without one are packed entries.
        if (url.startsWith("http:"))
        {
          sc = (StreamConnection)Connector.open(escapeSpaces(url));
          stream = sc.openInputStream();
        }
        else if (url.indexOf(".") >= 0)
        {
          stream = this.getClass().getResourceAsStream(url);
        }
        else
        {
          stream = new PackedResourceStream(url);
        }
        while ((data = stream.read()) != -1)
        {
          // Each byte (0 to 255) is stored as one char, so read returns it unchanged.
          cacheBuffer.append((char)data);
        }
      }
      catch (Exception e)
      {
        // The URL is forgotten so the next request tries again; meanwhile the stream is empty.
        remainingBytes = 0;
        cacheBuffer = new StringBuffer("");
        cachedUrl = "";
      }
      try
      {
        if (sc != null) sc.close();
        // Failures while closing, including a null stream, are ignored.
        stream.close();
      }
      catch (Exception e)
      {
      }
      System.gc();
      reset();
    }
  }

  /**
   * Reinicia la posicion de lectura del flujo y su cantidad de contenido disponible de lectura.
   */
  public final void reset()
  {
    remainingBytes = cacheBuffer.length();
    readPos = 0;
  }

  /**
   * Lee el byte actual e incrementa la posicion de lectura del flujo.
   *
   * @return el byte leido
   */
  public final int read()
  {
    if (remainingBytes <= 0) return -1;
    remainingBytes--;
    readPos++;
    return cacheBuffer.charAt(readPos - 1);
  }

  /**
   * Indica la cantidad de bytes disponibles para leer.
   *
   * @return cantidad de bytes sin leer
   */
  public final int available()
  {
    return remainingBytes;
  }

  /**
   * Convierte un URL para acceder mediante HTTP, cambiando cada espacio por %20.
   *
   * @param in URL con espacios de texto
   * @return URL con espacios codificado en %20 para HTTP
   */
  private static String escapeSpaces(String in)
  {
    StringBuffer out = new StringBuffer();
    for (int i = 0; i < in.length(); i++)
    {
      // Only spaces are escaped; every other character passes through unchanged.
      if (in.charAt(i) == ' ')
      {
        out.append("%20");
      }
      else
      {
        out.append(in.charAt(i));
      }
    }
    return out.toString();
  }
}
