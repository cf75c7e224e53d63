package gem;
import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.util.Properties;

public class Merlinator extends Frame implements HTMLObserver{

	private Properties lcdConfig = new Properties();

	public   String lcdWidth;
    public   String lcdHeight;      
    public   String lcdFreq;     
    public   String lcdClearStatus;    
    public   String lcdFrameModulation;   
    public   String lcdBacklight;
    public   String lcdFrameFreq;
    public   String lcdInterfaceWidth;
    public   String lcdPixClkEdge;
    public   String lcdColorPalette; 
    public   String lcdDataOutPol; 
    public   String lcdDataEnablePol; 
    public   String lcdTFT; 
    public   String lcdPixClkFreq; 
	public   String lcdWidthBugFixAddon; 
	
    public   String lcdHsyncWidth; 
    public   String lcdHsyncPol; 
    public   String lcdHsyncPorchFront; 
    public   String lcdHsyncPorchBack; 

    public   String lcdVsyncWidth; 
    public   String lcdVsyncPol; 
    public   String lcdVsyncPorchFront; 
    public   String lcdVsyncPorchBack; 
    public   String lcdOverride; 

    public   String lcdMod1_7;
    public   String lcdMod5_7; 
    public   String lcdMod4_5; 
    public   String lcdMod1_4; 
    public   String lcdMod1_3; 
    public   String lcdMod3_5; 
    public   String lcdMod3_7;
    public   String lcdMod1_2; 
    public   String lcdPerA_Select; 
    public   String lcdPerB_Select;
    public   String lcdMPIO_IE1; 
    public   String lcdMPIO_IE2; 
    public   String lcdMPIO_OE1;
    public   String lcdMPIO_OE2; 
	public   String lcdBlankingScreen;
    public   String lcdMPIO_PE1;
    public   String lcdMPIO_PE2;
    public   String lcdMPIO_PD1;
    public   String lcdMPIO_PD2;
    public   String lcdMPIO_SetOutput1;
    public   String lcdMPIO_SetOutput2;
    public   String lcdMPIO_ClrOutput1;
    public   String lcdMPIO_ClrOutput2;
	public   String lcdBlankScreenWith1;
	public   String lcdSpecialAUO;

	public   String boardSlowForUSBProg;

    public   String sdramMHz;

	public int[] lcdCfg;
	public int gColorDepth;

