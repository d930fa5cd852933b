/*
 * Drives a low-frequency card reader on a serial port and posts each decoded card number to an
 * Android Handler. open() creates the port from the static Port and BaudRate, powers the module
 * according to Power, takes its input stream and starts ReadThread. The thread reads only while
 * start() has set startFlag, which pause() clears. Each chunk must begin with 0x02 and be longer
 * than 10 bytes; bytes 3 to 10 are sent either as raw text or converted from hex to a zero-padded
 * decimal string. close() stops the thread through runFlag, then closes the stream and port and
 * turns the power off.
 */
package com.dallatix.LF125K;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.pda.serialport.SerialPort;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Lf125KManager {
	/**
	 * Port, stream, thread and handler are static, so they are shared by every instance and each
	 * open replaces them.
	 */
	private static SerialPort mSerialPort;
	private static InputStream mInputStream;

	private static ReadThread mReadThread;
	private static Handler handler;

	public static int Port = 13;// 设置设备号（设置端口号）
	public static int BaudRate = 9600;// 设置波特率
	public static int Power = 4;// 设置上电方式
	/**
	 * Read by ReadThread for each frame: true sends the raw 8-character field, false sends the
	 * decimal form from handleData.
	 */
	public static boolean Hex = false; // if receiving hex data
	/**
	 * Value placed in Message.what for every card read; the text goes under the bundle key "data".
	 */
	public static int LF = 1004;// 通过msg（what）的值传送发生变化的信息（用的是字符串传递方式）

	/**
	 * Both flags are read by ReadThread; open leaves startFlag false, so nothing is read until
	 * start() is called.
	 */
	private boolean startFlag = false;// 确定是否保存扫描信息
	private boolean runFlag = true;// 确定是否读取信息，以便关闭线程

	/**
	 * Runs in a fixed order: create the port, wait 5 ms, power on, get the stream, then start the
	 * thread. Returns false if any exception is thrown, having printed it.
	 */
	public boolean open(Handler handler) {
		startFlag = false;
		runFlag = true;

		Lf125KManager.handler = handler;
		try {
			mSerialPort = new SerialPort(Port,BaudRate,0);// 初始化串口、设置端口号
			Thread.sleep(5);
			openPower();
			// Port 0 also gets the scanner power line, on top of whatever Power selected.
			if (Port == 0) {
				mSerialPort.scaner_poweron();
			}
			mInputStream = mSerialPort.getInputStream();// 与硬件建立io输入流
			mReadThread = new ReadThread();// 创建读取信息线程
			mReadThread.start();// 开启线程
			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void openPower() {
		switch(Power){//上电，不同模块的上电方式不一样
			case 0:
				mSerialPort.power_3v3on();
				break;
			case 1:
				mSerialPort.power_5Von();
				break;
			case 2:
				mSerialPort.scaner_poweron();
				break;
			case 3:
				mSerialPort.psam_poweron();
				break;
			case 4:
				mSerialPort.rfid_poweron();
				break;
			default:
				break;
		}
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public void pause() {
		startFlag = false;
	}

	/**
	 * Discards bytes already waiting so that a read left over from before start() is not reported
	 * as a new card.
	 */
	public void start() {
		if (mInputStream != null) {
			try {
                // Best-effort flush: reads only what is waiting, so it does not block when nothing
                // is.
                mInputStream.read(new byte[mInputStream.available()]);//读出所有内容，清空
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		startFlag = true;
	}

	/**
	 * Clearing runFlag lets the ReadThread loop end; the interrupt can cut short its 10 ms sleeps.
	 * Returns false only when closing the stream throws, and in that case the port stays open and
	 * powered.
	 */
	public boolean close() {
		if (mReadThread != null) {
			startFlag = false;
			runFlag = false;
			mReadThread.interrupt();
		}
		try {
			mInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		if (mSerialPort != null) {
			mSerialPort.close(Port);
			closePower();
			if (Port == 0) {
				mSerialPort.scaner_poweroff();
			}

		}


		return true;

	}

	private void closePower() {
		switch(Power){
			case 0:
				mSerialPort.power_3v3off();
				break;
			case 1:
				mSerialPort.power_5Voff();
				break;
			case 2:
				mSerialPort.scaner_poweroff();
				break;
			case 3:
				mSerialPort.psam_poweroff();
				break;
			case 4:
				mSerialPort.rfid_poweroff();
				break;
			default:
				break;
		}
	}

	private class ReadThread extends Thread {
		byte[] respBytes;
		byte buffer[];
		int size;
		int available;
		byte Code[] = new byte[4];

		@Override
		public void run() {
			super.run();
			// When startFlag is false the loop spins without reading or sleeping until start() or
			// close().
			while (runFlag) {// 线程开启就需要使用标签结束
				buffer = new byte[128];
				if (startFlag) {// 串口开启后，才进行读取信息
					if (mInputStream == null) {
						return;
					}
					respBytes = read();
					if (respBytes != null) {//如果读到的内容不为空
						String inforHex = handleData2hex(respBytes);//低频卡转hex码接受
						String inforDc;
						try {
							inforDc = handleData(respBytes);//低频卡接收
						} catch (NumberFormatException e) {
							inforDc = null;
						}

						// inforHex is non-null only for frames longer than 10 bytes, which keeps
						// checkByte's copy of indexes 1 to 10 in bounds. A failed hex parse leaves
						// inforDc null, so in decimal mode that frame is dropped.
						if (inforHex != null && checkByte(respBytes)) {
							if (Hex) {
								sendMSG(inforHex);
							} else if (inforDc != null) {
								sendMSG(inforDc);
							}
						}


					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		private void sendMSG(String inforDc) {//发送msg消息，并传递数据
			Bundle bundle = new Bundle();
			bundle.putString("data", inforDc);
			Message msg = new Message();
			msg.what = LF;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns bytes 3 to 10 of a frame that starts with 0x02 and is longer than 10 bytes, decoded
	 * with the platform charset; any other input gives null.
	 */
	private String handleData2hex(byte[] data) {
		String result = null;
		byte[] resultByte = new byte[8];
		if (data == null) {
			return result;
		}
		if (data[0] != 0x02){
			return result;
		}
			if (data.length > 10) {

				System.arraycopy(data, 3, resultByte, 0, 8);
				result = new String(resultByte);

		}

		return result;
	}

	/**
	 * Parses the same eight bytes as hex and prints them in decimal. For example "0000FFFF" gives
	 * 65535, which is padded to "0000065535". The largest value, "FFFFFFFF", is already ten
	 * digits, while results shorter than five digits are left unpadded. A non-hex field throws
	 * NumberFormatException to the caller.
	 */
	public static String handleData(byte[] data) {

		String result = null;
		byte[] resultByte = new byte[8];

		if (data == null) {
			return result;
		}
			if (data[0] != 0x02)
				return result;

			if (data.length > 10) {

				System.arraycopy(data, 3, resultByte, 0, 8);
				result = new String(resultByte);
				result = String.valueOf(Long.parseLong(result,16));
				switch(result.length()){//给字符串前加0，达到统一10字符长度的目的
					case 9:
						result = "0"+result;
						break;
					case 8:
						result = "00"+result;
						break;
					case 7:
						result = "000"+result;
						break;
					case 6:
						result = "0000"+result;
						break;
					case 5:
						result = "00000"+result;
						break;
					default:
						break;
				}
		}


		return result;
	}

	/**
	 * Takes ten bytes starting right after the 0x02 as US-ASCII text, under the same start-byte
	 * and length checks.
	 */
	private static String handleData2d(byte[] data) //采集到的数据是数字和大写字母的ASCII数值
	{
		String result = null;
		byte[] resultByte = new byte[10];
		if(data == null){
			return result;
		}
		if(data[0] != 0x02){
			return result;
		}
		else if(data.length>10){

			System.arraycopy(data, 1, resultByte, 0, 10);
			result = new String(resultByte, StandardCharsets.US_ASCII);

		}


		return result;
	}

	/**
	 * Reads whatever is available at that moment and keeps it only if it is longer than 3 bytes;
	 * otherwise it sleeps 10 ms and returns null, so a shorter chunk is discarded.
	 */
	private static byte[] read() {
		byte[] buffer = null;
		try {
			if (mInputStream.available() > 0) {
				int size = mInputStream.available();
				buffer = new byte[size];
				mInputStream.read(buffer);
				if (buffer.length > 3) {
					return buffer;

				}
			}
			Thread.sleep(10);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * True only if each of the ten bytes at indexes 1 to 10 appears in the checkByte list; the
	 * first byte that is not in the list ends the scan with false.
	 */
	private static boolean checkByte(byte[] data) {
		boolean flag = false;
		byte[] checkData = new byte[10];
		System.arraycopy(data, 1, checkData, 0, 10);
		byte checkByte[] = new byte[] { 0x30, 0x31, 0x32, 0x33, 0x34, 0x35,
				0x36, 0x37, 0x38, 0x39, 0x40, 0x41, 0x42, 0x43, 0x44, 0x45,
				0x46 };
		for (byte b : checkData) {
			flag = containsByte(b, checkByte);
			if (!flag) {
				break;
			}
		}
		return flag;
	}

	private static boolean containsByte(byte b, byte[] checkByte) {
		boolean flag = false;
		for (int i = 0; i < checkByte.length; i++) {
			if (b == checkByte[i]) {
				flag = true;
				break;
			}
		}
		return flag;
	}

}
