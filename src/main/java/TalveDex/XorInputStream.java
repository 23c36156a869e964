package TalveDex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementa un flujo de datos, basado en CachedStream.
 * Este flujo decodifica los datos entregados por CachedStream, invirtiendo
 * cada byte leido (XOR 0xff).
 */
public final class XorInputStream extends InputStream
{
  InputStream source;
  String url;

  /**
   * Lee un byte del recurso invertido XOR 0xff.
   *
   * @return el byte leido
   * @throws IOException
   */
  public final int read() throws IOException
  {
    int b;
    // End of stream is passed through as -1 and is never inverted.
    if ((b = source.read()) == -1) return -1;
    return b ^ 0xff;
  }

  /**
   * Reinicia el flujo
   *
   * @throws IOException
   */
  public final void reset() throws IOException
  {
    source = new CachedStream(url);
  }

  /**
   * Apunta el flujo al recurso indicado.
   *
   * @param resource nombre del recurso
   */
  public XorInputStream(String resource)
  {
    url = resource;
    // Reads through the shared cache, so opening any other resource replaces the data this stream
    // reads.
    source = new CachedStream(resource);
    try
    {
      source.available();
    }
    catch (Exception ex)
    {
    }
  }
}
