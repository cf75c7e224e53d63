package gem;

public class Merlinator extends java.awt.Frame implements gem.amulet.HTMLObserver{

	public String lcdWidth;
	public String lcdHeight;
	public String lcdBacklight;
	public String lcdPWMPrescale;
	public String lcdAutoDisable;
	
	public String lcdPixClkEdge;
	public String lcdDataEnablePol;
	public String lcdPixClkFreq;
	
	public String lcdHsyncWidth;
	public String lcdHsyncPol;
	public String lcdHsyncPorchFront;
	public String lcdHsyncPorchBack;
	
	public String lcdVsyncWidth;
	public String lcdVsyncPol;
	public String lcdVsyncPorchFront;
	public String lcdVsyncPorchBack;
	
	public int[] lcdCfg;
	
	/**
	 * Packs the LCD string settings into the byte image lcdCfg, multi-byte values low byte first.
	 * Each setting string is read by parseHexInt, and lcdCfg must hold at least 176 entries.
	 */
	public void update_a5_lcd_settings(){
		
		// Only the low byte of the pixel clock value is kept, so 0x1234 stores 0x34.
		lcdCfg[0]=parseHexInt(lcdPixClkFreq)&0xFF;		
		lcdCfg[1]=0;
		lcdCfg[2]=0;
		lcdCfg[3]=0;
		lcdCfg[28]=0;
		lcdCfg[29]=0;
		lcdCfg[30]=0;
		lcdCfg[31]=0;
		
		//horizontal and vertical sync timings, low byte first
		lcdCfg[32]=(parseHexInt(lcdHsyncWidth)&0xFF);
		// Only two bytes are stored, so a width above 0xFFFF loses its upper bits.
		lcdCfg[33]=(parseHexInt(lcdHsyncWidth)>>8)&0xFF;
		lcdCfg[34]=(parseHexInt(lcdHsyncPorchBack)&0xFF);
		lcdCfg[35]=(parseHexInt(lcdHsyncPorchBack)>>8)&0xFF;
		lcdCfg[36]=(parseHexInt(lcdHsyncPorchFront)&0xFF);
		lcdCfg[37]=(parseHexInt(lcdHsyncPorchFront)>>8)&0xFF;
		
		lcdCfg[38]=(parseHexInt(lcdVsyncWidth)&0xFF);
		lcdCfg[39]=(parseHexInt(lcdVsyncWidth)>>8)&0xFF;
		lcdCfg[40]=(parseHexInt(lcdVsyncPorchBack)&0xFF);
		lcdCfg[41]=(parseHexInt(lcdVsyncPorchBack)>>8)&0xFF;
		lcdCfg[42]=(parseHexInt(lcdVsyncPorchFront)&0xFF);
		lcdCfg[43]=(parseHexInt(lcdVsyncPorchFront)>>8)&0xFF;
		
		//pixel clock edge
		int tmpPixClkEdge=1;
		// Any edge text other than "Rising", in any case, leaves bit 0 set.
		if (lcdPixClkEdge.equalsIgnoreCase("Rising")) tmpPixClkEdge=0;
		int tmpLcdTiming=((tmpPixClkEdge&0x1)<<0);
		tmpLcdTiming=tmpLcdTiming | 0x4;	//bit 2 is always set
		lcdCfg[44]=tmpLcdTiming & 0xFF;
		lcdCfg[45]=(tmpLcdTiming>>8)&0xFF;
		lcdCfg[46]=(tmpLcdTiming>>16)&0xFF;
		lcdCfg[47]=(tmpLcdTiming>>24)&0xFF;
		
		int tmpHsyncPol=0;
		if(lcdHsyncPol.equalsIgnoreCase("Negative"))tmpHsyncPol=1;
		int tmpVsyncPol=0;
		if(lcdVsyncPol.equalsIgnoreCase("Negative"))tmpVsyncPol=1;
		int tmpDataEnablePol=0;
		if(lcdDataEnablePol.equalsIgnoreCase("Negative"))tmpDataEnablePol=1;
		
		// The HSYNC, VSYNC and data enable flags go in bits 0, 1 and 4, so all three negative give
		// 0x13.
		int tmpLcdPolarity=((tmpHsyncPol & 0x1)<<0)|((tmpVsyncPol & 0x1)<<1)|((tmpDataEnablePol & 0x1)<<4);
		
		lcdCfg[48]=(tmpLcdPolarity)&0xFF;
		lcdCfg[49]=(tmpLcdPolarity>>8)&0xFF;
		lcdCfg[50]=(tmpLcdPolarity>>16)&0xFF;
		lcdCfg[51]=(tmpLcdPolarity>>24)&0xFF;
		
		//LCD PPR and PPC
		int tmpLcdPPR=parseHexInt(lcdWidth);
		lcdCfg[152]=(tmpLcdPPR)&0xFF;
		lcdCfg[153]=(tmpLcdPPR>>8)&0xFF;
		
		int tmpLcdPPC=parseHexInt(lcdHeight);
		lcdCfg[156]=(tmpLcdPPC)&0xFF;
		lcdCfg[157]=(tmpLcdPPC>>8)&0xFF;
		
		//Backlight duty cycle
		int tmpLcdBacklight=parseHexInt(lcdBacklight);
		lcdCfg[160]=(tmpLcdBacklight)&0xFF;
		lcdCfg[161]=(tmpLcdBacklight>>8)&0xFF;
		
		lcdCfg[162]=0;
		lcdCfg[163]=0;
		lcdCfg[174]=0;
		lcdCfg[175]=0;
		
		int tmpPWMPrescale=parseHexInt(lcdPWMPrescale);
		// The prescale is capped at 6 so it stays below the auto disable bit. Negative values pass
		// through unchanged.
		if (tmpPWMPrescale>6) tmpPWMPrescale=6;
		int tmpAutoDisable=1;
		// Only the text "false" turns auto disable off; any other value turns it on.
		if (lcdAutoDisable.equalsIgnoreCase("false")) tmpAutoDisable=0;
		
		//PWM prescale in the low bits, auto disable flag in bit 3
		lcdCfg[52]=(tmpPWMPrescale+(tmpAutoDisable<<3));

				
	}
	
}
