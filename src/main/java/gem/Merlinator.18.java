package gem;

import gem.amulet.HTMLObserver;
import java.awt.Frame;
import java.awt.TextArea;

public class Merlinator extends Frame implements HTMLObserver
{
    public int[] sdramCfg;

    // Used to report results on-screen
    public static TextArea results;

    public String lcdWidth;
    public String lcdHeight;
    public String lcdFbWidth;
    public String lcdFbHeight;
    public String lcdHardwareLayers;
    public String copyrightMsg;

    public String sdramColumns;
    public String sdramRows;
    public String sdramBanks;
    public String sdramChips;
    public String sdramBusWidth;
    public String sdramCAS;
    public String sdramTRAS;
    public String sdramTRC;
    public String sdramTRCD;
    public String sdramTREF;
    public String sdramTRP;
    public String sdramTWR;
    public String sdramTXSR;
    public String sdramRefreshCycles;
    public String sdramMHz;
    public String sdramInstalled;
    public String sdram_uHTML;

    public static int gSdramTotalSize = 0;
    public static int gAmuletCore = 0;

    public String spiBaudDivide;
    public String spi1BaudDivide;
    public String spi2BaudDivide;
    public String spi3BaudDivide;
    public String spiBits;
    public String spi1Bits;
    public String spi2Bits;
    public String spi3Bits;
    public String spiCSAAT;
    public String spi1CSAAT;
    public String spi2CSAAT;
    public String spi3CSAAT;
    public String spiPhase;
    public String spi1Phase;
    public String spi2Phase;
    public String spi3Phase;
    public String spiPolarity;
    public String spi1Polarity;
    public String spi2Polarity;
    public String spi3Polarity;
    public String spiDLYBS;
    public String spi1DLYBS;
    public String spi2DLYBS;
    public String spi3DLYBS;
    public String spiDLYBCT;
    public String spi1DLYBCT;
    public String spi2DLYBCT;
    public String spi3DLYBCT;
    public String spiUsePDC;
    public String spiDLYBCS;
    public String spiPCS;
    public String spi1PCS;
    public String spi2PCS;
    public String spi3PCS;
    public String spiLLB;
    public String spiMODFDIS;
    public String spiFDIV;
    public String spi1FDIV;
    public String spi2FDIV;
    public String spi3FDIV;
    public String spiPCSDEC;
    public String spiPS;
    public String spiMSTR;

    public String uart0CHMODE;
    public String uart0STOP;
    public String uart0PARITY;
    public String uart0CHRL;
    public String uart0MODE;
    public String uart1CHMODE;
    public String uart1STOP;
    public String uart1PARITY;
    public String uart1CHRL;
    public String uart1MODE;
    public String uart2CHMODE;
    public String uart2PARITY;
    public String uart3CHMODE;
    public String uart3PARITY;
    public String uart0Baud;
    public String uart1Baud;
    public String uart2Baud;
    public String uart3Baud;
    public String uartBuf0Size;
    public String uartBuf1Size;
    public String uartBuf2Size;
    public String usbBufSize;

    private int gModuleDebugCommPort;

    public int gUserThreadIndex;
    public static int gBytesCount = 0;
    public static int gWordsCount = 0;
    public static int gStringsCount = 0;
    public static int gColorsCount = 0;
    public static int gStringsLength = 0;
    public String irExtendedProtocolStr;
    public String gsCompiledForDebugStr;

