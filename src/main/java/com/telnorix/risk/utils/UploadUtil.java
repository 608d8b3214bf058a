/*
 * Sends one file and two text fields in a single multipart POST and returns the server's reply as
 * text. The body is built by hand: each part opens with a boundary line, and a closing boundary
 * ends the body.
 */
package com.telnorix.risk.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

/**
 * 上传文件到文件服务器（multipart/form-data POST）
 */
public class UploadUtil {

	private static final int TIME_OUT = 10 * 1000;
	private static final String LINE_END = "\r\n";
	private static final String CHARSET = "UTF-8";

	/**
	 * 上传文件
	 * 
	 * @param file
	 *            要上传的文件
	 * @param servletUrl
	 *            文件服务器地址
	 * @param remoteDir
	 *            服务器上的保存目录（表单字段 path）
	 * @param fileName
	 *            服务器上的文件名（表单字段 filename，文件字段 file）
	 * @return 服务器的应答
	 */
	public static String uploadFile(File file, String servletUrl, String remoteDir, String fileName)
			throws IOException {
		// A random UUID boundary is unlikely to appear inside the file bytes, where it would end
		// the part early.
		String boundary = UUID.randomUUID().toString();
		String prefix = "--";

		HttpURLConnection conn = (HttpURLConnection) new URL(servletUrl).openConnection();
		try {
			conn.setReadTimeout(TIME_OUT);
			conn.setConnectTimeout(TIME_OUT);
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", CHARSET);
			// The server splits the body on this value, so the header and every boundary line must
			// use the same one.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			StringBuilder sb = new StringBuilder();
			// Parts go in the order path, filename, file; each header block ends with an empty
			// line (two CRLFs) before its content.
			sb.append(prefix).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"path\"").append(LINE_END).append(LINE_END);
			sb.append(remoteDir).append(LINE_END);
			sb.append(prefix).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"filename\"").append(LINE_END).append(LINE_END);
			sb.append(fileName).append(LINE_END);
			sb.append(prefix).append(boundary).append(LINE_END);
			sb.append("Content-Disposition: form-data; name=\"file\"; filename=\"").append(fileName)
					.append("\"").append(LINE_END);
			sb.append("Content-Type: application/octet-stream; charset=" + CHARSET).append(LINE_END);
			sb.append(LINE_END);
			// Headers and text fields are written as UTF-8, so non-ASCII directory and file names
			// keep their bytes.
			dos.write(sb.toString().getBytes(CHARSET));

			// Copied in 4 KB chunks, so a large file is never held in memory whole.
			InputStream is = new FileInputStream(file);
			byte[] bytes = new byte[4096];
			int len;
			while ((len = is.read(bytes)) != -1) {
				dos.write(bytes, 0, len);
			}
			is.close();
			// A CRLF ends the file content, then "--boundary--" closes the body, which tells the
			// server the last part is complete.
			dos.write(LINE_END.getBytes(CHARSET));
			dos.write((prefix + boundary + prefix + LINE_END).getBytes(CHARSET));
			dos.flush();
			dos.close();

			int res = conn.getResponseCode();
			// Any status other than 200 throws, so a caller gets either the reply or an
			// IOException.
			if (res != HttpURLConnection.HTTP_OK) {
				throw new IOException("上传失败，应答码 " + res);
			}
			return com.bravotix.android.common.http.utils.FileUtils.readString(conn.getInputStream());
		} finally {
			// Runs on success and on failure alike, releasing the connection.
			conn.disconnect();
		}
	}
}
