/*
 * Static helpers for files and streams: write strings, bytes or streams to files, read them back
 * as bytes or text, copy, delete trees, and rewrite a byte sequence inside files or directory
 * trees. Writers go through createFile, which calls ensureDirectory, so missing parent folders
 * exist before any output stream opens. Failure is mostly reported as false, null or an empty
 * array after printing or logging the exception, not by throwing.
 */
package com.dalmelia.lib.uitls;

import android.text.TextUtils;

import com.dalmelia.lib.logger.SLogger;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件工具类
 */
public abstract class FileUtils {
	/**
	 * Joins lines in readString; it comes from the platform, so rejoined text may not keep the
	 * file's own line endings.
	 */
	private static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Chunk size in bytes for readBytes and writeStream; it is static and not final, so a change
	 * affects every later call.
	 */
	private static int bufferSize = 8192;


	public static boolean writeString(File file, String content) {
		return writeString(file, content, false);
	}

	/**
	 * Null or empty content gives false and creates no file; text is encoded with the platform
	 * default charset.
	 */
	public static boolean writeString(File file, String content, boolean append) {
		if (TextUtils.isEmpty(content)) {
			return false;
		}

		return writeBytes(file, content.getBytes(), append);
	}

	public static boolean writeBytes(File file, byte[] data) {
		return writeBytes(file, data, false);
	}

	/**
	 * createFile runs first, so an existing directory at the path gives false; with append false
	 * an existing file is truncated.
	 */
	public static boolean writeBytes(File file, byte[] data, boolean append) {
		if (data == null || !createFile(file))
			return false;

		BufferedOutputStream bw = null;
		try {
			bw = new BufferedOutputStream(new FileOutputStream(file, append));
			bw.write(data);
			bw.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(bw);
		}

		return false;
	}


	/**
	 * Copies fromFile to toFile, replacing each run of oldContent's bytes with newContent's, both
	 * in the platform default charset; true after a full copy, false after an IOException.
	 */
	public static boolean replaceBytesInFile(String fromFile, String toFile, String oldContent, String newContent) {
		byte[] oldBytes = oldContent.getBytes();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(fromFile);
			out = new BufferedOutputStream(new FileOutputStream(toFile));
			int len;
			byte buf[] = new byte[4096];//大文件，分块读取
			// Holds output not yet written, so a candidate match that spans two 4096-byte reads
			// can still be replaced.
			ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
			int oldByteIndex = 0;
			int oldBytesLen = oldBytes.length;
			byte match[] = new byte[oldBytesLen];//存放匹配的byte,未匹配的为0
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				for (int i = 0; i < len; i++) {
					if (buf[i] == oldBytes[oldByteIndex]) {
						match[oldByteIndex] = buf[i];
						oldByteIndex++;
						if (oldByteIndex == oldBytesLen) {//完全匹配
							swapStream.write(newContent.getBytes());//替换内容
							match = new byte[oldBytesLen];//清空
							oldByteIndex = 0;
						}
					} else {//不匹配
						// Example with old "ab", new "X", input "aab": the first a fills match[0];
						// the second a fails against b, so the pending a is written and, being
						// oldBytes[0], starts a new match; b completes it and X is written, giving
						// "aX".
						if (oldByteIndex > 0) {//输出匹配失败的内容
							swapStream.write(match, 0, oldByteIndex);
							oldByteIndex = 0;
						}
						if (buf[i] == oldBytes[0]) {
							match[oldByteIndex++] = buf[i];
						} else {
							swapStream.write(buf[i]);
						}
					}

				}

				// Output goes to the file only when no partial match is pending, since those bytes
				// may still be replaced by the next chunk.
				if (oldByteIndex == 0) {//没有部分匹配后，重新开始写入
					out.write(swapStream.toByteArray());
					swapStream.reset();
				}
			}

			// A partial match cut off by end of file is written unchanged.
			if (oldByteIndex > 0) {//文件末尾未完成的部分匹配
				swapStream.write(match, 0, oldByteIndex);
			}

			if (swapStream.size() > 0) {//写出剩余内容
				out.write(swapStream.toByteArray());
			}

