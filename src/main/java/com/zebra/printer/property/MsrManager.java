package com.zebra.printer.property;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The class {@code MsrManager} receive and analyze the data from the MSR.
 */
public final class MsrManager {

	/**
	 * The maximum length of track 1 data.
	 */
	private static final int TRACK1_MAX_DATA_LENGTH = 76;

	/**
	 * The maximum length of track 2 data.
	 */
	private static final int TRACK2_MAX_DATA_LENGTH = 37;

	/**
	 * The maximum length of track 3 data.
	 */
	private static final int TRACK3_MAX_DATA_LENGTH = 104;

	private static final byte[] TRACK123_COMMAND = {};

	private static final byte[] TRACK1_AUTO_TRIGGER = {};

	private static final byte[] TRACK2_AUTO_TRIGGER = {};

	private static final byte[] TRACK3_AUTO_TRIGGER = {};

	private static final byte[] TRACK12_AUTO_TRIGGER = {};

	private static final byte[] TRACK23_AUTO_TRIGGER = {};

	private static final byte[] TRACK123_AUTO_TRIGGER = {};

	/**
	 * The flag of encryption.
	 * <p>
	 * {@code true} : encrypted {@code false} : plain-text
	 */
	private boolean mIsEncrypted;

	/**
	 * The byte array of track data refers MSR with options. The size of array
	 * is defined as three.
	 */
	private byte[][] mTrackDatas = new byte[3][];

	/**
	 * The array of start sentinel character string.
	 */
	private String[] mStartSentinelCharacters = new String[3];

	/**
	 * The array of end sentinel character string.
	 */
	private String[] mEndSentinelCharacters = new String[3];

	/**
	 * The buffer to store track data, with room for the framing bytes.
	 */
	private byte[] mTrackBuffer = new byte[TRACK1_MAX_DATA_LENGTH
			+ TRACK2_MAX_DATA_LENGTH + TRACK3_MAX_DATA_LENGTH + 11];

	/**
	 * The current position of track buffer.
	 */
	private int mTrackBufferPosition;

	/**
	 * Constructor
	 */
	public MsrManager() {
	}

	/**
	 * Get MSR mode group.
	 */
	public static int getMsrMode(byte[] msrMode) {
		if (Arrays.equals(msrMode, TRACK123_COMMAND)) {
			return 65;
		} else if (Arrays.equals(msrMode, TRACK1_AUTO_TRIGGER)) {
			return 66;
		} else if (Arrays.equals(msrMode, TRACK2_AUTO_TRIGGER)) {
			return 67;
		} else if (Arrays.equals(msrMode, TRACK3_AUTO_TRIGGER)) {
			return 68;
		} else if (Arrays.equals(msrMode, TRACK12_AUTO_TRIGGER)) {
			return 69;
		} else if (Arrays.equals(msrMode, TRACK23_AUTO_TRIGGER)) {
			return 70;
		} else if (Arrays.equals(msrMode, TRACK123_AUTO_TRIGGER)) {
			return 71;
		} else {
			return 72;
		}
	}

	/**
	 * Set sentinel character. This method is used in multi-byte mode. It sets
	 * the start and end sentinel characters of a track.
	 */

	public void setSentinelCharacter(byte[] data, int track) {
		// start and end sentinels are split by the unit separator (0x1F)
		int separatorIndex = linearSearch(data, 0, data.length,
				(byte) 31);

		mStartSentinelCharacters[track - 1] = new String(data, 3,
				separatorIndex - 3);
		mEndSentinelCharacters[track - 1] = new String(data,
				separatorIndex + 1, (data.length - 1)
						- (separatorIndex + 1));
	}

	/**
	 * Checks whether or not data is encrypted.
	 */
	public boolean isEncrypted() {
		return mIsEncrypted;
	}

	/**
	 * Set encryption. {@code true} : encrypted {@code false} : plain-text
	 */
	public void setEncryption(boolean encryption) {
		mIsEncrypted = encryption;
	}

	/**
	 * Receive the MSR data and filter into byte[][] of msrData.
	 */
	public boolean handleMsrData(byte[] data) {

		// STX, MSR mode 'A'..'F', "11", FS: start of a new MSR message
		if (data[0] == 2 && (data[1] >= 65)
				&& (data[1] <= 70) && data[2] == 0x31
				&& data[3] == 0x31 && data[4] == 28) {
			mTrackBufferPosition = 0;

			Arrays.fill(mTrackBuffer, (byte) 0);
		}

		try {
			for (int i = 0; i < data.length && data[i] != 0; i++) {
				mTrackBuffer[mTrackBufferPosition++] = data[i];
			}

			if (linearSearch(mTrackBuffer, 0,
					mTrackBufferPosition, new byte[] {}) > 0) { // scan finish

				handleSingleByteSentinelMode(mTrackBuffer);

				mTrackBufferPosition = 0;

				Arrays.fill(mTrackBuffer, (byte) 0);

				return true;
			}
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();

			mTrackBufferPosition = 0;

			Arrays.fill(mTrackBuffer, (byte) 0);
		}

		return handleMultiByteSentinelMode(data);
	}

