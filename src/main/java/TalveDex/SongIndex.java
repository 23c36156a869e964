package TalveDex;

/**
 * Indice de los recursos empaquetados (nombre y tamanio de cada uno).
 */
public final class SongIndex
{
  /**
   * At most five entries fit. A sixth overflows the arrays, which ends parsing and keeps the
   * entries read so far.
   */
  private String[] names = { "", "", "", "", "" };
  private int[] values   = { 0, 0, 0, 0, 0 };

  /**
   * Crea la instancia del indice de recursos, desde el archivo codificado /c.dat.
   */
  public SongIndex()
  {
    StringBuffer s = new StringBuffer();
    int i = 0; int read;
    XorInputStream index = new XorInputStream("/c.dat");
    try
    {
      while ((read = index.read()) != -1)
      {
        // Each entry is name, '@', size, '#'. A name without a following size keeps size 0 and is
        // not counted.
        if (read == '@')
        {
          names[i] = s.toString();
          s = new StringBuffer();
        }
        else if (read == '#')
        {
          // A size that is not a number ends parsing at that entry.
          values[i] = Integer.parseInt(s.toString());
          s = new StringBuffer();
          i++;
        }
        else
        {
          s.append((char)read);
        }
      }
    }
    catch (Exception ex)
    {
      // algo fallo al interpretar el *.dat
    }
  }

  /**
   * Indica la cantidad de bytes del recurso indicado en el indice.
   *
   * @param idx indice del recurso
   * @return cantidad de bytes del recurso
   */
  public final int getValue(int idx)
  {
    return values[idx];
  }

  /**
   * Calcula la posicion del recurso indicado (suma de los tamanios de los recursos anteriores).
   *
   * @param idx indice del recurso
   * @return posicion (en bytes)
   */
  public final int sumValuesBefore(int idx)
  {
    int offset = 0;
    for (int n = 0; n < idx; n++)
    {
      offset += values[n];
    }
    return offset;
  }

  /**
   * Obtiene la cantidad de bytes del recurso con ese nombre.
   *
   * @param name nombre del recurso
   * @return tamanio del recurso (en bytes), o -1 si no existe
   */
  public final int getValueByName(String name)
  {
    int out = -1;
    for (int i = 0; i < names.length; i++)
    {
      // The first matching entry wins.
      if (name.equals(names[i]))
      {
        out = values[i];
        break;
      }
    }
    return out;
  }

  /**
   * Devuelve el indice del recurso con ese nombre.
   *
   * @param name nombre del recurso
   * @return indice del recurso, o -1 si no existe
   */
  public final int indexOf(String name)
  {
    int out = -1;
    for (int i = 0; i < names.length; i++)
    {
      if (name.equals(names[i]))
      {
        out = i;
        break;
      }
    }
    return out;
  }
}
