/*
 * Turns print, status, image-storage and card-reader requests into printer command byte sequences
 * and passes every one of them to a single ServiceManager, which owns the connection. Most methods
 * fill a ByteBuffer with command prefixes from Command, parameters and payload, then call
 * executeCommand with either raw bytes plus a flag supplied by the caller, or a PROCESS_* code
 * plus an int or byte payload. The only state kept here is the page-mode flag. setPageMode,
 * setStandardMode and formFeed change it, and it decides two things: whether text and 1D barcodes
 * get a security-code prefix, and whether the page-mode-only layout commands are sent at all. A
 * connect overload is expected to run before any command, and disconnect sends the ASB-disable
 * command before closing the link.
 */
package com.zebra.printer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zebra.printer.print.BarCodeManager;
import com.zebra.printer.print.BitmapManager;
import com.zebra.printer.property.CodePageManager;
import com.zebra.printer.service.ServiceManager;
import com.zebra.printer.utility.Command;
import com.zebra.printer.utility.TripleDes;

import java.nio.ByteBuffer;

/**
 * Apart from the constants, the instance holds only the page-mode flag and the ServiceManager, so
 * every request funnels through that one object.
 */
public class MobilePrinter {

    // Constants that indicate the current connection state
    public static final int STATE_NONE = 0; // we're doing nothing
    public static final int STATE_CONNECTING = 1; // now initiating an outgoing connection
    public static final int STATE_CONNECTED = 2; // now connected to a remote device
    
    
    
    public static final String TAG = "MobilePrinter";
    public static final boolean D = false;

    // Message types
    public static final int MESSAGE_DEVICE_SET = 7;
    
    /**
     * Message kinds for the Handler given to the constructor, numbered 1 to 8 together with
     * MESSAGE_DEVICE_SET above; they only need to be distinct.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    public static final int MESSAGE_LOG = 6;

    public static final int MESSAGE_PRINT_COMPLETE = 8;
    

    // Key names
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    //MSRトラックデータ用のキー
    public static final String MSR_TRACK1 = "msr_track1";
    public static final String MSR_TRACK2 = "msr_track2";
    public static final String MSR_TRACK3 = "msr_track3";
    public static final String NV_IMAGE_KEY_CODES = "nv_image_key_codes";
    public static final String EXECUTE_DIRECT_IO = "EXECUTE_DIRECT_IO";

    /**
     * Several status values share bits: 0x0C contains both 0x04 and 0x08, and 0x60 contains both
     * 0x20 and 0x40. A test like (status & STATUS_COVER_OPEN) is therefore also true for
     * STATUS_PAPER_NEAR_END, so compare against the full mask.
     */
    public static final int STATUS_NORMAL = 0x00;
    public static final int STATUS_PAPER_NEAR_END = 0x0C;
    public static final int STATUS_PRINTING_STOPPED = 0x20;
    public static final int STATUS_PAPER_FED = 0x08;
    public static final int STATUS_COVER_OPEN = 0x04;
    public static final int STATUS_ERROR_OCCURRED = 0x40;
    public static final int STATUS_PAPER_NOT_PRESENT = 0x60;

    /**
     * Battery levels are consecutive codes 0x30 to 0x33 rather than bit flags, so they are
     * compared by equality.
     */
    public static final int STATUS_BATTERY_FULL = 0x30;
    public static final int STATUS_BATTERY_HIGH = 0x31;
    public static final int STATUS_BATTERY_MIDDLE = 0x32;
    public static final int STATUS_BATTERY_LOW = 0x33;

    /**
     * Selects what ServiceManager.executeCommand(int, ...) performs. The numbers are not
     * contiguous: 7, 8 and 10 to 17 are absent, and 18 is declared after 21.
     */
    public static final int PROCESS_NONE = 0;//処理がない時
    public static final int PROCESS_RESPONSE = 1;//応答を受信する処理（プリンタ応答）
    public static final int PROCESS_GET_STATUS = 2;//ステータスを取得する処理
    public static final int PROCESS_GET_STATUS1 = 3;//プリンタ状態１を取得する処理
    public static final int PROCESS_GET_STATUS2 = 4;//プリンタ状態２を取得する処理
    public static final int PROCESS_GET_PRINTER_ID = 5;//プリンタＩＤ処理
    public static final int PROCESS_AUTO_STATUS_BACK = 6;//ＡＳＢ処理
    public static final int PROCESS_EXECUTE_DIRECT_IO = 9;//ダイレクトI/O実行
    public static final int PROCESS_DEFINE_NV_IMAGE = 19;//ＮＶイメージ登録
    public static final int PROCESS_REMOVE_NV_IMAGE = 20;//ＮＶイメージ削除
    public static final int PROCESS_UPDATE_FIRMWARE = 21;//ファームウェア更新
    public static final int PROCESS_GET_NV_IMAGE_KEY_CODES = 18;//ＮＶイメージのキーコードを取得
    public static final int PROCESS_CONNECTED = 22;//プリンタと接続された場合のみ、使用可能機能
    public static final int PROCESS_MSR_TRACK = 23;//MSR読み込み処理
    public static final int PROCESS_GET_MSR_MODE = 24;//MSRのモード取得
    public static final int PROCESS_GET_BATTERY_STATUS = 25;//バッテリー状態の取得
    public static final int PROCESS_GET_MSR_ENCRYPTION = 26;//トリプルデス設定情報を取得
    public static final int PROCESS_SET_MSR_ENCRYPTION = 27;//トリプルデス設定情報を変更
    public static final int PROCESS_GET_SENTINEL_CHARACTER1 = 28;//Trac01のセンチネルキャラクターを取得
    public static final int PROCESS_GET_SENTINEL_CHARACTER2 = 29;//Trac02のセンチネルキャラクターを取得 
    public static final int PROCESS_GET_SENTINEL_CHARACTER3 = 30;//Trac03のセンチネルキャラクターを取得    
    public static final int PROCESS_PRIVATE_GET_MSR_ENCRYPTION = 31;//自身の処理のためのトリプルデス状態
    
    
    /**
     * Passed unchanged as hriType to BarCodeManager.get1DBarCode.
     */
    public static final int HRI_CHARACTER_NOT_PRINTED = 0;
    public static final int HRI_CHARACTERS_ABOVE_BAR_CODE = 1;
    public static final int HRI_CHARACTERS_BELOW_BAR_CODE = 2;
    public static final int HRI_CHARACTERS_ABOVE_AND_BELOW_BAR_CODE = 3;

