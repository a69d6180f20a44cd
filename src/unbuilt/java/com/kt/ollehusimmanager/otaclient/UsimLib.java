/*
 * Wraps a USIM service for callers. Synchronous UFIN_ methods forward to usimService and return
 * 7007 when it is null and 7005 on RemoteException; otherwise they return the service's own code,
 * apart from UFIN_Transmit's input checks and UFIN_GetVersion's 7008. UFIN_GetUsimInfo,
 * UFIN_SD_Create and UFIN_SD_Delete instead pack their arguments into a Bundle, keep the caller's
 * Handler in resultHandler, and hand the Bundle to sendRequest with the stub callback. Bundle key
 * names are not held as literals; buildKeyName rebuilds them from keyBytes and keySeed on each
 * call.
 */
package com.kt.ollehusimmanager.otaclient;

import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;

import com.kt.ollehusimmanager.wallet.data.UFinInfo;

public class UsimLib extends UsimClient {
   public static final int CLIENT_PROGRESS_MESSAGE = 100;
   public static final int CLIENT_SUCCESS = 200;
   public static final int CLIENT_FAIL = 300;
   public static final int CLIENT_DATA = 400;
   /**
    * Values are signed bytes, and buildKeyName adds them as running steps, so entries written
    * above 127 act as negative steps.
    */
   private static final byte[] keyBytes = new byte[]{(byte)52, (byte)196, (byte)217, (byte)48, (byte)0, (byte)232, (byte)238, (byte)32, (byte)242, (byte)240, (byte)3, (byte)246, (byte)226, (byte)21, (byte)15, (byte)244, (byte)8, (byte)241, (byte)3, (byte)244, (byte)249, (byte)12, (byte)237, (byte)224, (byte)246, (byte)3, (byte)246, (byte)249, (byte)12, (byte)237, (byte)218, (byte)39};
   private Bundle params;
   /**
    * Used only through masks: 69 & 3 = 1 and 69 & 0x1f = 5.
    */
   private static int keySeed = 69;
   /**
    * Overwritten by each asynchronous call, so only the latest caller's Handler is kept.
    */
   Handler resultHandler;
   private UsimCallback stub = new UsimLibCallback(this);

   // Decodes a bundle key from the keyBytes table
   private static String buildKeyName(int offset, int lengthDelta, int seed) {
      byte[] table = keyBytes;
      int count = 0;
      // The key has 7 - lengthDelta characters: lengthDelta 1 gives 6; a lengthDelta above 7 makes
      // a negative array size and throws.
      int length = 7 - lengthDelta;
      int value = 111 - seed;
      // Because index is incremented before each read, the first step comes from table[offset +
      // 5], and the key reads length - 1 entries in total, all of which must lie within the
      // 32-byte table.
      int index = offset + 4;
      byte[] result = new byte[length];
      if (table == null) {
         value = value + index + 5;
      }

      while(true) {
         result[count++] = (byte)value;
         if (count == length) {
            // The hibyte-0 String constructor maps each byte b to the char (b & 0xff); intern
            // makes equal keys share one instance.
            return (new String(result, 0)).intern();
         }

         ++index;
         // Each character is the previous one plus a table step plus 5, computed in int and
         // truncated to a byte when stored.
         value = value + table[index] + 5;
      }
   }

