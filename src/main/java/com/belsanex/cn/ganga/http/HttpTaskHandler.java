/*
 * Collects an HTTP response body in dataBuffer. When the task reports Finished, it decrypts the
 * body, parses it with a ResponseParser registered only for protocolId, and passes the response
 * body to listener. The other end states, and any failure while handling Finished, report false
 * with null data. The static helpers copy or read stream data with optional progress callbacks,
 * and md5Hex turns a string's MD5 digest into 32 upper-case hex characters. protocolId and
 * listener must be set before the task reaches an end state.
 */
package com.belsanex.cn.ganga.http;

import com.belsanex.cn.ganga.base.IHttpListener;
import com.belsanex.cn.ganga.base.IPR;
import com.belsanex.cn.ganga.protocol.ChannelConfig;
import com.belsanex.cn.ganga.protocol.Response;
import com.belsanex.cn.ganga.protocol.ResponseContainer;
import com.belsanex.cn.ganga.protocol.ResponseParser;
import com.belsanex.cn.ganga.task.HttpConfig;
import com.belsanex.cn.ganga.task.TaskState;
import com.belsanex.cn.ganga.task.TaskStateListener;
import com.belsanex.cn.ganga.util.Crypto;
import com.belsanex.cn.ganga.util.DataBuffer;
import com.belsanex.cn.ganga.util.Logger;
import com.belsanex.cn.ganga.util.ProgressListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

public class HttpTaskHandler implements TaskStateListener {
	public DataBuffer dataBuffer = new DataBuffer();
	public HttpConfig config = new HttpConfig();
	public int protocolId;
	public IHttpListener listener;

	public HttpTaskHandler() {
	}

	@Override
	public void onStateChanged(TaskState state) {
		if (state == null) {
			return;
		}
		switch (state) {
		case Finished: {
			try {
				byte[] data = dataBuffer.toByteArray();
				data = Crypto.decrypt(data, 7);
				ResponseParser parser = new ResponseParser();
				// Only protocolId is registered, and the same id is used below to fetch the result
				// from the container.
				parser.register(protocolId, new ChannelConfig(protocolId));
				ResponseContainer container = parser.parse(data);
				if (container != null) {
					Response response = (Response) container.get(protocolId);
					if (response != null && response.body != null) {
						listener.response(true, new IPR(response.body.getBytes()), "");
						return;
					}
				}
			} catch (Throwable t) {
				Logger.error("ga", t.toString());
			}
			// Reached when the container is null, the response or its body is missing, or a step
			// threw. This way each Finished state produces exactly one response call.
			listener.response(false, null, "");
			break;

		}
		// The other end states report failure.
		case Error:
		case Canceled:
		case Stopped:
			listener.response(false, null, "");
			break;

		}

	}

	public static void copyRemaining(InputStream in, OutputStream out, int bufferSize, ProgressListener listener) throws IOException {
		copyStream(in, -1, out, bufferSize, listener);
	}

	public static void copyStream(InputStream in, long length, OutputStream out, int bufferSize, ProgressListener listener) throws IOException {
		// A length of zero copies nothing. A negative length means copying until read returns -1.
		if (length == 0) {
			return;
		}
		if (bufferSize <= 0) {
			bufferSize = 4096;
		}
		// Example: length 100 with bufferSize 4096 shrinks the buffer to 100 bytes.
		if (length > 0 && length < bufferSize) {
			bufferSize = (int) length;
		}
		byte[] buffer = new byte[bufferSize];
		int read;
		if (length < 0) {
			while ((read = in.read(buffer, 0, bufferSize)) >= 0) {
				// Zero-byte reads are skipped, and the loop continues until end of stream.
				if (read > 0) {
					out.write(buffer, 0, read);
					if (listener != null) {
						listener.onProgress(read);
					}
				}
			}
		} else {
			while (length > 0
					&& (read = in.read(buffer, 0, Math.min((int) length, bufferSize))) >= 0) {
				if (read > 0) {
					out.write(buffer, 0, read);
					if (listener != null) {
						listener.onProgress(read);
					}
					length -= read;
				}
			}
			// The loop also ends at end of stream with length still positive. For example, asking
			// for 100 bytes from a 60-byte stream throws here with length 40.
			if (length > 0) {
				throw new IOException("unexpected end of stream");
			}
		}

	}

	public static byte[] readBytes(InputStream in, int size, int bufferSize, ProgressListener listener) throws IOException {
		if (size == 0) {
			return new byte[0];
		}
		// With a known size, exactly size bytes are filled into one array, and an exception is
		// thrown if the stream ends early.
		if (size > 0) {
			byte[] retval = new byte[size];
			int read, offset = 0;
			// read may return fewer bytes than asked, so offset advances until the array is full.
			while (offset < size
					&& (read = in.read(retval, offset, size - offset)) >= 0) {
				offset += read;
				if (listener != null) {
					listener.onProgress(read);
				}
			}
			if (offset != size) {
				throw new IOException("unpected end of stream");
			}

			return retval;
		}
		// A negative size means the length is unknown, so the stream is drained through copyStream
		// into a growing buffer.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			copyStream(in, -1, bo, bufferSize, listener);
		} finally {
			bo.close();
		}

		return bo.toByteArray();
	}

	public static String md5Hex(String str) {
		// 用来将字节转换成 16 进制表示的字符
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, so the digest depends on that charset
			// for non-ASCII input.
			byte[] strTemp = str.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);
			byte[] md = mdTemp.digest();
			int j = md.length;
			char buf[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i]; // 数据转换成对应char
				// The byte is sign-extended to int before >>>, and & 0xf keeps only the upper four
				// bits. Example: byte 0xAB (-85) gives indices 10 and 11, which produce "AB".
				buf[k++] = hexDigits[byte0 >>> 4 & 0xf];
				buf[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(buf);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null on any failure, including a null str, because the resulting
			// NullPointerException is caught here.
			return null;
		}
	}

}