	/**
	 * Fills lcdCfg with 44 little-endian 32-bit words (bytes 0-175) built from the string
	 * settings. lcdCfg must already hold at least 176 entries, and every setting used here must be
	 * non-null or the first equalsIgnoreCase or parse call throws.
	 */
	public void update_cap7_lcd_settings(){
		// Word 0 is always zero.
		lcdCfg[0] = 0;
		lcdCfg[1] = 0;
		lcdCfg[2] = 0;
		lcdCfg[3] = 0;
		int tmpPaletteState;
		if (lcdColorPalette.equalsIgnoreCase("true")) tmpPaletteState = 1; else tmpPaletteState=0;
		int tmpModulationState;
		// Frame modulation is only enabled for non-TFT panels; with lcdTFT other than "false" it
		// stays 0 whatever lcdFrameModulation says.
		if ((lcdTFT.equalsIgnoreCase("false")) && lcdFrameModulation.equalsIgnoreCase("true")) tmpModulationState = 1; else tmpModulationState=0;
		int tmpColorDepth;
		tmpColorDepth = 8;
		// Any depth other than 32 is encoded as 8; 32 maps to 24, which still fits the 5-bit
		// field.
		if (gColorDepth==32) tmpColorDepth = 24;
		int tmpLcdColor;
		tmpLcdColor =	((tmpColorDepth & 0x1F ) << 0 )	//Color depth	
						|((tmpPaletteState & 0x01) << 5 )	//Color palette
						|((tmpModulationState & 0x01) << 6 );	//Frame Modulation
		lcdCfg[4] = tmpLcdColor & 0xff;
		lcdCfg[5] = (tmpLcdColor >> 8) & 0xff;
		lcdCfg[6] = (tmpLcdColor >> 16) & 0xff;
		lcdCfg[7] = (tmpLcdColor >> 24) & 0xff;

		int tmpTftState;
		tmpTftState = 0;
		if (lcdTFT.equalsIgnoreCase("false")) tmpTftState = 1;
		// Preparing LCD Panel
		int tmpLcdPix;
		tmpLcdPix = bppInFrameBuffer ();	//Bits x pixel in memory
		// Column and row counts each keep 10 bits, so values above 1023 wrap. The column count
		// includes the extra pixels from lcdWidthBugFixAddon, for example a width of 0x140 plus
		// 0x4 packs as 324.
		tmpLcdPix |=	((tmpTftState & 0x01) << 6 )	//Non-TFT panel
						|((parseHexInt(lcdInterfaceWidth) & 0x1F) << 7 )	//Interface width
						|(((parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) & 0x3FF) << 12 )	//Number of LCD columns
						|((parseHexInt(lcdHeight) & 0x3FF) << 22);	//Number of LCD rows 
		lcdCfg[8] = tmpLcdPix & 0xff;
		lcdCfg[9] = (tmpLcdPix >> 8) & 0xff;
		lcdCfg[10] = (tmpLcdPix >> 16) & 0xff;
		lcdCfg[11] = (tmpLcdPix >> 24) & 0xff;

		int tmpPixClkEdge;
		tmpPixClkEdge = 1;
		// Any edge string other than "Rising" selects edge value 1.
		if (lcdPixClkEdge.equalsIgnoreCase("Rising")) tmpPixClkEdge = 0;
		int tmpHsyncPol;
		tmpHsyncPol = 0;
		if (lcdHsyncPol.equalsIgnoreCase("Negative")) tmpHsyncPol = 1;
		int tmpVsyncPol; 
		tmpVsyncPol =0;
		if (lcdVsyncPol.equalsIgnoreCase("Negative")) tmpVsyncPol = 1;
		int tmpDataOutPol;
		tmpDataOutPol = 0;
		if (lcdDataOutPol.equalsIgnoreCase("Negative")) tmpDataOutPol = 1;
		// Convert Strings to Doubles and then later to integers
		Double DoubleCPUFreq = new Double(sdramMHz.trim());
		Double DoubleFreq = new Double(lcdPixClkFreq.trim());
		// The divider is truncated toward zero, not rounded; for example 100 / 33 = 3.03 gives 3.
		// Only its low 8 bits are packed below, so a result of 256 or more wraps.
		Double DoublePixClkFreqDiv =  DoubleCPUFreq.doubleValue() / DoubleFreq.doubleValue();
		int tmpPixClkFreqDiv = DoublePixClkFreqDiv.intValue(); 
		int tmpLcdTiming;
		tmpLcdTiming =	((tmpPixClkEdge & 0x01) << 0 ) //Active Pixel Edge 
						|((tmpPixClkFreqDiv & 0xFF ) << 1 ) //LCD Pixel Clock divider
						|((tmpHsyncPol & 0x01 ) << 13 ) //Hsync Pol
						|((parseHexInt(lcdHsyncWidth) & 0x0FF ) << 14 ) //Hsync Width
						|((tmpVsyncPol & 0x01 ) << 22 ) //Vsync Pol
						|((parseHexInt(lcdVsyncWidth) & 0x0FF ) << 23 ) //Vsync Width
						|((tmpDataOutPol & 0x01 ) << 31 ); //Data Out Pol
		lcdCfg[12] = tmpLcdTiming & 0xff;
		lcdCfg[13] = (tmpLcdTiming >> 8) & 0xff;
		lcdCfg[14] = (tmpLcdTiming >> 16) & 0xff;
		lcdCfg[15] = (tmpLcdTiming >> 24) & 0xff;

		int tmpLcdPorch;
		tmpLcdPorch =	((parseHexInt(lcdHsyncPorchFront) & 0x0FF ) << 0 ) //Hsync Front Porch 
						|((parseHexInt(lcdHsyncPorchBack) & 0x0FF ) << 8 ) //Hsync Back Porch
						|((parseHexInt(lcdVsyncPorchFront) & 0x0FF ) << 16 ) //Vsync Front Porch
						|((parseHexInt(lcdVsyncPorchBack) & 0x0FF ) << 24 ); //Vsync Back Porch
		lcdCfg[16] = tmpLcdPorch & 0xff;
		lcdCfg[17] = (tmpLcdPorch >> 8) & 0xff;
		lcdCfg[18] = (tmpLcdPorch >> 16) & 0xff;
		lcdCfg[19] = (tmpLcdPorch >> 24) & 0xff;
		int tmpLcdFF;
		tmpLcdFF = parseHexInt(lcdFrameFreq);
		lcdCfg[20] = tmpLcdFF & 0xff;
		lcdCfg[21] = (tmpLcdFF >> 8) & 0xff;
		lcdCfg[22] = (tmpLcdFF >> 16) & 0xff;
		lcdCfg[23] = (tmpLcdFF >> 24) & 0xff;
		int tmpLcdFreq;
		// Only the low 12 bits of the frequency are kept.
		tmpLcdFreq = parseHexInt(lcdFreq) & 0xFFF;
		lcdCfg[24] = tmpLcdFreq & 0xff;
		lcdCfg[25] = (tmpLcdFreq >> 8) & 0xff;
		lcdCfg[26] = (tmpLcdFreq >> 16) & 0xff;
		lcdCfg[27] = (tmpLcdFreq >> 24) & 0xff;
		int tmpLcdClr;
		// Only bit 0 of the clear status is kept.
		tmpLcdClr = parseHexInt(lcdClearStatus) & 0x1;
		lcdCfg[28] = tmpLcdClr & 0xff;
		lcdCfg[29] = (tmpLcdClr >> 8) & 0xff;
		lcdCfg[30] = (tmpLcdClr >> 16) & 0xff;
		lcdCfg[31] = (tmpLcdClr >> 24) & 0xff;
		int tmpLcd1_7;
		tmpLcd1_7 = parseHexInt(lcdMod1_7);
		lcdCfg[32] = tmpLcd1_7 & 0xff;
		lcdCfg[33] = (tmpLcd1_7 >> 8) & 0xff;
		lcdCfg[34] = (tmpLcd1_7 >> 16) & 0xff;
		lcdCfg[35] = (tmpLcd1_7 >> 24) & 0xff;
		int tmpLcd5_7;
		tmpLcd5_7 = parseHexInt(lcdMod5_7);
		lcdCfg[36] = tmpLcd5_7 & 0xff;
		lcdCfg[37] = (tmpLcd5_7 >> 8) & 0xff;
		lcdCfg[38] = (tmpLcd5_7 >> 16) & 0xff;
		lcdCfg[39] = (tmpLcd5_7 >> 24) & 0xff;
		int tmpLcd4_5;
		tmpLcd4_5 = parseHexInt(lcdMod4_5);
		lcdCfg[40] = tmpLcd4_5 & 0xff;
		lcdCfg[41] = (tmpLcd4_5 >> 8) & 0xff;
		lcdCfg[42] = (tmpLcd4_5 >> 16) & 0xff;
		lcdCfg[43] = (tmpLcd4_5 >> 24) & 0xff;
		int tmpLcd1_4;
		tmpLcd1_4 = parseHexInt(lcdMod1_4);
		lcdCfg[44] = tmpLcd1_4 & 0xff;
		lcdCfg[45] = (tmpLcd1_4 >> 8) & 0xff;
		lcdCfg[46] = (tmpLcd1_4 >> 16) & 0xff;
		lcdCfg[47] = (tmpLcd1_4 >> 24) & 0xff;
		int tmpLcd1_3;
		tmpLcd1_3 = parseHexInt(lcdMod1_3);
		lcdCfg[48] = tmpLcd1_3 & 0xff;
		lcdCfg[49] = (tmpLcd1_3 >> 8) & 0xff;
		lcdCfg[50] = (tmpLcd1_3 >> 16) & 0xff;
		lcdCfg[51] = (tmpLcd1_3 >> 24) & 0xff;
		int tmpLcd3_5;
		tmpLcd3_5 = parseHexInt(lcdMod3_5);
		lcdCfg[52] = tmpLcd3_5 & 0xff;
		lcdCfg[53] = (tmpLcd3_5 >> 8) & 0xff;
		lcdCfg[54] = (tmpLcd3_5 >> 16) & 0xff;
		lcdCfg[55] = (tmpLcd3_5 >> 24) & 0xff;
		int tmpLcd3_7;
		tmpLcd3_7 = parseHexInt(lcdMod3_7);
		lcdCfg[56] = tmpLcd3_7 & 0xff;
		lcdCfg[57] = (tmpLcd3_7 >> 8) & 0xff;
		lcdCfg[58] = (tmpLcd3_7 >> 16) & 0xff;
		lcdCfg[59] = (tmpLcd3_7 >> 24) & 0xff;
		int tmpLcd1_2;
		tmpLcd1_2 = parseHexInt(lcdMod1_2);
		lcdCfg[60] = tmpLcd1_2 & 0xff;
		lcdCfg[61] = (tmpLcd1_2 >> 8) & 0xff;
		lcdCfg[62] = (tmpLcd1_2 >> 16) & 0xff;
		lcdCfg[63] = (tmpLcd1_2 >> 24) & 0xff;
		int tmpLcdPerA;
		tmpLcdPerA = parseHexInt(lcdPerA_Select);
		lcdCfg[64] = tmpLcdPerA & 0xff;
		lcdCfg[65] = (tmpLcdPerA >> 8) & 0xff;
		lcdCfg[66] = (tmpLcdPerA >> 16) & 0xff;
		lcdCfg[67] = (tmpLcdPerA >> 24) & 0xff;
		int tmpLcdPerB;
		tmpLcdPerB = parseHexInt(lcdPerB_Select);
		lcdCfg[68] = tmpLcdPerB & 0xff;
		lcdCfg[69] = (tmpLcdPerB >> 8) & 0xff;
		lcdCfg[70] = (tmpLcdPerB >> 16) & 0xff;
		lcdCfg[71] = (tmpLcdPerB >> 24) & 0xff;
		int tmpLcdIE1;
		tmpLcdIE1 = parseHexInt(lcdMPIO_IE1);
		lcdCfg[72] = tmpLcdIE1 & 0xff;
		lcdCfg[73] = (tmpLcdIE1 >> 8) & 0xff;
		lcdCfg[74] = (tmpLcdIE1 >> 16) & 0xff;
		lcdCfg[75] = (tmpLcdIE1 >> 24) & 0xff;
		int tmpLcdIE2;
		tmpLcdIE2 = parseHexInt(lcdMPIO_IE2) & 0xFFFF;
		// Bits 0-15 come from the property and bit 16 is added by the blanking flag; input-enable
		// gets it when blanking is off and output-enable (below) gets it when blanking is on, so
		// exactly one of the two ever carries it.
		if (lcdBlankingScreen.equalsIgnoreCase("false")) tmpLcdIE2 |= 0x010000;
		lcdCfg[76] = tmpLcdIE2 & 0xff;
		lcdCfg[77] = (tmpLcdIE2 >> 8) & 0xff;
		lcdCfg[78] = (tmpLcdIE2 >> 16) & 0xff;
		lcdCfg[79] = (tmpLcdIE2 >> 24) & 0xff;
		int tmpLcdOE1;
		tmpLcdOE1 = parseHexInt(lcdMPIO_OE1);
		lcdCfg[80] = tmpLcdOE1 & 0xff;
		lcdCfg[81] = (tmpLcdOE1 >> 8) & 0xff;
		lcdCfg[82] = (tmpLcdOE1 >> 16) & 0xff;
		lcdCfg[83] = (tmpLcdOE1 >> 24) & 0xff;
		int tmpLcdOE2;
		tmpLcdOE2 = parseHexInt(lcdMPIO_OE2) & 0xFFFF;
		if (lcdBlankingScreen.equalsIgnoreCase("true")) tmpLcdOE2 |= 0x010000;
		lcdCfg[84] = tmpLcdOE2 & 0xff;
		lcdCfg[85] = (tmpLcdOE2 >> 8) & 0xff;
		lcdCfg[86] = (tmpLcdOE2 >> 16) & 0xff;
		lcdCfg[87] = (tmpLcdOE2 >> 24) & 0xff;
		int tmpLcdPE1;
		tmpLcdPE1 = parseHexInt(lcdMPIO_PE1);
		lcdCfg[88] = tmpLcdPE1 & 0xff;
		lcdCfg[89] = (tmpLcdPE1 >> 8) & 0xff;
		lcdCfg[90] = (tmpLcdPE1 >> 16) & 0xff;
		lcdCfg[91] = (tmpLcdPE1 >> 24) & 0xff;
		int tmpLcdPE2;
		tmpLcdPE2 = parseHexInt(lcdMPIO_PE2) & 0xFFFF;
		lcdCfg[92] = tmpLcdPE2 & 0xff;
		lcdCfg[93] = (tmpLcdPE2 >> 8) & 0xff;
		lcdCfg[94] = (tmpLcdPE2 >> 16) & 0xff;
		lcdCfg[95] = (tmpLcdPE2 >> 24) & 0xff;
		int tmpLcdPD1;
		tmpLcdPD1 = parseHexInt(lcdMPIO_PD1);
		lcdCfg[96] = tmpLcdPD1 & 0xff;
		lcdCfg[97] = (tmpLcdPD1 >> 8) & 0xff;
		lcdCfg[98] = (tmpLcdPD1 >> 16) & 0xff;
		lcdCfg[99] = (tmpLcdPD1 >> 24) & 0xff;
		int tmpLcdPD2;
		tmpLcdPD2 = parseHexInt(lcdMPIO_PD2) & 0xFFFF;
		lcdCfg[100] = tmpLcdPD2 & 0xff;
		lcdCfg[101] = (tmpLcdPD2 >> 8) & 0xff;
		lcdCfg[102] = (tmpLcdPD2 >> 16) & 0xff;
		lcdCfg[103] = (tmpLcdPD2 >> 24) & 0xff;
		int tmpLcdSO1;
		tmpLcdSO1 = parseHexInt(lcdMPIO_SetOutput1);
		lcdCfg[104] = tmpLcdSO1 & 0xff;
		lcdCfg[105] = (tmpLcdSO1 >> 8) & 0xff;
		lcdCfg[106] = (tmpLcdSO1 >> 16) & 0xff;
		lcdCfg[107] = (tmpLcdSO1 >> 24) & 0xff;
		int tmpLcdSO2;
		tmpLcdSO2 = parseHexInt(lcdMPIO_SetOutput2) & 0xFFFF;
		// Set-output and clear-output split bit 16 the same way: it goes into set-output when the
		// blank colour flag is "true" and into clear-output otherwise.
		if (lcdBlankScreenWith1.equalsIgnoreCase("true")) tmpLcdSO2 |= 0x010000;
		lcdCfg[108] = tmpLcdSO2 & 0xff;
		lcdCfg[109] = (tmpLcdSO2 >> 8) & 0xff;
		lcdCfg[110] = (tmpLcdSO2 >> 16) & 0xff;
		lcdCfg[111] = (tmpLcdSO2 >> 24) & 0xff;
		int tmpLcdCO1;
		tmpLcdCO1 = parseHexInt(lcdMPIO_ClrOutput1);
		lcdCfg[112] = tmpLcdCO1 & 0xff;
		lcdCfg[113] = (tmpLcdCO1 >> 8) & 0xff;
		lcdCfg[114] = (tmpLcdCO1 >> 16) & 0xff;
		lcdCfg[115] = (tmpLcdCO1 >> 24) & 0xff;
		int tmpLcdCO2;
		tmpLcdCO2 = parseHexInt(lcdMPIO_ClrOutput2) & 0xFFFF;
		if (lcdBlankScreenWith1.equalsIgnoreCase("false")) tmpLcdCO2 |= 0x010000;
		lcdCfg[116] = tmpLcdCO2 & 0xff;
		lcdCfg[117] = (tmpLcdCO2 >> 8) & 0xff;
		lcdCfg[118] = (tmpLcdCO2 >> 16) & 0xff;
		lcdCfg[119] = (tmpLcdCO2 >> 24) & 0xff;
		int tmpLcdPower;
		tmpLcdPower = 0;
		// The flags are written as shifted constants, so data-enable polarity lands in bit 4
		// (0x10) and the special panel flag in bit 5 (0x20) of this word.
		if (lcdDataEnablePol.equalsIgnoreCase("Negative")) tmpLcdPower |= 0x010000 >> 12;
		if (lcdSpecialAUO.equalsIgnoreCase("true")) tmpLcdPower |= 0x020000 >> 12;
		lcdCfg[120] = tmpLcdPower & 0xff;
		lcdCfg[121] = (tmpLcdPower >> 8) & 0xff;
		lcdCfg[122] = (tmpLcdPower >> 16) & 0xff;
		lcdCfg[123] = (tmpLcdPower >> 24) & 0xff;

		int tmpLcdPal;
		tmpLcdPal = 0;
		lcdCfg[124] = tmpLcdPal & 0xff;
		lcdCfg[125] = (tmpLcdPal >> 8) & 0xff;
		lcdCfg[126] = (tmpLcdPal >> 16) & 0xff;
		lcdCfg[127] = (tmpLcdPal >> 24) & 0xff;
	
		int tmpLcdRLA;
		tmpLcdRLA =	0;
		lcdCfg[128] = tmpLcdRLA & 0xff;
		lcdCfg[129] = (tmpLcdRLA >> 8) & 0xff;
		lcdCfg[130] = (tmpLcdRLA >> 16) & 0xff;
		lcdCfg[131] = (tmpLcdRLA >> 24) & 0xff;
		int tmpLcdSF;
		tmpLcdSF = 0;
		lcdCfg[132] = tmpLcdSF & 0xff;
		lcdCfg[133] = (tmpLcdSF >> 8) & 0xff;
		lcdCfg[134] = (tmpLcdSF >> 16) & 0xff;
		lcdCfg[135] = (tmpLcdSF >> 24) & 0xff;
		int tmpLcdRD0;
		tmpLcdRD0 = 0;
		lcdCfg[136] = tmpLcdRD0 & 0xff;
		lcdCfg[137] = (tmpLcdRD0 >> 8) & 0xff;
		lcdCfg[138] = (tmpLcdRD0 >> 16) & 0xff;
		lcdCfg[139] = (tmpLcdRD0 >> 24) & 0xff;
		int tmpLcdRD1;
		tmpLcdRD1 = 0;
		lcdCfg[140] = tmpLcdRD1 & 0xff;
		lcdCfg[141] = (tmpLcdRD1 >> 8) & 0xff;
		lcdCfg[142] = (tmpLcdRD1 >> 16) & 0xff;
		lcdCfg[143] = (tmpLcdRD1 >> 24) & 0xff;
		int tmpLcdBPA;
		tmpLcdBPA = 0;
		lcdCfg[144] = tmpLcdBPA & 0xff;
		lcdCfg[145] = (tmpLcdBPA >> 8) & 0xff;
		lcdCfg[146] = (tmpLcdBPA >> 16) & 0xff;
		lcdCfg[147] = (tmpLcdBPA >> 24) & 0xff;
		int tmpLcdBPB;
		tmpLcdBPB = 0;
		lcdCfg[148] = tmpLcdBPB & 0xff;
		lcdCfg[149] = (tmpLcdBPB >> 8) & 0xff;
		lcdCfg[150] = (tmpLcdBPB >> 16) & 0xff;
		lcdCfg[151] = (tmpLcdBPB >> 24) & 0xff;
		int tmpLcdPPR;
		// Same column count as in the panel word, masked to 10 bits.
		tmpLcdPPR = (parseHexInt(lcdWidth)+parseHexInt(lcdWidthBugFixAddon)) & 0x3FF;
		lcdCfg[152] = tmpLcdPPR & 0xff;
		lcdCfg[153] = (tmpLcdPPR >> 8) & 0xff;
		lcdCfg[154] = (tmpLcdPPR >> 16) & 0xff;
		lcdCfg[155] = (tmpLcdPPR >> 24) & 0xff;
		int tmpLcdPPC;
		tmpLcdPPC = parseHexInt(lcdHeight) & 0x3FF;
		lcdCfg[156] = tmpLcdPPC & 0xff;
		lcdCfg[157] = (tmpLcdPPC >> 8) & 0xff;
		lcdCfg[158] = (tmpLcdPPC >> 16) & 0xff;
		lcdCfg[159] = (tmpLcdPPC >> 24) & 0xff;
		int tmpLcdBacklight;
		tmpLcdBacklight = parseHexInt(lcdBacklight);
		// Backlight and the contrast below occupy two bytes each instead of a full word, which
		// keeps the later words on 4-byte boundaries.
		lcdCfg[160] = tmpLcdBacklight & 0xff;
		lcdCfg[161] = (tmpLcdBacklight >> 8) & 0xff;
		int tmpLcdContrast;
		tmpLcdContrast = 0;
		lcdCfg[162] = tmpLcdContrast & 0xff;
		lcdCfg[163] = (tmpLcdContrast >> 8) & 0xff;
		int tmpLcdBPAInit;
		// The init words are the bitwise complement of the peripheral selects, so bits not given
		// to a peripheral read as 1; for example a select of 0x000000FF gives 0xFFFFFF00.
		tmpLcdBPAInit = ~(parseHexInt(lcdPerA_Select));
		lcdCfg[164] = tmpLcdBPAInit & 0xff;
		lcdCfg[165] = (tmpLcdBPAInit >> 8) & 0xff;
		lcdCfg[166] = (tmpLcdBPAInit >> 16) & 0xff;
		lcdCfg[167] = (tmpLcdBPAInit >> 24) & 0xff;
		int tmpLcdBPBInit;
		tmpLcdBPBInit = ~(parseHexInt(lcdPerB_Select));
		lcdCfg[168] = tmpLcdBPBInit & 0xff;
		lcdCfg[169] = (tmpLcdBPBInit >> 8) & 0xff;
		lcdCfg[170] = (tmpLcdBPBInit >> 16) & 0xff;
		lcdCfg[171] = (tmpLcdBPBInit >> 24) & 0xff;

		// Bytes 172-173 pad the layout so the two single-byte fields below end the 176-byte block.
		lcdCfg[172] = 0;
		lcdCfg[173] = 0;

		int tmpLcdSlowForUSBProg;
		tmpLcdSlowForUSBProg = 0;
		// Stored as one byte, 0xFF for "true" and 0 otherwise.
		if (boardSlowForUSBProg.equalsIgnoreCase("true")) tmpLcdSlowForUSBProg = 0xFF;
		lcdCfg[174] = tmpLcdSlowForUSBProg;											//Slow For USB Reprogramming
		// Unmasked: a value above 0xFF leaves a number greater than one byte in this entry.
		lcdCfg[175] = parseHexInt(lcdWidthBugFixAddon);								//Number of Extra pixels
		
		if (lcdOverride.equalsIgnoreCase("true")){
			String lcdTitle;
			String temp1;
			int temp;
			try {
			// With the override flag set, properties LCD0..LCD43 replace every 32-bit word,
			// covering all 176 bytes including the computed ones; a missing key falls back to
			// "0x00000000", so that word becomes zero.
			for (int i=0; i<= 43; i++){
				lcdTitle = "LCD" + i;
				temp1 = lcdConfig.getProperty(lcdTitle, "0x00000000");
				temp = parseHexInt(temp1);
				lcdCfg[i*4] = (temp) & 0xff;
				lcdCfg[i*4+1] = (temp >> 8) & 0xff;
				lcdCfg[i*4+2] = (temp >> 16) & 0xff;
				lcdCfg[i*4+3] = (temp >> 24) & 0xff;
			}
			} catch (Exception e) { }
		}
	}

}
