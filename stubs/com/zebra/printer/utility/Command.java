/*
 * Holds only constants, arrays shared by every caller. The arrays that end before their parameters
 * (CHARACTER_SIZE, CHARACTER_CODE_PAGE, PRINT_AREA, ABSOLUTE_POSITION, ABSOLUTE_VERTICAL_POSITION,
 * RASTER_BIT_IMAGE_NORMAL and the NV image prefixes) must be sent with those bytes right after
 * them.
 */
package com.zebra.printer.utility;

/**
 * Stand-in for the mobile printer SDK's command table. Where ESC/POS has the command, the bytes
 * are ESC/POS's (the callers append the parameters: ESC t n, GS ! n, GS I n, ESC W, GS v 0, GS ( L).
 * The label, calibration, battery and card reader commands have no ESC/POS form: this stand-in
 * gives them its own functions of GS ( E (0x80 and up).
 */
public class Command {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;
    private static final byte FS = 0x1C;
    private static final byte DLE = 0x10;

    public static final byte[] INITIALIZATION = {ESC, 0x40};
    public static final byte[] LINE_FEED = {0x0A};
    public static final byte[] FORM_FEED = {0x0C};

    public static final byte[] ALIGNMENT_LEFT = {ESC, 0x61, 0x00};
    public static final byte[] ALIGNMENT_CENTER = {ESC, 0x61, 0x01};
    public static final byte[] ALIGNMENT_RIGHT = {ESC, 0x61, 0x02};

    public static final byte[] DEVICE_FONT_A = {ESC, 0x4D, 0x00};
    public static final byte[] DEVICE_FONT_B = {ESC, 0x4D, 0x01};
    public static final byte[] DEVICE_FONT_C = {ESC, 0x4D, 0x02};
    public static final byte[] UNDERLINE_OFF = {ESC, 0x2D, 0x00};
    public static final byte[] UNDERLINE_1DOT_THICK = {ESC, 0x2D, 0x01};
    public static final byte[] UNDERLINE_2DOT_THICK = {ESC, 0x2D, 0x02};
    public static final byte[] EMPHASIZED_OFF = {ESC, 0x45, 0x00};
    public static final byte[] EMPHASIZED_ON = {ESC, 0x45, 0x01};
    public static final byte[] REVERSE_OFF = {GS, 0x42, 0x00};
    public static final byte[] REVERSE_ON = {GS, 0x42, 0x01};
    public static final byte[] CHARACTER_SIZE = {GS, 0x21};