    /**
     * These values are OR-able flags. FONT_A is 0, so it is the fallback when no font bit is set.
     * printText tests FONT_B before FONT_C and UNDERLINE1 before UNDERLINE2, so 0x3 prints font B
     * and 0xC prints the 1-dot underline.
     */
    public static final int TEXT_ATTRIBUTE_FONT_A = 0x0;
    public static final int TEXT_ATTRIBUTE_FONT_B = 0x1;
    public static final int TEXT_ATTRIBUTE_FONT_C = 0x2;
    public static final int TEXT_ATTRIBUTE_UNDERLINE1 = 0x4;
    public static final int TEXT_ATTRIBUTE_UNDERLINE2 = 0x8;
    public static final int TEXT_ATTRIBUTE_EMPHASIZED = 0x10;
    public static final int TEXT_ATTRIBUTE_REVERSE = 0x20;
    
    /**
     * Horizontal size sits in the high nibble and vertical size in the low nibble, so OR one of
     * each into a single byte. For example, HORIZONTAL2 | VERTICAL3 = 0x10 | 0x02 = 0x12, which
     * printText sends right after CHARACTER_SIZE.
     */
    public static final int TEXT_SIZE_HORIZONTAL1 = 0x00;
    public static final int TEXT_SIZE_HORIZONTAL2 = 0x10;
    public static final int TEXT_SIZE_HORIZONTAL3 = 0x20;
    public static final int TEXT_SIZE_HORIZONTAL4 = 0x30;
    public static final int TEXT_SIZE_HORIZONTAL5 = 0x40;
    public static final int TEXT_SIZE_HORIZONTAL6 = 0x50;
    public static final int TEXT_SIZE_HORIZONTAL7 = 0x60;
    public static final int TEXT_SIZE_HORIZONTAL8 = 0x70;
    
    public static final int TEXT_SIZE_VERTICAL1 = 0x00;
    public static final int TEXT_SIZE_VERTICAL2 = 0x01;
    public static final int TEXT_SIZE_VERTICAL3 = 0x02;
    public static final int TEXT_SIZE_VERTICAL4 = 0x03;
    public static final int TEXT_SIZE_VERTICAL5 = 0x04;
    public static final int TEXT_SIZE_VERTICAL6 = 0x05;
    public static final int TEXT_SIZE_VERTICAL7 = 0x06;
    public static final int TEXT_SIZE_VERTICAL8 = 0x07;

    public static final int ALIGNMENT_LEFT = 0;
    public static final int ALIGNMENT_CENTER = 1;
    public static final int ALIGNMENT_RIGHT = 2;

    /**
     * Selectors for getPrinterId. The first three are small numbers and the rest are ASCII
     * letters, so both ranges reach the printer as the int argument of PROCESS_GET_PRINTER_ID.
     */
    public static final int PRINTER_ID_MODEL_ID = 1;
    public static final int PRINTER_ID_TYPE_ID = 2;
    public static final int PRINTER_ID_FEATURE_ID = 3;
    public static final int PRINTER_ID_FIRMWARE_VERSION = 'A';
    public static final int PRINTER_ID_MANUFACTURER = 'B';
    public static final int PRINTER_ID_PRINTER_MODEL = 'C';
    public static final int PRINTER_ID_CODE_PAGE = 'E';

    /**
     * AUTO_STATUS_NO_PAPER (0x0C) includes the AUTO_STATUS_OFF_LINE bit (0x08), so a masked test
     * for off-line is also true when paper is out.
     */
    public static final int AUTO_STATUS_UNRECOVERABLE_ERROR = 0x02;
    public static final int AUTO_STATUS_AUTO_RECOVERABLE_ERROR = 0x04;
    public static final int AUTO_STATUS_OFF_LINE = 0x08;
    public static final int AUTO_STATUS_NO_PAPER = 0x0C;
    public static final int AUTO_STATUS_COVER_OPEN = 0x20;
    public static final int AUTO_STATUS_PAPER_FED = 0x40;

    public static final int DIRECTION_LEFT_TO_RIGHT = 0;
    public static final int DIRECTION_BOTTOM_TO_TOP = 1;
    public static final int DIRECTION_RIGHT_TO_LEFT = 2;
    public static final int DIRECTION_TOP_TO_BOTTOM = 3;

    //バーコードの種類
    public static final int BAR_CODE_UPC_A  = 'A';
    /**
     * print1dBarcode forwards only the types 'A' to 'I'; any other barcodeType falls out of its
     * switch and nothing is sent.
     */
    public static final int BAR_CODE_UPC_E  = 'B';
    public static final int BAR_CODE_EAN13  = 'C';
    public static final int BAR_CODE_EAN8   = 'D';
    public static final int BAR_CODE_CODE39 = 'E';
    public static final int BAR_CODE_ITF    = 'F';
    public static final int BAR_CODE_CODABAR= 'G';
    public static final int BAR_CODE_CODE93 = 'H';
    public static final int BAR_CODE_CODE128= 'I';
    
