/*
 * Declares the shared contract for every Amulet user-interface object, together with two numbering
 * tables it exposes as constants. The kind codes 0 to 47 identify an object's type and are what
 * UIObjectKind returns; navAreaAmulet returns uiNavAreaObj (43). The method codes name the actions
 * an object can be asked to perform; the plain codes run from 0 to 234 with no gaps or repeats,
 * and a few variants add a value of 0x10000 or more to a plain code. The abstract methods cover
 * geometry, text settings, links, naming, memory use and conversion to the byte image each object
 * contributes.
 */
package gem.amulet.ui;

import gem.VectorString;

import java.awt.Dimension;
import java.util.Vector;

// New Amulet objects go here! 
// (optional) add Methods as needed

public interface widget {

    /**
     * Kind codes count up by one from 0 to 47 with no repeats, and each one fits in a single byte.
     */
    static final int uiFldObj = 0;
    static final int uiButtonObj = 1;
    static final int uiListObj = 2;
    static final int uiBitmapObj = 3;
    static final int uiLabelObj = 4;
    static final int uiPopupObj = 5;
    static final int uiBarObj = 6;
    static final int uiSliderObj = 7;
    static final int uiSpinnerObj = 8;
    static final int uiAnchorObj = 9;
    static final int uiLinePlotObj = 10;
    static final int uiUartObj = 11;
    static final int uiUartTimerObj = 12;
    static final int uiAnchorTimerObj = 13;
    static final int uiButtonTimerObj = 14;
    static final int uiImageBarObj = 15;
    static final int uiAnimatedBitmapObj = 16;
    static final int uiLineObj = 17;
    static final int uiImageSeqObj = 18;
    static final int uiIwcTimerObj = 19;
    static final int uiRadioBtnObj = 20;
    static final int uiRadioMasterObj = 21;
    static final int uiStringFieldObj = 22;
    static final int uiMultiHrefObj = 23;
    static final int uiMathRndObj = 24;
    static final int uiTimeOutsObj = 25;
    static final int uiRectangleObj = 26;
    static final int uiAnchorTriggerObj = 27;
    static final int uiPlotMasterObj = 28;
    static final int uiSemiHrefObj = 29;
    static final int uiScribbleObj = 30;
    static final int uiVersionObj = 31;
    static final int uiFlashIndexObj = 32;
    static final int uiCachedBitmapDirObj = 33;
    static final int uiCachedBitmapObj = 34;
    static final int uiPwmObj = 35;
    static final int uiRealTimeObj = 36;
    static final int uiTouchAreaObj = 37;
    static final int uiImageScrollerObj = 38;
    static final int uiGEMscriptObj = 39;
    static final int uiCachedFontObj = 40;
    static final int uiDrawCanvasObj = 41;
    static final int uiGraphObj = 42;
    /**
     * navAreaAmulet.UIObjectKind returns this value.
     */
    static final int uiNavAreaObj = 43;
    static final int uiContainerObj = 44;
    static final int uiUserThreadObj = 45;
    static final int uiCustomWidget = 46;
    static final int uiBinaryFileObj = 47;
    
    // Common methods
    static final int PAINT = 0;	        // object will Draw() its visual components
    /**
     * Method codes form a separate table from the kind codes, and the two overlap in value (HIT
     * and uiBitmapObj are both 3), so a code means something only when it is known which table it
     * comes from.
     */
    static final int NEW_FOCUS = 1;	// this will lead to a HIT if action is Triggered
    static final int TRACK_FOCUS = 2;
    static final int HIT = 3;
    static final int VAR_UPDATE = 4;    // sets object.val to current variable.val
    static final int VAR_REQUEST = 5;   // request a variable value update
    static final int TICK = 6;	        // auto nudge again
    static final int INIT = 7;	        // object will init() itself
    static final int FORCE_HIT = 8;
    /**
     * 8 | 0x10000 gives 0x10008: the low 16 bits still equal FORCE_HIT, and the variant is marked
     * above bit 15.
     */
    static final int FORCE_UPDATE = (FORCE_HIT|0x10000);
    static final int ALT_PAINT = 9;
    static final int SEND_DATA = 10;
    /**
     * 10 | 0x10000 gives 0x1000A, a variant of SEND_DATA built the same way as FORCE_UPDATE.
     */
    static final int SEND_ARRAY_DATA = (SEND_DATA|0x10000);

