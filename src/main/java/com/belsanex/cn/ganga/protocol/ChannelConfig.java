package com.belsanex.cn.ganga.protocol;

/**
 * The parser's configuration for one protocol: the id whose frames it reads.
 */
public class ChannelConfig {
	public final int protocolId;

	public ChannelConfig(int protocolId) {
		this.protocolId = protocolId;
	}
}
