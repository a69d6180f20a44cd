/*
 * Tracks active engine commands as empty marker files whose 32-digit names encode a timestamp,
 * fault type, module id, process id and thread id. createCommandWithType increments the static
 * counters, builds a TraceToken and creates its file; fault type 2 is counted but gets no file.
 * deleteCommand undoes both steps. TraceToken can also be rebuilt from an existing file or a bare
 * name by slicing the name at fixed offsets. The counters are static and updated under the class
 * lock, so every instance shares them. The instance methods only add the engine's history
 * directory to the static calls.
 */
package com.telsarix.enginesdk;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Engine command history manager class
 */
public class TraceManager {
	/**
	 * 15 timestamp digits, then 1 fault-type digit, 4 module-id digits, 6 process-id digits and 6
	 * thread-id digits: 32 digits in all.
	 */
	public static final Pattern FILE_NAME_PATTERN = Pattern.compile("[0-9]{15}[0-9]{1}[0-9]{4}[0-9]{6}[0-9]{6}");

	public static class TraceToken {
		public final String timestamp;
		public final long timeMillis;
		public final int faultType;
		public final int moduleId;
		public final int processId;
		public final int threadId;
		public final String path;

		/**
		 * Builds path as commandName, separator, then the timestamp plus zero-padded fields. For
		 * type 1, module 3, pid 1234 and tid 1240 the name ends in "1" "0003" "001234" "001240". A
		 * value wider than its field, such as pid 1234567, makes a name that fails
		 * FILE_NAME_PATTERN when reloaded.
		 */
		public TraceToken(final int moduleId, final String commandName, final int faultType) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);