    static final int SET_OPACITY = 11;
    static final int PAINT_ALPHA = 12;
    
    static final int RADIO_BTN_SET= 13;
    static final int CHECK_BOX_SET= 14;
    
    // sub-class specific methods
    static final int RADIO_BTN_UPDATE= 15;
    /**
     * Codes from here on continue the same table; sub-class specific means only some object kinds
     * act on them.
     */
    static final int HALT_VAR_UPDATE= 16;
    static final int START_VAR_UPDATE= 17;
    static final int TOGGLE_VAR_UPDATE= 18;
    static final int SET_VARIABLE_NUMBER= 19;
    /**
     * 19 | 0x10000 gives 0x10013; taking the value & 0xFFFF gets back SET_VARIABLE_NUMBER.
     */
    static final int SET_ONVAR_VAR_NUMBER= (SET_VARIABLE_NUMBER | 0x10000);
    static final int SET_UPDATE_RATE= 20;
    /**
     * 20 | 0x10000 gives 0x10014, a variant of SET_UPDATE_RATE.
     */
    static final int SET_UPDATE_RATE_10MS= (SET_UPDATE_RATE | 0x10000);
    static final int SET_METHOD= 21;
    /**
     * SET_METHOD (0x15) has three variants, 0x10015, 0x20015 and 0x30015; 0x30000 holds both bits
     * of the other two, so testing a single upper bit cannot tell them apart, and the whole part
     * above 0xFFFF has to be compared.
     */
    static final int SET_ONVAR_METHOD= (SET_METHOD | 0x10000);
    static final int SET_ONVAR_UART_METHOD= (SET_METHOD | 0x20000);
    static final int SET_UART_METHOD= (SET_METHOD | 0x30000);
    static final int LOAD_FLASH= 22;
    static final int RESET= 23;
    static final int SEND_FILTERED_BYTE= 24;
    static final int ONE_FRAME= 25;
    static final int SUPER_SLOW_SPEED= 26;
    static final int SLOW_SPEED= 27;
    static final int REGULAR_SPEED= 28;
    static final int FAST_SPEED= 29;
    static final int SUPER_FAST_SPEED= 30;
    static final int PLAY_BACKWARDS= 31;
    static final int PLAY_FORWARD= 32;
    static final int TOGGLE_DIRECTION= 33;
    static final int CLEAR_LCD= 34;
    static final int DISAPPEAR= 35;
    static final int REAPPEAR= 36;
    static final int CHECK_BOX_REMOVE= 37;
    static final int VAR_UPDATE_VERTICAL= 38;
    static final int PLOT_UPDATE= 39;
    static final int BUTTON_REVERSE= 40;  // (on button = released)
    static final int BUTTON_NORMAL= 41;   // (on button = pressed)
    static final int INVERSE_STRING_COLOR= 42;
    static final int NORMAL_STRING_COLOR= 43;
    static final int TOGGLE_STRING_COLOR= 44;
    static final int INVERSE_REGION_COLOR= 45;
    static final int NORMAL_REGION_COLOR= 46;
    static final int TOGGLE_REGION_COLOR= 47;
    static final int RECONCILE_ADDRESSES= 48;
   
    static final int SET_LINE_WEIGHT= 49;
    static final int SET_LINE_PATTERN= 50;
    
    static final int PREVIOUS_ENTRY= 51;
    static final int NEXT_ENTRY= 52;
    static final int UPLOAD_IMAGE= 53;
    static final int CLEAR_CANVAS= 54;
    static final int RAM_STR_CLEAR= 55;
    static final int RAM_STR_APPEND_CHAR= 56;
    static final int RAM_STR_BACKSPACE= 57;
    static final int RAM_STR_SEND_DATA= 58;
    static final int RAM_LBL_SEND_DATA= 59;
																			
    static final int RAM_STR_SET_CHAR= 60;
    static final int RAM_STR_SET_STRING= 61;
    static final int RAM_STR_COPY= 62;
    /**
     * The RAM string codes run in one block from 55 to 73, and the byte, word, color and RPC codes
     * follow in blocks up to 126.
     */
    static final int RAM_STR_TO_BYTE= 63;
    static final int RAM_STR_TO_WORD= 64;
    
