/*
 * Builds a randomized byte sequence by mixing fixed command arrays with slices of a 30-byte
 * payload. getSecurityCode is the only public entry: it draws values through getRandom and derives
 * every length and branch choice from them.
 */
package com.zebra.printer.property;

import java.nio.ByteBuffer;
import java.util.Random;

public final class SecurityManager {

	private static final byte[] SECURITY_COMMAND1;
	private static final byte[] SECURITY_COMMAND2;
	private static byte[] PRINTMODE_COMMAND = { 0x1B, 0x21, 0x10 };
	private static byte[] JUSTIFICATION_COMMAND = { 0x1B, 0x61, 0x02 };
	private static byte[] CHARACTERSIZE_COMMAND = { 0x1D, 0x21, 0x10 };
	private static byte[] CUTTING_COMMAND = { 0x1D, 0x56, 0x42 };
	private static byte[] NVDOWNLOAD_COMMAND = { 0x1C, 0x71, 0x01 };
	// Placeholder for the 30-byte security payload checked by the printer
	private static byte[] SECURITY_DATA = new byte[30];

	static {
		SECURITY_COMMAND1 = new byte[] { 0x1B, 0x1D };
		SECURITY_COMMAND2 = new byte[] { 0x1C, 0x7A };
	}

	/**
	 * Returns a value in [minValue, maxValue] by reducing a draw below 0x7fff modulo the range
	 * width; for (0, 300) that is 0..300.
	 */
	private static int getRandom(int minValue, int maxValue) {
		Random rand = new Random();
		int random = rand.nextInt(0x7fff);

		if (random < 0) {
			random = -random;
		}
		random = random % (maxValue - minValue + 1) + minValue;

		return random;
	}

	static public byte[] getSecurityCode() {

		int random;

		// Keeps redrawing until the value modulo 100 lies in 81..99.
		do {
			random = getRandom(0, 300);
			random %= 100;
		} while (random < 81 || random >= 100);

		int randomCommand;
		int dimod20;

		// Only the command value is drawn again until the remainder is non-zero
		do {
			do {
				randomCommand = getRandom(0, 300);
				randomCommand %= 30;
			} while (randomCommand <= 0 || randomCommand >= 30);

			dimod20 = random % randomCommand;
		} while (dimod20 == 0);

		// Example: random 90 and command 7 give remainder 6, so temp is 1 + 1 = 2 and tempLength
		// is 18.
		int temp = (dimod20 / 5) + (dimod20 % 5);

		int tempLength = 0;

		if (temp >= 10) {
			tempLength = temp;
		} else {
			tempLength = 20 - temp;
		}

		ByteBuffer buffer = ByteBuffer.allocate(128);

		buffer.put(SECURITY_COMMAND1);
		buffer.put((byte) (random & 0xFF));
		buffer.put(SECURITY_COMMAND2);
		buffer.put((byte) (randomCommand & 0xFF));
		// The first payload slice takes (remainder % 5) + 2 bytes from offset 0, and the second
		// slice continues right after it, so the two never overlap. The whole result is tempLength
		// + 6 bytes, which is 24 for the example above.
		buffer.put(SECURITY_DATA, 0, (dimod20 % 5) + 2);

		switch (dimod20 % 5) {
		case 1: {
			buffer.put(JUSTIFICATION_COMMAND);
			break;
		}
		case 2: {
			buffer.put(CHARACTERSIZE_COMMAND);
			break;
		}
		case 3: {
			buffer.put(CUTTING_COMMAND);
			break;
		}
		case 4: {
			buffer.put(NVDOWNLOAD_COMMAND);
			break;
		}
		case 0: {
			buffer.put(PRINTMODE_COMMAND);
			break;
		}
		default: {
			buffer.put(PRINTMODE_COMMAND);
		}
		}

		buffer.put(SECURITY_DATA, (dimod20 % 5) + 2, tempLength
				- ((dimod20 % 5) + 5));

		int length = buffer.position();

		buffer.position(0);

		byte[] buff = new byte[length];
		buffer.get(buff, 0, length);

		return buff;
	}
}
