/*
 * Tests HttpTaskHandler. When its task reaches Finished, it decrypts the buffered response and
 * splits it into frames, then hands the listener the body whose id matches protocolId. Any other
 * state, a missing id or an unreadable buffer reports not-ok with null data. It also checks the
 * copyStream, copyRemaining and readBytes stream helpers, which loop over short reads, and md5Hex.
 */
package com.belsanex.cn.ganga.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.belsanex.cn.ganga.task.TaskState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class HttpTaskHandlerTest {
	private final List<String> calls = new ArrayList<String>();

	/**
	 * Builds a handler that already holds the response in dataBuffer. Its listener records lines
	 * of the form "ok data msg"; every expected line ends in a space, so msg is empty in each case
	 * shown.
	 */
	private HttpTaskHandler handler(int protocolId, byte[] body) throws IOException {
		HttpTaskHandler handler = new HttpTaskHandler();
		handler.protocolId = protocolId;
		handler.listener = (ok, data, msg) ->
				calls.add(ok + " " + (data == null ? null : new String(data.data, StandardCharsets.UTF_8)) + " " + msg);
		handler.dataBuffer.write(body);
		return handler;
	}

	/** Frames (id, length, body) encrypted as Crypto.decrypt(data, 7) expects. */
	private static byte[] message(Object... idsAndBodies) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (int i = 0; i < idsAndBodies.length; i += 2) {
			byte[] body = ((String) idsAndBodies[i + 1]).getBytes(StandardCharsets.UTF_8);
			// DataOutputStream writes big-endian ints: each frame is a 4-byte id, a 4-byte length,
			// and then the body.
			out.writeInt((Integer) idsAndBodies[i]);
			out.writeInt(body.length);
			out.write(body);
		}
		return encrypt(bytes.toByteArray());
	}

	private static byte[] encrypt(byte[] plain) throws Exception {
		// The MD5 digest of "7" gives 16 bytes, the key length of AES-128.
		byte[] key = MessageDigest.getInstance("MD5").digest("7".getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(plain);
	}

	@Test
	public void finishedTaskDeliversRegisteredBody() throws Exception {
		// The id 5 frame is skipped, and the non-ASCII character checks that the body comes back
		// as UTF-8.
		handler(9, message(5, "other", 9, "{\"id\":\"点\"}")).onStateChanged(TaskState.Finished);
		assertEquals(List.of("true {\"id\":\"点\"} "), calls);
	}

	@Test
	public void failedOrUnreadableTaskReportsNotOk() throws Exception {
		// In turn: no frame with id 9, plain text that fails to decrypt, and a frame that claims 8
		// body bytes but has only 2.
		handler(9, message(5, "other")).onStateChanged(TaskState.Finished);
		handler(9, "plain text".getBytes()).onStateChanged(TaskState.Finished);
		byte[] frame = {0, 0, 0, 9, 0, 0, 0, 8, 'a', 'b'};
		handler(9, encrypt(frame)).onStateChanged(TaskState.Finished);
		handler(9, message(9, "x")).onStateChanged(null);
		for (TaskState state : new TaskState[]{TaskState.Error, TaskState.Canceled, TaskState.Stopped}) {
			handler(9, message(9, "x")).onStateChanged(state);
		}
		assertEquals(List.of("false null ", "false null ", "false null ", "false null ", "false null ", "false null "), calls);
	}

	/** Gives at most 3 bytes a read. */
	private static InputStream trickle(byte[] data) {
		return new ByteArrayInputStream(data) {
			@Override
			public synchronized int read(byte[] b, int off, int len) {
				// Cutting each read to 3 bytes makes the helpers loop over short reads.
				return super.read(b, off, Math.min(len, 3));
			}
		};
	}

	@Test
	public void copyStreamHonoursLength() throws IOException {
		byte[] data = "0123456789".getBytes();
		int[] progress = {0};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = trickle(data);
		// A length of 0 copies nothing. The next call copies 7 bytes through a 4-byte buffer, and
		// its progress callback adds up to 7.
		HttpTaskHandler.copyStream(in, 0, out, 4, null);
		HttpTaskHandler.copyStream(in, 7, out, 4, bytes -> progress[0] += bytes);
		assertEquals("0123456", out.toString());
		assertEquals(7, progress[0]);
		// Drains the last three bytes, "789".
		HttpTaskHandler.copyRemaining(in, out, 0, null);
		assertEquals("0123456789", out.toString());
		try {
			// Asking for 11 bytes from 10 must throw, and not return a short copy.
			HttpTaskHandler.copyStream(trickle(data), 11, new ByteArrayOutputStream(), 4, null);
			fail();
		} catch (IOException expected) {
			assertEquals("unexpected end of stream", expected.getMessage());
		}
	}

	@Test
	public void readBytesHonoursSize() throws IOException {
		byte[] data = "0123456789".getBytes();
		InputStream in = trickle(data);
		assertEquals(0, HttpTaskHandler.readBytes(in, 0, 4, null).length);
		assertArrayEquals("01234".getBytes(), HttpTaskHandler.readBytes(in, 5, 4, null));
		// A size of -1 reads to the end of the stream.
		assertArrayEquals("56789".getBytes(), HttpTaskHandler.readBytes(in, -1, 4, null));
		try {
			HttpTaskHandler.readBytes(trickle(data), 11, 4, null);
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void md5HexIsUppercaseHex() {
		// The well-known MD5 digests of "" and "abc", written in uppercase hex.
		assertEquals("D41D8CD98F00B204E9800998ECF8427E", HttpTaskHandler.md5Hex(""));
		assertEquals("900150983CD24FB0D6963F7D28E17F72", HttpTaskHandler.md5Hex("abc"));
	}
}