    static final int RAM_STR_VAR_COPY= 65;
    static final int RAM_STR_APPEND_STRING= 66;
    static final int RAM_STR_APPEND_RAM_STR= 67;
    static final int RAM_STR_APPEND_VIA_VAR= 68;
    static final int RAM_STR_SET_STRING_GETTEXT= 69;
    
    static final int RAM_STR_OPEN5= 70;
    static final int RAM_STR_OPEN6= 71;
    static final int RAM_STR_OPEN7= 72;
    static final int RAM_SAVE_TO_FLASH= 73;
    static final int RAM_BYTE_INCREMENT= 74;
																			
    static final int RAM_BYTE_DECREMENT= 75;
    static final int RAM_BYTE_SEND_DATA= 76;
    static final int RAM_BYTE_SEND_ADDR= 77;
    static final int RAM_BYTE_ADD_BYTE= 78;
    static final int RAM_BYTE_SUB_BYTE= 79;
    
    static final int RAM_BYTE_OR_BYTE= 80;
    static final int RAM_BYTE_AND_BYTE= 81;
    static final int RAM_BYTE_XOR_BYTE= 82;
    static final int RAM_BYTE_MUL_BYTE= 83;
    static final int RAM_BYTE_DIV_BYTE= 84;
    
    static final int RAM_BYTE_SET_BYTE= 85;
    static final int RAM_BYTE_ARRAY_SET= 86;
    static final int RAM_CONTRAST_SEND_DATA= 87;
    static final int RAM_BACKLIGHT_SEND_DATA= 88;
    static final int RAM_CONTRAST_SET= 89;
    
    static final int RAM_BACKLIGHT_SET= 90;
    static final int RAM_SAVE_CONTRAST= 91;
    static final int RAM_BYTE_COPY= 92;
    static final int RAM_BYTE_MOD_BYTE= 93;
    static final int RAM_BYTE_LSL_BYTE= 94;
    
    static final int RAM_BYTE_LSR_BYTE= 95;
    static final int RAM_BYTE_TP_INFO_ARRAY= 96;
    static final int RAM_BYTE_OPEN5= 97;
    static final int RAM_WORD_INCREMENT= 98;
    static final int RAM_WORD_DECREMENT= 99;
																			
    static final int RAM_WORD_SEND_DATA= 100;
    static final int RAM_WORD_SEND_ADDR= 101;
    static final int RAM_WORD_ADD_WORD= 102;
    static final int RAM_WORD_SUB_WORD= 103;
    static final int RAM_WORD_OR_WORD= 104;
    
    static final int RAM_WORD_AND_WORD= 105;
    static final int RAM_WORD_XOR_WORD= 106;
    static final int RAM_WORD_MUL_WORD= 107;
    static final int RAM_WORD_DIV_WORD= 108;
    static final int RAM_WORD_SET_WORD= 109;
    
    static final int RAM_WORD_ARRAY_SET= 110;
    static final int RAM_WORD_COPY= 111;
    static final int RAM_WORD_MOD_WORD= 112;
    static final int RAM_WORD_LSL_WORD= 113;
    static final int RAM_WORD_LSR_WORD= 114;
    
    static final int RAM_WORD_CAL_ARRAY_SET= 115;
    static final int RAM_COLOR_SEND_ADDR= 116;
    static final int RAM_COLOR_SET= 117;
    static final int RAM_COLOR_SEND_DATA= 118;
    static final int RAM_COLOR_SET_RED= 119;
    
    static final int RAM_COLOR_SET_GREEN= 120;
    static final int RAM_COLOR_SET_BLUE= 121;
    static final int RAM_COLOR_SET_ALPHA= 122;
    static final int RAM_COLOR_ARRAY_SET= 123;
    static final int RAM_RPC_SET_BYTE= 124;
    
    static final int RAM_RPC_CLEAR_BUF= 125;
    static final int RAM_RPC_HANDLER= 126;
    static final int SET_CURSOR= 127;
    static final int SET_PRIMITIVE= 128;
    static final int SAVE_CANVAS= 129;
    
    static final int SET_CAL_POC= 130;
    static final int TOGGLE_POLARITY= 131;
    