    //========================================================================================
    
    public static final int QR_CODE_MODEL1  = '1';
    public static final int QR_CODE_MODEL2  = '2';
    
    //========================================================================================
    
    public static final int MAXI_CODE_MODE2 = '2';
    /**
     * Passed as the model argument to BarCodeManager.getMaxiCode.
     */
    public static final int MAXI_CODE_MODE3 = '3';
    public static final int MAXI_CODE_MODE4 = '4';
    
    
    //========================================================================================

    /**
     *  MSR読み取り用のモードチェック定数定義
     */
    
    //MSR Mode Check
    public static final int MSR_MODE_TRACK123_COMMAND = 'A';
    public static final int MSR_MODE_TRACK1_AUTO = 'B';
    public static final int MSR_MODE_TRACK2_AUTO = 'C';
    public static final int MSR_MODE_TRACK3_AUTO = 'D';
    public static final int MSR_MODE_TRACK12_AUTO = 'E';
    public static final int MSR_MODE_TRACK23_AUTO = 'F';
    public static final int MSR_MODE_TRACK123_AUTO = 'G';
    public static final int MSR_MODE_NOT_USED = 'H'; //MSR機能未使用
    
    /**
     * Width selectors shared by the bitmap and NV-image methods. FULL (-1) becomes the printer's
     * maximum width. NONE (0), or any other negative value, becomes the bitmap's own width. The
     * result is then clamped to the maximum.
     */
    public static final int BITMAP_WIDTH_FULL = -1;
    public static final int BITMAP_WIDTH_NONE = 0;

    /**
     * Table numbers sent as the single byte after CHARACTER_CODE_PAGE in setCodePage. They are
     * grouped by name, not ordered by value.
     */
    public static final byte CODE_PAGE_1251_CYRILLIC = 28;
    public static final byte CODE_PAGE_1252_LATIN1 = 16;
    public static final byte CODE_PAGE_1253_GREEK = 24;
    public static final byte CODE_PAGE_1254_TURKISH = 25;
    public static final byte CODE_PAGE_1255_HEBREW_NEW_CODE = 33;
    public static final byte CODE_PAGE_1256_ARABIC = 40;
    public static final byte CODE_PAGE_1257_BALTIC = 26;
    public static final byte CODE_PAGE_1258_VIETNAM = 41;
    public static final byte CODE_PAGE_437_THAI14 = 31;
    public static final byte CODE_PAGE_437_USA = 0;
    public static final byte CODE_PAGE_737_GREEK = 29;
    public static final byte CODE_PAGE_775_BALTIC = 30;
    public static final byte CODE_PAGE_850_MULTILINGUAL = 2;
    public static final byte CODE_PAGE_852_LATIN2 = 18;
    public static final byte CODE_PAGE_855_CYRILLIC = 36;
    public static final byte CODE_PAGE_857_TURKISH = 37;
    public static final byte CODE_PAGE_858_EURO = 19;
    public static final byte CODE_PAGE_860_PORTUGUESE = 3;
    public static final byte CODE_PAGE_862_HEBREW_DOS_CODE = 21;
    public static final byte CODE_PAGE_863_CANADIAN_FRENCH = 4;
    public static final byte CODE_PAGE_864_ARABIC = 22;
    public static final byte CODE_PAGE_865_NORDIC = 5;
    public static final byte CODE_PAGE_866_CYRILLIC2 = 17;
    public static final byte CODE_PAGE_928_GREEK = 38;
    public static final byte CODE_PAGE_FARSI = 27;
    public static final byte CODE_PAGE_KATAKANA = 1;
    public static final byte CODE_PAGE_KHMER_CAMBODIA = 42;
    public static final byte CODE_PAGE_THAI11 = 34;
    public static final byte CODE_PAGE_THAI16 = 39;
    public static final byte CODE_PAGE_THAI18 = 35;
    public static final byte CODE_PAGE_THAI42 = 23;

    /**
     * ページモードかどうか
     */
    private boolean mIsPageMode;
    /**
     * Created once in the constructor; every public method here delegates transport and replies to
     * it.
     */
    private ServiceManager mServiceManager;

    /**
     * Only builds the ServiceManager; no connection is opened until one of the connect overloads
     * is called.
     */
    public MobilePrinter(Context context, Handler handler, Looper looper) {
    	mServiceManager = new ServiceManager(context, handler, looper);
    }

    /*************************************************************************/    
    //ここから public
    //Bluetooth新デバイスを探す
    public void findBluetoothPrinters(){
    	mServiceManager.findBluetoothPrinters();
    }
    
    //番号選択で連結　そして連結後呼び出し
    public void connect(String args_address) {
    	mServiceManager.connect(args_address);
    }
    
    //IPアドレスで連結
    public void connect(String args_ipAddress, int args_port, int args_timeout) {
    	mServiceManager.connect(args_ipAddress, args_port, args_timeout);
    }
    
    //USBでの連結
    public void connect() {
    	mServiceManager.connect();
    }

    //プリンタとの連結を解除
    public void disconnect() {
        // ASB is turned off first, while the link is still up, so the disable command can still be
        // sent before the connection is closed.
        automateStatusBack(false); //ASBを無効にする
        mServiceManager.disconnect();
    }
    
    /**
     * プリンタステータス取得
     */
    
    public void getStatus(){
    	// Uses PROCESS_GET_STATUS1 rather than PROCESS_GET_STATUS, with 0 as the payload. Nothing
    	// is returned here; any reply is handled on the ServiceManager side.
    	mServiceManager.executeCommand(PROCESS_GET_STATUS1, 0);
    }
    
