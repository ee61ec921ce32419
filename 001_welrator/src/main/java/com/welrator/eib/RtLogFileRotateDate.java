package com.welrator.eib;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Runtime log in CSV files named by the time they were started:
 * dir/prefix+yyyy-MM-dd_HH-mm-ss+suffix. A new file starts on each new day, when a line would take
 * the file past maxFileSize, and (if set) when the log is cleared or the project starts; only the
 * newest maxRotates files besides the current one are kept.
 */
public class RtLogFileRotateDate extends RtLogFileRotate {
	protected String day;

	public RtLogFileRotateDate(String dir, String prefix, String suffix, int maxRotates, long maxFileSize) {
		super(dir, prefix, suffix, maxRotates, maxFileSize);
	}

	public synchronized void rtLog(int level, Object src, Object data, String message) {
		// On a new day the file is closed first, so super.rtLog opens a new, dated one.
		if (out != null && !today().equals(day)) {
			close();
		}
		super.rtLog(level, src, data, message);
	}

	/**
	 * The file open() picked. super.open() calls this method, so file must be set before it.
	 */
	protected File currentFile() {
		return file;
	}

	protected void open() throws IOException {
		day = today();
		String stamp = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());
		File f = new File(dir, prefix + stamp + suffix);
		// A numbered suffix (-1, -2, ...) keeps two files started in the same second from sharing
		// one file.
		for (int i = 1; f.exists(); i++) {
			f = new File(dir, prefix + stamp + "-" + i + suffix);
		}
		file = f;
		super.open();
		prune();
	}

	/**
	 * No numbered files exist here; together with rotate() this makes the base class rename
	 * nothing.
	 */
	protected File rotated(int n) {
		return file;
	}

	/**
	 * Rotating only closes the file; the next line opens a new dated file.
	 */
	protected void rotate() throws IOException {
		close();
	}

	/**
	 * Deletes the oldest files of this log beyond the current one and maxRotates others.
	 */
	protected void prune() {
		// listFiles gives null when the folder cannot be read; nothing is pruned then.
		File[] all = dir.listFiles((d, name) -> name.startsWith(prefix) && name.endsWith(suffix));
		if (all == null) {
			return;
		}
		List<File> old = new ArrayList<File>(Arrays.asList(all));
		old.remove(file);
		// The stamp is fixed width, so within one prefix and suffix the name order is time order
		// and the oldest come first.
		old.sort(Comparator.comparing(File::getName));
		for (int i = 0; i < old.size() - maxRotates; i++) {
			old.get(i).delete();
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