    static final int SET_CANVAS= 132;
    static final int SET_STAMP_FONT= 133;
    static final int SET_STAMP_CHAR= 134;
    static final int FACTORY_TEST= 135;
    static final int SET_DRAW_OP= 136;
    static final int SET_X= 137;
    static final int SET_Y= 138;
    static final int SET_TRIGGER= 139;
    /**
     * The trailing "// 140" and "// 150" comments restate the value on the same line.
     */
    static final int VAR_ARRAY_UPDATE= 140; // 140
    static final int VAR_ARRAY_UPDATE2= 141;
    static final int FORCE_REFRESH= 142;
    static final int PAINT_SELECTED= 143;
    static final int PAINT_POST_SELECTED= 144;
    static final int GET_EXTERNAL_WORD_ARRAY= 145;
    static final int GET_EXTERNAL_BYTE_ARRAY= 146;
    static final int SET_STRING_VALUE= 147;
    static final int SET_WORD_VALUE= 148;
    static final int SET_COLOR_VALUE= 149;
    static final int XMODEM_UPLOAD_IMAGE= 150;				// 150
    static final int GET_EXTERNAL_LABEL= 151;
    static final int GET_EXTERNAL_BYTE= 152;
    static final int GET_EXTERNAL_WORD= 153;
    static final int GET_EXTERNAL_STRING= 154;
    static final int SET_EXTERNAL_BYTE= 155;
    
    static final int EXTERNAL_PAGE= 156;
    static final int INTERNAL_PAGE= 157;
    static final int INVOKE_RPC= 158;
    static final int SET_PERIOD= 159;
    static final int SET_PULSE_WIDTH= 160;
    static final int SEND_MULTIPLE_BYTES= 161;
    static final int NO_METHOD= 162;
    static final int SET_GPIO= 163;
    static final int CLEAR_GPIO= 164;
    static final int SET_TOUCH= 165;
    static final int SEND_BYTE_IWC= 166;
    static final int SEND_STREAM_IWC= 167;
    static final int SEND_STRING_IWC= 168;
    static final int SET_DELAY_RATE= 169;
    /**
     * 169 | 0x10000 gives 0x100A9, built the same way as SET_UPDATE_RATE_10MS.
     */
    static final int SET_DELAY_RATE_10MS= (SET_DELAY_RATE | 0x10000);

    static final int LCD_ON= 170;
    static final int LCD_OFF= 171;
    static final int LCD_BACKLIGHT_ON= 172;
    static final int LCD_BACKLIGHT_OFF= 173;
    static final int DELAY_IN_MS= 174;

    static final int DISABLE= 175;
    static final int ENABLE= 176;
    static final int CALENDAR_SEND_DATA= 177;
    static final int CALENDAR_SET= 178;
    static final int ENTER_LOW_POWER_MODE= 179;
																			
    static final int FORCE_ROTATE_0= 180;
    static final int FORCE_ROTATE_90= 181;
    static final int FORCE_ROTATE_180= 182;
    static final int FORCE_ROTATE_270= 183;
    static final int SET_MIN= 184;
																			
    static final int SET_MAX= 185;
    static final int SET_XSAMPLES= 186;
    static final int SET_STARTPOINT= 187;
    static final int SET_CANVAS_X= 188;
    static final int SET_CANVAS_Y= 189;
																			
    static final int SUB_CANVAS_X= 190;
    static final int SUB_CANVAS_Y= 191;
    static final int ADD_CANVAS_X= 192;
    static final int ADD_CANVAS_Y= 193;
    static final int LAYER_REFRESH= 194;
																			
    static final int LAYER_REMOVE= 195;
																			
    static final int SCRIPT_EXEC= 196;
    static final int SCRIPT_SCHEDULE= 197;
    static final int GET_GPIO= 198;
    static final int GET_GPIO_PULLUP= 199;
    static final int GET_GPIO_PULLDOWN=200;
																			
    static final int PLAYER_USE_GESTURE= 201;
    static final int UART_SET_BAUDRATE= 202;
    static final int DISABLE_MSD= 203;
    static final int ENABLE_MSD= 204;
    static final int SET_MSD_DRIVE_OVERRIDE= 205;
																			
    static final int SOFT_RESET= 206;
																			