    public void getBatteryStatus(){
    	mServiceManager.executeCommand(PROCESS_GET_BATTERY_STATUS, 0);
    }

    //Initializationコマンドを送る
	public void initialize() {
        // Sent as a raw command with the flag false, as are the other mode commands below.
        mServiceManager.executeCommand(Command.INITIALIZATION, false);
    }

    /**
	 * ダイレクトI/O
	 * @param data
	 * @param restoreAsb
	 */
    public void executeDirectIo(byte[] data, boolean restoreAsb) {
    	// Null or empty data is dropped silently. With restoreAsb the bytes go through the
    	// PROCESS_EXECUTE_DIRECT_IO code; otherwise they are sent as a plain raw command with the
    	// flag false.
    	if ((data != null) && (data.length != 0)) {
    		if (restoreAsb) {
    			mServiceManager.executeCommand(PROCESS_EXECUTE_DIRECT_IO, data);
    		} else {
    			mServiceManager.executeCommand(data, false);
    		}
    	}
    }

    /**
     * Text printing method
     * @param str
     * @param alignment(int)←文字列　左右中央
     * @param attribute(int)
     * @param textSize(int)
     * @param asb ASB
     */
	public void printText(String str, int alignment, int attribute, int textSize, boolean asb) {
        // A null string sends nothing; an empty string still prints the attribute prefix and a
        // bare newline.
        if (str == null) {
            return;
        }
        
        //おそらく文字列は言語によってByte数が違うためその数を数えてよる必要がある
        byte[] data = CodePageManager.getBytes(str, mServiceManager.getCodePage());
        byte[] secureCode = null;
        
        // The size is counted using one variant of each setting (LEFT, FONT_A, the *_OFF forms).
        // Any variant chosen below must have that same length, or put overflows the buffer or
        // leaves zero bytes in it. The two +1 terms are the size byte and the trailing newline.
        int allocSize = Command.ALIGNMENT_LEFT.length
                        + Command.DEVICE_FONT_A.length 
                        + Command.UNDERLINE_OFF.length 
                        + Command.EMPHASIZED_OFF.length 
                        + Command.REVERSE_OFF.length 
                        + Command.CHARACTER_SIZE.length 
                        + 1
                        + data.length
                        + 1;
    	
        // In standard mode a security code is prepended; in page mode it is left out. The code is
        // fetched once and reused for both the size and the put.
        if (!mIsPageMode) {
            secureCode = com.zebra.printer.property.SecurityManager.getSecurityCode();
            allocSize += secureCode.length; 
        }
        // array() returns the whole backing array, so the puts below must fill exactly allocSize
        // bytes.
        ByteBuffer allocBuff = ByteBuffer.allocate(allocSize);
        
        if (!mIsPageMode) {
        	//サイン番号をつける
            allocBuff.put(secureCode);
        }
        
        //位置合わせをする
        if (alignment == ALIGNMENT_CENTER) {
        	allocBuff.put(Command.ALIGNMENT_CENTER);
        } else if (alignment == ALIGNMENT_RIGHT) {
        	allocBuff.put(Command.ALIGNMENT_RIGHT);
        } else {
        	allocBuff.put(Command.ALIGNMENT_LEFT);
        }
        
        //ATTRIBUTEをコントロールする命令組
        //1段目
        if ((attribute & TEXT_ATTRIBUTE_FONT_B) == TEXT_ATTRIBUTE_FONT_B) {
        	allocBuff.put(Command.DEVICE_FONT_B);
        } else if ((attribute & TEXT_ATTRIBUTE_FONT_C) == TEXT_ATTRIBUTE_FONT_C) {
        	allocBuff.put(Command.DEVICE_FONT_C);
        } else {
        	allocBuff.put(Command.DEVICE_FONT_A);
        }
        
        //2段目
        if ((attribute & TEXT_ATTRIBUTE_UNDERLINE1) == TEXT_ATTRIBUTE_UNDERLINE1) {
            allocBuff.put(Command.UNDERLINE_1DOT_THICK);
        } else if ((attribute & TEXT_ATTRIBUTE_UNDERLINE2) == TEXT_ATTRIBUTE_UNDERLINE2) {
        	allocBuff.put(Command.UNDERLINE_2DOT_THICK);
        } else {
        	allocBuff.put(Command.UNDERLINE_OFF);
        }
        
        //3段目
        if ((attribute & TEXT_ATTRIBUTE_EMPHASIZED) == TEXT_ATTRIBUTE_EMPHASIZED) {
        	allocBuff.put(Command.EMPHASIZED_ON);
        } else {
        	allocBuff.put(Command.EMPHASIZED_OFF);
        }
        
        //4段目
        if ((attribute & TEXT_ATTRIBUTE_REVERSE) == TEXT_ATTRIBUTE_REVERSE) {
        	allocBuff.put(Command.REVERSE_ON);
        } else {
        	allocBuff.put(Command.REVERSE_OFF);
        }
        
        allocBuff.put(Command.CHARACTER_SIZE);
        // Only the low 8 bits of textSize survive the cast, which holds both size nibbles.
        allocBuff.put((byte) textSize);
        allocBuff.put(data);
        // The newline ends the line, so each call prints exactly one line.
        allocBuff.put((byte) '\n');
        mServiceManager.executeCommand(allocBuff.array(), asb);
    }

