package gem;
import gem.amulet.HTMLObserver;
import gem.amulet.ImageFile;
import gem.amulet.ui.AnchrAmulet;
import gem.amulet.ui.BarAmulet;
import gem.amulet.ui.BtnAmulet;
import gem.amulet.ui.ContainerAmulet;
import gem.amulet.ui.DrawCanvas;
import gem.amulet.ui.FldAmulet;
import gem.amulet.ui.GEMscript;
import gem.amulet.ui.GenericWidget;
import gem.amulet.ui.GraphAmulet;
import gem.amulet.ui.ImageBarAmulet;
import gem.amulet.ui.ImageScrollerAmulet;
import gem.amulet.ui.ImageSeqAmulet;
import gem.amulet.ui.LstAmulet;
import gem.amulet.ui.PwmAmulet;
import gem.amulet.ui.RadioBtnAmulet;
import gem.amulet.ui.RectangleAmulet;
import gem.amulet.ui.ScribbleAmulet;
import gem.amulet.ui.SldrAmulet;
import gem.amulet.ui.StringFldAmulet;
import gem.amulet.ui.TableCell;
import gem.amulet.ui.TouchAreaAmulet;
import gem.amulet.ui.customWidget;
import gem.amulet.ui.navAreaAmulet;
import java.awt.Frame;
import java.awt.TextArea;
import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Stack;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Parses an HTML-like page description and turns each APPLET block into a display widget, added
 * both to the current table cell and to the page list.
 */
