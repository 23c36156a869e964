package TalveDex;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Almacenamiento simplificado de un valor entero en un RecordStore.
*/
final class RecordValueStore
{
  RecordStore store = null;
  RecordEnumeration records;

  /**
   * Crea un almacen de valores numericos.
   * El nombre del RecordStore es el hash del nombre indicado, en hexadecimal.
   * 
   * @param name nombre del archivo
   */
  public RecordValueStore(String name)
  {
    try
    {
      // The store name is the name's hash in hex, so two names with equal hashes share one store.
      store = RecordStore.openRecordStore(Integer.toHexString(name.hashCode()), true);
      // keepUpdated is true, so records added later are seen after reset.
      records = store.enumerateRecords(null, null, true);
    }
    catch (Exception ex)
    {
    }
  }

  /**
   * El primer registro del archivo.
   *
   * @return el identificador del primer registro, o -1 si no hay
   */
  public final int firstRecordId()
  {
    int out = -1;
    if (records == null) return out;
    records.reset();
    if (records.hasNextElement())
    {
      try
      {
        out = records.nextRecordId();
      }
      catch (Exception ex)
      {
        return -1;
      }
    }
    return out;
  }

  /**
   * Guarda un valor entero (3 bytes) en el primer registro, creandolo si no existe.
   * 
   * @param value valor a guardar
   * @return identificador del registro, o -1 si falla
   */
  public final int saveValue(int value)
  {
    // Only the first record is used, and every save overwrites it.
    int id = firstRecordId();
    byte[] data = new byte[3];
    // Keeps only the low 24 bits, big-endian. Example: 0x012345 is stored as 01 23 45; the top
    // byte of larger or negative values is lost.
    data[0] = (byte)(value >> 16);
    data[1] = (byte)(value >> 8);
    data[2] = (byte)(value&0xFF);
    try
    {
      if (id == -1)
      {
        id = store.addRecord(data, 0, data.length);
      }
      else
      {
        store.setRecord(id, data, 0, data.length);
      }
    }
    catch (Exception ex)
    {
      return -1;
    }
    return id;
  }

  /**
   * Carga el valor almacenado del identificador de registro dado.
   *
   * @param id identificador del archivo
   * @param defaultValue valor a usar si no se puede leer el registro
   * @return el valor almacenado, o el valor predeterminado
   */
  public final int loadValue(int id, int defaultValue)
  {
    byte[] data = null;
    try
    {
      data = store.getRecord(id);
    }
    catch (Exception ex)
    {
      return defaultValue;
    }
    int out = 0;
    // Read back unsigned, so 0 to 16777215 round-trip. This expects the 3-byte record written by
    // saveValue.
    out += (data[0]&0xFF)*0x10000;
    out += (data[1]&0xFF)*0x100;
    out += (data[2]&0xFF);
    return out;
  }
}