    public static final byte[] CHARACTER_CODE_PAGE = {ESC, 0x74};
    public static final byte[] CODE_PAGE_437_USA = {ESC, 0x74, 0};
    public static final byte[] CODE_PAGE_KATAKANA = {ESC, 0x74, 1};
    public static final byte[] CODE_PAGE_850_MULTILINGUAL = {ESC, 0x74, 2};
    public static final byte[] CODE_PAGE_860_PORTUGUESE = {ESC, 0x74, 3};
    public static final byte[] CODE_PAGE_863_CCANADIAN_FRENCH = {ESC, 0x74, 4};
    public static final byte[] CODE_PAGE_865_NORDIC = {ESC, 0x74, 5};
    public static final byte[] CODE_PAGE_1252_LATIN1 = {ESC, 0x74, 16};
    public static final byte[] CODE_PAGE_866_CYRILLIC2 = {ESC, 0x74, 17};
    public static final byte[] CODE_PAGE_852_LATIN2 = {ESC, 0x74, 18};
    public static final byte[] CODE_PAGE_858_EURO = {ESC, 0x74, 19};
    public static final byte[] CODE_PAGE_862_HEBREW_DOS_CODE = {ESC, 0x74, 21};
    public static final byte[] CODE_PAGE_864_ARABIC = {ESC, 0x74, 22};
    public static final byte[] CODE_PAGE_THAI42 = {ESC, 0x74, 23};
    public static final byte[] CODE_PAGE_1253_GREEK = {ESC, 0x74, 24};
    public static final byte[] CODE_PAGE_1254_TURKISH = {ESC, 0x74, 25};
    public static final byte[] CODE_PAGE_1257_BALTIC = {ESC, 0x74, 26};
    public static final byte[] CODE_PAGE_FARSI = {ESC, 0x74, 27};
    public static final byte[] CODE_PAGE_1251_CYRILLIC = {ESC, 0x74, 28};
    public static final byte[] CODE_PAGE_737_GREEK = {ESC, 0x74, 29};
    public static final byte[] CODE_PAGE_775_BALTIC = {ESC, 0x74, 30};
    public static final byte[] CODE_PAGE_THAI14 = {ESC, 0x74, 31};
    public static final byte[] CODE_PAGE_1255_HEBREW_NEW_CODE = {ESC, 0x74, 33};
    public static final byte[] CODE_PAGE_THAI11 = {ESC, 0x74, 34};
    public static final byte[] CODE_PAGE_THAI18 = {ESC, 0x74, 35};
    public static final byte[] CODE_PAGE_855_CYRILLIC = {ESC, 0x74, 36};
    public static final byte[] CODE_PAGE_857_TURKISH = {ESC, 0x74, 37};
    public static final byte[] CODE_PAGE_928_GREEK = {ESC, 0x74, 38};
    public static final byte[] CODE_PAGE_THAI16 = {ESC, 0x74, 39};
    public static final byte[] CODE_PAGE_1256_ARB = {ESC, 0x74, 40};
    public static final byte[] CODE_PAGE_1258_VIETNAM = {ESC, 0x74, 41};
    public static final byte[] CODE_PAGE_KHMER_CAMBODIA = {ESC, 0x74, 42};
    // FS & turns on the double-byte character mode; FS C 1 selects Shift JIS
    public static final byte[] BIG5_GB2312 = {FS, 0x26};
    /**
     * These are the same bytes as BIG5_GB2312, so what is sent cannot tell the two apart.
     */
    public static final byte[] KS5601 = {FS, 0x26};
    public static final byte[] SHIFT_JIS = {FS, 0x43, 0x01};

    public static final byte[] ENABLE_ASB = {GS, 0x61, 0x0F};
    public static final byte[] DISABLE_ASB = {GS, 0x61, 0x00};
    public static final byte[] REAL_TIME_OFF_LINE_STATUS = {DLE, 0x04, 0x02};
    public static final byte[] REAL_TIME_PAPER_ROLL_SENSOR_STATUS = {DLE, 0x04, 0x04};

    public static final byte[] PRINTER_ID_MODEL_ID = {GS, 0x49, 1};
    public static final byte[] PRINTER_ID_TYPE_ID = {GS, 0x49, 2};
    public static final byte[] PRINTER_ID_FEATURE_ID = {GS, 0x49, 3};
    public static final byte[] PRINTER_ID_FIRMWARE_VERSION = {GS, 0x49, 'A'};
    public static final byte[] PRINTER_ID_MANUFACTURER = {GS, 0x49, 'B'};
    public static final byte[] PRINTER_ID_PRINTER_MODEL = {GS, 0x49, 'C'};
    public static final byte[] PRINTER_ID_CODE_PAGE = {GS, 0x49, 'E'};

    public static final byte[] PAGE_MODE = {ESC, 0x4C};
    public static final byte[] STANDARD_MODE = {ESC, 0x53};
    public static final byte[] PRINT_AREA = {ESC, 0x57};
    public static final byte[] PRINT_DIRECION_LEFT_TO_RIGHT = {ESC, 0x54, 0};
    public static final byte[] PRINT_DIRECION_BOTTOM_TO_TOP = {ESC, 0x54, 1};
    public static final byte[] PRINT_DIRECION_RIGHT_TO_LEFT = {ESC, 0x54, 2};
    public static final byte[] PRINT_DIRECION_TOP_TO_BOTTOM = {ESC, 0x54, 3};
    public static final byte[] ABSOLUTE_POSITION = {ESC, 0x24};
    public static final byte[] ABSOLUTE_VERTICAL_POSITION = {GS, 0x24};

