package TalveDex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Test;

/**
 * La poda de pistas que permite reproducir en modo de compatibilidad.
 */
public class BlockInputStreamTest
{
  @Test
  public void dropsLargestTracksAndRewritesTrackCount() throws Exception
  {
    // /f7: encabezado de 14 bytes y tres pistas; la del medio es la mayor
    byte[] file = readAll(getClass().getResourceAsStream("/f7"));
    // Each track chunk has an 8-byte header, and only the low two bytes of its length (file[20],
    // file[21]) are read, so the test tracks must stay under 65536 bytes. For example, bytes 0 and
    // 40 give start1 = 14 + 8 + 40 = 62.
    int start1 = 14 + 8 + (file[20] & 0xff) * 256 + (file[21] & 0xff);
    int start2 = start1 + 8 + (file[start1 + 6] & 0xff) * 256 + (file[start1 + 7] & 0xff);

    BlockInputStream all = new BlockInputStream("/f7", 100);
    assertEquals(3, all.countEnabled());
    assertArrayEquals(file, readAll(all));

    ByteArrayOutputStream two = new ByteArrayOutputStream();
    two.write(file, 0, start1);
    two.write(file, start2, file.length - start2);
    byte[] expected = two.toByteArray();
    // Byte 11 is the low byte of the header's track count, which drops from 3 to 2 when the middle
    // track is removed.
    expected[11] = 2;
    assertArrayEquals(expected, readAll(new BlockInputStream("/f7", 2)));
    // con pocos bytes por lectura la pista quitada se salta entera
    BlockInputStream fewPerRead = new BlockInputStream("/f7", 2);
    fewPerRead.source = shortReads(getClass().getResourceAsStream("/f7"));
    assertArrayEquals(expected, readAll(fewPerRead));

    // con una sola pista el lector se detiene en ella: lo que sigue no cuenta
    expected = Arrays.copyOf(file, start1);
    expected[11] = 1;
    // Only the first start1 bytes are compared, because nothing after the kept track is checked.
    assertArrayEquals(expected, Arrays.copyOf(readAll(new BlockInputStream("/f7", 1)), start1));
  }

  /**
   * Flujo que da a lo sumo 16 bytes por lectura, como los recursos en algunos telefonos.
   */
  static InputStream shortReads(InputStream in)
  {
    return new FilterInputStream(in)
    {
      public int read(byte[] b, int off, int len) throws IOException
      {
        // Only the array read is capped; the single-byte read() goes straight to the wrapped
        // stream.
        return super.read(b, off, Math.min(len, 16));
      }
    };
  }

  static byte[] readAll(InputStream in) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Reads one byte at a time, so this exercises the read() of the stream under test.
    for (int b; (b = in.read()) != -1; )
    {
      out.write(b);
    }
    return out.toByteArray();
  }
}
