/*
 * Loads the packed-resource reader in a class loader whose resource streams return at most 16
 * bytes per read. It then checks that entry "ur" is still found and read in full.
 */
package TalveDex;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;

import org.junit.Test;

/**
 * Los recursos empaquetados en /a.dat.
 */
public class PackedResourceStreamTest
{
  @Test
  public void findsEntryWhenTheJarGivesFewBytesPerRead() throws Exception
  {
    // las clases del MIDlet en un cargador cuyos recursos dan pocos bytes por lectura
    ClassLoader phone = new ClassLoader(getClass().getClassLoader())
    {
      protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
      {
        // Only TalveDex classes are defined here. Their getResourceAsStream calls then go through
        // this loader, while every other class comes from the parent.
        if (!name.startsWith("TalveDex.")) return super.loadClass(name, resolve);
        Class<?> loaded = findLoadedClass(name);
        if (loaded != null) return loaded;
        try
        {
          byte[] code = BlockInputStreamTest.readAll(getParent().getResourceAsStream(name.replace('.', '/') + ".class"));
          return defineClass(name, code, 0, code.length);
        }
        catch (Exception ex)
        {
          throw new ClassNotFoundException(name, ex);
        }
      }

      public InputStream getResourceAsStream(String name)
      {
        return BlockInputStreamTest.shortReads(getParent().getResourceAsStream(name));
      }
    };
    // The class is created by reflection so that the instance comes from the short-read loader and
    // not the test's own.
    InputStream entry = (InputStream)phone.loadClass("TalveDex.PackedResourceStream").getConstructor(String.class).newInstance("ur");
    StringBuffer url = new StringBuffer();
    // The entry is read as text that ends at a zero byte or at the end of the stream.
    for (int b; (b = entry.read()) > 0; )
    {
      url.append((char)b);
    }
    assertEquals("http://localhost:8765/online/list.dat", url.toString());
  }
}