			out.flush();
			return true;
		} catch (IOException e) {
			SLogger.e("write file after replace error", e);
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
				}

			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
				}
		}
		SLogger.seu(60000L, "write file after replace error", "path", fromFile);
		return false;
	}


	/**
	 * Null is ignored and any Throwable from close is swallowed.
	 */
	public static void closeQuietly(final Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (final Throwable ignored) {
		}
	}

	/**
	 * 复制一个文件
	 */
	public static boolean copyFile(File from, File to) {
		return copyFileAndDelete(from, to, false);
	}

	/**
	 * Mirrors dirFrom into dirTarget, recursing into subfolders and making target folders as
	 * needed. The result is that of the last entry handled, and an empty folder gives false.
	 */
	public static boolean replaceBytesInDirectory(File dirFrom,File dirTarget,String oldString, String newString) {
		if (!dirTarget.exists())
			dirTarget.mkdirs();

		File[] files = dirFrom.listFiles();
		boolean result = false;
		for (File file:files){
			if (file.isFile())  result = replaceBytesInFile(file.getAbsolutePath(),new File(dirTarget,file.getName()).getAbsolutePath(),oldString,newString);
			else result =  replaceBytesInDirectory(file,new File(dirTarget,file.getName()),oldString,newString);
		}

		return result;
	}

	/**
	 * Fails without writing if from is not an existing regular file or the target's parent can't
	 * be made. Returns true when the copy succeeded and either del is false or deleteFile removed
	 * the source.
	 */
	private static boolean copyFileAndDelete(File from, File to, boolean del) {
		if (from == null || to == null || !from.exists() || !from.isFile())
			return false;
		if (!ensureDirectory(to.getParentFile()))
			return false;
		FileInputStream in = null;
		try {
			in = new FileInputStream(from);
			boolean success = writeStream(to, in, false);
			return success && (!(del && !deleteFile(from)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
		}
		return false;
	}

	/**
	 * The class lock keeps the exists check and mkdirs of concurrent callers from interleaving; an
	 * existing non-directory gives false.
	 */
	public static boolean ensureDirectory(File dir) {
		synchronized (FileUtils.class) {
			return dir != null && (dir.exists() ? dir.isDirectory() : dir.mkdirs());
		}
	}

	/**
	 * An existing regular file counts as success and is left untouched; an existing directory
	 * gives false.
	 */
	public static boolean createFile(File file) {
		if (file == null) return false;
		if (file.exists()) return file.isFile();
		if (!ensureDirectory(file.getParentFile())) return false;
		try {
			return file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A missing path counts as deleted and a plain file gives false. Deletion stops at the first
	 * failure, leaving the rest in place.
	 */
	public static boolean deleteRecursively(File dir) {
		if (dir == null)
			return false;

		if (!dir.exists())
			return true;

		if (!dir.isDirectory())
			return false;

		File[] files = dir.listFiles();
		if (files != null && files.length != 0) {
			for (File file : files) {
				if (file.isDirectory()) {
					if (!deleteRecursively(file))
						return false;
				} else {
					if (!file.delete())
						return false;
				}
			}
		}

		return dir.delete();
	}

	public static boolean deleteRecursively(String dir) {
		return deleteRecursively(toFile(dir));
	}


	/**
	 * True when the path is absent or a regular file was deleted; a directory or null gives false.
	 */
	public static boolean deleteFile(File file) {
		return file != null && (!file.exists() || (file.isFile() && file.delete()));
	}

	public static boolean deleteFile(String file) {
		return deleteFile(toFile(file));
	}

	/**
	 * Reads up to four leading bytes and compares them with the byte-order marks below; anything
	 * else or a read error gives UTF-8, and null gives an empty string. The stream is consumed and
	 * closed, so callers need a fresh one to read the content.
	 */
	public static String detectCharset(InputStream inputStream) {
		String charset = "";
		try {
			if (inputStream == null) { return charset; }
			byte [] first4 = new byte[4];
			inputStream.read(first4,0,4);
			if ((first4[0] == (byte) 0xEF) && (first4[1] == (byte) 0xBB)
					&& (first4[2] == (byte) 0xBF)) {
				// EF BB BF 这三个字节 表示 UTF-8
				charset = "UTF-8";
			} else if ((first4[0] == (byte) 0xFE) && (first4[1] == (byte) 0xFF)) {
				// FE FF 这两个字节 表示 UTF-16
				charset = "UTF-16";
			} else if ((first4[0] == (byte) 0xFF) && (first4[1] == (byte) 0xFE)
					&& !((first4[2] == (byte) 0x00) && (first4[3] == (byte) 0x00))) {
				// FF FE 这两个字节 表示 UTF-16
				charset = "UTF-16";
			} else if ((first4[0] == (byte) 0x00) && (first4[1] == (byte) 0x00)
					&& (first4[2] == (byte) 0xFE) && (first4[3] == (byte) 0xFF)) {
				// 00 00 FE FF 这四个字节 表示 UTF-32
				charset = "UTF-32";
			} else if ((first4[0] == (byte) 0xFF) && (first4[1] == (byte) 0xFE)
					&& (first4[2] == (byte) 0x00) && (first4[3] == (byte) 0x00)) {
				// FF FE 00 00 这四个字节 表示 UTF-32
				charset = "UTF-32";
			} else {
				charset = "UTF-8";
			}
		} catch (Exception e) {
			// 读取失败时默认 UTF-8
			charset = "UTF-8";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}

		return charset;
	}


	/**
	 * Keeps only the chars isInvalidXmlChar accepts; null content throws.
	 */
	public static String removeInvalidChars(String content) {
		StringBuffer out = new StringBuffer();
		char current;

		for (int i = 0; i < content.length(); i++) {
			current = content.charAt(i);
			if ((!isInvalidXmlChar(current))) out.append(current);
		}
		return out.toString();
	}

	// 文件名非法字符替换
	public static String sanitizeFileName(String fileName) {
		// Strips backslash, slash, colon, star, question mark, quote, angle brackets, pipe, dot,
		// backtick, plus, hash and exclamation mark, so "my.file?v2" becomes "myfilev2".
		Pattern p = Pattern.compile("[\\\\/:\\*\\?\\\"<>\\|.`+#!]");

		Matcher m = p.matcher(fileName);
		String sanitized = m.replaceAll("");

		return removeInvalidChars(sanitized);
	}

	public static File toFile(String path) {
		return TextUtils.isEmpty(path) ? null : new File(path);
	}


	/**
	 * "/a/b.tar.gz" gives "gz"; "/a.d/b" gives "" because the last separator follows the dot. Null
	 * or empty input is returned as is.
	 */
	public static String getExtension(String path) {
		if (TextUtils.isEmpty(path))
			return path;

		int lastDot = path.lastIndexOf('.');
		int lastForwardSlash = path.lastIndexOf(File.separator);
		return lastDot == -1 || lastForwardSlash >= lastDot ? "" : path.substring(lastDot + 1);
	}

	/**
	 * Chars from 0xD800 to 0xDFFF fall outside every accepted range, so both halves of a surrogate
	 * pair count as invalid.
	 */
	private static boolean isInvalidXmlChar(char c) {
		if (c == 0x9 || c == 0xA || c == 0xD || (c >= 0x20 && c <= 0xD7FF)
				|| (c >= 0xE000 && c <= 0xFFFD) || (c >= 0x10000 && c <= 0x10ffff)) {
			return false;
		}
		return true;
	}


	public static boolean fileExists(File file) {
		return file != null && file.exists();
	}

	/**
	 * Null when the file is missing or reading fails, otherwise the whole content in memory.
	 */
	public static byte[] readBytes(File file) {
		if (!fileExists(file)) return null;

		FileInputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] result = null;
		try {
			in = new FileInputStream(file);
			out = new ByteArrayOutputStream();
			int len;
			byte buf[] = new byte[bufferSize];
			while ((len = in.read(buf, 0, buf.length)) != -1) {
				out.write(buf, 0, len);
			}
			result = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(in);
			closeQuietly(out);
		}

		return result;
	}
	/**
	 * Never null: null input or a read error gives an empty array. The caller's stream is left
	 * open.
	 */
	public static byte[] readBytes(InputStream inputStream){
		if (inputStream == null) return new byte[0];

		ByteArrayOutputStream byteArrayOutputStream = null;
		try {
			byteArrayOutputStream = new ByteArrayOutputStream();

			byte[] buffer = new byte[bufferSize];
			int bytes;
			while ((bytes = inputStream.read(buffer)) != -1) {
				byteArrayOutputStream.write(buffer, 0, bytes);
			}

			return byteArrayOutputStream.toByteArray();
		} catch (Exception e) {
			SLogger.eu("convert stream to string error", e);
		}finally {
			closeQuietly(byteArrayOutputStream);
		}

		return new byte[0];
	}

	public static String readString(File file) {
		return readString(file, null);
	}

	/**
	 * Lines are rejoined with lineSeparator and no trailing one, so "a\r\nb\n" becomes a,
	 * separator, b. A null or empty charset uses the platform default; a missing file or
	 * IOException gives null.
	 */
	public static String readString(File file, String charset) {
		if (!fileExists(file)) return null;

		BufferedReader reader = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (TextUtils.isEmpty(charset)) reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
			else reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), charset));
			String s = reader.readLine();
			if (s != null) {
				sb.append(s);
				while ((s = reader.readLine()) != null) sb.append(lineSeparator).append(s);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}

		return null;
	}

	/**
	 * Decodes with the platform default charset; the stream is left open.
	 */
	public static String streamToString(InputStream inputStream) {
		if (inputStream == null) return null;

		byte[] bytes = readBytes(inputStream);
		if (bytes != null) return new String(bytes);

		return null;
	}
	/**
	 * Unlike readString, every line including the last ends with "\n"; on IOException the text
	 * read so far is returned.
	 */
	public static String streamToString(InputStream inputStream, String charset) {
		if (inputStream == null) return null;

		StringBuilder sb = new StringBuilder();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset))) {
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			SLogger.eu("read string from InputStream error", e);
		}finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}

		return sb.toString();
	}

	/**
	 * Any exception, including one from a null file, is ignored.
	 */
	public static void touchFile(File file) {
		try {
			file.setLastModified(System.currentTimeMillis());
		} catch (Exception e) {

		}
	}

	public static boolean writeStream(File file, InputStream inputStream) {
		return writeStream(file, inputStream, false);
	}

	/**
	 * Copies in bufferSize chunks and closes both streams in every case. createFile runs first, so
	 * a null stream still leaves an empty file.
	 */
	public static boolean writeStream(File file, InputStream inputStream, boolean append) {
		if (!createFile(file) || inputStream == null) return false;

		BufferedOutputStream bw = null;
		try {
			bw = new BufferedOutputStream(new FileOutputStream(file, append));
			byte[] buf = new byte[bufferSize];
			while (true) {
				int len = inputStream.read(buf, 0, buf.length);
				if (len == -1) break;

				bw.write(buf, 0, len);
			}

			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(inputStream);
			closeQuietly(bw);
		}

		return false;
	}

}