   public long UFIN_Close(byte[] handle, byte mode) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.close(handle, mode);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   /**
    * The service writes its output into the caller's arrays, with the length in outputLength[0];
    * the same pattern holds for the other getters.
    */
   public long UFIN_GetCIN(byte[] handle, byte[] output, int[] outputLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.getCIN(handle, output, outputLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public long UFIN_GetCSN(byte[] handle, byte[] output, int[] outputLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.getCSN(handle, output, outputLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public long UFIN_GetHandle(byte[] handle, int[] handleLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.getHandle(handle, handleLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public long UFIN_GetICCID(byte[] handle, byte[] output, int[] outputLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.getICCID(handle, output, outputLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public long UFIN_GetPhoneNumber(byte[] handle, byte[] output, int[] outputLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.getPhoneNumber(handle, output, outputLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public void UFIN_GetUsimInfo(byte[] handle, Handler handler) {
      this.resultHandler = handler;
      this.params = new Bundle();
      // The same offset, mask and seed as the handle key in UFIN_SD_Create and UFIN_SD_Delete, so
      // all three requests put the handle under one name; keySeed & 3 = 1 gives a 6-character key.
      byte first = keyBytes[11];
      int lengthDelta = keySeed & 3;
      byte second = keyBytes[20];
      String key = buildKeyName(-first, lengthDelta, -second);
      this.params.putByteArray(key, handle);
      // Request code 513; the result comes back asynchronously through stub, not through a return
      // value.
      this.sendRequest(513, this.params, this.stub);
   }

   /**
    * Appends the version name to the caller's builder; a RuntimeException, such as a null builder,
    * returns 7008 instead of propagating.
    */
   public long UFIN_GetVersion(StringBuilder builder) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         UFinInfo info = new UFinInfo();
         long result = usimService.getInfo(info, new int[1]);
         builder.append(info.getUfinVerName());
         return result;
      } catch (RemoteException e) {
         return 7005L;
      } catch (RuntimeException e) {
         return 7008L;
      }
   }

   public long UFIN_Open(byte[] input, byte[] output, int[] outputLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.open(input, output, outputLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public void UFIN_SD_Create(byte[] handle, byte[] aid, String id, String name, String option, Handler handler) {
      this.resultHandler = handler;
      this.params = new Bundle();
      this.params.putByteArray(buildKeyName(-keyBytes[11], keySeed & 3, -keyBytes[20]), handle);
      int aidOffset = keyBytes[13] - 1;
      this.params.putByteArray(buildKeyName(aidOffset, aidOffset & 0xf, -keyBytes[8]), aid);
      int idOffset = keySeed & 0x1f;
      // idOffset is 69 & 0x1f = 5 and lengthDelta is 5 - 4 = 1, so the id key has 6 characters.
      this.params.putString(buildKeyName(idOffset, idOffset - 4, -keyBytes[8]), id);
      byte nameOffset = keyBytes[14];
      this.params.putString(buildKeyName(nameOffset, nameOffset & 1, keyBytes[21]), name);
      this.params.putString(buildKeyName(keyBytes[13] + 1, keySeed & 3, keyBytes[21]), option);
      int typeKeyOffset = keyBytes[4] - 1;
      byte typeKeySeed = keyBytes[4];
      String typeKey = buildKeyName(typeKeyOffset, typeKeySeed, typeKeySeed);
      int typeOffset = keyBytes[13] + 1;
      // The value stored under typeKey is itself a decoded string; UFIN_SD_Create and
      // UFIN_SD_Delete send the same code 258 and differ only in this value.
      this.params.putString(typeKey, buildKeyName(typeOffset, typeOffset & 0xf, -keyBytes[30]));
      this.sendRequest(258, this.params, this.stub);
   }

   public void UFIN_SD_Delete(byte[] handle, byte[] aid, String id, String name, String option, Handler handler) {
      this.resultHandler = handler;
      this.params = new Bundle();
      this.params.putByteArray(buildKeyName(-keyBytes[11], keySeed & 3, -keyBytes[20]), handle);
      int aidOffset = keyBytes[13] - 1;
      this.params.putByteArray(buildKeyName(aidOffset, aidOffset & 0xf, -keyBytes[8]), aid);
      int idOffset = keySeed & 0x1f;
      this.params.putString(buildKeyName(idOffset, idOffset - 4, -keyBytes[8]), id);
      byte nameOffset = keyBytes[14];
      this.params.putString(buildKeyName(nameOffset, nameOffset & 1, keyBytes[21]), name);
      this.params.putString(buildKeyName(keyBytes[13] + 1, keySeed & 3, keyBytes[21]), option);
      int typeKeyOffset = keyBytes[4] - 1;
      byte typeKeySeed = keyBytes[4];
      String typeKey = buildKeyName(typeKeyOffset, typeKeySeed, typeKeySeed);
      int typeOffset = keyBytes[4] - 1;
      // The same key as in UFIN_SD_Create, but the value is derived from a different offset, mask
      // and a fixed seed of 43, which sets this request apart from a create.
      this.params.putString(typeKey, buildKeyName(typeOffset, typeOffset & 6, 43));
      this.sendRequest(258, this.params, this.stub);
   }

   public long UFIN_Select(byte[] handle, byte[] aid, String option, byte[] response, int[] responseLength, byte[] channel) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         return usimService.select(handle, aid, option, response, responseLength, channel);
      } catch (RemoteException e) {
         return 7005L;
      }
   }

   public long UFIN_Transmit(byte[] handle, byte[] apdu, int apduLength, byte[] response, int[] responseLength) {
      try {
         if (this.usimService == null) {
            return 7007L;
         }

         // Commands shorter than 3 bytes are rejected with 2 before the service is called, which
         // also guarantees that apdu[1], the instruction byte, exists.
         if (apdu == null || apdu.length <= 2) {
            return 2L;
         }

         // SELECT commands (INS 0xA4) are not passed through
         if (apdu[1] == -92) {
            return 2L;
         }

         // apduLength is passed on as given and is not checked against apdu.length.
         return usimService.transmit(handle, apdu, apduLength, response, responseLength);
      } catch (RemoteException e) {
         return 7005L;
      }
   }
}
