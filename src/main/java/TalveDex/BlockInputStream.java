package TalveDex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Flujo que lee un archivo formado por un encabezado y bloques (chunks),
 * omitiendo los bloques desactivados. Desactiva los bloques mas grandes hasta
 * dejar como maximo la cantidad indicada, y reescribe la cantidad de bloques
 * del encabezado.
 */
public final class BlockInputStream extends InputStream
{
  int[] blockSizes;
  int maxBlocks = 100;
  boolean[] enabledBlocks;
  int dataStart;
  int blockCount = 0;
  int enabledCount = 0;
  int remaining;
  int position;
  InputStream source;
  String path;

  /**
   * Lee el siguiente byte del chunk.
   *
   * @return el byte leido
   * @throws IOException
   */
  public final int read() throws IOException
  {
    // remaining is set by reset to header plus enabled blocks, and stays 0 when the source could
    // not be opened.
    if (remaining == 0) return -1;
    // los bytes 10 y 11 del encabezado son la cantidad de bloques activos
    if (position == 10)
    {
      // The source byte is consumed but replaced, so the header's 16-bit big-endian block count
      // reads as 0 followed by enabledCount.
      source.read();
      position++;
      remaining--;
      return 0;
    }
    if (position == 11)
    {
      source.read();
      position++;
      remaining--;
      return enabledCount;
    }
    // position counts source offsets, so a disabled block is skipped when position reaches one
    // past the cumulative size through the previous block, disabled ones included. Block 0 is
    // never skipped.
    for (int i = 1; i < blockCount; i++)
    {
      if (!enabledBlocks[i] && position == sizeThrough(i - 1, true) + 1)
      {
        skipChunk(blockSizes[i]);
        // position jumps over the skipped bytes while remaining is left unchanged, because
        // remaining counts only output bytes.
        position += blockSizes[i];
      }
    }
    position++;
    remaining--;
    return source.read();
  }

  /**
   * Calcula el tamanio acumulado hasta el bloque indicado.
   *
   * @param blocks indice del ultimo bloque a tener en cuenta
   * @param includeDisabled si es true cuenta tambien los bloques desactivados
   * @return tamanio de bloques en bytes
   */
  private int sizeThrough(int blocks, boolean includeDisabled)
  {
    // The sum starts at dataStart, so the result is an absolute source offset. Example: dataStart
    // 14 with blocks of 100 and 50 gives 164 through block 1.
    int out = dataStart;
    for (int i = 0; i <= blocks; i++)
    {
      if (enabledBlocks[i] || includeDisabled)
      {
        out += blockSizes[i];
      }
    }
    return out;
  }

  /**
   * Cuenta los bloques del chunk activos.
   *
   * @return bloques activos.
   */
  public final int countEnabled()
  {
    int out = 0;
    for (int i = 0; i < blockCount; i++)
    {
      if (enabledBlocks[i])
      {
        out++;
      }
    }
    return out;
  }

  /**
   * Abre un chunk segmentado, podado por cantidad de bloques maxima.
   *
   * @param uri nombre del recurso (URL o residente)
   * @param maxBlocks cantidad de bloques a usar maxima
   */
  public BlockInputStream(String uri, int maxBlocks)
  {
    // Only the first 32 blocks can be preset. All start enabled, so maxBlocks alone decides which
    // ones are dropped.
    boolean[] allEnabled = new boolean[32];
    this.maxBlocks = maxBlocks;
    for (int i = 0; i < allEnabled.length; i++) allEnabled[i] = true;
    path = uri;
    loadBlocks(uri, allEnabled);
  }

  /**
   * Cargar el chunk en el flujo, reduciendo bloques si es necesario.
   * 
   * @param uri nombre de chunk
   * @param activeBlocks bloques activos actuales del chunk
   */
  private void loadBlocks(String uri, boolean[] activeBlocks)
  {
    if (uri.startsWith("http"))
    {
      source = new CachedStream(uri);
    }
    else
    {
      source = getClass().getResourceAsStream(uri);
    }
    if (source == null)
    {
      remaining = 0;
      return;
    }
    readHeader();
    blockSizes = new int[blockCount];
    enabledBlocks = new boolean[blockCount];
    for (int i = 0; i < blockCount; i++)
    {
      enabledBlocks[i] = true;
      blockSizes[i] = 0;
    }
    // Block 0 always stays enabled, and largestEnabled never picks it.
    for (int i = 1; i < Math.min(blockCount, 32); i++)
    {
      enabledBlocks[i] = activeBlocks[i];
    }
    int size = 0;
    for (int i = 0; i < blockCount; i++)
    {
      size = readBlockSize();
      blockSizes[i] = size;
      // A size of 0 or less stops the scan, and the later blocks keep size 0.
      if (size <= 0) break;
    }
    // Disables the largest enabled block until at most maxBlocks remain, never going below one.
    // Example: sizes 10, 300, 200, 50 with maxBlocks 2 disable block 1, then block 2.
    while (countEnabled() > maxBlocks && countEnabled() != 1)
    {
      enabledBlocks[largestEnabled()] = false;
    }
    // Reading the sizes consumed the source, so reset reopens it before data is served.
    reset();
  }