    public static final byte[] RASTER_BIT_IMAGE_NORMAL = {GS, 0x76, 0x30, 0x00};
    // GS ( L: define (m 0x30 fn 0x43 a 0x30), print (fn 0x45, x 1 y 1), delete one (fn 0x42),
    // delete all ("CLR") and list the key codes ("KC") of the NV graphics
    public static final byte[] NV_IMAGE_DEFINITION = {GS, 0x28, 0x4C};
    public static final byte[] NV_IMAGE_DEFINITION_FUNCTION = {0x30, 0x43, 0x30};
    /**
     * The length 6 counts m, fn, the two key code bytes the caller adds, and the x and y scale of
     * 1 in NV_IMAGE_PRINT_FOOTER, so the key code goes between these two arrays; the removal below
     * counts 4 the same way, without the scale.
     */
    public static final byte[] NV_IMAGE_PRINT = {GS, 0x28, 0x4C, 0x06, 0x00, 0x30, 0x45};
    public static final byte[] NV_IMAGE_PRINT_FOOTER = {0x01, 0x01};
    public static final byte[] NV_IMAGE_REMOVAL = {GS, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x42};
    public static final byte[] NV_IMAGE_ALL_REMOVAL = {GS, 0x28, 0x4C, 0x05, 0x00, 0x30, 0x41, 'C', 'L', 'R'};
    public static final byte[] NV_IMAGE_KEY_CODE_LIST = {GS, 0x28, 0x4C, 0x04, 0x00, 0x30, 0x40, 'K', 'C'};

    // GS ( E: enter the user setting mode ("IN"), leave it ("OUT"), set memory switch 8
    // ('1' on, '0' off, '2' unchanged per bit; bit 1 is the card reader's encryption)
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION1 = {GS, 0x28, 0x45, 0x03, 0x00, 0x01, 'I', 'N'};
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION2 = {GS, 0x28, 0x45, 0x04, 0x00, 0x02, 'O', 'U', 'T'};
    /**
     * The length 10 counts the function 0x03, the switch number 8 and the eight bit characters
     * that follow.
     */
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION3_ENABLE_MSR_ENCRYPTION =
            {GS, 0x28, 0x45, 0x0A, 0x00, 0x03, 0x08, '1', '2', '2', '2', '2', '2', '2', '2'};
    public static final byte[] MEMORY_SWITCH_SETTING_FUNCTION3_DISABLE_MSR_ENCRYPTION =
            {GS, 0x28, 0x45, 0x0A, 0x00, 0x03, 0x08, '0', '2', '2', '2', '2', '2', '2', '2'};

    // This stand-in's own GS ( E functions
    public static final byte[] MSR_SETTING_VALUE = {GS, 0x28, 0x45, 0x01, 0x00, (byte) 0x80};
    public static final byte[] SENTINEL_CHARACTER_TRACK1 = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, '1'};
    public static final byte[] SENTINEL_CHARACTER_TRACK2 = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, '2'};
    public static final byte[] SENTINEL_CHARACTER_TRACK3 = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x81, '3'};
    public static final byte[] MSR_ENCRYPTION_STATUS = {GS, 0x28, 0x45, 0x01, 0x00, (byte) 0x82};
    public static final byte[] MSR_SET_123TRACK_READER_MODE = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x83, 'A'};
    public static final byte[] MSR_CANCEL_READER_MODE = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x83, 'H'};
    public static final byte[] BATTERY_STATUS = {GS, 0x28, 0x45, 0x01, 0x00, (byte) 0x84};
    public static final byte[] LABEL_MODE = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x85, 0x01};
    public static final byte[] RECEIPT_MODE = {GS, 0x28, 0x45, 0x02, 0x00, (byte) 0x85, 0x00};
    public static final byte[] AUTOMATIC_CALIBRATION = {GS, 0x28, 0x45, 0x01, 0x00, (byte) 0x86};
}
