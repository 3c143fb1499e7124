package com.dormevio.zhiyue.server;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The image host: "/<imageId>" (any "?imageView2/..." sizing is ignored) answers the bytes of an uploaded
 * image, or for a seed image a plain PNG of its size and colour.
 */
public class ImageRoutes {

	final State state;

	public ImageRoutes(State state) {
		this.state = state;
	}

	public void addTo(Router router) {
		router.under("", this::image);
	}

	Object image(Request req) throws IOException {
		byte[] bytes = state.images.get(req.path);
		ObjectNode seed = state.find("images", "id", req.path);
		if (bytes == null && seed != null && seed.has("color")) {
			bytes = png(seed.path("width").asInt(), seed.path("height").asInt(),
					Integer.parseInt(seed.path("color").asText().substring(1), 16));
			state.images.put(req.path, bytes);
		}
		if (bytes == null)
			throw new Router.Failure(404, req.path.contains("/") ? "no such path: " + req.path : "图片不存在");
		return new Router.Answer(bytes[0] == (byte) 0x89 ? "image/png" : "image/jpeg", bytes);
	}

	/** Keeps uploaded image bytes under a new id, with the size read from a PNG or JPEG header; returns the id. */
	public static String store(State state, byte[] bytes) {
		return store(state, state.newId("img"), bytes);
	}

	/** Keeps image bytes under the given id (an upload's key), replacing what it held. */
	public static String store(State state, String id, byte[] bytes) {
		state.images.put(id, bytes);
		int[] size = size(bytes);
		ObjectNode image = state.find("images", "id", id);
		(image != null ? image : state.list("images").addObject().put("id", id)).put("width", size[0]).put("height", size[1]);
		return id;
	}

	static int[] size(byte[] b) {
		if (b.length > 24 && b[0] == (byte) 0x89)
			return new int[] { int32(b, 16), int32(b, 20) };
		for (int i = 2; i + 9 < b.length; i += 2 + ((b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff))) {
			int marker = b[i + 1] & 0xff;
			if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc)
				return new int[] { (b[i + 7] & 0xff) << 8 | (b[i + 8] & 0xff), (b[i + 5] & 0xff) << 8 | (b[i + 6] & 0xff) };
		}
		return new int[] { 0, 0 };
	}

	static int int32(byte[] b, int at) {
		return (b[at] & 0xff) << 24 | (b[at + 1] & 0xff) << 16 | (b[at + 2] & 0xff) << 8 | (b[at + 3] & 0xff);
	}

	/** A PNG of one colour. */
	static byte[] png(int width, int height, int rgb) throws IOException {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		try (DeflaterOutputStream deflate = new DeflaterOutputStream(pixels)) {
			for (int y = 0; y < height; y++) {
				deflate.write(0);
				for (int x = 0; x < width; x++) {
					deflate.write(rgb >> 16);
					deflate.write(rgb >> 8);
					deflate.write(rgb);
				}
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(png);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		ByteArrayOutputStream header = new ByteArrayOutputStream();
		new DataOutputStream(header).writeInt(width);
		new DataOutputStream(header).writeInt(height);
		header.write(new byte[] { 8, 2, 0, 0, 0 });
		chunk(out, "IHDR", header.toByteArray());
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return png.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes("US-ASCII"));
		crc.update(data);
		out.writeInt(data.length);
		out.writeBytes(type);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