  /**
   * Busca el bloque activo de mayor tamanio (sin contar el bloque 0).
   *
   * @return bloque activo mayor, o -1 si no hay
   */
  private int largestEnabled()
  {
    int out = -1;
    int maxSize = 0;
    for (int i = 1; i < blockCount; i++)
    {
      // Only sizes above 0 qualify, so zero-sized blocks are never chosen.
      if (enabledBlocks[i] && blockSizes[i] > maxSize)
      {
        maxSize = blockSizes[i];
        out = i;
      }
    }
    return out;
  }

  /**
   * Lee el encabezado del chunk segmentado.
   */
  private void readHeader()
  {
    int length = 0;
    try
    {
      // Header as read: 4 skipped bytes, a 4-byte length, a 2-byte field, the 2-byte block count,
      // then length - 4 more bytes.
      skipBytes(4);
      length = readInt();
      readShort();
      blockCount = readShort();
      skipChunk(length - 4);
      // Example: length 6 gives dataStart 14, and the block count sits at bytes 10 and 11.
      dataStart = 8 + length;
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Lee el tamanio del bloque y salta al siguiente bloque.
   *
   * @return el tamanio del bloque, incluidos sus 8 bytes de cabecera
   */
  private int readBlockSize()
  {
    int length = 0;
    int size = 0;
    try
    {
      // Each block is 4 skipped bytes, a 4-byte length, then length data bytes.
      skipBytes(4);
      length = readInt();
      skipChunk(length);
      size = 8 + length;
    }
    catch (Exception e)
    {
    }
    return size;
  }

  /**
   * Bytes disponibles para lectura.
   *
   * @return bytes remanentes
   */
  public final int available()
  {
    return remaining;
  }

  /**
   * Descarta la cantidad indicada de bytes, leyendolos uno a uno.
   *
   * @param count cantidad de bytes a extraer.
   */
  private void skipBytes(int count)
  {
    try
    {
      for (int i = 0; i < count; i++) source.read();
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Salta bytes en el flujo.
   *
   * @param count cantidad de bytes a saltar.
   */
  private void skipChunk(int count)
  {
    byte[] b = new byte[count];
    try
    {
      // readFully reads exactly count bytes; any failure, such as an early end of stream, is
      // ignored.
      new DataInputStream(source).readFully(b);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Extrae un numero entero corto de 2 bytes del chunk.
   *
   * @return el numero entero corto
   */
  private int readShort()
  {
    try
    {
      // Big-endian, high byte first.
      int a = source.read() * 256;
      int b = source.read();
      return a + b;
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  /**
   * Extrae un numero entero de 4 bytes del chunk (solo usa los 2 bytes bajos).
   *
   * @return el numero entero
   */
  private int readInt()
  {
    try
    {
      // The two high bytes are discarded, so lengths above 65535 are read modulo 65536.
      source.read();
      source.read();
      int a = source.read() * 256;
      int b = source.read();
      return a + b;
    }
    catch (Exception e)
    {
    }
    return 0;
  }

  /**
   * Retrocede el chunk al inicio.
   */
  public final void reset()
  {
    // Header plus enabled blocks only, which matches the bytes read will actually return.
    remaining = sizeThrough(blockCount - 1, false);
    enabledCount = countEnabled();
    position = 0;
    try
    {
      // The source is reopened rather than rewound; for http this reuses the shared cache when the
      // URL is unchanged.
      source.close();
      if (path.startsWith("http"))
      {
        source = new CachedStream(path);
      }
      else
      {
        source = this.getClass().getResourceAsStream(path);
      }
    }
    catch (Exception ex)
    {
    }
  }
}