    public void print1dBarcode(String barcodeData, int barcodeType,int width, int height, int hriType, int hriSize, boolean restoreAsb) {
        // Null or empty data is ignored, and so is any barcodeType outside the case list.
        if ((barcodeData == null) || (barcodeData.length() == 0)) return;
        switch (barcodeType) {
        case BAR_CODE_UPC_A: case BAR_CODE_UPC_E:case BAR_CODE_EAN13:
        case BAR_CODE_EAN8:  case BAR_CODE_CODE39:case BAR_CODE_ITF:
        case BAR_CODE_CODABAR:case BAR_CODE_CODE93:case BAR_CODE_CODE128:
        	byte[] secureCode = null;
            // String.getBytes uses the platform default charset, not the printer code page that
            // printText uses.
            byte[] barcode = BarCodeManager.get1DBarCode(barcodeData.getBytes(), barcodeType, width, height, hriType, hriSize);
            int length = barcode.length;
            // Same rule as printText: the security prefix is added only outside page mode.
            if (!mIsPageMode) {
                secureCode = com.zebra.printer.property.SecurityManager.getSecurityCode();
                length += secureCode.length; 
            }
            ByteBuffer buff = ByteBuffer.allocate(length);
            if (!mIsPageMode) {
            	buff.put(secureCode);
            }
            buff.put(barcode);
            mServiceManager.executeCommand(buff.array(), restoreAsb);
        }
    }
    
