package com.qihoo.gamecenter.sdk.common.download;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.http.HttpClient;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Downloads files and posts forms for the SDK, with the login cookie when one is set. */
public final class ImageDownloader {

	private static ImageDownloader instance;

	private String cookie;

	private ImageDownloader() {
	}

	public static synchronized ImageDownloader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageDownloader();
		}
		return instance;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/** Saves the URL's content at the path; returns "ok" or what went wrong. */
	public String download(String url, String savePath) {
		byte[] data = HttpClient.fetch(url, cookie, null, null);
		if (data == null) {
			return "download failed: " + url;
		}
		File file = new File(savePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(data);
			return "ok";
		} catch (IOException e) {
			return "save failed: " + e.getMessage();
		}
	}

	/** Posts the entity; the reply text, or null when the request failed. */
	public String post(String url, HttpEntity entity) {
		byte[] body = new byte[0];
		String type = null;
		if (entity != null) {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				entity.writeTo(out);
				body = out.toByteArray();
			} catch (IOException e) {
				return null;
			}
			Header header = entity.getContentType();
			type = header == null ? null : header.getValue();
		}
		byte[] reply = HttpClient.fetch(url, cookie, type, body);
		return reply == null ? null : new String(reply, java.nio.charset.StandardCharsets.UTF_8);
	}
}
