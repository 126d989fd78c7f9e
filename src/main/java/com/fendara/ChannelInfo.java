/*
 * Loads distribution settings from the bundled "/channel" resource into static fields:
 * DecryptBuffer reads the whole resource and reverses its XOR scrambling, then readInfo parses the
 * bytes in a fixed order, and the price helpers format the stored integer. Until readInfo succeeds
 * the fields keep their defaults of empty strings, zero, false and null.
 */
package com.fendara;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.talrano.core.DeviceManager;

public class ChannelInfo {
	public static int version = 0;

	public static String mobile_type = "";
	public static String mobile_type_no = "";
	public static String channel_id = "";

	public static String wap_url = "";
	public static String about = "";
	public static Image[] img_logos = null;

	public static boolean ifwapFormat = false;
	public static String long_number = "";
	public static String instruction_word = "";
	public static int price = 0;

	private ChannelInfo() {
		//can't instance
	}

	/**
	 * Returns false on any exception; fields assigned before the failure keep their new values.
	 * Byte order is short version, flag byte, three UTF strings only when the flag is 1, then two
	 * UTF strings, a short logo count, two UTF strings and an int price.
	 */
	public static boolean readInfo() {
		boolean result = true;
		try {
			InputStream is = DeviceManager.device.getResourceAsStream("/channel");
			byte[] buffer = DecryptBuffer(is);
			ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
			DataInputStream dis = new DataInputStream(bais);
			version = dis.readShort();
			ifwapFormat = dis.readByte() == 1;
			if (ifwapFormat) {
				mobile_type = dis.readUTF();
				mobile_type_no = dis.readUTF();
				channel_id = dis.readUTF();
			}
			wap_url = dis.readUTF();
			about = dis.readUTF();
			short logoNumber = dis.readShort();

			// Only the array length is set from the count; its elements stay null here.
			img_logos = new Image[logoNumber];
			long_number = dis.readUTF();
			instruction_word = dis.readUTF();
			price = dis.readInt();
			dis.close();
			bais.close();
			System.out.println("version: " + version);
			System.out.println("mobile_type: " + mobile_type);
			System.out.println("mobile_type_no: " + mobile_type_no);
			System.out.println("channel_id: " + channel_id);
			System.out.println("wap_url: " + wap_url);
			System.out.println("about: " + about);
			System.out.println("img_logos.length: " + img_logos.length);
			System.out.println("ifwapFormat: " + ifwapFormat);
			System.out.println("long_number: " + long_number);
			System.out.println("instruction_word: " + instruction_word);
			System.out.println("price: " + price);
			System.out.println("price2: " + getFormatPrice(true));
		} catch (Exception ex) {
			ex.printStackTrace();
			result = false;
		}
		return result;
	}

	// reads the whole stream and XORs it with a repeating key
	private static byte[] DecryptBuffer(final InputStream is) throws IOException {
		byte[] keyByte = null;
		String key = "fendara2009infun";
		keyByte = key.getBytes();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[2048];
		int len = 0;
		// The loop ends when read returns 0 or -1, so the whole stream is buffered before
		// decoding.
		while ((len = is.read(buffer)) > 0) {
			baos.write(buffer, 0, len);
		}
		buffer = null;
		buffer = baos.toByteArray();
		baos.close();
		for (int i = 0; i < buffer.length; i++) {
			// The key repeats by index modulo its length; applying the same XOR twice restores the
			// input.
			buffer[i] ^= keyByte[i % keyByte.length];
		}
		return buffer;
	}

	public static String getPrice() {
		return price + "";
	}

	/**
	 * Price is held in tenths: 20 gives "2" without decimals or "2.0" with them, while 25 gives
	 * "2.5" either way.
	 */
	public static String getFormatPrice(final boolean showDecimal) {
		String p = null;
		int py = price / 10;
		int pj = price % 10;
		if (pj == 0 && !showDecimal) {
			p = py + "";
		} else {
			p = py + "." + pj;
		}
		return p;
	}

}