    /**
     * There is no null check here, so a null barcodeData throws NullPointerException at getBytes.
     * No security prefix is added, and the buffer assumes every alignment command is as long as
     * ALIGNMENT_LEFT.
     */
    public void printPdf417(String barcodeData, int alignment, int rows, int columns, boolean restoreAsb) {
        byte[] barcode = BarCodeManager.getPdf417(barcodeData.getBytes(), rows, columns);
        
        int length = Command.ALIGNMENT_LEFT.length + barcode.length;
        
        ByteBuffer buff = ByteBuffer.allocate(length);
        
        switch (alignment) {
        case ALIGNMENT_LEFT: 	 buff.put(Command.ALIGNMENT_LEFT); 	  break;
        case ALIGNMENT_CENTER: 	 buff.put(Command.ALIGNMENT_CENTER);  break;
        case ALIGNMENT_RIGHT: 	 buff.put(Command.ALIGNMENT_RIGHT);   break;
        default: 		 		 buff.put(Command.ALIGNMENT_LEFT); 		
        }
        
        buff.put(barcode);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    /**
     * Built the same way as printPdf417: an alignment command followed by the encoded symbol. An
     * unknown alignment value falls back to left.
     */
    public void printQrCode(String barcodeData, int alignment, int model, int errorLevel, boolean restoreAsb) {
        byte[] barcode = BarCodeManager.getQrCode(barcodeData.getBytes(), model, errorLevel);
        int length = Command.ALIGNMENT_LEFT.length + barcode.length;
        
        ByteBuffer buff = ByteBuffer.allocate(length);
        
        switch (alignment) {
        case ALIGNMENT_LEFT:     buff.put(Command.ALIGNMENT_LEFT);    break;
        case ALIGNMENT_CENTER:   buff.put(Command.ALIGNMENT_CENTER);  break;
        case ALIGNMENT_RIGHT:    buff.put(Command.ALIGNMENT_RIGHT);   break;
        default:                 buff.put(Command.ALIGNMENT_LEFT);
        }
        
        buff.put(barcode);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    /**
     * Same layout as the other 2D symbols; model takes one of the MAXI_CODE_MODE* characters.
     */
    public void printMaxiCode(String barcodeData, int alignment, int model, boolean restoreAsb) {
        byte[] barcode = BarCodeManager.getMaxiCode(barcodeData.getBytes(), model);
        
        int length = Command.ALIGNMENT_LEFT.length + barcode.length;
        
        ByteBuffer buff = ByteBuffer.allocate(length);
        
        switch (alignment) {
        case ALIGNMENT_LEFT: 	 buff.put(Command.ALIGNMENT_LEFT);   break;
        case ALIGNMENT_CENTER:   buff.put(Command.ALIGNMENT_CENTER); break;
        case ALIGNMENT_RIGHT:  	 buff.put(Command.ALIGNMENT_RIGHT);  break;
        default:			  	 buff.put(Command.ALIGNMENT_LEFT);
        }
        
        buff.put(barcode);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    /**
     * Same layout as the other 2D symbols; rows is passed straight to
     * BarCodeManager.getDataMatrix.
     */
    public void printDataMatrix(String barcodeData, int alignment, int rows, boolean restoreAsb) {
        byte[] barcode = BarCodeManager.getDataMatrix(barcodeData.getBytes(), rows);
        
        int length = Command.ALIGNMENT_LEFT.length + barcode.length;
        
        ByteBuffer buff = ByteBuffer.allocate(length);
        
        switch (alignment) {
        case ALIGNMENT_LEFT:    buff.put(Command.ALIGNMENT_LEFT);   break;
        case ALIGNMENT_CENTER:  buff.put(Command.ALIGNMENT_CENTER); break;
        case ALIGNMENT_RIGHT:   buff.put(Command.ALIGNMENT_RIGHT);  break;
        default: 				buff.put(Command.ALIGNMENT_LEFT);
        }
        
        buff.put(barcode);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    
    /**
     * One byte of space per line, and LINE_FEED is put once per line. lines = 0 sends an empty
     * array, and a negative count makes ByteBuffer.allocate throw IllegalArgumentException.
     */
    public void lineFeed(int lines, boolean restoreAsb) {
        ByteBuffer buff = ByteBuffer.allocate(lines);
        
        for (int i = 0; i < lines; i++) {
        	buff.put(Command.LINE_FEED);
        }
        
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    //パスを入力して画像を入れ込む
    public void printBitmap(String filePath, int alignment, int byteWidth, int threshold, boolean restoreAsb) {
        if (filePath == null) {
        	return;
        }
        
        // Decodes at full resolution (sample size 1) into RGB_565. decodeFile returns null for an
        // unreadable file, and the Bitmap overload then returns without sending.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        
        printBitmap(bitmap, alignment, byteWidth, threshold, restoreAsb);
    }

    
    public void printBitmap(Bitmap bitmap, int alignment, int setByteWidth, int threshold, boolean restoreAsb) {
        if (bitmap == null) {
        	return;
        }
        
        int byteWidth;
        // Resolving the width. For example, if getMaxWidth returns 576: setByteWidth -1 gives 576;
        // 0 with an 800-pixel-wide bitmap gives 800, which is clamped to 576; 300 stays 300.
        int maxByteWidth = mServiceManager.getMaxWidth();
        int currentByteWidth = setByteWidth;
        
        //印刷最大幅を超えないように幅を決める
        if (currentByteWidth == BITMAP_WIDTH_FULL) {
        	currentByteWidth = maxByteWidth;
        } else if ((currentByteWidth == BITMAP_WIDTH_NONE) || (currentByteWidth < 0)) {
        	currentByteWidth = bitmap.getWidth();
        }
        
        byteWidth = (currentByteWidth > maxByteWidth) ? maxByteWidth : currentByteWidth;
        byte[] data;
        
        // A conversion failure is logged and nothing is sent. The last argument 0 differs from the
        // 24 used by printDotMatrixBitmap.
        try {
            data = BitmapManager.bitmap2printerData(bitmap, byteWidth, threshold, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return;
        }
        
        // The height is measured for the chosen width, so it matches the rows in data.
        int byteHeight = BitmapManager.getBitmapHeight(bitmap, byteWidth);
        // The four extra bytes hold the width and height as low byte then high byte.
        ByteBuffer buff = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length 
        									  + Command.RASTER_BIT_IMAGE_NORMAL.length 
        									  + 4 
        									  + data.length);

        switch (alignment) {
        case ALIGNMENT_LEFT:    buff.put(Command.ALIGNMENT_LEFT);   break;
        case ALIGNMENT_CENTER:  buff.put(Command.ALIGNMENT_CENTER); break;
        case ALIGNMENT_RIGHT:   buff.put(Command.ALIGNMENT_RIGHT);  break;
        default: buff.put(Command.ALIGNMENT_LEFT);
        }
        
        buff.put(Command.RASTER_BIT_IMAGE_NORMAL);
        // Width in bytes is split into low and high bytes. For example, a width of 72 becomes 72,
        // 0, and a height of 300 becomes 44, 1.
        buff.put((byte) (BitmapManager.bytesOfWidth(byteWidth) % 256));
        buff.put((byte) (BitmapManager.bytesOfWidth(byteWidth) / 256));
        buff.put((byte) (byteHeight % 256));
        buff.put((byte) (byteHeight / 256));
        buff.put(data);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    public void printDotMatrixBitmap(String filePath, int alignment, int byteWidth, int threshold, boolean restoreAsb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
        // No null-path check is made here; a failed decode gives a null Bitmap, which the overload
        // ignores.
        printDotMatrixBitmap(bitmap, alignment, byteWidth, threshold, restoreAsb);
    }

    public void printDotMatrixBitmap(Bitmap bitmap, int alignment, int setByteWidth, int threshold, boolean restoreAsb) {
        if (bitmap == null) {
        	return;
        }
        
        int byteWidth;
        int maxByteWidth = mServiceManager.getMaxWidth();
        int currentByteWidth = setByteWidth;
        
        if (currentByteWidth == BITMAP_WIDTH_FULL) {
        	currentByteWidth = maxByteWidth;
        } else if ((currentByteWidth == BITMAP_WIDTH_NONE) || (currentByteWidth < 0)) {
        	currentByteWidth = bitmap.getWidth();
        }
        
        byteWidth = (currentByteWidth > maxByteWidth) ? maxByteWidth : currentByteWidth;
        byte[] data;
        
        try {
            // Mode 24 is requested, and no raster header or size bytes are added, so data is sent
            // right after the alignment command.
            data = BitmapManager.bitmap2printerData(bitmap, byteWidth, threshold, 24);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return;
        }
        
        ByteBuffer buff = ByteBuffer.allocate(Command.ALIGNMENT_LEFT.length + data.length);

        switch (alignment) {
        case ALIGNMENT_LEFT: 	 buff.put(Command.ALIGNMENT_LEFT);   break;
        case ALIGNMENT_CENTER:   buff.put(Command.ALIGNMENT_CENTER); break;
        case ALIGNMENT_RIGHT:    buff.put(Command.ALIGNMENT_RIGHT);  break;
        default: 				 buff.put(Command.ALIGNMENT_LEFT);
        }
        
        buff.put(data);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    public void defineNvImage(String filepath, int byteWidth, int applyDither, int imageIndex) {
        if (filepath == null) {
        	return;
        }
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(filepath, options);
        // Decodes like printBitmap; a null bitmap from a bad path makes the overload return.
        defineNvImage(bitmap, byteWidth, applyDither, imageIndex);
    }

    public void defineNvImage(Bitmap bitmap, int setByteWidth, int applyDither, int imageIndex) {
        if (bitmap == null) {
        	return;
        }
        
        int byteWidth;
        int maxByteWidth = mServiceManager.getMaxWidth();
        int currentByteWidth = setByteWidth;
        
        if (currentByteWidth == BITMAP_WIDTH_FULL) {
        	currentByteWidth = maxByteWidth;
        } else if ((currentByteWidth == BITMAP_WIDTH_NONE) || (currentByteWidth < 0)) {
        	currentByteWidth = bitmap.getWidth();
        }
        
        byteWidth = (currentByteWidth > maxByteWidth) ? maxByteWidth : currentByteWidth;
        byte[] data;
        
        try {
            // applyDither is passed in the slot that printBitmap uses for threshold.
            data = BitmapManager.bitmap2printerData(bitmap, byteWidth, applyDither, 0);
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
            return;
        }
        
        int byteHeight = BitmapManager.getBitmapHeight(bitmap, byteWidth);
        // Layout: definition prefix, 2-byte length, function prefix, two ASCII index digits, the
        // byte 1, width and height (2 bytes each), the byte '1', then the image data.
        ByteBuffer buff = ByteBuffer.allocate(Command.NV_IMAGE_DEFINITION.length
        									  + 2
        									  + Command.NV_IMAGE_DEFINITION_FUNCTION.length
        									  + 2
        									  + 1
        									  + 4
        									  + 1
        									  + data.length);
        
        buff.put(Command.NV_IMAGE_DEFINITION);
        // The length field is data.length - 5, low byte first. For example, data.length 1205 gives
        // 1200, sent as 176, 4.
        buff.put((byte) ((data.length - 5) % 256));
        buff.put((byte) ((data.length - 5) / 256));
        buff.put(Command.NV_IMAGE_DEFINITION_FUNCTION);
        // The index is sent as two ASCII decimal digits, so 7 becomes '0','7' and 42 becomes
        // '4','2'. Only 0 to 99 produce two digit characters.
        buff.put((byte) (imageIndex / 10 + '0'));
        buff.put((byte) (imageIndex % 10 + '0'));
        buff.put((byte) 1);
        // The raw byteWidth is written here, while printBitmap writes
        // BitmapManager.bytesOfWidth(byteWidth).
        buff.put((byte) (byteWidth % 256));
        buff.put((byte) (byteWidth / 256));
        buff.put((byte) (byteHeight % 256));
        buff.put((byte) (byteHeight / 256));
        buff.put((byte) '1');
        buff.put(data);
        // Sent through the PROCESS_DEFINE_NV_IMAGE code rather than as a raw command, so no ASB
        // flag applies.
        mServiceManager.executeCommand(PROCESS_DEFINE_NV_IMAGE, buff.array());
    }

    public void printNvImage(int imageIndex, boolean restoreAsb) {
    	// The index uses the same two-digit encoding as defineNvImage, placed between the print
    	// prefix and footer.
    	ByteBuffer buff = ByteBuffer.allocate(Command.NV_IMAGE_PRINT.length + 2 + Command.NV_IMAGE_PRINT_FOOTER.length);
    	
        buff.put(Command.NV_IMAGE_PRINT);
        buff.put((byte) (imageIndex / 10 + '0'));
        buff.put((byte) (imageIndex % 10 + '0'));
        buff.put(Command.NV_IMAGE_PRINT_FOOTER);
        mServiceManager.executeCommand(buff.array(), restoreAsb);
    }

    public void removeNvImage(int imageIndex) {
    	// Removes a single slot by its two-digit index through PROCESS_REMOVE_NV_IMAGE.
    	ByteBuffer buff = ByteBuffer.allocate(Command.NV_IMAGE_REMOVAL.length + 2);
    	
        buff.put(Command.NV_IMAGE_REMOVAL);
        buff.put((byte) (imageIndex / 10 + '0'));
        buff.put((byte) (imageIndex % 10 + '0'));
        mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, buff.array());
    }

    public void removeAllNvImage() {
        // Uses the same process code as removeNvImage, but with a fixed command that needs no
        // index.
        mServiceManager.executeCommand(PROCESS_REMOVE_NV_IMAGE, Command.NV_IMAGE_ALL_REMOVAL);
    }

    public void getDefinedNvImageKeyCodes() {
        mServiceManager.executeCommand(PROCESS_GET_NV_IMAGE_KEY_CODES, 0);
    }

    public void setCodePage(int codePage) {
    	// codePage is cast to one byte, so it should be one of the CODE_PAGE_* values. It is sent
    	// as a raw command with the flag false.
    	ByteBuffer buff = ByteBuffer.allocate(Command.CHARACTER_CODE_PAGE.length + 1);
        buff.put(Command.CHARACTER_CODE_PAGE);
        buff.put((byte) codePage);
        mServiceManager.executeCommand(buff.array(), false);
    }

    public void getPrinterId(int id) {
        // id is one of the PRINTER_ID_* selectors, passed as the int payload.
        mServiceManager.executeCommand(PROCESS_GET_PRINTER_ID, id);
    }

    public void automateStatusBack(boolean enable) {
        // Both branches send a fixed raw command with the flag false; disconnect relies on the
        // disable branch.
        if (enable) {
        	mServiceManager.executeCommand(Command.ENABLE_ASB, false);
        } else {
        	mServiceManager.executeCommand(Command.DISABLE_ASB, false);
        }
    }

    public void formFeed(boolean needsPaperFeed) {
        // A form feed ends page mode here, so later text and 1D barcodes get the security prefix
        // again. needsPaperFeed is passed as the command flag.
        if (mIsPageMode) {
        	mIsPageMode = false;
        }
        mServiceManager.executeCommand(Command.FORM_FEED, needsPaperFeed);
    }

    public void setPageMode() {
        // The flag is set before the command is sent, so layout calls made right after this one
        // are already accepted.
        mIsPageMode = true;
        mServiceManager.executeCommand(Command.PAGE_MODE, false);
    }

    public void setStandardMode() {
        mIsPageMode = false;
        mServiceManager.executeCommand(Command.STANDARD_MODE, false);
    }

    public void setPrintArea(int printStartPoint, int VerticalPrintStartPoint, int width, int height) {
        // Ignored outside page mode. The four values go out as little-endian 16-bit pairs in the
        // order x, y, width, height; for example, a width of 384 becomes 128, 1. Values should
        // stay within 0 to 65535.
        if (mIsPageMode) {
        	ByteBuffer buff = ByteBuffer.allocate(Command.PRINT_AREA.length + 8);
            buff.put(Command.PRINT_AREA);
            buff.put((byte) (printStartPoint % 256));
            buff.put((byte) (printStartPoint / 256));
            buff.put((byte) (VerticalPrintStartPoint % 256));
            buff.put((byte) (VerticalPrintStartPoint / 256));
            buff.put((byte) (width % 256));
            buff.put((byte) (width / 256));
            buff.put((byte) (height % 256));
            buff.put((byte) (height / 256));
            mServiceManager.executeCommand(buff.array(), false);
        }
    }

    public void setPrintDirection(int direction) {
        // Does nothing outside page mode; an unknown direction falls back to left-to-right.
        if (mIsPageMode) {
            switch (direction) {
            case DIRECTION_LEFT_TO_RIGHT:  mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false); break;
            case DIRECTION_BOTTOM_TO_TOP: 	mServiceManager.executeCommand(Command.PRINT_DIRECION_BOTTOM_TO_TOP, false); break;
            case DIRECTION_RIGHT_TO_LEFT: 	mServiceManager.executeCommand(Command.PRINT_DIRECION_RIGHT_TO_LEFT, false); break;
            case DIRECTION_TOP_TO_BOTTOM: 	mServiceManager.executeCommand(Command.PRINT_DIRECION_TOP_TO_BOTTOM, false); break;
            default: 	mServiceManager.executeCommand(Command.PRINT_DIRECION_LEFT_TO_RIGHT, false);
            }
        }
    }

    public void setAbsolutePrintPosition(int position) {
    	// Unlike the vertical variant, this is sent in either mode; the position is two bytes, low
    	// first.
    	ByteBuffer buff = ByteBuffer.allocate(Command.ABSOLUTE_POSITION.length + 2);
        buff.put(Command.ABSOLUTE_POSITION);
        buff.put((byte) (position % 256));
        buff.put((byte) (position / 256));
        mServiceManager.executeCommand(buff.array(), false);
    }

    public void setAbsoluteVerticalPrintPosition(int position) {
        // Sent only in page mode, with the same two-byte encoding as the horizontal position.
        if (mIsPageMode) {
        	ByteBuffer buff = ByteBuffer.allocate(Command.ABSOLUTE_VERTICAL_POSITION.length + 2);
            buff.put(Command.ABSOLUTE_VERTICAL_POSITION);
            buff.put((byte) (position % 256));
            buff.put((byte) (position / 256));
            mServiceManager.executeCommand(buff.array(), false);
        }
    }
    
    //MSR系　カードリーダー機能
   //1,2,3トラックカードを普通に読み込む
    public void setMsrReaderMode(){
    	// Puts the reader into reading tracks 1, 2 and 3 via a fixed raw command.
    	mServiceManager.executeCommand(Command.MSR_SET_123TRACK_READER_MODE,false);
    }
   //カードリーダーを終わる
    public void cancelMsrReaderMode(){
    	mServiceManager.executeCommand(Command.MSR_CANCEL_READER_MODE, false);
    }
    
    /*************************************************************************/
    //MSRのモードをチェック
  
    public void getMsrMode(){
    	
    	// Requests the mode through a process code; the reply is one of the MSR_MODE_* letters.
    	mServiceManager.executeCommand(PROCESS_GET_MSR_MODE,0);
    }
    
    /*************************************************************************/
  //トリプルデス状態を取得
    public void getMsrEncryption(){
    	mServiceManager.executeCommand(PROCESS_GET_MSR_ENCRYPTION,0);
    }

    /**
     * MSRリーダー機能　
     *  MSRカードリーダー機能のトリプルデスを設定するためのメソッド
     * @param enable
     */
    public void setMsrEncryption(boolean enable) {
    	
    	// The boolean becomes the int payload: 1 to enable, 0 to disable.
    	mServiceManager.executeCommand(PROCESS_SET_MSR_ENCRYPTION,enable?1:0);
    }
    
    
    //MSRのデータを初期化
    public void clearMsrData(){
    	
    	// Clears card data held by ServiceManager; nothing is sent by this class.
    	mServiceManager.clearMsrData();
    }
    
    /**
     * トリプルデスでデータを解読
     * @param encryptData
     * @return byte[]
     */
    
    public byte[] decryptTrackData(byte[] encryptData){
    	
    	// Decryption runs locally through TripleDes with no printer traffic, and the result is
    	// returned directly.
    	return TripleDes.decrypt(encryptData);
    }
    
    
    //---------------------------------------
   //ラベルモード-------->
	public void setLabelMode() {
    	// Fixed raw command with the flag false; receipt mode below works the same way.
    	mServiceManager.executeCommand(Command.LABEL_MODE, false);
	}
    //------------------------------>
   //レシートプリンターモード-------->
    public void setReceiptMode() {
    	mServiceManager.executeCommand(Command.RECEIPT_MODE, false);
    }
    //------------------------------->

    
	public void executeAutomaticCalibration() {
		// Fixed raw command with the flag false.
		mServiceManager.executeCommand(Command.AUTOMATIC_CALIBRATION, false);
	}

    public void updateFirmware(String filepath) {
    	// The path string itself, encoded in the platform default charset, is the payload of
    	// PROCESS_UPDATE_FIRMWARE; a null path throws NullPointerException.
    	mServiceManager.executeCommand(PROCESS_UPDATE_FIRMWARE, filepath.getBytes());
    }

}
