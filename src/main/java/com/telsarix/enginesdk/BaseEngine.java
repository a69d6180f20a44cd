/*
 * Defines the shared base for engines: it resolves the engine's private storage folders, copies
 * bundled asset files into the engine folder when the stored copy is stale, checks whether the
 * running Android API level is supported, and keeps an int of state bits behind synchronized
 * accessors. Subclasses supply load, the API range and the resource map. The constructor loads
 * asset metadata through AssetInfo, and initializeFiles later reads each asset's mtime and size
 * from it. Every static path getter except getExternalEngineDir builds on getEngineRootDir, so
 * changing ENGINE_DIR_SUFFIX moves all of them.
 */
package com.telsarix.enginesdk;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class BaseEngine {
   /**
    * Base names that isEngineFile compares against; each instance starts its engineFileNames list
    * from these.
    */
   public static final String[] DEFAULT_ENGINE_FILES = new String[]{"v3mobiled.v3d", "v3mobiled2.v3d", "v3mobilen.v3d", "rootchecker2.rcd", "mdti.mtd"};
   public static final String ENGINE_DIR_SUFFIX;
   public final Context appContext;
   public final String engineDirPath;
   /**
    * A mutable copy of DEFAULT_ENGINE_FILES, so changing one instance's list leaves the shared
    * array and other instances as they were.
    */
   public final ArrayList engineFileNames;
   /**
    * State bits, read and written through the synchronized accessors below; once bit 0x20000 is
    * set, setFlags keeps it.
    */
   public int flags = 0;
   public final String filesDirPath;

   static {
      StringBuilder builder = new StringBuilder();
      builder.append(File.separator);
      builder.append("telsarix/engine/");
      // Starts with a separator, so appending it to a files dir path gives e.g.
      // "/data/.../files/telsarix/engine/".
      ENGINE_DIR_SUFFIX = builder.toString();
   }

   /**
    * Keeps the application context rather than the one passed in, and builds engineDirPath the
    * same way getEngineRootDir does, so both name the same folder.
    */
   public BaseEngine(Context context) {
      Context applicationContext = context.getApplicationContext();
      this.appContext = applicationContext;
      this.filesDirPath = applicationContext.getFilesDir().getAbsolutePath();
      StringBuilder builder = new StringBuilder();
      builder.append(this.filesDirPath);
      builder.append(ENGINE_DIR_SUFFIX);
      this.engineDirPath = builder.toString();
      this.engineFileNames = new ArrayList(Arrays.asList(DEFAULT_ENGINE_FILES));
      // Must run before initializeFiles, which reads this metadata through AssetInfo.getMetaLong.
      AssetInfo.loadMetaData(context);
   }

   /**
    * Like the other folder getters below, this appends a separator and a subfolder name to
    * getEngineRootDir. A null context is rejected with IllegalArgumentException before getFilesDir
    * is reached.
    */
   public static String getAhlohaDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("ahloha/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getAmbassDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("Ambass/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getCmdDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("cmd/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getDebugLogDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("log/debug/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getErHistoryDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("er_history/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   /**
    * Root of the internal engine paths: the app's internal files folder followed by
    * ENGINE_DIR_SUFFIX, so the result ends with a separator.
    */
   public static String getEngineRootDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(context.getFilesDir().getAbsolutePath());
         builder.append(ENGINE_DIR_SUFFIX);
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   /**
    * The only getter not under the internal engine root: it uses the app-specific external files
    * folder and adds a trailing separator.
    */
   public static String getExternalEngineDir(Context context) {
      if (context != null) {
         return context.getExternalFilesDir((String)null) + File.separator;
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getLogDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("log/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   /**
    * Returns a file path rather than a folder, so no separator follows the name; the same holds
    * for the two cache paths below.
    */
   public static String getMmsIniPath(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("mmsv2.ini");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getNormalLogDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("log/normal/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getPolicyDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("policy/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getSuarezDir(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("SUarez/");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getStoreCachePath(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("store.cache");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   public static String getAdsCachePath(Context context) {
      if (context != null) {
         StringBuilder builder = new StringBuilder();
         builder.append(getEngineRootDir(context));
         builder.append(File.separator);
         builder.append("ads.res.cache");
         return builder.toString();
      } else {
         throw new IllegalArgumentException("Context cannot be null.");
      }
   }

   /**
    * Only the last path segment is compared with engineFileNames. The separator is used as a
    * regex, so a backslash separator has to be escaped first. For example, "x/y/mdti.mtd" splits
    * into [x, y, mdti.mtd], and its last part matches a default name.
    */
   public final boolean isEngineFile(String path) {
      String[] parts = path.split(File.separator.equals("\\") ? "\\\\" : File.separator);
      return this.engineFileNames.contains(parts[parts.length - 1]);
   }

   /**
    * Returns 0 or -27, or throws UnsupportedOperationException, checking in this order: a max
    * level above the running level throws; a min level at or above the running level returns 0;
    * then strict mode, a last update result of 0 or 2, or mode -1 each throw; anything left
    * returns -27. For example, with max 21, min 30 and running level 28, the first check passes
    * and 30 >= 28 returns 0.
    */
   public int checkApiLevel(int mode, boolean strict) {
      int maxApiLevel = this.getMaxApiLevel();
      int sdkInt = Build.VERSION.SDK_INT;
      if (maxApiLevel > sdkInt) {
         StringBuilder message = new StringBuilder();
         message.append(this.toString());
         message.append(" cannot support api level ");
         message.append(sdkInt);
         message.append(".");
         throw new UnsupportedOperationException(message.toString());
      }

      if (this.getMinApiLevel() >= sdkInt) {
         return 0;
      }

      // The updater's last result decides whether a non-strict call can reach the -27 return.
      int lastUpdateResult = EngineUpdater.getLastUpdateResult();
      StringBuilder message;
      if (strict || lastUpdateResult == 0 || lastUpdateResult == 2) {
         message = new StringBuilder();
         message.append(this.toString());
         message.append(" cannot support api level ");
         message.append(sdkInt);
         message.append(".");
         throw new UnsupportedOperationException(message.toString());
      }

      if (mode == -1) {
         message = new StringBuilder();
         message.append(this.toString());
         message.append(" cannot support api level ");
         message.append(sdkInt);
         message.append(".");
         throw new UnsupportedOperationException(message.toString());
      }

      return -27;
   }

   public Context getContext() {
      return this.appContext;
   }

   public int getDefaultState() {
      return 0;
   }

   public abstract int load();

   public abstract String getCommandHistoryDir();

   /**
    * The other readers go through this method, so they see the flags under the same lock the
    * setters use.
    */
   public synchronized int getFlags() {
      return this.flags;
   }

   public abstract int getMaxApiLevel();

   public abstract int getMinApiLevel();

   public abstract Map getResourceMap();

   /**
    * True only when every bit of mask is set; a mask of 0 always gives true.
    */
   public synchronized boolean hasFlags(int mask) {
      boolean result;
      if ((this.getFlags() & mask) == mask) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * True if either bit 0x200 or bit 0x001 is set. isLoadedState is stricter and needs the value
    * to be exactly 0x201.
    */
   public boolean hasRiskFlags() {
      boolean result;
      if ((this.getFlags() & 513) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   // Copies each asset whose stored copy is missing, unverified or out of date.
   public int initializeFiles(HashMap fileMap) throws IOException {
      // A null or empty map is rejected before anything is copied.
      if (fileMap != null && !fileMap.isEmpty()) {
         Set assetNames = fileMap.keySet();
         SDKVerify verifier = new SDKVerify();
         int result = 0;

         // Keys are asset names and values name the target file; a null value reuses the asset
         // name.
         for (String assetName : (Set<String>) assetNames) {
            String targetName = (String)fileMap.get(assetName);
            if (targetName == null) {
               targetName = assetName;
            }

            String assetPath = (new File(assetName)).getPath();
            long assetMtime = AssetInfo.getMetaLong(assetPath, "mtime");
            long assetSize = AssetInfo.getMetaLong(assetPath, "size");
            // Only the base name of the target is kept, so every copy lands directly inside
            // engineDirPath.
            StringBuilder pathBuilder = new StringBuilder();
            pathBuilder.append(this.engineDirPath);
            pathBuilder.append(File.separator);
            pathBuilder.append((new File(targetName)).getName());
            String targetPath = pathBuilder.toString();
            File targetFile = new File(targetPath);
            // For a missing target, File.length and lastModified both return 0. Such a target
            // differs from any asset with a non-zero size or mtime, which forces a copy.
            long targetLength = targetFile.length();
            long targetLastModified = targetFile.lastModified();
            boolean upToDate;
            // An engine file needs signature info on its stored copy. It then counts as current
            // when the asset is older, or when mtime and size are both equal. For example, asset
            // mtime 100 and target mtime 200 skips the copy even if the sizes differ. Any other
            // file needs size and mtime to match exactly.
            if (this.isEngineFile(assetName)) {
               if (!verifier.hasSignatureInfo(targetPath)) {
                  upToDate = false;
               } else {
                  upToDate = assetMtime < targetLastModified || assetMtime == targetLastModified && assetSize == targetLength;
               }
            } else if (assetSize != targetLength || assetMtime != targetLastModified) {
               upToDate = false;
            } else {
               upToDate = true;
            }

            if (!upToDate) {
               // The asset mtime is passed along with the copy. A negative result aborts with
               // IOException, and files copied earlier in the loop stay in place. The method
               // returns the last copy's result, or 0 when nothing needed copying.
               result = SDKUtils.copyAssetFile(this.appContext, assetPath, targetPath, assetMtime);
               if (result < 0) {
                  StringBuilder message = new StringBuilder();
                  message.append("Initialize failed - ");
                  message.append(this.toString());
                  throw new IOException(message.toString());
               }
            }
         }

         return result;
      } else {
         throw new IllegalArgumentException("File Set is empty.");
      }
   }

   public boolean isLoadedState() {
      boolean result;
      // Exact equality: loaded means precisely bits 0x200 and 0x001 with nothing else set.
      if (this.getFlags() == 513) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Enabled means some bit is set and neither 0x10000 nor the sticky bit 0x20000 is set, so
    * setting sticky also makes the engine count as not enabled.
    */
   public boolean isEnabled() {
      int currentFlags = this.getFlags();
      return currentFlags != 0 && (currentFlags & 65536) == 0 && (currentFlags & 131072) == 0;
   }

   public boolean isForced() {
      boolean result;
      if ((this.getFlags() & 262144) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Idle only for these exact values: 0, 0x101, 0x401 and 0x301. Any extra bit, including forced
    * or sticky, makes the state non-idle.
    */
   public boolean isIdleState() {
      int currentFlags = this.getFlags();
      return currentFlags == 0 || currentFlags == 257 || currentFlags == 1025 || currentFlags == 769;
   }

   public boolean isSticky() {
      boolean result;
      if ((this.getFlags() & 131072) != 0) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Once bit 0x20000 is set, a plain setFlags cannot clear it; for example, old 0x20000 and new
    * 0x1 give 0x20001. Only setSticky(false) removes that bit.
    */
   public synchronized void setFlags(int newFlags) {
      int oldFlags = this.flags;
      this.flags = newFlags;
      if ((oldFlags & 131072) != 0) {
         this.flags = newFlags | 131072;
      }

   }

   /**
    * Sets or clears bit 0x40000 and leaves every other bit alone; -262145 equals ~0x40000.
    */
   public synchronized void setForced(boolean forced) {
      if (forced) {
         this.flags |= 262144;
      } else {
         this.flags &= -262145;
      }

   }

   /**
    * The only method here that clears bit 0x20000, because setFlags carries it over.
    */
   public synchronized void setSticky(boolean sticky) {
      if (sticky) {
         this.flags |= 131072;
      } else {
         this.flags &= -131073;
      }

   }

   /**
    * A value of 0 is ignored, so this cannot reset the flags. setFlags(0) does reset them but
    * still keeps the sticky bit.
    */
   public synchronized void updateFlags(int newFlags) {
      if (newFlags != 0) {
         this.setFlags(newFlags);
      }

   }
}
