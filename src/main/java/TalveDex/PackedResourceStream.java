package TalveDex;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Resource unpacking stream for MIDlet JAR locked resources.
 */
public final class PackedResourceStream extends InputStream
{
  InputStream source;
  int remaining = 0;
  int size = 0;
  int offset = 0;
  int entryIndex = 0;
  SongIndex index = new SongIndex();

  /**
   * Lee el proximo byte de datos, desinvirtiendo el byte.
   *
   * @return dato leido
   * @throws IOException
   */
  public final int read() throws IOException
  {
    int i;
    // Reading stops at the entry size even when more archive data follows.
    if ((i = source.read()) == -1 || remaining == 0) return -1;
    remaining--;
    // Inverts every bit to restore the stored byte.
    return i ^ 0xff;
  }

  /**
   * Indica cantidad de bytes disponibles para leer.
   *
   * @return cantidad de bytes disponibles.
   */
  public final int available()
  {
    return remaining;
  }

  /**
   * Cierra el recurso "/a.dat".
   *
   * @throws IOException
   */
  public final void close() throws IOException
  {
    source.close();
  }

  /**
   * Retrocede a 0 el puntero de lectura.
   *
   * @throws IOException
   */
  public final void reset() throws IOException
  {
    // Reopens the archive and reads past the earlier entries; the source is never rewound.
    source = this.getClass().getResourceAsStream("/a.dat");
    size = index.getValue(entryIndex);
    offset = index.sumValuesBefore(entryIndex);
    remaining = size;
    byte[] skipped = new byte[offset];
    new DataInputStream(source).readFully(skipped);
  }

  /**
   * Abre el recurso indicado dentro de "/a.dat", ubicado mediante el indice
   * de "/c.dat". Los bytes del recurso estan invertidos (XOR 0xff).
   *
   * @param entry nombre del recurso
   */
  public PackedResourceStream(String entry)
  {
    entryIndex = index.indexOf(entry);
    source = this.getClass().getResourceAsStream("/a.dat");
    try
    {
      size = index.getValueByName(entry);
      // The offset is the sum of all earlier entry sizes, in index order.
      offset = index.sumValuesBefore(entryIndex);
      remaining = size;
      byte[] skipped = new byte[offset];
      // Entry 0 starts at offset 0 and needs no skip.
      if (offset > 0)
      {
        new DataInputStream(source).readFully(skipped);
      }
    }
    catch (Exception ex)
    {
      size = 0;
      remaining = 0;
    }
  }
}