    static final int TIMEOUT_SEND_DATA= 207;
																			
    static final int REFRESH= 208;
    static final int SET_GPAINTDISABLE =209;
																			
    static final int LAYER_REFRESH_LIMITED= 210;
																			
    static final int LANGUAGE_CHANGE= 211;
    static final int LANGUAGE_SET= 212;
    static final int LANGUAGE_SAVE_TO_FLASH= 213;
																			
    static final int VAR_UPDATE_GETTEXT= 214;
    static final int GET_MAX_TEXT_WIDTH= 215;
    static final int GET_MAX_TEXT_HEIGHT= 216;
																			
    static final int CHECK_MANIFEST_SEND_DATA= 217;
    static final int SET_ROTATION= 218;
    static final int SET_ROT_X= 219;
    static final int SET_ROT_Y= 220;
    static final int SEND_DATA_2= 221;
    static final int SEND_DATA_3= 222;
    static final int SET_ABS_RECTANGLE= 223;

    static final int CONTAINER_TICK= 224;
    static final int SET_SCALE= 225;
    static final int SET_WIDTH= 226;
    static final int SET_HEIGHT= 227;
    static final int SCRIPT_PUSH= 228;
    static final int SCRIPT_RELEASE= 229;
    static final int SCRIPT_GETPUBVAR= 230;
    
    static final int IMG_READ= 231;
    static final int IMG_WRITE= 232;
    
    static final int GRAPHICS_PRIMITIVE_IWC= 233;

    /**
     * 234 is the highest plain code, so every plain code fits in one byte and a bare code never
     * reaches the 0x10000 variant bits.
     */
    static final int LONE_BOX_SET= 234;
    
	/**
	 * 0xFF00 covers bits 8 to 15 only, so it shares no bits with plain codes, which are below 256,
	 * or with the variant values from 0x10000 up.
	 */
	static final int MASKED_VALUE = 0xFF00;    
    static final String GS_EXEC_PREFIX = "__GS_EXEC__";

    // Bitmap, rectangle, label, etc.
    public Dimension getDimension();

    /**
     * getDimension and setDimension deal in java.awt.Dimension; navAreaAmulet uses dim.width and
     * dim.height as its size.
     */
    public void setDimension(Dimension _dim);

    public int getX();

    public int getY();

    public void setX(int _pt);

    public void setY(int _pt);

    /**
     * getTextAlignment returns an int, while setTextAlignment takes text, so implementers convert
     * the text into that int.
     */
    public int getTextAlignment();

    public void setTextAlignment(String tStr);

    public String toString();

    // can return null if flash string was specified
    public String dirPointer();

    // 'o' is an offset applied to pointer values
    public Vector<Integer> toBytes(int o, Object ob);

    /**
     * Takes the same o and ob arguments as toBytes but returns a VectorString.
     */
    public VectorString toBytesLink(int o, Object ob);

    /**
     * Implementers return one of the kind codes above; navAreaAmulet also sets objectType while
     * doing so.
     */
    public Integer UIObjectKind();

    // -1 means no visible listener(s)
    public Integer listenerIndex();

    public boolean isDisplayable();

    public boolean isROMable();

    public boolean isLayered();

    public boolean hasUnresolvedHref();

    /**
     * Declared to throw, so callers must handle or pass on an Exception.
     */
    public int getIWCMethodInt(String passedName) throws Exception;

    public String getHrefName();

    public String getHref();

    /**
     * get_href gives an int and getHref a String; setHref takes the int.
     */
    public int get_href();

    public int getMyMethod();

    public int getMyObj();

    public String getObjectName();

    public String getObjectType();

    /**
     * Takes the color depth in use; navAreaAmulet returns 0 whatever the depth.
     */
    public int getSDRAMUsage(int colorDepth);

    public void setHref(int h);

    public void setFontColor(int c);

    /**
     * navAreaAmulet compares name with its trimmed "NAME" setting and ignores method.
     */
    public boolean objNameMatch(String name, int method);

    public String fontName(String passedMethodName);

    /**
     * Unlike fontName, which is keyed by a method name, the size is keyed by color depth.
     */
    public int fontSize(int colorDepth);

    public void setFontIndex(int n);

    public void setMyObj(int o);
}
// EOF