    /***********************************************************************************
    * Converts the SDRAM, SPI, UART, buffer and LCD settings into the config array
    * as bytes. Multi-byte values are written least significant byte first.
    ************************************************************************************/
    public void updateSDRAMSettings() {
        // Only core 0 derives the SDRAM controller and refresh words; every other core writes
        // zeros into bytes 0 to 7 and keeps the rest of the layout unchanged.
        if (gAmuletCore == 0) {
            int sdrCR, sdrTR;

            // SDRAMC_CFG: timing values are given in ns and converted to clock cycles, rounded up.
            // <31..28> TXSR, <27..24> TRAS, <23..20> TRCD, <19..16> TRP, <15..12> TRC, <11..8> TWR,
            // <7> 16-bit bus, <6..5> CAS, <4> banks, <3..2> rows - 11, <1..0> columns - 8
            int truncFix;
            float cycle;
            int clockCycle_mS;
            int totalBusWidth;
            // The bus-width flag below tests this product against 16, so a 16-bit chip or two
            // 8-bit chips set bit 7, while a single 8-bit chip leaves it clear.
            totalBusWidth = parseHexInt(sdramBusWidth) * parseHexInt(sdramChips);

            // Clock period in ns; adding (period - 1) before dividing rounds the cycle count up.
            cycle = (float) (1.0 / parseHexInt(sdramMHz));
            // The period is turned into whole nanoseconds by truncation, and every timing field
            // below is divided by this value.
            clockCycle_mS = (int) (cycle * 1000);
            // Adding one period less than a whole before the integer division rounds up, so a 10
            // ns period turns a 42 ns timing into (42 + 9) / 10 = 5 cycles rather than 4.
            truncFix = clockCycle_mS - 1;
            // Each timing field keeps only 4 bits, so a cycle count above 15 wraps rather than
            // saturating.
            sdrCR = (((((parseHexInt(sdramTXSR) + truncFix) / clockCycle_mS) & 0xf) << 28) | // TXSR
                    ((((parseHexInt(sdramTRAS) + truncFix) / clockCycle_mS) & 0xf) << 24) | // TRAS
                    ((((parseHexInt(sdramTRCD) + truncFix) / clockCycle_mS) & 0xf) << 20) | // TRCD
                    ((((parseHexInt(sdramTRP) + truncFix) / clockCycle_mS) & 0xf) << 16) | // TRP
                    ((((parseHexInt(sdramTRC) + truncFix) / clockCycle_mS) & 0xf) << 12) | // TRC
                    ((((parseHexInt(sdramTWR) + truncFix) / clockCycle_mS) & 0xf) << 8) | // TWR
                    (((totalBusWidth / 16) & 0x1) << 7) | // 16-bit bus width
                    ((parseHexInt(sdramCAS) & 0x3) << 5) | // CAS 
                    (((((parseHexInt(sdramBanks) - 2) / 2)) & 0x1) << 4) | // banks
                    (((parseHexInt(sdramRows) - 11) & 0x3) << 2) | // rows
                    ((parseHexInt(sdramColumns) - 8) & 0x3));

            // Write out SDRAMC_CFG to the sdramCfg array
            sdramCfg[0] = (sdrCR) & 0xff;
            // The controller word is stored least significant byte first in bytes 0 to 3.
            sdramCfg[1] = (sdrCR >> 8) & 0xff;
            sdramCfg[2] = (sdrCR >> 16) & 0xff;
            sdramCfg[3] = (sdrCR >> 24) & 0xff;

            // Refresh timer: refresh period divided by the number of refresh cycles, in clock cycles
            int refreshCycles = parseHexInt(sdramRefreshCycles);
            // Multiplying before dividing keeps precision, but the product must stay within int
            // range, which limits the refresh period to about 214. A refresh cycle count of zero
            // throws ArithmeticException.
            sdrTR = (parseHexInt(sdramTREF) * 10000000) / refreshCycles;
            // For example, a period of 64 over 8192 cycles gives 640000000 / 8192 = 78125, and at
            // 100 MHz that becomes 78125 * 100 / 10000 = 781 clocks.
            sdrTR = (sdrTR * parseHexInt(sdramMHz)) / 10000;

            sdramCfg[4] = (sdrTR) & 0xff;
            sdramCfg[5] = (sdrTR >> 8) & 0xff;
            sdramCfg[6] = (sdrTR >> 16) & 0xff;
            sdramCfg[7] = (sdrTR >> 24) & 0xff;
        } else {
            sdramCfg[0] = 0;
            sdramCfg[1] = 0;
            sdramCfg[2] = 0;
            sdramCfg[3] = 0;
            sdramCfg[4] = 0;
            sdramCfg[5] = 0;
            sdramCfg[6] = 0;
            sdramCfg[7] = 0;
        }
        // Total size of the SDRAM
        sdramCfg[8] = ((gSdramTotalSize) & 0xff);
        // The total size is written on every core, including those whose controller bytes are
        // zero.
        sdramCfg[9] = ((gSdramTotalSize >> 8) & 0xff);
        sdramCfg[10] = ((gSdramTotalSize >> 16) & 0xff);
        sdramCfg[11] = ((gSdramTotalSize >> 24) & 0xff);
        // All string fields read below must be non-null, because each one is the receiver of
        // equalsIgnoreCase or isEmpty.
        int sdrInst, sdrUHTML, spiNoPDC, irExtendProtocol, gsCompiledForDebug;
        // Installed is the default. Only the exact text "false", in any case, clears the flag.
        sdrInst = 128;
        if (sdramInstalled.equalsIgnoreCase("false")) {
            sdrInst = 0;
        }
        sdrUHTML = 255;
        if (sdram_uHTML.equalsIgnoreCase("false")) {
            sdrUHTML = 0;
        }
        spiNoPDC = 255;
        if (spiUsePDC.equalsIgnoreCase("true")) {
            spiNoPDC = 0;
        }

        // Bit 7 carries the installed flag and the core number is ORed into the same byte, so core
        // values must stay below 128 to leave that bit alone.
        sdramCfg[12] = sdrInst | gAmuletCore;
        // The value 255 means enabled and 0 means disabled; this byte pattern is the reverse of
        // the 128/0 flag in byte 12.
        sdramCfg[13] = sdrUHTML;
        // The byte is inverted relative to the setting: 0 when the PDC is used and 255 otherwise.
        sdramCfg[14] = spiNoPDC;
        irExtendProtocol = 0;
        if (irExtendedProtocolStr.equalsIgnoreCase("true")) {
            irExtendProtocol = 1;
        }
        gsCompiledForDebug = 0;
        // Both "true" and "vscode" enable the debug bit. The results area must already exist,
        // because it is written on this path.
        if (gsCompiledForDebugStr.equalsIgnoreCase("true") || gsCompiledForDebugStr.equalsIgnoreCase("vscode")) {
            results.append("GEMscript debugging symbols found.\n");
            // Value 16 sets bit 4 of byte 15, which keeps it apart from the IR flag in bit 0.
            gsCompiledForDebug = 16;
        }

        // Bit 0: extended IR protocol, bit 4: GEMscript compiled for debugging
        sdramCfg[15] = ((irExtendProtocol) + (gsCompiledForDebug));

        // SPI chip select registers (CSR0..CSR3), then the SPI mode registers, then the UART mode registers.
        int spiPhaseTemp = parseHexInt(spiPhase);
        int spi1PhaseTemp = parseHexInt(spi1Phase);
        int spi2PhaseTemp = parseHexInt(spi2Phase);
        int spi3PhaseTemp = parseHexInt(spi3Phase);
        // The phase is inverted before packing, so the same setting produces the opposite NCPHA
        // bit on the high-performance core.
        if (isHighPerformanceCore()) {
            // Invert the clock phase bit on the high-performance core.
            spiPhaseTemp = spiPhaseTemp ^ 1;
            spi1PhaseTemp = spi1PhaseTemp ^ 1;
            spi2PhaseTemp = spi2PhaseTemp ^ 1;
            spi3PhaseTemp = spi3PhaseTemp ^ 1;
        }
        // SPI Channel 0 Configuration
        int spiCSR0 = ((parseHexInt(spiDLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spiDLYBS) & 0xFF) << 16) |
                ((parseHexInt(spiBaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spiBits) - 8) & 0xF) << 4) |
                ((parseHexInt(spiCSAAT) & 0x1) << 3) |
                ((spiPhaseTemp & 0x1) << 1) |
                ((parseHexInt(spiPolarity) & 0x1));
        sdramCfg[16] = spiCSR0 & 0xFF;         // Least significant byte
        sdramCfg[17] = (spiCSR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[18] = (spiCSR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[19] = (spiCSR0 >> 24) & 0xFF; // Most significant byte
// SPI Channel 1 Configuration
        int spiCSR1 = ((parseHexInt(spi1DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi1DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi1BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi1Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi1CSAAT) & 0x1) << 3) |
                ((spi1PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi1Polarity) & 0x1));
        sdramCfg[20] = spiCSR1 & 0xFF;         // Least significant byte
        sdramCfg[21] = (spiCSR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[22] = (spiCSR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[23] = (spiCSR1 >> 24) & 0xFF; // Most significant byte
// SPI Channel 2 Configuration
        int spiCSR2 = ((parseHexInt(spi2DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi2DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi2BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi2Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi2CSAAT) & 0x1) << 3) |
                ((spi2PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi2Polarity) & 0x1));
        sdramCfg[24] = spiCSR2 & 0xFF;         // Least significant byte
        sdramCfg[25] = (spiCSR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[26] = (spiCSR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[27] = (spiCSR2 >> 24) & 0xFF; // Most significant byte
// SPI Channel 3 Configuration
        int spiCSR3 = ((parseHexInt(spi3DLYBCT) & 0xFF) << 24) |
                ((parseHexInt(spi3DLYBS) & 0xFF) << 16) |
                ((parseHexInt(spi3BaudDivide) & 0xFF) << 8) |
                (((parseHexInt(spi3Bits) - 8) & 0xF) << 4) |
                ((parseHexInt(spi3CSAAT) & 0x1) << 3) |
                ((spi3PhaseTemp & 0x1) << 1) |
                ((parseHexInt(spi3Polarity) & 0x1));
        sdramCfg[28] = spiCSR3 & 0xFF;         // Least significant byte
        sdramCfg[29] = (spiCSR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[30] = (spiCSR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[31] = (spiCSR3 >> 24) & 0xFF; // Most significant byte
        // Let's now write out the SPI Mode Register

        /*
         Mode register fields:
         DLYBCS is "Delay Between Chip selects"
         PCS is "Peripheral Chip Select"
         LLB is "Local Loop Back"
         MODFDIS is "Mode Fault Detection"
         FDIV is "Clock Selection"
         PCSDEC is "Chip Select Decode"
         PS is "Peripheral Select"
         MSTR is "Master/Slave Mode"
        */
        // Mode Register for Channel 0
        int spiMR0 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spiPCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spiFDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[32] = spiMR0 & 0xFF;         // Least significant byte
        sdramCfg[33] = (spiMR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[34] = (spiMR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[35] = (spiMR0 >> 24) & 0xFF; // Most significant byte

        // Mode Register for Channel 1
        int spiMR1 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi1PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi1FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[36] = spiMR1 & 0xFF;         // Least significant byte
        sdramCfg[37] = (spiMR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[38] = (spiMR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[39] = (spiMR1 >> 24) & 0xFF; // Most significant byte

        // Mode Register for Channel 2
        int spiMR2 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi2PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi2FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[40] = spiMR2 & 0xFF;         // Least significant byte
        sdramCfg[41] = (spiMR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[42] = (spiMR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[43] = (spiMR2 >> 24) & 0xFF; // Most significant byte

// Mode Register for Channel 3
        int spiMR3 = ((parseHexInt(spiDLYBCS) & 0xFF) << 24)
                | ((parseHexInt(spi3PCS) & 0xF) << 16)
                | ((parseHexInt(spiLLB) & 0x1) << 7)
                | ((parseHexInt(spiMODFDIS) & 0x1) << 4)
                | ((parseHexInt(spi3FDIV) & 0x1) << 3)
                | ((parseHexInt(spiPCSDEC) & 0x1) << 2)
                | ((parseHexInt(spiPS) & 0x1) << 1)
                | ((parseHexInt(spiMSTR) & 0x1) << 0);
        sdramCfg[44] = spiMR3 & 0xFF;         // Least significant byte
        sdramCfg[45] = (spiMR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[46] = (spiMR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[47] = (spiMR3 >> 24) & 0xFF; // Most significant byte
        // Now we have finished writing the spi configurations to the sdramCfg.
        //
        // UART mode registers (US_MR):
        // 17 9-bit characters, 15:14 CHMODE, 13:12 NBSTOP, 11:9 PAR, 7:6 CHRL, 3:0 MODE
        //
        // CHMODE: 0b00 normal, 0b01 automatic echo, 0b10 local loopback, 0b11 remote loopback
        // NBSTOP: 0b00 1 stop bit, 0b01 1.5 stop bits, 0b10 2 stop bits
        // PAR: 0b000 even, 0b001 odd, 0b010 space, 0b011 mark, 0b100 no parity
        // CHRL: 0b00 5 bits, 0b01 6 bits, 0b10 7 bits, 0b11 8 bits

        int tmp0ChMode = 0;
        // Any text that is not recognised leaves CHMODE at 0, which is normal mode.
        if (uart0CHMODE.equalsIgnoreCase("AUTO")) {
            tmp0ChMode = 1;
        } else if (uart0CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp0ChMode = 1 << 1;
        } else if (uart0CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp0ChMode = (1 << 1) | 1;
        } 
        // An unrecognised mode string leaves the mode field at 0.
        int tmp0Mode = 0;
        if (uart0MODE.equalsIgnoreCase("RS485")){
            tmp0Mode = 1;
        } else if (uart0MODE.equalsIgnoreCase("HW_HANDSHAKING")){
            tmp0Mode = 1 << 1;
        } else if (uart0MODE.equalsIgnoreCase("ISO7816_T_0")){
            tmp0Mode = 1 << 2;
        } else if (uart0MODE.equalsIgnoreCase("ISO7816_T_1")){
            tmp0Mode = (1 << 2) | (1 << 1);
        } else if (uart0MODE.equalsIgnoreCase("IRDA")){
            tmp0Mode = 1 << 3;
        } 
        // The default is 8 bits. A value of "9" leaves CHRL at 3 and sets the separate 9-bit flag
        // in bit 17.
        int tmp0CharLength = 3;
        int tmp0CharLength9 = 0;
        if (uart0CHRL.equalsIgnoreCase("5")){
            tmp0CharLength = 0;
        } else if (uart0CHRL.equalsIgnoreCase("6")){
            tmp0CharLength = 1;
        } else if (uart0CHRL.equalsIgnoreCase("7")){
            tmp0CharLength = 1 << 1;
        } else if (uart0CHRL.equalsIgnoreCase("8")){
            tmp0CharLength = 3;
        } else if (uart0CHRL.equalsIgnoreCase("9")){
            tmp0CharLength9 = 1;
        }

        // Anything other than "2" or "1.5" means one stop bit.
        int tmp0Stop = 0;
        if (uart0STOP.equalsIgnoreCase("2")){
            tmp0Stop = 1 << 1;
        } else if (uart0STOP.equalsIgnoreCase("1.5")){
            tmp0Stop = 1;
        }

        // Parity starts at 4, which means no parity, and stays there for any unrecognised text.
        int tmp0Parity = 4; // NO
        if (uart0PARITY.equalsIgnoreCase("EVEN")){
            tmp0Parity = 0;
        } else if (uart0PARITY.equalsIgnoreCase("ODD")){
            tmp0Parity = 1;
        } else if (uart0PARITY.equalsIgnoreCase("SPACE")){
            tmp0Parity = 1 << 1;
        } else if (uart0PARITY.equalsIgnoreCase("MARK")){
            tmp0Parity = (1 << 1) | 1;
        }

        // Bit 17 places the 9-bit flag in byte 2 of this word.
        int uartMR0 = ((tmp0CharLength9 & 0x1) << 17) |
                      ((tmp0ChMode & 0x3) << 14)| 
                      ((tmp0Stop & 0x3) << 12)| 
                      ((tmp0Parity & 0x7) << 9)| 
                      ((tmp0CharLength & 0x3) << 6)| 
                      ((tmp0Mode & 0xF) << 0);
        sdramCfg[48] = uartMR0 & 0xFF;         // Least significant byte
        sdramCfg[49] = (uartMR0 >> 8) & 0xFF;  // Byte 1
        sdramCfg[50] = (uartMR0 >> 16) & 0xFF; // Byte 2
        sdramCfg[51] = (uartMR0 >> 24) & 0xFF; // Most significant byte

        int tmp1ChMode = 0;
        if (uart1CHMODE.equalsIgnoreCase("AUTO")) {
            tmp1ChMode = 1;
        } else if (uart1CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp1ChMode = 1 << 1;
        } else if (uart1CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp1ChMode = (1 << 1) | 1;
        } 
        int tmp1Mode = 0;
        if (uart1MODE.equalsIgnoreCase("RS485")){
            tmp1Mode = 1;
        } else if (uart1MODE.equalsIgnoreCase("HW_HANDSHAKING")){
            tmp1Mode = 1 << 1;
        } else if (uart1MODE.equalsIgnoreCase("ISO7816_T_0")){
            tmp1Mode = 1 << 2;
        } else if (uart1MODE.equalsIgnoreCase("ISO7816_T_1")){
            tmp1Mode = (1 << 2) | (1 << 1);
        } else if (uart1MODE.equalsIgnoreCase("IRDA")){
            tmp1Mode = 1 << 3;
        } 
        int tmp1CharLength = 3;
        int tmp1CharLength9 = 0;
        if (uart1CHRL.equalsIgnoreCase("5")){
            tmp1CharLength = 0;
        } else if (uart1CHRL.equalsIgnoreCase("6")){
            tmp1CharLength = 1;
        } else if (uart1CHRL.equalsIgnoreCase("7")){
            tmp1CharLength = 1 << 1;
        } else if (uart1CHRL.equalsIgnoreCase("8")){
            tmp1CharLength = 3;
        } else if (uart1CHRL.equalsIgnoreCase("9")){
            tmp1CharLength9 = 1;
        }

        int tmp1Stop = 0;
        if (uart1STOP.equalsIgnoreCase("2")){
            tmp1Stop = 1 << 1;
        } else if (uart1STOP.equalsIgnoreCase("1.5")){
            tmp1Stop = 1;
        }

        int tmp1Parity = 4; // NO
        if (uart1PARITY.equalsIgnoreCase("EVEN")){
            tmp1Parity = 0;
        } else if (uart1PARITY.equalsIgnoreCase("ODD")){
            tmp1Parity = 1;
        } else if (uart1PARITY.equalsIgnoreCase("SPACE")){
            tmp1Parity = 1 << 1;
        } else if (uart1PARITY.equalsIgnoreCase("MARK")){
            tmp1Parity = (1 << 1) | 1;
        }

        int uartMR1 = ((tmp1CharLength9 & 0x1) << 17) |
                      ((tmp1ChMode & 0x3) << 14)| 
                      ((tmp1Stop & 0x3) << 12)| 
                      ((tmp1Parity & 0x7) << 9)| 
                      ((tmp1CharLength & 0x3) << 6)| 
                      ((tmp1Mode & 0xF) << 0);
        sdramCfg[52] = uartMR1 & 0xFF;         // Least significant byte
        sdramCfg[53] = (uartMR1 >> 8) & 0xFF;  // Byte 1
        sdramCfg[54] = (uartMR1 >> 16) & 0xFF; // Byte 2
        sdramCfg[55] = (uartMR1 >> 24) & 0xFF; // Most significant byte

        int tmp2ChMode = 0;
        if (uart2CHMODE.equalsIgnoreCase("AUTO")) {
            tmp2ChMode = 1;
        } else if (uart2CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp2ChMode = 1 << 1;
        } else if (uart2CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp2ChMode = (1 << 1) | 1;
        } 

        int tmp2Parity = 4; // NO
        if (uart2PARITY.equalsIgnoreCase("EVEN")){
            tmp2Parity = 0;
        } else if (uart2PARITY.equalsIgnoreCase("ODD")){
            tmp2Parity = 1;
        } else if (uart2PARITY.equalsIgnoreCase("SPACE")){
            tmp2Parity = 1 << 1;
        } else if (uart2PARITY.equalsIgnoreCase("MARK")){
            tmp2Parity = (1 << 1) | 1;
        }

        // UART 2 and UART 3 carry only channel mode and parity; every other field of their words
        // is zero.
        int uartMR2 = ((tmp2ChMode & 0x3) << 14)| 
                      ((tmp2Parity & 0x7) << 9);
        sdramCfg[56] = uartMR2 & 0xFF;         // Least significant byte
        sdramCfg[57] = (uartMR2 >> 8) & 0xFF;  // Byte 1
        sdramCfg[58] = (uartMR2 >> 16) & 0xFF; // Byte 2
        sdramCfg[59] = (uartMR2 >> 24) & 0xFF; // Most significant byte

        int tmp3ChMode = 0;
        if (uart3CHMODE.equalsIgnoreCase("AUTO")) {
            tmp3ChMode = 1;
        } else if (uart3CHMODE.equalsIgnoreCase("LOCAL_LOOPBACK")) {
            tmp3ChMode = 1 << 1;
        } else if (uart3CHMODE.equalsIgnoreCase("REMOTE_LOOPBACK")) {
            tmp3ChMode = (1 << 1) | 1;
        }

        int tmp3Parity = 4; // NO
        if (uart3PARITY.equalsIgnoreCase("EVEN")) {
            tmp3Parity = 0;
        } else if (uart3PARITY.equalsIgnoreCase("ODD")) {
            tmp3Parity = 1;
        } else if (uart3PARITY.equalsIgnoreCase("SPACE")) {
            tmp3Parity = 1 << 1;
        } else if (uart3PARITY.equalsIgnoreCase("MARK")) {
            tmp3Parity = (1 << 1) | 1;
        }

        int uartMR3 = ((tmp3ChMode & 0x3) << 14)| 
                      ((tmp3Parity & 0x7) << 9);
        sdramCfg[60] = uartMR3 & 0xFF;         // Least significant byte
        sdramCfg[61] = (uartMR3 >> 8) & 0xFF;  // Byte 1
        sdramCfg[62] = (uartMR3 >> 16) & 0xFF; // Byte 2
        sdramCfg[63] = (uartMR3 >> 24) & 0xFF; // Most significant byte 

        // Baud values are written as full 32-bit words, least significant byte first.
        int tmpUart0Baud = parseHexInt(uart0Baud);
        sdramCfg[64] = tmpUart0Baud & 0xFF;         // Least significant byte
        sdramCfg[65] = (tmpUart0Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[66] = (tmpUart0Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[67] = (tmpUart0Baud >> 24) & 0xFF; // Most significant byte

        int tmpUart1Baud = parseHexInt(uart1Baud);
        sdramCfg[68] = tmpUart1Baud & 0xFF;         // Least significant byte
        sdramCfg[69] = (tmpUart1Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[70] = (tmpUart1Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[71] = (tmpUart1Baud >> 24) & 0xFF; // Most significant byte
    
        int tmpUart2Baud = parseHexInt(uart2Baud);
        sdramCfg[72] = tmpUart2Baud & 0xFF;         // Least significant byte
        sdramCfg[73] = (tmpUart2Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[74] = (tmpUart2Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[75] = (tmpUart2Baud >> 24) & 0xFF; // Most significant byte
    
        int tmpUart3Baud = parseHexInt(uart3Baud);
        sdramCfg[76] = tmpUart3Baud & 0xFF;         // Least significant byte
        sdramCfg[77] = (tmpUart3Baud >> 8) & 0xFF;  // Byte 1
        sdramCfg[78] = (tmpUart3Baud >> 16) & 0xFF; // Byte 2
        sdramCfg[79] = (tmpUart3Baud >> 24) & 0xFF; // Most significant byte

        int tmpUartBuf0Size = parseHexInt(uartBuf0Size);
        // Buffer sizes, counters and framebuffer dimensions keep only their low 16 bits.
        sdramCfg[80] = tmpUartBuf0Size & 0xFF;
        sdramCfg[81] = (tmpUartBuf0Size >> 8) & 0xFF;

        int tmpUartBuf1Size = parseHexInt(uartBuf1Size);
        sdramCfg[82] = tmpUartBuf1Size & 0xFF;
        sdramCfg[83] = (tmpUartBuf1Size >> 8) & 0xFF;

        int tmpUartBuf2Size = parseHexInt(uartBuf2Size);
        sdramCfg[84] = tmpUartBuf2Size & 0xFF;
        sdramCfg[85] = (tmpUartBuf2Size >> 8) & 0xFF;

        int tmpUsbBufSize = parseHexInt(usbBufSize);
        sdramCfg[86] = tmpUsbBufSize & 0xFF;
        sdramCfg[87] = (tmpUsbBufSize >> 8) & 0xFF;

        sdramCfg[88] = gUserThreadIndex & 0xFF;
        sdramCfg[89] = (gUserThreadIndex >> 8) & 0xFF;

        sdramCfg[90] = gStringsCount & 0xFF;
        sdramCfg[91] = (gStringsCount >> 8) & 0xFF;

        sdramCfg[92] = gBytesCount & 0xFF;
        sdramCfg[93] = (gBytesCount >> 8) & 0xFF;

        sdramCfg[94] = gWordsCount & 0xFF;
        sdramCfg[95] = (gWordsCount >> 8) & 0xFF;

        sdramCfg[96] = gColorsCount & 0xFF;
        sdramCfg[97] = (gColorsCount >> 8) & 0xFF;

        sdramCfg[98] = gStringsLength & 0xFF;
        sdramCfg[99] = (gStringsLength >> 8) & 0xFF;

        // An empty framebuffer size is replaced by the panel size, and the field itself is
        // overwritten, so later calls see the copied value.
        if (lcdFbWidth.isEmpty()) lcdFbWidth = lcdWidth;
        int tmpFbW = parseHexInt(lcdFbWidth);
        sdramCfg[100] = tmpFbW & 0xFF;
        sdramCfg[101] = (tmpFbW >> 8) & 0xFF;

        if (lcdFbHeight.isEmpty()) lcdFbHeight = lcdHeight;
        int tmpFbH = parseHexInt(lcdFbHeight);
        sdramCfg[102] = tmpFbH & 0xFF;
        sdramCfg[103] = (tmpFbH >> 8) & 0xFF;

        // The hardware layer count and the debug port each occupy a single byte.
        sdramCfg[104] = parseHexInt(lcdHardwareLayers) & 0xFF;

        sdramCfg[105] = gModuleDebugCommPort & 0xFF;

        for (int i = 0; i < 34; i++) {
            if (i < copyrightMsg.length()) {
                sdramCfg[106 + i] = (int)copyrightMsg.charAt(i);
            } else {
                sdramCfg[106 + i] = 255;
            }
        }

    }
}
