package com.welrator.eib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.Logger;

/**
 * Runtime log written as CSV lines (time;level;source;data;message) to dir/prefix+suffix. When a
 * line would take the file past maxFileSize, the file is rotated: prefix+suffix becomes
 * prefix.1+suffix, prefix.1 becomes prefix.2 and so on; only maxRotates old files are kept. The
 * file can also be rotated when the log is cleared and when the project starts.
 */
public class RtLogFileRotate implements RtLog {
	private static final Logger log = Logger.getLogger(RtLogFileRotate.class);

	protected File dir;
	protected String prefix;
	protected String suffix;
	protected int maxRotates;
	protected long maxFileSize;
	protected boolean rotateOnClear;
	protected boolean rotateOnStart;

	protected File file;
	protected OutputStream out;
	protected long size;

	/**
	 * @param dir folder of the files, null for the temporary folder
	 * @param maxRotates number of rotated files kept
	 * @param maxFileSize size in bytes a file does not grow beyond (one line may make a file on its own)
	 */
	public RtLogFileRotate(String dir, String prefix, String suffix, int maxRotates, long maxFileSize) {
		this.dir = new File(dir != null ? dir : System.getProperty("java.io.tmpdir"));
		this.prefix = prefix != null ? prefix : "";
		this.suffix = suffix != null ? suffix : "";
		this.maxRotates = maxRotates;
		this.maxFileSize = maxFileSize;
	}

	public void setRotateOnClear(boolean rotateOnClear) {
		this.rotateOnClear = rotateOnClear;
	}

	public void setRotateOnStart(boolean rotateOnStart) {
		this.rotateOnStart = rotateOnStart;
	}

	public void rtLog(int level, Object src, String message) {
		rtLog(level, src, null, message);
	}

	public synchronized void rtLog(int level, Object src, Object data, String message) {
		// Level 0 writes nothing and does not even open the file.
		if (level == 0) {
			return;
		}
		RtLogMsg msg = new RtLogMsg(level, src, data, message);
		byte[] line = format(msg).getBytes(StandardCharsets.UTF_8);
		try {
			// The file is opened on the first line. open appends and takes the existing length, so
			// a restart continues the same file.
			if (out == null) {
				open();
			}
			if (size > 0 && size + line.length > maxFileSize) {
				rotate();
				open();
			}
			out.write(line);
			// Flushed per line, so the file holds each line as soon as it is logged.
			out.flush();
			size += line.length;
		} catch (IOException e) {
			log.error("Cannot write runtime log " + file + ": " + e.getMessage());
		}
	}

	public synchronized void rtLogCtrl(int command, Object data) {
		// Only clear and start can rotate, each when its flag is set; stop and other commands are
		// ignored.
		if ((command == CTRL_CLEAR && rotateOnClear) || (command == CTRL_START && rotateOnStart)) {
			try {
				rotate();
			} catch (IOException e) {
				log.error("Cannot rotate runtime log " + file + ": " + e.getMessage());
			}
		}
	}

	/**
	 * The file written now.
	 */
	protected File currentFile() {
		return new File(dir, prefix + suffix);
	}

	protected void open() throws IOException {
		dir.mkdirs();
		file = currentFile();
		// Appends, so lines already in the file are kept.
		out = new FileOutputStream(file, true);
		size = file.length();
	}

	protected void close() {
		if (out != null) {
			try {
				out.close();
			} catch (IOException e) {
				log.error("Cannot close runtime log " + file + ": " + e.getMessage());
			}
			out = null;
		}
	}

	/**
	 * Closes the current file and moves it and the older ones one place back; the next line
	 * starts a new file.
	 */
	protected void rotate() throws IOException {
		close();
		// With maxRotates 0 no old files are kept, so the current file itself is deleted and the
		// loop below does nothing.
		File oldest = maxRotates > 0 ? rotated(maxRotates) : currentFile();
		if (oldest.exists() && !oldest.delete()) {
			throw new IOException("Cannot delete " + oldest);
		}
		// Renames run from the oldest down so each target is already free. With maxRotates 3: .3
		// is deleted, .2 becomes .3, .1 becomes .2, and the current file becomes .1.
		for (int i = maxRotates - 1; i >= 0; i--) {
			File f = i == 0 ? currentFile() : rotated(i);
			if (f.exists() && !f.renameTo(rotated(i + 1))) {
				throw new IOException("Cannot rename " + f);
			}
		}
	}

	protected File rotated(int n) {
		return new File(dir, prefix + "." + n + suffix);
	}

	protected String format(RtLogMsg msg) {
		// The time is in the JVM's default zone, with milliseconds.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(msg.time)) + ";" + Helper.getLogLevelName(msg.level) + ";"
				+ csv(msg.getSrcName()) + ";" + csv(msg.data != null ? String.valueOf(msg.data) : "") + ";" + csv(msg.message) + "\n";
	}

	private static String csv(String s) {
		// A field is quoted only when it holds ';', '"' or a newline, with inner quotes doubled:
		// a"b becomes "a""b".
		if (s.indexOf(';') < 0 && s.indexOf('"') < 0 && s.indexOf('\n') < 0) {
			return s;
		}
		return "\"" + s.replace("\"", "\"\"") + "\"";
	}
}
