package com.belsanex.cn.ganga.protocol;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a message as a sequence of frames, each: protocol id (4-byte big-endian int), body length
 * (4-byte big-endian int), body (that many bytes of UTF-8 text). Frames of a registered protocol
 * become a Response in the container; others are skipped. A truncated frame or a negative length
 * throws IOException.
 */
public class ResponseParser {
	private final Map<Integer, ChannelConfig> channels = new HashMap<Integer, ChannelConfig>();

	public void register(int protocolId, ChannelConfig config) {
		channels.put(protocolId, config);
	}

	public ResponseContainer parse(byte[] data) throws IOException {
		ResponseContainer container = new ResponseContainer();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		while (in.available() > 0) {
			int protocolId = in.readInt();
			int length = in.readInt();
			if (length < 0 || length > in.available()) {
				throw new IOException("bad frame length " + length);
			}
			byte[] body = new byte[length];
			in.readFully(body);
			if (channels.containsKey(protocolId)) {
				Response response = new Response();
				response.protocolId = protocolId;
				response.body = new String(body, StandardCharsets.UTF_8);
				container.responses.put(protocolId, response);
			}
		}
		return container;
	}
}