			this.faultType = faultType;
			this.moduleId = moduleId;
			this.timestamp = sdf.format(new Date());
			this.threadId = android.os.Process.myTid();
			this.processId = android.os.Process.myPid();
			try {
				// timeMillis is parsed back from the formatted text, so a fresh token and one
				// reloaded from its file get the value by the same route. The two-digit year is
				// read by SimpleDateFormat's century rule.
				this.timeMillis = sdf.parse(this.timestamp).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("Invalid Command file name format.");
			}
			this.path = commandName
					+ File.separator
					+ this.timestamp
					+ String.format(Locale.US, "%01d", this.faultType)
					+ String.format(Locale.US, "%04d", this.moduleId)
					+ String.format(Locale.US, "%06d", this.processId)
					+ String.format(Locale.US, "%06d", this.threadId);
		}

		/**
		 * Reload checks run in this order: the file exists, is not a directory, and its name
		 * matches the pattern. The first two failures give FileNotFoundException and
		 * IllegalArgumentException.
		 */
		public TraceToken(final File cmdFile) throws FileNotFoundException {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);

			if (!cmdFile.exists()) {
				throw new FileNotFoundException(cmdFile.getAbsolutePath() + " does not exist.");
			}

			if (cmdFile.isDirectory()) {
				throw new IllegalArgumentException("Command file cannot be directory.");
			}

			String name = cmdFile.getName();
			if (!FILE_NAME_PATTERN.matcher(name).matches()) {
				throw new IllegalArgumentException("Invalid Command file name format.");
			}

			// Slices the name as [0,15) timestamp, [15,16) fault type, [16,20) module id, [20,26)
			// process id and [26,32) thread id.
			this.timestamp = name.substring(0, TraceManager.getTimestampLength());
			this.faultType = Integer.parseInt(name.substring(TraceManager.getTimestampLength(),
					TraceManager.getFaultTypeEnd()));
			this.moduleId = Integer.parseInt(name.substring(TraceManager.getFaultTypeEnd(),
					TraceManager.getModuleIdEnd()));
			this.processId = Integer.parseInt(name.substring(TraceManager.getModuleIdEnd(),
					TraceManager.getProcessIdEnd()));
			this.threadId = Integer.parseInt(name.substring(TraceManager.getProcessIdEnd()));
			try {
				this.timeMillis = sdf.parse(this.timestamp).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("Invalid Command file time format.");
			}
			this.path = cmdFile.getAbsolutePath();
		}

		public static String getPath(TraceToken tt) {
			return tt.path;
		}

		/**
		 * Parses a bare name the same way but keeps no path, so the token has no file location.
		 */
		public TraceToken(final String name) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmssSSS", Locale.US);

			if (!FILE_NAME_PATTERN.matcher(name).matches()) {
				throw new IllegalArgumentException("Invalid Command file name format.");
			}

			this.timestamp = name.substring(0, TraceManager.getTimestampLength());
			this.faultType = Integer.parseInt(name.substring(TraceManager.getTimestampLength(),
					TraceManager.getFaultTypeEnd()));
			this.moduleId = Integer.parseInt(name.substring(TraceManager.getFaultTypeEnd(),
					TraceManager.getModuleIdEnd()));
			this.processId = Integer.parseInt(name.substring(TraceManager.getModuleIdEnd(),
					TraceManager.getProcessIdEnd()));
			this.threadId = Integer.parseInt(name.substring(TraceManager.getProcessIdEnd()));
			try {
				this.timeMillis = sdf.parse(this.timestamp).getTime();
			} catch (ParseException e) {
				throw new IllegalArgumentException("Invalid Command file time format.");
			}
			this.path = null;
		}
	}

	public static final int TIMESTAMP_LENGTH = 15;
	public static final int FAULT_TYPE_END = TIMESTAMP_LENGTH + 1;
	public static final int MODULE_ID_END = FAULT_TYPE_END + 4;
	/**
	 * 16 + 10 = 26, which is MODULE_ID_END 20 plus the 6 process-id digits.
	 */
	public static final int PROCESS_ID_END = FAULT_TYPE_END + 10;

	public String historyPath;

	public static Pattern getFileNamePattern() {
		return FILE_NAME_PATTERN;
	}

	public static int getTimestampLength() {
		return TIMESTAMP_LENGTH;
	}

	public static int getFaultTypeEnd() {
		return FAULT_TYPE_END;
	}

	public static int getModuleIdEnd() {
		return MODULE_ID_END;
	}

	public static int getProcessIdEnd() {
		return PROCESS_ID_END;
	}

	/**
	 * Accepts regular files whose names match the command file name pattern
	 */
	public static final FilenameFilter COMMAND_FILE_FILTER = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			// A directory is refused even when its name matches the pattern.
			if (new File(dir.getAbsolutePath() + File.separator + filename).isDirectory()) return false;
			return TraceManager.getFileNamePattern().matcher(filename).matches();
		}
	};

	/**
	 * Number of active commands
	 */
	public static int commandCount = 0;

	/**
	 * Number of active commands of fault type 1
	 */
	public static int fileTypeOneCount = 0;

	/**
	 * Fault type 1 is counted in both totals, so hasPendingCommands leaves it out. With
	 * commandCount 3 and fileTypeOneCount 1, 3 - 1 = 2 > 0 gives true.
	 */
	public static synchronized void onCommandStarted(final int faultType) {
		commandCount++;
		if (1 == faultType) {
			fileTypeOneCount++;
		}
	}

	/**
	 * Each release must match one start with the same fault type; the counts are not clamped at
	 * zero.
	 */
	public static synchronized void releaseCommand(final int faultType) {
		commandCount--;
		if (1 == faultType) {
			fileTypeOneCount--;
		}
	}

	public static synchronized boolean hasPendingCommands() {
		return (commandCount - fileTypeOneCount) > 0;
	}

	public TraceManager(final BaseEngine engine) {
		this.historyPath = engine.getCommandHistoryDir();
		// SDKUtils.isBlank rejects a null or blank directory from the engine.
		if (SDKUtils.isBlank(this.historyPath)) {
			throw new IllegalArgumentException("Commnad history path cannot be null or emtpy.");
		}
	}

	/**
	 * Creates the directory if needed, deletes every entry in it, then creates an empty file named
	 * after the current pid. File.delete leaves non-empty subdirectories in place. Returns false
	 * when the pid file already existed, when creation fails, or on any throwable.
	 */
	public static boolean initDirectory(String commandName) {
		// Create the directory if it does not exist.
		try {
			File cmddir = new File(commandName);
			if (!cmddir.exists()) {
				if (!cmddir.mkdirs()) {
					return false;
				}
			}

			// Delete all files in that directory.
			File[] cmds = cmddir.listFiles();
			if (null != cmds) {
				for (File file : cmds) {
					file.delete();
				}
			}

			// Create a file named pid in that directory.
			int pid = android.os.Process.myPid();
			String commandPidName = commandName + File.separator + pid;
			File commandPid = new File(commandPidName);
			return commandPid.createNewFile();
		} catch (Throwable tt) {
			tt.printStackTrace();
			return false;
		}
	}

	public static TraceToken createCommand(final int moduleId, final String commandName) {
		return createCommandWithType(moduleId, commandName, 0);
	}

	@MethodIndex(index = 125)
	public static TraceToken createCommandWithType(final int moduleId, final String commandName,
											@IntRange(from = 0L, to = 2L) int faultType) {
		// The counter goes up before any file work, so the catch below must release it on failure.
		onCommandStarted(faultType);
		TraceToken tc = new TraceToken(moduleId, commandName, faultType);
		if (2 == faultType) {
			return tc;
		}
		try {
			File file = new File(TraceToken.getPath(tc));
			File parentDir = file.getParentFile();
			// A plain file where the directory should be is removed first; if that fails the
			// command is abandoned.
			if (parentDir.isFile()) {
				if (!parentDir.delete()) {
					throw new IOException(parentDir + " is not a directory and cannot delete.");
				}
			}
			if (!parentDir.exists()) {
				//noinspection ResultOfMethodCallIgnored
				parentDir.mkdirs();
			}

			if (!parentDir.isDirectory()) {
				throw new IOException(parentDir + " cannot be created.");
			}

			//noinspection ResultOfMethodCallIgnored
			file.createNewFile();
			return tc;
		} catch (Throwable tt) {
			releaseCommand(faultType);
			tt.printStackTrace();
			return null;
		}
	}

	@MethodIndex(index = 126)
	public static boolean deleteCommand(@Nullable final TraceToken tc) {
		if (tc == null) {
			return false;
		}

		// Counters drop before the file check, so they are released even when the file is gone and
		// false is returned.
		releaseCommand(tc.faultType);
		if (2 == tc.faultType) {
			// There is no file on disk
			return true;
		}

		File cmdFile = new File(TraceToken.getPath(tc));
		if (!cmdFile.exists()) {
			return false;
		}
		return cmdFile.delete();
	}

	/**
	 * Any parse or file failure is printed and turned into null.
	 */
	public static TraceToken loadCommandFile(final File commandFile) {
		try {
			return new TraceToken(commandFile);
		} catch (Throwable tt) {
			tt.printStackTrace();
			return null;
		}
	}

	public static TraceToken loadCommandFileByName(final String commandFileName) {
		try {
			return new TraceToken(commandFileName);
		} catch (Throwable tt) {
			tt.printStackTrace();
			return null;
		}
	}

	/**
	 * Return the name of the first file listed in the command directory
	 *
	 * @param path String
	 * @return The first command file name, or null if there is none
	 */
	public static String getFirstCommandName(String path) {
		// listFiles order is not defined, so "first" is whatever the file system lists first, not
		// the oldest. No pattern filter is applied, so the pid file made by initDirectory can be
		// returned.
		try {
			File firstCommand;
			File commandRoot = new File(path);
			File[] commands;

			if (!commandRoot.exists()) {
				return null;
			}

			if (null == (commands = commandRoot.listFiles()))
				return null;
			else if (commands.length > 0)
				firstCommand = commands[0];
			else
				return null;

			return firstCommand.getName();
		} catch (Throwable tt) {
			tt.printStackTrace();
		}
		return null;
	}

	/**
	 * These instance methods call the static ones with historyPath, so counters are still shared
	 * across instances.
	 */
	public TraceToken newCommand(final int moduleId) {
		return createCommand(moduleId, historyPath);
	}

	public TraceToken newCommandWithType(final int moduleId, final int faultType) {
		return createCommandWithType(moduleId, historyPath, faultType);
	}

	public boolean removeCommand(final TraceToken tc) {
		return deleteCommand(tc);
	}
}