	/**
	 * Copies one track from src into dest, either up to the field separator
	 * (0x1C) or up to ETX CR LF, and returns the position where copying ended.
	 */
	private int copyTrackData(byte[] dest, byte[] src, int begin,
			boolean isCopyUntilFS) {
		int i = begin;

		while (true) {
			if (i - begin >= dest.length) {
				if (isCopyUntilFS) {
					return i + 1;
				}
				break;
			} else if (isCopyUntilFS) {
				if (src[i] == 28) {
					return i + 1;
				}

				dest[i - begin] = src[i];
			} else {
				if (src[i] == 3 && src[i + 1] == 13
						&& src[i + 2] == 10) {
					break;
				}

				dest[i - begin] = src[i];
			}
			i++;
		}
		return i;
	}

	/**
	 * Handle single byte sentinel mode.
	 */
	private void handleSingleByteSentinelMode(byte[] data) {

		switch (data[1]) {
		case 65: // track 1

			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = null;
			mTrackDatas[2] = null;

			copyTrackData(mTrackDatas[0], data, 5, false);
			break;
		case 66: // track 2

			mTrackDatas[0] = null;
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = null;

			copyTrackData(mTrackDatas[1], data, 5, false);
			break;
		case 68: // track 3

			mTrackDatas[0] = null;
			mTrackDatas[1] = null;
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];

			copyTrackData(mTrackDatas[2], data, 5, false);
			break;
		case 67: // tracks 1 and 2

			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = null;

			int nextPosition;
			nextPosition = copyTrackData(mTrackDatas[0], data, 6, true);
			copyTrackData(mTrackDatas[1], data, nextPosition, false);
			break;
		case 69: // tracks 2 and 3

			mTrackDatas[0] = null;
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];

			nextPosition = copyTrackData(mTrackDatas[1], data, 6, true);
			copyTrackData(mTrackDatas[2], data, nextPosition, false);
			break;
		case 70: // tracks 1, 2 and 3

			mTrackDatas[0] = new byte[TRACK1_MAX_DATA_LENGTH];
			mTrackDatas[1] = new byte[TRACK2_MAX_DATA_LENGTH];
			mTrackDatas[2] = new byte[TRACK3_MAX_DATA_LENGTH];

			nextPosition = copyTrackData(mTrackDatas[0], data, 6, true);
			nextPosition = copyTrackData(mTrackDatas[1], data, nextPosition,
					true);
			copyTrackData(mTrackDatas[2], data, nextPosition, false);
		default:
			break;
		}
	}

	private int linearSearch(byte[] data, int beginIndex,
			int endIndex, byte target) {
		for (int i = beginIndex; i < endIndex; i++) {
			if (data[i] == target) {
				return i;
			}
		}
		return -1;
	}

	private int linearSearch(byte[] data, int beginIndex,
			int endIndex, byte[] target) {
		for (int i = beginIndex; i < endIndex; i++) {

			int targetSize = 0;

			for (int j = 0; j < target.length; j++) {
				if (target[j] != data[i + j]) {
					break;
				}

				targetSize++;
			}

			if (targetSize == target.length) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Handle multi byte sentinel mode.
	 */
	private boolean handleMultiByteSentinelMode(byte[] data) {

		byte[][] result = new byte[3][];

		int beginSearchIndex = 0;
		int startIndex = -1;
		int endIndex = -1;
		boolean anyMatchFound = false;

		for (int i = 0; i < 3; i++) {

			if (mStartSentinelCharacters[i] == null
					|| mEndSentinelCharacters[i] == null) {
				continue;
			}

			byte[] startSentinelCharacters = mStartSentinelCharacters[i]
					.getBytes();
			byte[] endSentinelCharacters = mEndSentinelCharacters[i].getBytes();
			/* Create buffer for linear search */
			ByteBuffer endSentinelBuffer = ByteBuffer
					.allocate(endSentinelCharacters.length
							+ 2);
			endSentinelBuffer.put(endSentinelCharacters);
			endSentinelBuffer.put(new byte[] {});

			startIndex = linearSearch(data, beginSearchIndex, data.length,
					startSentinelCharacters);
			if (startIndex < beginSearchIndex) {
				continue;
			}

			endIndex = linearSearch(data, beginSearchIndex, data.length,
					endSentinelBuffer.array());
			if (endIndex <= 0) {
				continue;
			}

			result[i] = Arrays.copyOfRange(data, startIndex
					+ startSentinelCharacters.length, endIndex);
			mTrackDatas[i] = result[i];

			beginSearchIndex = endIndex + endSentinelBuffer.capacity();
			anyMatchFound = true;
		}

		return anyMatchFound;
	}

	/**
	 * Clear Msr data.
	 */
	public void clearMsrData() {

		for (int i = 0; i < mTrackDatas.length; i++) {
			mTrackDatas[i] = null;
		}
	}

	/**
	 * Get the track data.
	 */
	public byte[][] getTrackDatas() {
		return mTrackDatas;
	}
}