public class Merlinator
 extends Frame
 implements HTMLObserver {

  /** Base directory for creating File objects. */
  File       codeBase;

  /**
  ** this is used to skip over text, basically an inverse switch
  */
  boolean    useText                    = false;

  /**
  ** number of widgets used in current application
  */
  int        uiObjCount                 = 0;

  /** Stack for text alignments */
  Stack<String>      textAlignment           = new Stack<String>();

  int        gLineNumber                = 0;

  TableCell  cell                       = null;
  Vector<GenericWidget>     page   = new Vector<GenericWidget>();    // user interface widgets


  /** font files checked against the widget font heights */
  public static Vector<File>    vFonts             = new Vector<File>();
  int        fontSize                   = fontSizeBase;
  String     fontName                   = fontNameDefault;

  /**
  ** which is base index for all image and text file indices created
  ** purpose is that text and graphic may both start with index zero, but parser must distinguish them
  */
  public  int           baseHREF;

  
  /** Display type passed to canvas image files */
  private static int gDispType = 16;

  /** Background color handed to the widgets */
  public int       gBackgroundColor;

  /** Display color pixel depth, number of bits */
  public int       gColorDepth;

  public static String grbErrString;

  /** TextArea for console printing of parse results */
  public static TextArea results;

  Hashtable<String, String> Attributes;
  Hashtable<String, String> appletParams;
  
  boolean inApplet;

  /**
   * Called for an opening APPLET tag and again for its closing tag. The opening tag only gathers
   * attributes into appletParams. Widgets are built at the closing tag, because the PARAM tags in
   * between must already be collected.
   */
  private void gotAPPLET(String tag)
          throws Exception {
    int dirIndex; // display file index

    // A leading '/' marks the closing tag. Everything else is treated as the opening tag.
    if(tag.charAt(0) != '/'){
      inApplet = true;
      useText = false;
      // appletParams is reused for every applet. Clearing it here keeps PARAM values of the
      // previous widget from leaking into this one.
      appletParams.clear();
      parseAttributes(tag);
      // CODE selects the widget type at the closing tag. Without it nothing can be built, so
      // parsing stops here.
      if(!Attributes.containsKey("CODE")){
        throw new Exception("Widget type not specified in APPLET tag, must use CODE=*.class");
      }
      // absolutize the appletParams to codeBase
      File widg = new File(codeBase,Attributes.get("CODE") );
      // Only the bare file name is kept, so CODE="dir/BarGraph.class" still matches the
      // equalsIgnoreCase checks below.
      appletParams.put("CODE", widg.getName() );

      if(Attributes.containsKey("NAME")){
        appletParams.put("NAME", Attributes.get("NAME") );
      }
      if(Attributes.containsKey("ALIGN") ){
        appletParams.put("ALIGN", Attributes.get("ALIGN") );
      }else{
        // ALIGN falls back to BOTTOM so every widget receives an alignment value.
        appletParams.put("ALIGN", "BOTTOM"); // default value
      }
    	// HEIGHT and WIDTH are both required. They are stored as one "width,height" string under
    	// DIM, e.g. WIDTH=80 HEIGHT=20 gives "80,20".
    	if(!Attributes.containsKey("HEIGHT")){
    		throw new Exception("Missing required HEIGHT attribute in <"+tag+">");
    	}
    	String appletDim_height =	Attributes.get("HEIGHT");
    	if(!Attributes.containsKey("WIDTH")){
    		throw new Exception("Missing required WIDTH attribute in <"+tag+">");
    	}
    	String appletDim_width =	Attributes.get("WIDTH");
      appletParams.put("DIM", appletDim_width + ","+appletDim_height);

    }else{
      // With no open table cell, the closing tag builds nothing. Also, useText and inApplet stay
      // as the opening tag left them.
      if (cell != null){
        // Matching is case-insensitive on the file name, so "bargraph.class" selects the same
        // widget.
        String applet= new String(appletParams.get("CODE"));
        if(applet.equalsIgnoreCase("BarGraph.class")){
          if(!appletParams.containsKey("href")){
            throw new Exception("Missing <PARAM NAME=\"href\"...> in BarGraph.class");
          }
          // done appended converted text to incoming text
          appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
          BarAmulet bar = new BarAmulet(appletParams);
          cell.addElement(bar); page.addElement(bar);
          // uiObjCount is taken after the widget is added to page. Each widget's object number
          // therefore equals its position in page, as long as every added widget also takes a
          // number.
          dirIndex = uiObjCount++;
          bar.setMyObj(dirIndex);
          if(!textAlignment.empty()){ bar.setTextAlignment(textAlignment.peek() );}
          // MASTER tells the listener which object number owns this href. It must be set before
          // listener is called.
          appletParams.put("MASTER",new Integer(dirIndex).toString());
          listener(appletParams, dirIndex);
        }else if(applet.equalsIgnoreCase("Rectangle.class")){
          RectangleAmulet Rect = new RectangleAmulet(appletParams);
          cell.addElement(Rect);page.addElement(Rect);
          dirIndex = uiObjCount++;
          Rect.setMyObj(dirIndex);
        }else if(applet.equalsIgnoreCase("GEMscript.class")){
          GEMscript gs = new GEMscript(appletParams);
      	  results.append("Embedding: "+gs.file+"\r\n");
           cell.addElement(gs);page.addElement(gs);
          dirIndex = uiObjCount++;
          gs.setMyObj(dirIndex);
        }else if(applet.equalsIgnoreCase("ImageBar.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageBar.class");
            }
            appletParams.put(         "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            ImageBarAmulet ibar = new ImageBarAmulet(appletParams);
            cell.addElement(ibar);page.addElement(ibar);
            dirIndex = uiObjCount++;
            ibar.setMyObj(dirIndex);
            if(!textAlignment.empty()){ ibar.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);

            // add static images now
            // add full image to ImageBar
            int  ibSDRAMUsage, fullindex, emptyindex;
            if(!appletParams.containsKey("full")){
              throw new Exception("Missing <PARAM NAME=\"full\"...> in ImageBar.class");
            }
            ImageFile fullFile = newImageFile(codeBase,appletParams.get("full") );
            ibSDRAMUsage = fullFile.getSDRAMUsage();
            // Image indices from newHREF are offset by baseHREF. This keeps image and text indices
            // apart even when both start at zero.
            fullindex =  newHREF(fullFile, ibar.getLayer())+ baseHREF;
            ibar.addFullImage(fullindex, ibSDRAMUsage, fullFile.getCanonicalPath(),
                              isCachedImage(fullindex));
            // One transparent image marks the whole widget transparent, and later images never
            // clear the flag.
            if(fullFile.isTransparent()){ ibar.setTransparent(); }

            // add empty image to ImageBar
            if(!appletParams.containsKey("empty")){
              throw new Exception("Missing <PARAM NAME=\"empty\"...> in ImageBar.class");
            }
            ImageFile emptyFile = newImageFile(codeBase,appletParams.get("empty") );
            ibSDRAMUsage = emptyFile.getSDRAMUsage();
            emptyindex = newHREF(emptyFile, ibar.getLayer())+ baseHREF;
            ibar.addEmptyImage(emptyindex, ibSDRAMUsage, emptyFile.getCanonicalPath(),
                              isCachedImage(emptyindex));
            if(emptyFile.isTransparent()){ ibar.setTransparent(); }

        }else if(applet.equalsIgnoreCase("ImageScroller.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageScroller.class");
            }
            // ImageScroller converts href as a control link, while its inithref below is converted
            // as a view link.
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            ImageScrollerAmulet iscrl= new ImageScrollerAmulet(appletParams);
            cell.addElement(iscrl);page.addElement(iscrl);
            dirIndex = uiObjCount++;
            iscrl.setMyObj(dirIndex);

            // add scrollerImage to ImageScroller
            if(appletParams.containsKey("scrollerimage") ){
              ImageFile scrollerImage = newImageFile(codeBase,appletParams.get("scrollerimage") );
              // This SDRAM usage is always passed as zero, unlike the overlay image below, which
              // passes its measured usage.
              int   scrlSDRAMUsage    = 0;
              int scrollerIndex = newHREF(scrollerImage, iscrl.getLayer())+ baseHREF;
              iscrl.addScrollerImage(scrollerIndex, scrollerImage.getCanonicalPath(), scrlSDRAMUsage,
                                    isCachedImage(scrollerIndex));
              iscrl.setScrollerImgHeight( scrollerImage.getHeight() );
              iscrl.setScrollerImgWidth ( scrollerImage.getWidth() );
              if(scrollerImage.isTransparent()){ iscrl.setTransparent(); }

            }else if(appletParams.containsKey("sequence") ){  // sequence of images creates effect
            	String frames = appletParams.get("sequence");
            	StringTokenizer frm = new StringTokenizer(frames,";",false);
            	while ( frm.hasMoreTokens() ){
            	  String frameName = new String(frm.nextToken());
                ImageFile frameFile = newImageFile( codeBase,frameName.trim() );
                int imgIndex = newHREF(frameFile, iscrl.getLayer())+ baseHREF;
                iscrl.addImage(imgIndex,frameFile.getWidth(),frameFile.getHeight());
                if(frameFile.isTransparent()){ iscrl.setTransparent(); }
                iscrl.setScrollerImgHeight( frameFile.getHeight() );
                iscrl.setScrollerImgWidth ( frameFile.getWidth() );
          	  }
            }else if(appletParams.containsKey("containername") ){
                int containerIndex;
                // The container is found by its NAME among the widgets parsed so far. It must
                // therefore appear earlier in the page.
                containerIndex = nameToObjNum(appletParams.get("containername"),0,true );
                iscrl.setContainerIndex(containerIndex);
            }else if(appletParams.containsKey("usethumbnails") ){
            	String tnStr = appletParams.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
            	// This is reached only when none of the image keys is present. Any value other
            	// than "true" is rejected.
            	if(!tnStr.equalsIgnoreCase("true")){
 	        	throw new Exception( "Missing \"scrollerImage\" or \"sequence\" parameter " +
 	        			             "or enable \"useThumbnails\" in ImageScroller "+appletParams.get("name")
                                   );
            	}
            }

            // add overlay image to imageScroller, if any
            if(appletParams.containsKey("overlayimage") ){
              ImageFile  overlayImage = newImageFile(codeBase,appletParams.get("overlayimage") );
              int ovrlySDRAMUsage    = overlayImage.getSDRAMUsage();
              int overlayindex = newHREF(overlayImage, iscrl.getLayer())+ baseHREF;
              iscrl.addOverlayImage(overlayindex, overlayImage.getCanonicalPath(), ovrlySDRAMUsage,
                                    isCachedImage(overlayindex));
              if(overlayImage.isTransparent()){ iscrl.setTransparentOverlay(); }
            }
            // if initial hRef is present, register it with the listener
            if(iscrl.hasInitHref() ){
              appletParams.put("inithref", hrefViewWidgetConverter(appletParams.get("inithref" ), appletParams ) );
              appletParams.put("MASTER",new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }

            //  establish proper font for imageScroller
            iscrl.setFontIndex(getFontIndex(iscrl.fontSize(fontSize),iscrl.fontName(fontName) ) );


        }else if(applet.equalsIgnoreCase("ImageSeq.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in ImageSeq.class");
            }
            // done appended converted text to incoming text
            appletParams.put(         "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            ImageSeqAmulet iseq = new ImageSeqAmulet(appletParams);
            cell.addElement(iseq);page.addElement(iseq);
            dirIndex = uiObjCount++;
            iseq.setMyObj(dirIndex);
            if(!textAlignment.empty()){ iseq.setTextAlignment(textAlignment.peek() );}
            listener(appletParams, dirIndex);

            // sequence is not checked for presence here. If it is missing, the StringTokenizer
            // constructor fails on the null string.
            String frames = appletParams.get("sequence");
            StringTokenizer frm = new StringTokenizer(frames,";",false);
            while ( frm.hasMoreTokens() ){
              String frameName = new String(frm.nextToken());
              ImageFile frameFile = newImageFile( codeBase,frameName.trim() );
              int isSDRAMUsage    = frameFile.getSDRAMUsage();
              int imgIndex = newHREF(frameFile, iseq.getLayer())+ baseHREF;
              iseq.addImage(imgIndex,isSDRAMUsage, frameFile.getCanonicalPath(),
                           isCachedImage(imgIndex));
              if(frameFile.isTransparent()){ iseq.setTransparent(); }
            }
        }else if( applet.equalsIgnoreCase("LineGraph.class") |
                  applet.equalsIgnoreCase("LinePlot.class")){
            boolean   lineGraph = false;
            int      backImageIndex=0;

            // linegraph=yes is put into appletParams before the constructor runs, so GraphAmulet
            // sees which variant it is.
            if(applet.equalsIgnoreCase("LineGraph.class")){
              appletParams.put("linegraph","yes");
              lineGraph = true;
            }

            GraphAmulet graph = null;
            graph = new GraphAmulet(appletParams,gBackgroundColor);
            cell.addElement(graph);page.addElement(graph);
            int masterIndex = uiObjCount++;
            graph.setMyObj(masterIndex);

            if(appletParams.containsKey("backgroundimage")) {
                ImageFile backFile = newImageFile(codeBase,appletParams.get("backgroundimage") );
                backImageIndex = newHREF(backFile, graph.getLayer())+ baseHREF;
                int  biSDRAMUsage = backFile.getSDRAMUsage();
                graph.addBackImage(backImageIndex, backFile.getCanonicalPath(), biSDRAMUsage,
                                   isCachedImage(backImageIndex));
                if(backFile.isTransparent()){ graph.setTransparent(); }
            }

            // A LinePlot registers one listener per plot, reusing the shared href, INDEX and
            // MASTER keys for each plot.
            if (! lineGraph){
              // add individual listeners
              for(Integer i = 0; i < graph.plotCount(); i++){
                appletParams.put("href",
                                 hrefViewWidgetConverter( graph.href(i),appletParams) );
                appletParams.put("INDEX",i.toString());
                appletParams.put("MASTER",new Integer(masterIndex).toString());
                listener(appletParams, masterIndex);
              }
            }else{ // add one listener
              if(!appletParams.containsKey("href")){
                throw new Exception("Missing <PARAM NAME=\"href\"...> in Graph.class");
              }
              appletParams.put(  "href",
    	                         hrefViewWidgetConverter( (String)graph.href(0), appletParams) );
              listener(appletParams, masterIndex);
            }
        }else if (applet.equalsIgnoreCase("Field.class") |
                  applet.equalsIgnoreCase("NumericField.class")){
        	// require href parameter
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in NumericField.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            FldAmulet fld = new FldAmulet(appletParams,gBackgroundColor);
            fld.setFontIndex(getFontIndex(fld.fontSize(fontSize),fld.fontName(fontName) ) );
            // The numeric font falls back to the page fontName, but its size comes only from the
            // widget.
            fld.setNumFontIndex(getFontIndex(fld.numFontSize(),fld.numFontName(fontName) ) );

            // following calls place warnings in this frame if fonts do not match heights
            // or are not of the proper type (fixed point vs variable)
            String warnString;
            // Font checks only append warnings to results. They never stop parsing.
            if( (warnString=fld.verifyNumFontHeight(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            if( (warnString=fld.verifyFontHeight(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            if( (warnString=fld.setFixedSpace(vFonts)) != null)
              results.append("WARNING: (" + gLineNumber + ") -- "+warnString+"\r\n");
            cell.addElement(fld);
            page.addElement(fld);
            dirIndex = uiObjCount++;
            fld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ fld.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);
        }else if (applet.equalsIgnoreCase("StringField.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in StringField.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter(appletParams.get("href"), appletParams));
            StringFldAmulet strFld = new StringFldAmulet(appletParams,gBackgroundColor);
            strFld.setFontIndex(getFontIndex(strFld.fontSize(fontSize),strFld.fontName(fontName)));

            cell.addElement(strFld);
            page.addElement(strFld);
            dirIndex = uiObjCount++;
            strFld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ strFld.setTextAlignment(textAlignment.peek() );}
            appletParams.put("MASTER",new Integer(dirIndex).toString());
            listener(appletParams, dirIndex);
        }else if (applet.equalsIgnoreCase("List.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in List.class");
            }
            // List hrefs are control links. Only the optional inithref is converted as a view
            // link.
            appletParams.put("href", hrefControlWidgetConverter(appletParams.get("href"), appletParams));
            LstAmulet lst = new LstAmulet(appletParams,gBackgroundColor);
            lst.setFontIndex(getFontIndex(lst.fontSize(fontSize),lst.fontName(fontName) ) );
            cell.addElement(lst);page.addElement(lst);
            dirIndex = uiObjCount++;
            lst.setMyObj(dirIndex);
            if(!textAlignment.empty()){ lst.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(lst.hasInitHref() ){
              appletParams.put("inithref",
                               hrefViewWidgetConverter( appletParams.get("inithref"), appletParams) );
              appletParams.put("MASTER",  new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
            // add images
            int  imgIndex,daw,dah;
            if(!appletParams.containsKey("downarrow")){
	       	  got_error("Missing downArrow image file in List.class");
	          throw new Exception(grbErrString);
            }
            ImageFile downarrow = newImageFile(codeBase,appletParams.get("downarrow") );
            // A failure in newHREF is reported as a missing image, whatever its actual cause.
            try         {  imgIndex = newHREF(downarrow, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing downArrow image file in List.class");
                throw new Exception(grbErrString);
            }
            daw = downarrow.getWidth();
            dah = downarrow.getHeight();
            // Memory is estimated as width*height*depth/8 bytes. For example, 16x16 at 16 bits
            // gives 16*16*16/8 = 512.
            lst.addDownArrowImage(imgIndex, downarrow.getCanonicalPath(),daw*dah*gColorDepth/8,  daw,dah);

            if(!appletParams.containsKey("uparrow")){
                got_error("Missing upArrow image file in List.class");
                throw new Exception(grbErrString);
              }
            ImageFile uparrow = newImageFile(codeBase,appletParams.get("uparrow") );
            try         {  imgIndex = newHREF(uparrow, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing upArrow image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addUpArrowImage(imgIndex,uparrow.getCanonicalPath(),uparrow.getHeight()*uparrow.getWidth()*gColorDepth/8 );

            if(!appletParams.containsKey("downarrowalt")){
                got_error("Missing downArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            ImageFile downArrowAlt = newImageFile(codeBase,appletParams.get("downarrowalt") );
            try         {  imgIndex = newHREF(downArrowAlt, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing downArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addDownArrowAltImage(imgIndex, downArrowAlt.getCanonicalPath(),downArrowAlt.getHeight()*downArrowAlt.getWidth() *gColorDepth/8);

            if(!appletParams.containsKey("uparrowalt")){
                got_error("Missing upArrowAlt image file in List.class");
                throw new Exception(grbErrString);
              }
            ImageFile upArrowAlt = newImageFile(codeBase,appletParams.get("uparrowalt") );
            try         {  imgIndex = newHREF(upArrowAlt, lst.getLayer())+ baseHREF;  }
            catch(Exception ioe)  {
                got_error("Missing upArrowAlt image file in List.class");
                throw new Exception(grbErrString);
            }
            lst.addUpArrowAltImage(imgIndex,upArrowAlt.getCanonicalPath(),upArrowAlt.getHeight()*upArrowAlt.getWidth()*gColorDepth/8 );

        }else if ( applet.equalsIgnoreCase("RadioButton.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in RadioButton.class");
            }
            appletParams.put(           "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            RadioBtnAmulet rad = new RadioBtnAmulet(appletParams);
            rad.setFontIndex(getFontIndex(rad.fontSize(fontSize),rad.fontName(fontName) ) );
            rad.setSelectedFontIndex(getFontIndex(rad.selectedFontSize(fontSize),rad.selectedFontName(fontName) ) );
            cell.addElement(rad);page.addElement(rad);
            dirIndex = uiObjCount++;
            rad.setMyObj(dirIndex);
            if(!textAlignment.empty()){ rad.setTextAlignment(textAlignment.peek() );}
            if(rad.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
            }
            // tell button who all the neighbors are by enumerating them
            // and then tell them who the new guy is using 'dirIndex' as master
            rad.setMaster( radioChildren(appletParams,dirIndex) );
            rad.setInternalNumber(getInternalNum(appletParams) );

            // add static images now
            // add emptyImage to RadioButton
            if(!appletParams.containsKey("emptyimage")){
              throw new Exception("Missing <PARAM NAME=\"emptyimage\"...> in RadioButton.class");
            }
            ImageFile emptyimage = newImageFile(codeBase,appletParams.get("emptyimage") );
            int  emptyImgSDRAMUse    = emptyimage.getSDRAMUsage();
            int RBEmptyIndex = newHREF(emptyimage, rad.getLayer())+ baseHREF;
            rad.addEmptyImage(RBEmptyIndex, emptyImgSDRAMUse, emptyimage.getCanonicalPath(),
                              isCachedImage(RBEmptyIndex));
            // setImageDimensions takes height first, then width. Only the empty image sets the
            // button's size.
            rad.setImageDimensions(emptyimage.getHeight(),emptyimage.getWidth() );
            if(emptyimage.isTransparent()){ rad.setTransparent(); }
            // add fullImage to RadioButton
            if(!appletParams.containsKey("fullimage")){
              throw new Exception("Missing <PARAM NAME=\"fullimage\"...> in RadioButton.class");
            }
            ImageFile fullimage = newImageFile(codeBase,appletParams.get("fullimage") );
            // emptyImgSDRAMUse is reused here for the full and tracking images. Each call passes
            // the usage of its own image.
            emptyImgSDRAMUse = fullimage.getSDRAMUsage();
            int RBFullIndex =  newHREF(fullimage, rad.getLayer())+ baseHREF;
            rad.addFullImage(RBFullIndex, emptyImgSDRAMUse, fullimage.getCanonicalPath(),
                             isCachedImage(RBFullIndex) );
            if(fullimage.isTransparent()){ rad.setTransparent(); }
            // add trackingImage to RadioButton
            if(!appletParams.containsKey("trackingimage")){
              throw new Exception("Missing <PARAM NAME=\"trackingimage\"...> in RadioButton.class");
            }
            ImageFile trackingimage = newImageFile(codeBase,appletParams.get("trackingimage") );
            emptyImgSDRAMUse = trackingimage.getSDRAMUsage();
            int RBTrackingIndex = newHREF(trackingimage, rad.getLayer())+ baseHREF;
            rad.addTrackingImage(RBTrackingIndex, emptyImgSDRAMUse, trackingimage.getCanonicalPath(),
                                 isCachedImage(RBTrackingIndex ));
            if(trackingimage.isTransparent()){ rad.setTransparent(); }
        }else if ( applet.equalsIgnoreCase("CheckBox.class")){
            // CheckBox reuses RadioBtnAmulet. The checkbox=yes key, set before construction,
            // selects the checkbox behaviour.
            appletParams.put(       "checkbox", "yes");
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CheckBox.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href" , hrefControlWidgetConverter(appletParams.get("href"), appletParams ));
            RadioBtnAmulet cbox = new RadioBtnAmulet(appletParams);
            cbox.setFontIndex(getFontIndex(cbox.fontSize(fontSize),cbox.fontName(fontName)) );
            cbox.setSelectedFontIndex(getFontIndex(cbox.selectedFontSize(fontSize),
            		                               cbox.selectedFontName(fontName)) );
            cell.addElement(cbox);page.addElement(cbox);
            dirIndex = uiObjCount++;
            cbox.setMyObj(dirIndex);
            if(!textAlignment.empty()){ cbox.setTextAlignment(textAlignment.peek() );}
            if( cbox.hasInitHref() ){
              appletParams.put(  "inithref", hrefViewWidgetConverter( appletParams.get("inithref"),appletParams));
            }
            // tell button who all the neighbors are by enumerating them
            // and then tell them who the new guy is using 'dirIndex' as master
            cbox.setMaster( radioChildren(appletParams,dirIndex));
            cbox.setInternalNumber(getInternalNum(appletParams));

            // add static images now
            // add emptyImage
            if(!appletParams.containsKey("emptyimage")){
              throw new Exception("Missing <PARAM NAME=\"emptyimage\"...> in CheckBox.class");
            }
            ImageFile emptyimage = newImageFile(codeBase,appletParams.get("emptyimage") );
            int  emptyImgSDRAMUse    = emptyimage.getSDRAMUsage();
            int CBEmptyIndex =  newHREF(emptyimage, cbox.getLayer())+ baseHREF;
            cbox.addEmptyImage(CBEmptyIndex, emptyImgSDRAMUse, emptyimage.getCanonicalPath(),
                               isCachedImage(CBEmptyIndex));
            cbox.setImageDimensions(emptyimage.getHeight(),emptyimage.getWidth() );
            if(emptyimage.isTransparent()){ cbox.setTransparent(); }

            // add fullImage
            if(!appletParams.containsKey("fullimage")){
              throw new Exception("Missing <PARAM NAME=\"fullimage\"...> in CheckBox.class");
            }
            ImageFile fullimage = newImageFile(codeBase,appletParams.get("fullimage") );
            emptyImgSDRAMUse = fullimage.getSDRAMUsage();
            int CBFullIndex =  newHREF(fullimage, cbox.getLayer())+ baseHREF;
            cbox.addFullImage(CBFullIndex, emptyImgSDRAMUse, fullimage.getCanonicalPath(),
                              isCachedImage(CBFullIndex) );
            if(fullimage.isTransparent()){ cbox.setTransparent(); }

            // add trackingImage
            if(!appletParams.containsKey("trackingimage")){
              throw new Exception("Missing <PARAM NAME=\"trackingimage\"...> in CheckBox.class");
            }
            ImageFile trackingimage = newImageFile(codeBase,appletParams.get("trackingimage") );
            emptyImgSDRAMUse = trackingimage.getSDRAMUsage();
            int CBTrackingIndex =  newHREF(trackingimage, cbox.getLayer())+ baseHREF;
            cbox.addTrackingImage(CBTrackingIndex, emptyImgSDRAMUse, trackingimage.getCanonicalPath(),
                                  isCachedImage(CBTrackingIndex) );
            if(trackingimage.isTransparent()){ cbox.setTransparent(); }

        }else if ( applet.equalsIgnoreCase("Scribble.class")){
            ScribbleAmulet scrib = new ScribbleAmulet(appletParams);
            // load in any font requests from scribble region
            if(appletParams.containsKey("stampfont")){ // if array, determine array size
              int cnt = scrib.stampFonts();
              for( int i=0; i < cnt; i++ ){
                String stampsStr = scrib.relStampFont(i);
                scrib.setFontIndex( getFontIndex(scrib.fontSize(fontSize),stampsStr) ); // must convert fontName to fontIndex
              }
            }
            cell.addElement(scrib);page.addElement(scrib);
            dirIndex = uiObjCount++;
            scrib.setMyObj(dirIndex);
            if(!textAlignment.empty()){ scrib.setTextAlignment(textAlignment.peek() );}

            if(appletParams.containsKey("href") ){
              appletParams.put(        "href", hrefControlWidgetConverter(appletParams.get("href"), appletParams));
              // An href on a Scribble is allowed only together with a canvas.
              if( ! appletParams.containsKey("canvas")) {
                throw new Exception("Must use <PARAM NAME=\"canvas\"...> if specifying href in Scribble.class");
              }
            }

            if( appletParams.containsKey("canvas") ) {
              String canvasStr = appletParams.get("canvas");
              StringTokenizer tok = new StringTokenizer( canvasStr,";",false );

              String token;
              // canvasState counts the accepted canvases and is handed to each ImageFile. Only the
              // first accepted canvas (state 0) becomes the base canvas. Later ones get indices
              // but are not stored on the widget.
              int     canvasState = 0;
              while(  tok.hasMoreTokens() ){
                token = tok.nextToken();
                token = token.trim();
                // get bckGnd and canvas FILE parameters
                if( appletParams.containsKey("background") ) {
                  ImageFile bckGndFile = newImageFile(codeBase,appletParams.get("background") );
                  int scribSDRAMUsage = bckGndFile.getSDRAMUsage();
                  scrib.addBackgroundImage( newHREF( bckGndFile, scrib.getLayer() )+ baseHREF ,scribSDRAMUsage  );
                }

                String[] pathName_FileName = resolvedPathName_StringName(codeBase.getPath(),token);
                // Canvas files are opened with the fixed display type gDispType and not through
                // newImageFile. The existence check therefore happens here.
                ImageFile canvasFile       = new ImageFile(pathName_FileName[0], pathName_FileName[1], gDispType, false, canvasState );

                if(!canvasFile.exists()) {
                  throw new Exception("Can't find canvas image file: "+canvasFile.getCanonicalPath()+" in Scribble.class" );
                }
                if ( scrib.verifyCanvasSize(canvasFile.getWidth(),canvasFile.getHeight() ) ) {
                  // add the canvas image
                  if( canvasState++ == 0 ) {
                    // send first canvas to startImage
                    scrib.setBaseCanvasImage(newHREFCanvas(canvasFile)+ baseHREF );
                  }else{
                    newHREFCanvas( canvasFile );
                  }

                }else{
                  // A canvas of the wrong size does not fail. The base canvas is set to baseHREF+1
                  // instead.
                  scrib.setBaseCanvasImage( baseHREF+1 );
                }
              } // while(  tok.hasMoreTokens() )

            }else if( appletParams.containsKey("background") ) { // do not display any canvas image, just a single StartBoundary Image
              ImageFile bckGndFile = newImageFile(codeBase,appletParams.get("background") );
              int scribSDRAMUsage = bckGndFile.getSDRAMUsage();
              scrib.addBackgroundImage( newHREF( bckGndFile, scrib.getLayer() )+ baseHREF ,scribSDRAMUsage);
            }

            // if initial hRef is present
            if(scrib.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("DynamicImage.class")){
            // dynamic=yes is set before construction so that ScribbleAmulet acts as a dynamic
            // image.
            appletParams.put(       "dynamic", "yes");
            ScribbleAmulet dynImg = new ScribbleAmulet(appletParams);
            cell.addElement(dynImg);page.addElement(dynImg);
            dirIndex = uiObjCount++;
            dynImg.setMyObj(dirIndex);
            if(!textAlignment.empty()){ dynImg.setTextAlignment(textAlignment.peek() );}
            if( !appletParams.containsKey("canvas") ) {
              throw new Exception("Missing <PARAM NAME=\"canvas\"...> in DynamicImage.class");
            }
            // extract parameters from dynamicImage
            String canvasStr =  appletParams.get("canvas");
            // Only one canvas file is accepted here. Unlike Scribble, the value is not split on
            // ';'.
            String[] pathName_FileName  = resolvedPathName_StringName( codeBase.getPath(),canvasStr );
            ImageFile canvasFile        = new ImageFile( pathName_FileName[0], pathName_FileName[1], gDispType, false, 0 );
            if(!canvasFile.exists()) {
                throw new Exception("Can't find canvas image file: "+canvasFile.getCanonicalPath()+"in DynamicImage.class" );
            }
            // The result of the size check is ignored, so a mismatched canvas is still used.
            dynImg.verifyCanvasSize(canvasFile.getWidth(),canvasFile.getHeight() );
            dynImg.setBaseCanvasImage(newHREFCanvas( canvasFile)+ baseHREF ); // set the dynamic image

        }else if ( applet.equalsIgnoreCase("Pwm.class")){
            PwmAmulet pwm = new PwmAmulet(appletParams);
            cell.addElement(pwm);page.addElement(pwm);
            dirIndex = uiObjCount++;
            pwm.setMyObj(dirIndex);
        }else if ( applet.equalsIgnoreCase("Slider.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in Slider.class");
            }
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams));
            // get the Slider Attributes
            SldrAmulet sld = new SldrAmulet(appletParams);
            cell.addElement(sld);page.addElement(sld);
            dirIndex = uiObjCount++;
            sld.setMyObj(dirIndex);
            if(!textAlignment.empty()){ sld.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(sld.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              appletParams.put(  "MASTER",
                                 new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
        }else if ( applet.equalsIgnoreCase("CustomSlider.class")){
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CustomSlider.class");
            }
            appletParams.put(        "href",  hrefControlWidgetConverter(appletParams.get("href"), appletParams));
            // get the Slider Attributes
            SldrAmulet sld = new SldrAmulet(appletParams);
            cell.addElement(sld);page.addElement(sld);
            dirIndex = uiObjCount++;
            sld.setMyObj(dirIndex);

            // get handleImage parameter
            if(!appletParams.containsKey("handleimage")){
              throw new Exception("Missing <PARAM NAME=\"handleImage\"...> in CustomSlider.class");
            }
            ImageFile handleImage = newImageFile( codeBase, appletParams.get("handleimage") );
            int sldSDRAMUsage = handleImage.getSDRAMUsage();
            sld.addHandleImage( newHREF(handleImage, sld.getLayer())+ baseHREF, handleImage.getCanonicalPath(),sldSDRAMUsage );
            sld.setHandleImgHeight( handleImage.getHeight() );
            sld.setHandleImgWidth ( handleImage.getWidth() );
            if(handleImage.isTransparent()){ sld.setTransparent(); }

            // the tracking image falls back to the handle image
            ImageFile handleTrackingImage;
            if(appletParams.containsKey("handletrackingimage")){
              handleTrackingImage = newImageFile( codeBase, appletParams.get("handletrackingimage") );
              sldSDRAMUsage = handleTrackingImage.getSDRAMUsage();
              sld.addHandleTrackingImage(newHREF(handleTrackingImage, sld.getLayer())+ baseHREF,
            		                     handleTrackingImage.getCanonicalPath(),
                                         sldSDRAMUsage );
            }else{
              handleTrackingImage = newImageFile( codeBase, appletParams.get("handleimage") );
              sldSDRAMUsage = handleTrackingImage.getSDRAMUsage();
              sld.addHandleTrackingImage(newHREF(handleTrackingImage, sld.getLayer())+ baseHREF,
            		                     handleTrackingImage.getCanonicalPath(),
                                         sldSDRAMUsage );
            }
            if(handleTrackingImage.isTransparent()){ sld.setTransparent(); }

            // get channelImage parameter
            if(!appletParams.containsKey("channelimage")){
              throw new Exception("Missing <PARAM NAME=\"channelImage\"...> in CustomSlider.class");
            }
            ImageFile channelImage = newImageFile( codeBase,appletParams.get("channelimage") );
            int sldSDRAMUsage1    = channelImage.getSDRAMUsage();
            sld.addChannelImage( newHREF(channelImage, sld.getLayer())+ baseHREF, channelImage.getCanonicalPath(), sldSDRAMUsage1);
            sld.setChannelImgHeight( channelImage.getHeight() );
            sld.setChannelImgWidth( channelImage.getWidth() );
            if(!textAlignment.empty()){ sld.setTextAlignment(textAlignment.peek() );}

            // if initial hRef is present
            if(sld.hasInitHref() ){
              appletParams.put("inithref" , hrefViewWidgetConverter( appletParams.get("inithref" ),appletParams));
              appletParams.put("MASTER", new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }
        }else if(applet.equalsIgnoreCase("LinearGauge.class")){
            // require href parameter
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in LinearGauge.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href", hrefViewWidgetConverter( appletParams.get("href"), appletParams));
            // LinearGauge reuses SldrAmulet. gauge=yes is set before construction, and the pointer
            // fills both the handle and tracking images.
            appletParams.put(       "gauge", "yes");
            SldrAmulet lGauge   = new SldrAmulet(appletParams);
            cell.addElement(      lGauge);
            page.addElement(      lGauge);

            dirIndex = uiObjCount++;
            lGauge.setMyObj(dirIndex);

            // add static images now
            int  lgSDRAMUsage;
            // add pointerImage to LinearGauge
            if(!appletParams.containsKey("pointerimage")){
              throw new Exception("Missing <PARAM NAME=\"pointerImage\"...> in LinearGauge.class");
            }
            ImageFile gaugeImage = newImageFile(codeBase,appletParams.get("pointerimage") );
            lgSDRAMUsage   = gaugeImage.getSDRAMUsage();
            lGauge.addHandleImage( newHREF(gaugeImage, lGauge.getLayer())+ baseHREF, gaugeImage.getCanonicalPath(),
                                   lgSDRAMUsage );
            lGauge.setHandleImgHeight(  gaugeImage.getHeight() );
            lGauge.setHandleImgWidth( gaugeImage.getWidth() );
            // The pointer image is registered twice, so handle and tracking get separate indices
            // for the same file.
            lGauge.addHandleTrackingImage(   newHREF(gaugeImage, lGauge.getLayer())+ baseHREF,
            		                         gaugeImage.getCanonicalPath(),
                                             lgSDRAMUsage );
            if(gaugeImage.isTransparent()){ lGauge.setTransparent(); }

            // add backgroundImage to LinearGauge
            if(!appletParams.containsKey("backgroundimage")){
              throw new Exception("Missing <PARAM NAME=\"backgroundimage\"...> in LinearGauge.class");
            }
            ImageFile linearImage = newImageFile(codeBase,appletParams.get("backgroundimage") );
            lgSDRAMUsage   = linearImage.getSDRAMUsage() ;
            lGauge.addChannelImage( newHREF(linearImage, lGauge.getLayer())+ baseHREF, linearImage.getCanonicalPath(),lgSDRAMUsage );
            lGauge.setChannelImgHeight(  linearImage.getHeight() );
            lGauge.setChannelImgWidth( linearImage.getWidth() );

            if(!textAlignment.empty()){ lGauge.setTextAlignment(textAlignment.peek() );}
            // A gauge always registers its href listener without setting MASTER. It uses whatever
            // MASTER value appletParams already holds.
            listener(appletParams, dirIndex);
        }else if ( applet.equalsIgnoreCase("TouchArea.class")){
            // control Touch widget
            if(appletParams.containsKey("ontouch")){
              appletParams.put("ontouch",        hrefControlWidgetConverter(appletParams.get("ontouch"),appletParams));
            }
            if(appletParams.containsKey("onrelease")){
              appletParams.put("onrelease",      hrefControlWidgetConverter(appletParams.get("onrelease"),appletParams));
            }
            if(appletParams.containsKey("onslideoff")){
              appletParams.put("onslideoff",     hrefControlWidgetConverter(appletParams.get("onslideoff"),appletParams));
            }
            if(appletParams.containsKey("onslideon")){
              appletParams.put("onslideon",      hrefControlWidgetConverter(appletParams.get("onslideon"),appletParams));
            }
            if(appletParams.containsKey("onautorepeat")){
              appletParams.put("onautorepeat",   hrefControlWidgetConverter(appletParams.get("onautorepeat"),appletParams));
            }
            if(appletParams.containsKey("ontap")){
              appletParams.put("ontap",          hrefControlWidgetConverter(appletParams.get("ontap"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchtap")){
              appletParams.put("onmultitouchtap", hrefControlWidgetConverter(appletParams.get("onmultitouchtap"),appletParams));
            }
            if(appletParams.containsKey("ondoubletap")){
              appletParams.put("ondoubletap",    hrefControlWidgetConverter(appletParams.get("ondoubletap"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchdoubletap")){
              appletParams.put("onmultitouchdoubletap",    hrefControlWidgetConverter(appletParams.get("onmultitouchdoubletap"),appletParams));
            }
            if(appletParams.containsKey("onpinch")){
              appletParams.put("onpinch",        hrefControlWidgetConverter(appletParams.get("onpinch"),appletParams));
            }
            if(appletParams.containsKey("onzoom")){
              appletParams.put("onzoom",        hrefControlWidgetConverter(appletParams.get("onzoom"),appletParams));
            }
            if(appletParams.containsKey("onswipeeast")){
              appletParams.put("onswipeeast",    hrefControlWidgetConverter(appletParams.get("onswipeeast"),appletParams));
            }
            if(appletParams.containsKey("onswipenorth")){
              appletParams.put("onswipenorth",   hrefControlWidgetConverter(appletParams.get("onswipenorth"),appletParams));
            }
            if(appletParams.containsKey("onswipenortheast")){
              appletParams.put("onswipenortheast",    hrefControlWidgetConverter(appletParams.get("onswipenortheast"),appletParams));
            }
            if(appletParams.containsKey("onswipenorthwest")){
              appletParams.put("onswipenorthwest",    hrefControlWidgetConverter(appletParams.get("onswipenorthwest"),appletParams));
            }
            if(appletParams.containsKey("onswipesouth")){
              appletParams.put("onswipesouth",   hrefControlWidgetConverter(appletParams.get("onswipesouth"),appletParams));
            }
            if(appletParams.containsKey("onswipesoutheast")){
              appletParams.put("onswipesoutheast",    hrefControlWidgetConverter(appletParams.get("onswipesoutheast"),appletParams));
            }
            if(appletParams.containsKey("onswipesouthwest")){
              appletParams.put("onswipesouthwest",    hrefControlWidgetConverter(appletParams.get("onswipesouthwest"),appletParams));
            }
            if(appletParams.containsKey("onswipewest")){
              appletParams.put("onswipewest",    hrefControlWidgetConverter(appletParams.get("onswipewest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipeeast")){
              appletParams.put("onmultitouchswipeeast",        hrefControlWidgetConverter(appletParams.get("onmultitouchswipeeast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenorth")){
              appletParams.put("onmultitouchswipenorth",       hrefControlWidgetConverter(appletParams.get("onmultitouchswipenorth"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenortheast")){
              appletParams.put("onmultitouchswipenortheast",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipenortheast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipenorthwest")){
              appletParams.put("onmultitouchswipenorthwest",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipenorthwest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesouth")){
              appletParams.put("onmultitouchswipesouth",       hrefControlWidgetConverter(appletParams.get("onmultitouchswipesouth"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesoutheast")){
              appletParams.put("onmultitouchswipesoutheast",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipesoutheast"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipesouthwest")){
              appletParams.put("onmultitouchswipesouthwest",   hrefControlWidgetConverter(appletParams.get("onmultitouchswipesouthwest"),appletParams));
            }
            if(appletParams.containsKey("onmultitouchswipewest")){
              appletParams.put("onmultitouchswipewest",        hrefControlWidgetConverter(appletParams.get("onmultitouchswipewest"),appletParams));
            }
            if(appletParams.containsKey("onjogforward")){
              appletParams.put("onjogforward" ,hrefControlWidgetConverter(appletParams.get("onjogforward"),appletParams));
            }
            if(appletParams.containsKey("onjogbackward")){
              appletParams.put("onjogbackward",hrefControlWidgetConverter(appletParams.get("onjogbackward"),appletParams));
            }

            TouchAreaAmulet tarea = new TouchAreaAmulet(appletParams,gBackgroundColor);
            cell.addElement(    tarea);page.addElement(tarea);
            dirIndex = uiObjCount++;
            tarea.setMyObj(dirIndex);
        }else if ( applet.equalsIgnoreCase("Timer.class")){
            // control Timer widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in Timer.class");
            }
            // done appended converted text to incoming text
            appletParams.put(        "href0", hrefControlWidgetConverter(appletParams.get("href"),  appletParams));
            AnchrAmulet timer = new AnchrAmulet(appletParams, gBackgroundColor);
            cell.addElement(timer);page.addElement(timer);
            dirIndex = uiObjCount++;
            timer.setMyObj(dirIndex);
            // do not call listener since it contains only HREF
        }else if ( applet.equalsIgnoreCase("NavArea.class")){
            navAreaAmulet narea = new navAreaAmulet(appletParams, gBackgroundColor);
            cell.addElement(narea);page.addElement(narea);
            dirIndex = uiObjCount++;
            narea.setMyObj(dirIndex);
            // master and neighbors not set

            // if initial hRef is present
            if(narea.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              appletParams.put(  "MASTER",
                                 new Integer(dirIndex).toString());
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("FunctionButton.class")){
            // control button widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in FunctionButton.class");
            }
            appletParams.put(        "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams) );

            // The third argument separates a plain FunctionButton (false) from an image
            // CustomButton (true).
            BtnAmulet btn = new BtnAmulet(appletParams, gBackgroundColor, false);
            btn.setFontIndex(getFontIndex(btn.fontSize(fontSize),btn.fontName(fontName)));
            cell.addElement(btn); page.addElement(btn);
            dirIndex = uiObjCount++;
            btn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ btn.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(btn.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams));
              // Like Timer and TouchArea, this listener call does not set MASTER.
              listener(appletParams, dirIndex);
            }

        }else if ( applet.equalsIgnoreCase("CustomButton.class")){
            // control button widget
            if(!appletParams.containsKey("href")){
              throw new Exception("Missing <PARAM NAME=\"href\"...> in CustomButton.class");
            }
            appletParams.put(         "href", hrefControlWidgetConverter( appletParams.get("href"), appletParams) );

            BtnAmulet Cbtn = new BtnAmulet(appletParams, gBackgroundColor, true);
            Cbtn.setFontIndex(getFontIndex(Cbtn.fontSize(fontSize),Cbtn.fontName(fontName) ) );
            cell.addElement(  Cbtn); page.addElement(Cbtn);
            dirIndex = uiObjCount++;
            Cbtn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ Cbtn.setTextAlignment(textAlignment.peek() );}
            // if initial hRef is present
            if(Cbtn.hasInitHref() ){
              appletParams.put(  "inithref",
            		              hrefViewWidgetConverter( appletParams.get("inithref"), appletParams) );
              listener(appletParams, dirIndex);
            }

            // add static images now
            int  imgIndex, length;
            length = 0;
            // upImage is required, and downImage is optional.
            if(!appletParams.containsKey("upimage")){
              throw new Exception("Missing <PARAM NAME=\"upImage\"...> in CustomButton.class");
            }
            ImageFile upImage = newImageFile(codeBase,appletParams.get("upimage") );

            length  =upImage.getSDRAMUsage() ;
            imgIndex =  newHREF(upImage, Cbtn.getLayer())+ baseHREF;
            Cbtn.addUpImage(imgIndex, length, upImage.getCanonicalPath(), isCachedImage(imgIndex) );
            if(upImage.isTransparent()){ Cbtn.setTransparent(); }

            if( appletParams.containsKey("downimage") ){
              ImageFile downImage = newImageFile(codeBase,appletParams.get("downimage") );
              length  = downImage.getSDRAMUsage();
              imgIndex =  newHREF(downImage, Cbtn.getLayer())+ baseHREF;
              Cbtn.addDownImage( imgIndex,length, downImage.getCanonicalPath(), isCachedImage(imgIndex) );
              if(downImage.isTransparent()){ Cbtn.setTransparent(); }
            }

        }else if ( applet.equalsIgnoreCase("Container.class")){
            ContainerAmulet container = new ContainerAmulet(appletParams);
            cell.addElement(container);page.addElement  (container);
            dirIndex = uiObjCount++;
            container.setMyObj(dirIndex);
            if( !appletParams.containsKey("containerpage") ){
              throw new Exception("Missing <PARAM NAME=\"containerPage\"...> in Container.class");
            }
            // The container page is registered as a file index, not an image. It is offset by
            // baseHREF like the images.
            File hrefFile = newFile(codeBase.getPath(),appletParams.get("containerpage") );
            int containerIndex = newHREF(hrefFile)+ baseHREF;
            container.setContainerIndex( containerIndex );

        }else if (applet.equalsIgnoreCase("DrawCanvas.class")) {
            DrawCanvas dc = new DrawCanvas(appletParams);
            cell.addElement(dc);    page.addElement(dc);
            dirIndex = uiObjCount++;
      	    dc.setMyObj(dirIndex);
        }else if (applet.equalsIgnoreCase("CustomWidget.class")) {
            results.append("\nappletparams init: \n"+appletParams.toString()+"\n");
            if ( !appletParams.containsKey("templatename")){
            	throw new Exception("Missing Template Name in Custom Widget");
            }
            String templateName = appletParams.get("templatename");
            // The object number is taken before the widget exists, and before the loops below call
            // listener with it.
            dirIndex = uiObjCount++;
            Integer index = 0;

            // convert hrefs, initial hrefs and fonts of the template parameters
            for (int i = 0 ; i < appletParams.size() ; i++){
            	if (appletParams.containsKey("type"+i)){
            	  String TypeStr=appletParams.get("type"+i);
            	  // The type codes decide the conversion: 15 converts a control link, 24 registers
            	  // an initial view link, 14 maps a "name, size" font string to a font index, and
            	  // 19 (below) registers an image.
            	  if (TypeStr.equals("15")){
                    appletParams.put("parameter"+i,
                    		hrefControlWidgetConverter( appletParams.get("parameter"+i), appletParams) );
            	  }else if (TypeStr.equals("24")){
            		// For a type-24 parameter, its value goes through the shared inithref key. The
            		// parameter is then replaced by a running count starting at 1.
            		appletParams.put("inithref", appletParams.get("parameter"+i));
            		appletParams.put("INDEX",index.toString());
            	    index++;
            	    appletParams.put(        "inithref", hrefViewWidgetConverter(appletParams.get("inithref" ), appletParams));
            	    listener(appletParams, dirIndex);
            	    appletParams.put("parameter"+i, index.toString());
              }else if(TypeStr.equals("14")){
                String FontStr=appletParams.get("parameter"+i);
                results.append(FontStr);results.append("\n");
                // A type-14 value must hold ", " between name and size. Without it, index 1 does
                // not exist and an ArrayIndexOutOfBoundsException is thrown.
                String[] SplitFontStr = FontStr.split(", ");
                results.append(SplitFontStr[0]); results.append(SplitFontStr[1]);
                results.append("\n font size = ");
                int fs = fontSizePicker(SplitFontStr[1].trim());
                results.append(new Integer(fs).toString());
                results.append("\n");
                appletParams.put("parameter"+i,new Integer(getFontIndex(fs,SplitFontStr[0])).toString());
              }
            	}
            }
            customWidget Cbtn = new customWidget(appletParams, gBackgroundColor, true);
            cell.addElement(  Cbtn); page.addElement(Cbtn);
            Cbtn.setMyObj(dirIndex);
            if(!textAlignment.empty()){ Cbtn.setTextAlignment(textAlignment.peek() );}
                     // if initial hRef is present
            if(Cbtn.hasInitHref() ){
              String ihr = hrefViewWidgetConverter( appletParams.get("inithref"), appletParams);
              appletParams.put("inithref" ,ihr);
              listener(appletParams, dirIndex);
              // The converted initial link is also stored on the widget itself, under initHref.
              Cbtn.put( "initHref", ihr );
            }

            // add the image parameters of the template
            for (int i = 0 ; i < appletParams.size() ; i++){
              if (appletParams.containsKey("type"+i)){
                String isImgStr=appletParams.get("type"+i);
            	if (isImgStr.equals("19")){
            		results.append("\r\n Found Image ");
            		if (appletParams.containsKey("parameter"+i)){
                    int imgIndex;
                    ImageFile newImage = newImageFile(codeBase,appletParams.get("parameter"+i) );
                    imgIndex =  newHREF(newImage, Cbtn.getLayer())+ baseHREF;
                    // Each image parameter is rewritten on the widget as "index,width,height", for
                    // example "12,40,20".
                    Cbtn.put("parameter"+i,imgIndex+","+newImage.getWidth()+","+newImage.getHeight());
                    Cbtn.put("file"+i,newImage.getCanonicalPath() );
           		}
              }
             }
            }

            results.append("appletparams: \n"+appletParams.toString()+"\n");
      	    results.append("CustomWidget params: \n"+Cbtn.toString()+"\n");

        }else{
          throw new Exception("Unknown Amulet widget: "+applet);
        }
        // Text handling resumes only after a widget closes. The opening tag turned it off.
        useText = true;
        inApplet = false;
      }
    }
  }

}
