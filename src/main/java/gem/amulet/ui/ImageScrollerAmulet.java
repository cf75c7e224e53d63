/*
 * Turns a table of widget parameters into an image scroller's settings, then packs those settings
 * into a little-endian byte record plus a text table of "position=name" lines. The constructor
 * validates and parses the parameters into scrollFlags, MPDflags, alignFlags, colours and the
 * min/max range, and throws an Exception on a missing min, max or href or on an inconsistent
 * value. Callers then supply images: the scroller and overlay image, and either repeated addImage
 * calls or one setContainerIndex call, which fill the shared imageRef list and the
 * maxWidth/maxHeight bounds. toBytesLink derives the strip size, origin and pixels per selection
 * from that state and writes the record. Because toBytesLink overwrites scrollerWidth,
 * scrollerHeight and numberOfSelections, getSDRAMUsage gives different answers before and after it
 * runs.
 */
package gem.amulet.ui;

import gem.Merlinator;
import gem.VectorString;

import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class ImageScrollerAmulet extends VisibleControlWidget{
    // scrollFlags bits
    private static final int VERTICAL = 0x01;
    /**
     * Set when no numeric initial value exists: initialCondition is absent or is FromInitHref;
     * defaultValue then stays 0.
     */
    private static final int NO_DEFAULT = 0x10;
    /**
     * Set when hrefEvent is onPenUp or "on release"; onChange needs no bit.
     */
    private static final int ON_PEN_UP = 0x40;
    /**
     * Set for "no wrap" and also together with TOGGLE, so code tests (TOGGLE | NO_WRAP) == NO_WRAP
     * to pick out plain no-wrap.
     */
    private static final int NO_WRAP = 0x100;
    /**
     * Never set without NO_WRAP.
     */
    private static final int TOGGLE = 0x400;
    /**
     * Set by pagescroll=true, or implicitly when pagescroll is absent, thumbnails are off and
     * inertiaDuration is 0.
     */
    private static final int PAGE_SCROLL = 0x1000;
    /**
     * Set when increments run downward (vertical) or rightward (horizontal).
     */
    private static final int DESCENDING = 0X2000;
    /**
     * Set by both addImage and setContainerIndex, marking that imageRef holds a sequence of
     * images.
     */
    private static final int USE_SEQUENCE = 0x4000;

    // MPDflags bits
    private static final int mpdf_USE_MPD = 0x01;
    /**
     * The alignment bits come straight from horizontalAlign/verticalAlign whether or not
     * thumbnails are on; at most one bit per axis is set, and an unrecognised value sets none.
     */
    private static final int mpdf_HALIGN_LEFT = 0x04;
    private static final int mpdf_HALIGN_RIGHT = 0x08;
    private static final int mpdf_HALIGN_CENTER = 0x10;
    private static final int mpdf_VALIGN_TOP = 0x20;
    private static final int mpdf_VALIGN_MIDDLE = 0x40;
    private static final int mpdf_VALIGN_BOTTOM = 0x80;

    /**
     * Set from addOverlayImage; when true, getSDRAMUsage counts no buffer for the overlay.
     */
    private boolean cached2;
    /**
     * Stays 0 unless the containerheight key is present; in horizontal mode the key's value is
     * ignored and dim.height is used instead.
     */
    private int containerHeight = 0;
    private int containerIndex = 0;
    private boolean containerScroller = false;
    private int containerWidth = 0;
    private int defaultValue = 0;
    /**
     * Defaults to 10; a supplied value of 0 or less is raised to 1. It is written as a single
     * byte.
     */
    private int granularity = 10;
    /**
     * Holds the largest sdramUsage passed to addOverlayImage.
     */
    private int imageSDRAMUse = 0;
    private int inertiaDuration = 5;
    private int inertiaSpeed = 5;
    /**
     * min and max are required, and min must be strictly less than max.
     */
    private int min;
    private int max;
    /**
     * Parsed from numberOfSelections; toBytesLink may lower it to fit the strip's pixel travel,
     * and setContainerIndex uses it as the image count.
     */
    private int numberOfSelections = 0;
    private int overlayImage = 0;
    private String overlayImageName = "";
    private int scrollerImage = 0;
    private String scrollerImageName = "";
    private int scrollerHeight = 0;
    private int scrollerOriginX = 0;
    private int scrollerOriginY = 0;
    private int scrollerWidth = 0;
    private int scrollFlags = 0;
    /**
     * Pixels the strip moves per selection, computed in toBytesLink.
     */
    private int selectionPixels = 0;
    /**
     * Four entries per image, in order: image index, 0, width and height. The serialized image
     * count is size / 4, and each entry is written as 2 bytes.
     */
    private Vector<Integer> imageRef = new Vector<>();
    /**
     * Nonzero means images were supplied, which switches toBytesLink from the single-image layout
     * to the sequence layouts.
     */
    private int imgCount = 0;
    /**
     * Largest width and height seen across added images or container cells; each sequence cell is
     * sized to these.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private int fillColor = 0;
    /**
     * 255 when the fill colour comes from an internal RAM colour slot, in which case
     * fillColor_IR_Index picks the slot and fillColor stays 0.
     */
    private int fillColor_useIR = 0;
    private int fillColor_IR_Index = 0;
    /**
     * Set by setTransparentOverlay; must be set before toBytesLink to affect widgetFlags.
     */
    private boolean transparentOverlay = false;
    private int alignFlags = 0;
    private int printfFlags = 0;
    private String formatLabel = "";
    private int fontColor_useIR = 0;
    private int fontColor_IR_Index;
    private int MPDflags;
    private int textOffset;
    private int imageSpacing;

    // constructor
    public ImageScrollerAmulet(Hashtable<String, String> h) throws Exception {
        // Works on a copy, so rewriting the href entry below does not change the caller's table.
        params = (Hashtable<String, String>) h.clone();

        genericWidgetSetup();

        // done initializing... now parsing
        if (params.containsKey("min")) {
            // Checks nest as min, then max, then min < max, and each level's else branch throws;
            // e.g. min=5 and max=5 fail with the "min must be less than max" message.
            String intStr = params.get("min").trim();
            min = convertInt(intStr);
            if (params.containsKey("max")) {
                String intStr1 = params.get("max").trim();
                max = convertInt(intStr1);
                if (min < max) {
                    if (params.containsKey("allowwrap")) {
                        String wrapStr = params.get("allowwrap").trim().toLowerCase(Locale.ENGLISH);
                        // The value is already lowercased, so it must be exactly "no wrap" with
                        // the space; "nowrap" falls through to the other branch.
                        if (wrapStr.equalsIgnoreCase("no wrap")) {
                            this.scrollFlags = this.scrollFlags | NO_WRAP;
                        } else {
                            // Any allowWrap value other than "no wrap" is rejected when
                            // usethumbnails is "true", even if it would not set a flag.
                            if (params.containsKey("usethumbnails")) {
                                String tnStr = params.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
                                if (tnStr.equalsIgnoreCase("true")) {
                                    throw new Exception("Only \"No Wrap\" style allowed when using thumbnails in" +
                                            " ImageScroller " + params.get("name"));
                                }
                            }
                            // Any other value, such as "wrap", leaves all wrap bits clear, so the
                            // scroller wraps.
                            if (wrapStr.equalsIgnoreCase("toggle")) {
                                this.scrollFlags = this.scrollFlags | TOGGLE | NO_WRAP;
                            }
                        }
                    }
                    if (params.containsKey("numberofselections")) {
                        String selStr = params.get("numberofselections").trim();
                        numberOfSelections = convertInt(selStr);

                        // error check numberOfSelections
                        if (numberOfSelections < 2) {
                            String tnStr = "false";
                            if (params.containsKey("usethumbnails")) {
                                tnStr = params.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
                            }
                            if (tnStr.equalsIgnoreCase("false")) {
                                throw new Exception("Valid range of numberOfSelections is between" +
                                        " 2-65534 in ImageScroller " + params.get("name"));
                            }
                        }
                    } else {
                        // The same rule applies to a missing numberOfSelections: it stays 0 for
                        // thumbnail scrollers and throws otherwise.
                        String tnStr = "false";
                        if (params.containsKey("usethumbnails")) {
                            tnStr = params.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
                        }
                        if (tnStr.equalsIgnoreCase("false")) {
                            throw new Exception("Missing \"numberOfSelections\" parameter in ImageScroller "
                                    + params.get("name"));
                        }
                    }

                    if (params.containsKey("inertiaduration")) {
                        String intStr2 = params.get("inertiaduration").trim();
                        inertiaDuration = convertInt(intStr2);
                    }
                    if (params.containsKey("inertiaspeed")) {
                        String intStr2 = params.get("inertiaspeed").trim();
                        inertiaSpeed = convertInt(intStr2);
                    }
                    if (params.containsKey("granularity")) {
                        String intStr2 = params.get("granularity").trim();
                        granularity = convertInt(intStr2);
                        // For example, granularity=0 or -3 becomes 1.
                        if (granularity <= 0) granularity = 1;
                    }
                    if (params.containsKey("orientation")) {
                        String oStr = params.get("orientation").trim().toLowerCase(Locale.ENGLISH);
                        // Any other orientation, or none, means horizontal.
                        if (oStr.equals("vertical")) {
                            scrollFlags = scrollFlags | VERTICAL;
                        }
                    }
                    if (params.containsKey("incwhenscrolling")) {
                        String iwsStr = (params.get("incwhenscrolling")).trim().toLowerCase(Locale.ENGLISH);
                        // Depends on the VERTICAL bit, so this must stay after orientation is
                        // parsed; e.g. horizontal with "right to left" sets DESCENDING because of
                        // startsWith("right").
                        if ((scrollFlags & VERTICAL) == VERTICAL) {
                            if (iwsStr.startsWith("down")) {
                                scrollFlags = scrollFlags | DESCENDING;
                            }
                        } else {    // horizontal
                            if (iwsStr.startsWith("right")) {
                                scrollFlags = scrollFlags | DESCENDING;
                            }
                        }
                    }
                    if (params.containsKey("href")) {
                        String lowStr = params.get("href").trim().toLowerCase(Locale.ENGLISH);
                        // A bare number is rewritten into an amulet:setbyte call before parsing;
                        // e.g. href=7 becomes "amulet:setbyte(7)". hrefParser then reads the
                        // rewritten entry from params.
                        if (!lowStr.startsWith("amulet:")) {
                            int holder = convertInt(lowStr);
                            String setStr = "amulet:setbyte(" + holder + ")";
                            params.put("href", setStr);
                        }
                        hrefParser(params.get("href").trim(), params);
                    } else {
                        throw new Exception("Missing  \"href\" parameter in ImageScroller "
                                + params.get("name"));
                    }

                    // initHref and initialCondition=FromInitHref must appear together; this block
                    // rejects initHref without it, and the next block rejects FromInitHref without
                    // initHref.
                    if (params.containsKey("inithref")) {
                        if (params.containsKey("initialcondition")) {
                            String dflt = params.get("initialcondition");
                            if (!dflt.equalsIgnoreCase("frominithref")) {
                                throw new Exception("In order to use \"initHref\" in ImageScroller " + params.get("name") +
                                        ", must use \"initialCondition=FromInitHref\"");
                            }
                        } else {
                            throw new Exception("In order to use \"initHref\" in ImageScroller " + params.get("name") +
                                    ", must use \"initialCondition=FromInitHref\"");
                        }
                    }
                    if (params.containsKey("initialcondition")) {
                        String dflt = (params.get("initialcondition"));
                        if (dflt.equalsIgnoreCase("frominithref")) {
                            if (params.containsKey("inithref")) {
                                scrollFlags = scrollFlags | NO_DEFAULT;
                            } else {
                                throw new Exception("Missing \"initHref\" parameter in ImageScroller " + params.get("name"));
                            }
                        } else {
                            // A numeric initial value must lie in [min, max] inclusive; e.g. min=0
                            // and max=10 reject 11 but accept 10.
                            defaultValue = convertInt(dflt);
                            if (defaultValue < min || defaultValue > max) {
                                throw new Exception("\"initialCondition\" =\"" + defaultValue + "\" -- " +
                                        "valid range is between min and max in ImageScroller " + params.get("name"));
                            }
                        }
                    } else {
                        scrollFlags = scrollFlags | NO_DEFAULT;
                    }

                    if (params.containsKey("hrefevent")) {
                        String event = params.get("hrefevent");
                        // Matching ignores case, so "OnPenUp" and "ON RELEASE" both set ON_PEN_UP;
                        // any other text throws.
                        if (event.equalsIgnoreCase("onchange") || event.equalsIgnoreCase("on change")) {
                            // default event, no flag needed
                        } else if (event.equalsIgnoreCase("onpenup") || event.equalsIgnoreCase("on release")) {
                            scrollFlags = scrollFlags | ON_PEN_UP;
                        } else {
                            throw new Exception("\"hrefEvent\" = \"" + event + "\"  in ImageScroller " + params.get("name") +
                                    " -- valid values are onChange and onPenUp.");
                        }
                    }

                    if (params.containsKey("fillcolor")) {
                        String clrStr = new String(params.get("fillcolor")).trim().toLowerCase(Locale.ENGLISH);
                        // An internal RAM colour reference stores only the flag and slot index
                        // taken from the argument; otherwise the text is converted to a 24-bit
                        // colour. With no fillcolor the colour of "clear" is used.
                        if (clrStr.startsWith("amulet:internalram.color")) {
                            this.fillColor_useIR = 255;
                            this.fillColor_IR_Index = getArgumentInt(clrStr, 0);
                        } else {
                            fillColor = Merlinator.colorTo24Bit(params.get("fillcolor"));
                        }

                    } else {
                        fillColor = Merlinator.colorTo24Bit("clear");
                    }

                    if (params.containsKey("fontcolor")) {
                        String fontClrStr = params.get("fontcolor").trim().toLowerCase(Locale.ENGLISH);
                        if (fontClrStr.startsWith("amulet:internalram.color")) {
                            this.fontColor_useIR = 255;
                            this.fontColor_IR_Index = getArgumentInt(fontClrStr, 0);
                        } else {
                            this.fontColor = Merlinator.colorTo24Bit(params.get("fontcolor"));
                        }
                    }

                    if (params.containsKey("containerheight")) {
                        // The height comes from the parameter only for vertical scrollers; a
                        // horizontal scroller takes the widget height instead, but only when the
                        // key exists.
                        if ((scrollFlags & VERTICAL) == VERTICAL) {
                            String chStr = params.get("containerheight").trim().toLowerCase(Locale.ENGLISH);
                            containerHeight = convertInt(chStr);
                        } else {
                            containerHeight = dim.height;
                        }
                    }

                    if (params.containsKey("containerwidth")) {
                        // Mirrors containerHeight: the width parameter is read only for horizontal
                        // scrollers.
                        if ((scrollFlags & VERTICAL) == VERTICAL) {
                            containerWidth = dim.width;
                        } else {
                            String cwStr = params.get("containerwidth").trim().toLowerCase(Locale.ENGLISH);
                            containerWidth = convertInt(cwStr);
                        }
                    }

                    if (params.containsKey("textoffset")) {
                        String toStr = params.get("textoffset").trim();
                        textOffset = convertInt(toStr);
                    }

                    if (params.containsKey("imagespacing")) {
                        String isStr = params.get("imagespacing").trim();
                        imageSpacing = convertInt(isStr);
                    }

                    if (params.containsKey("horizontalalign")) {
                        String wrapStr = params.get("horizontalalign").trim().toLowerCase(Locale.ENGLISH);
                        if (wrapStr.equalsIgnoreCase("left")) {
                            this.MPDflags = this.MPDflags | mpdf_HALIGN_LEFT;
                        } else {
                            if (wrapStr.equalsIgnoreCase("right")) {
                                this.MPDflags = this.MPDflags | mpdf_HALIGN_RIGHT;

                            } else {
                                if (wrapStr.equalsIgnoreCase("center")) {
                                    this.MPDflags = this.MPDflags | mpdf_HALIGN_CENTER;
                                }
                            }
                        }
                    }

                    if (params.containsKey("verticalalign")) {
                        String wrapStr = params.get("verticalalign").trim().toLowerCase(Locale.ENGLISH);
                        if (wrapStr.equalsIgnoreCase("top")) {
                            this.MPDflags = this.MPDflags | mpdf_VALIGN_TOP;
                        } else {
                            if (wrapStr.equalsIgnoreCase("middle")) {
                                this.MPDflags = this.MPDflags | mpdf_VALIGN_MIDDLE;

                            } else {
                                if (wrapStr.equalsIgnoreCase("bottom")) {
                                    this.MPDflags = this.MPDflags | mpdf_VALIGN_BOTTOM;
                                }
                            }
                        }
                    }

                    if (params.containsKey("usethumbnails")) {
                        // mpdf_USE_MPD depends on the value being "true", but alignFlags is filled
                        // whenever the key exists, even if it is "false". Missing alignments
                        // default to 0x80 vertical and 0x01 horizontal.
                        String tnStr = params.get("usethumbnails").trim().toLowerCase(Locale.ENGLISH);
                        if (tnStr.equalsIgnoreCase("true")) {
                            this.MPDflags = this.MPDflags | mpdf_USE_MPD;
                        }

                        if (params.containsKey("verticalalign")) {
                            alignFlags |= verticalAlignment(params.get(("verticalalign")));
                        } else {
                            alignFlags |= 0x80;
                        }

                        if (params.containsKey("horizontalalign")) {
                            alignFlags |= horizontalAlignment(params.get(("horizontalalign")));
                        } else {
                            alignFlags |= 0x01;
                        }
                    }

                    if (params.containsKey("pagescroll")) {
                        String psStr = params.get("pagescroll").trim().toLowerCase(Locale.ENGLISH);
                        if (psStr.equalsIgnoreCase("true")) {
                            this.scrollFlags = this.scrollFlags | PAGE_SCROLL;
                        }
                    } else {
                        // This implicit PAGE_SCROLL relies on inertiaduration and usethumbnails
                        // having been parsed above.
                        if ((this.MPDflags & mpdf_USE_MPD) != mpdf_USE_MPD) {
                            if (inertiaDuration == 0) {
                                this.scrollFlags = this.scrollFlags | PAGE_SCROLL;
                            }
                        }
                    }

                    if(params.containsKey("printf")) {
                        // Stored untrimmed and written at the record's tail as a zero-terminated
                        // string.
                        formatLabel = params.get("printf");
                    }

                } else {
                    throw new Exception("\"min\" =\"" + min + "\" -- min must be less than max " +
                            "in ImageScroller " + params.get("name"));
                }
            } else {
                throw new Exception("Missing \"max\" parameter in ImageScroller "
                        + params.get("name"));
            }
        } else {
            throw new Exception("Missing \"min\" parameter in ImageScroller "
                    + params.get("name"));
        }
    }

    /**
     * Stores just the index and name, which toBytesLink writes together with a label line.
     */
    public void addScrollerImage(int index, String name, int sdramUsage, boolean isCached) {
        scrollerImage = index;
        scrollerImageName = name;
    }

    /**
     * Used as the strip size only when no images were added; the sequence paths in toBytesLink
     * overwrite it.
     */
    public void setScrollerImgHeight(int height) {
        scrollerHeight = height;
    }

    public void setScrollerImgWidth(int width) {
        scrollerWidth = width;
    }

    public void addOverlayImage(int index, String name, int sdramUsage, boolean isCached) {
        cached2 = isCached;
        overlayImage = index;
        overlayImageName = name;
        // Keeps the largest usage reported across calls.
        if (sdramUsage > this.imageSDRAMUse) {
            this.imageSDRAMUse = sdramUsage;
        }
    }

    /**
     * Generates numberOfSelections consecutive image indexes starting at index, each sized as one
     * container cell; e.g. index 40 with 3 selections gives 40, 41 and 42. It reads
     * containerWidth/Height as parsed by the constructor and replaces imgCount. With 0 selections
     * no entries are added, imgCount stays 0, and toBytesLink uses the single-image layout.
     */
    public void setContainerIndex(int index) {
        this.scrollFlags = this.scrollFlags | USE_SEQUENCE;
        this.containerIndex = index;
        this.containerScroller = true;
        imgCount = numberOfSelections;
        for (int j = 0; j < imgCount; j++) {
            imageRef.addElement(new Integer(containerIndex + j));
            imageRef.addElement(new Integer(0));
            imageRef.addElement(new Integer(containerWidth));
            imageRef.addElement(new Integer(containerHeight));
            if (containerHeight > maxHeight) maxHeight = containerHeight;
            if (containerWidth > maxWidth) maxWidth = containerWidth;
        }
    }

    @Override
    public VectorString toBytesLink(int offset, Object obj) {
        int newOff = offset + 8; // offset used only for the label table entries
        Vector<Integer> bytes = new Vector();
        StringBuffer sb = new StringBuffer();

        // Single-image layout. For plain no-wrap the strip slides across the window, so travel is
        // strip length minus window length, and selections are capped at travel + 1; e.g. height
        // 300, window 100 and 5 selections give 200 / 4 = 50 pixels. Wrap and toggle divide the
        // full length; e.g. 300 / 5 = 60.
        if (imgCount == 0) {
            if ((scrollFlags & VERTICAL) == VERTICAL) {
                if ((scrollFlags & (TOGGLE | NO_WRAP)) == NO_WRAP) {
                    if (numberOfSelections > scrollerHeight - dim.height + 1)
                        numberOfSelections = scrollerHeight - dim.height + 1;
                    selectionPixels = numberOfSelections == 1 ? 0
                            : (scrollerHeight - dim.height) / (numberOfSelections - 1);
                } else {
                    if (numberOfSelections > scrollerHeight) numberOfSelections = scrollerHeight;
                    selectionPixels = scrollerHeight / numberOfSelections;
                }
                // Centres a strip narrower than the window; e.g. width 100 and strip 60 give
                // origin.x + 20. Only the cross-axis origin is computed here, and the other keeps
                // its previous value, which is 0 on a first call.
                if (scrollerWidth < dim.width) {
                    scrollerOriginX = origin.x + (dim.width - scrollerWidth) / 2;
                } else scrollerOriginX = origin.x;
            } else {
                if ((scrollFlags & (TOGGLE | NO_WRAP)) == NO_WRAP) {
                    if (numberOfSelections > scrollerWidth - dim.width + 1)
                        numberOfSelections = scrollerWidth - dim.width + 1;
                    selectionPixels = numberOfSelections == 1 ? 0
                            : (scrollerWidth - dim.width) / (numberOfSelections - 1);
                } else {
                    if (numberOfSelections > scrollerWidth) numberOfSelections = scrollerWidth;
                    selectionPixels = scrollerWidth / numberOfSelections;
                }
                if (scrollerHeight < dim.height) {
                    scrollerOriginY = origin.y + (dim.height - scrollerHeight) / 2;
                } else scrollerOriginY = origin.y;
            }
        } else if (containerScroller) {
            // isNoWrap folds both formulas into one: with plain no-wrap one window length and one
            // selection are subtracted. For example, 4 cells of 50 give 200; with window 50 and 4
            // selections, no-wrap gives 150 / 3 = 50 and wrap gives 200 / 4 = 50. The ternary
            // avoids dividing by zero when selections equal isNoWrap.
            int isNoWrap = 0;
            if ((scrollFlags & (TOGGLE | NO_WRAP)) == NO_WRAP) isNoWrap = 1;
            if ((scrollFlags & VERTICAL) == VERTICAL) {
                scrollerHeight = containerHeight * imgCount;
                // The strip is given exactly the widget width, so the centring test below never
                // shifts it.
                scrollerWidth = dim.width;
                selectionPixels = numberOfSelections == isNoWrap ? 0
                        : (scrollerHeight - dim.height * isNoWrap) / (numberOfSelections - isNoWrap);
                if (scrollerWidth < dim.width) {
                    scrollerOriginX = origin.x + (dim.width - scrollerWidth) / 2;
                } else scrollerOriginX = origin.x;
            } else {
                scrollerWidth = containerWidth * imgCount;
                scrollerHeight = maxHeight;
                selectionPixels = numberOfSelections == isNoWrap ? 0
                        : (scrollerWidth - dim.width * isNoWrap) / (numberOfSelections - isNoWrap);
                if (scrollerHeight < dim.height) {
                    scrollerOriginY = origin.y + (dim.height - scrollerHeight) / 2;
                } else scrollerOriginY = origin.y;
            }
        } else {
            int isNoWrap = 0;
            if ((scrollFlags & (TOGGLE | NO_WRAP)) == NO_WRAP) isNoWrap = 1;
            if ((scrollFlags & VERTICAL) == VERTICAL) {
                // Each image occupies a cell of the largest image size, so the strip length is
                // that maximum times the image count.
                scrollerHeight = maxHeight * imgCount;
                scrollerWidth = maxWidth;
                selectionPixels = numberOfSelections == isNoWrap ? 0
                        : (scrollerHeight - dim.height * isNoWrap) / (numberOfSelections - isNoWrap);
                if (scrollerWidth < dim.width) {
                    scrollerOriginX = origin.x + (dim.width - scrollerWidth) / 2;
                } else scrollerOriginX = origin.x;
            } else {
                scrollerWidth = maxWidth * imgCount;
                scrollerHeight = maxHeight;
                selectionPixels = numberOfSelections == isNoWrap ? 0
                        : (scrollerWidth - dim.width * isNoWrap) / (numberOfSelections - isNoWrap);
                if (scrollerHeight < dim.height) {
                    scrollerOriginY = origin.y + (dim.height - scrollerHeight) / 2;
                } else scrollerOriginY = origin.y;
            }
        }

        // Flags the widget when the strip does not cover the window and the overlay is
        // transparent.
        if ((scrollerWidth < dim.width || scrollerHeight < dim.height) && transparentOverlay) {
            widgetFlags = widgetFlags | 0x100;
        }

        // 	The following is the ScrollerWidget stuff -- basic + Table.


        // start of Scroller Widget starting on width, height (first widget common stuff)
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
        // Every 16-bit field is written low byte first and masked to 8 bits; e.g. width 300 gives
        // 0x2C then 0x01, and -1 gives 0xFF 0xFF.
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        // The widget rectangle is written a second time as the four pointer fields.
        bytes.addElement(new Integer((origin.x >> 0) & 0xFF));   // loxPtr
        bytes.addElement(new Integer((origin.x >> 8) & 0xFF));
        bytes.addElement(new Integer((origin.y >> 0) & 0xFF));   // loyPtr
        bytes.addElement(new Integer((origin.y >> 8) & 0xFF));
        bytes.addElement(new Integer((dim.width >> 0) & 0xFF));   // hiWidthPtr
        bytes.addElement(new Integer((dim.width >> 8) & 0xFF));
        bytes.addElement(new Integer((dim.height >> 0) & 0xFF));   // hiHeightPtr
        bytes.addElement(new Integer((dim.height >> 8) & 0xFF));
        bytes.addElement(new Integer((myObjNum >> 0) & 0xFF));   // myNumber
        bytes.addElement(new Integer((myObjNum >> 8) & 0xFF));
        bytes.addElement(new Integer((widgetFlags >> 0) & 0xFF));   // flagsPtr
        bytes.addElement(new Integer((widgetFlags >> 8) & 0xFF));
        bytes.addElement(new Integer(opacity));     // opacityPtr
        bytes.addElement(new Integer(0));    // RESERVE
        bytes.addElement(new Integer(0));    // RESERVE
        bytes.addElement(new Integer(0));    // RESERVE


        // start of Scroller Widget starting on image (second widget common stuff)
        bytes.addElement(new Integer((scrollerOriginX >> 0) & 0xFF));
        // The strip rectangle, using the origin and size just derived.
        bytes.addElement(new Integer((scrollerOriginX >> 8) & 0xFF));
        bytes.addElement(new Integer((scrollerOriginY >> 0) & 0xFF));
        bytes.addElement(new Integer((scrollerOriginY >> 8) & 0xFF));
        bytes.addElement(new Integer((scrollerWidth >> 0) & 0xFF));
        bytes.addElement(new Integer((scrollerWidth >> 8) & 0xFF));
        bytes.addElement(new Integer((scrollerHeight >> 0) & 0xFF));
        bytes.addElement(new Integer((scrollerHeight >> 8) & 0xFF));

        // byte array padding
        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));
        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));
        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));
        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));

        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));
        bytes.addElement(new Integer((0 >> 0) & 0xFF));
        bytes.addElement(new Integer((0 >> 8) & 0xFF));

        // Bytes 44 to 47 of the record.
        bytes.addElement(new Integer((min >> 0) & 0xFF));
        bytes.addElement(new Integer((min >> 8) & 0xFF));
        bytes.addElement(new Integer((max >> 0) & 0xFF));
        bytes.addElement(new Integer((max >> 8) & 0xFF));

        // A negative step is made positive; e.g. a no-wrap container strip of 40 in a window of
        // 100 with 2 selections gives (40 - 100) / 1 = -60, which becomes 60.
        if (selectionPixels < 0) {
            selectionPixels = -selectionPixels;
        }
        // A zero step, such as a no-wrap strip exactly the window size, falls back to full length
        // divided by selections; e.g. 100 / 4 = 25.
        if (selectionPixels == 0) {
            if ((scrollFlags & VERTICAL) == VERTICAL) {
                selectionPixels = scrollerHeight / numberOfSelections;
            } else {
                selectionPixels = scrollerWidth / numberOfSelections;
            }
        }
        bytes.addElement(new Integer((selectionPixels >> 0) & 0xFF));
        bytes.addElement(new Integer((selectionPixels >> 8) & 0xFF));

        // Writes the possibly capped count, not necessarily the parsed value.
        bytes.addElement(new Integer((numberOfSelections >> 0) & 0xFF));
        bytes.addElement(new Integer((numberOfSelections >> 8) & 0xFF));
        bytes.addElement(new Integer((this.inertiaSpeed >> 0) & 0xFF));
        bytes.addElement(new Integer((this.inertiaSpeed >> 8) & 0xFF));
        bytes.addElement(new Integer((this.scrollFlags >> 0) & 0xFF));
        bytes.addElement(new Integer((this.scrollFlags >> 8) & 0xFF));

        bytes.addElement(new Integer(0));    // RESERVE xyz
        bytes.addElement(new Integer(0));    // RESERVE xyz
        bytes.addElement(new Integer(0));    // RESERVE xyz
        bytes.addElement(new Integer(0));    // RESERVE xyz
        // Written as single unmasked entries, unlike the 16-bit fields.
        bytes.addElement(new Integer(this.granularity));
        bytes.addElement(new Integer(this.inertiaDuration));
        bytes.addElement(new Integer(0));    // RESERVE xyz
        bytes.addElement(new Integer(0));    // RESERVE xyz

        // At this point 64 bytes have been written, so with offset 0 the line reads "72=" plus the
        // scroller image name, naming the position of the 2-byte index written next; the overlay
        // line follows at 74.
        sb.append(newOff + bytes.size() + "=" + this.scrollerImageName + "\r\n");
        bytes.addElement(new Integer((this.scrollerImage >> 0) & 0xFF));
        bytes.addElement(new Integer((this.scrollerImage >> 8) & 0xFF));

        sb.append(newOff + bytes.size() + "=" + this.overlayImageName + "\r\n");
        bytes.addElement(new Integer((this.overlayImage >> 0) & 0xFF));
        bytes.addElement(new Integer((this.overlayImage >> 8) & 0xFF));

        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));
        bytes.addElement(new Integer(0));

        // A label for the href field is emitted only for method 0x9d with a data argument; at 76
        // bytes in, with offset 0, it reads "84=...".
        if (method == 0x9d && this.dataArgStr != null) {
            sb.append(newOff + bytes.size() + "=" + this.dataArgStr + "\r\n");
        }

        bytes.addElement(new Integer((href >> 0) & 0xFF));
        bytes.addElement(new Integer((href >> 8) & 0xFF));

        bytes.addElement(new Integer(method));
        bytes.addElement(new Integer(commType));


        // Points just past its own 4 bytes, to the dataType byte; with 80 bytes written it is
        // offset + 84.
        int pageindexPtr = offset + bytes.size() + 4;

        bytes.addElement(new Integer((pageindexPtr >> 0) & 0xFF));
        bytes.addElement(new Integer((pageindexPtr >> 8) & 0xFF));
        bytes.addElement(new Integer((pageindexPtr >> 16) & 0xFF));
        bytes.addElement(new Integer((pageindexPtr >> 24) & 0xFF));

        int remote = 0;
        int dataType = 2;
        int isCurrent = 0xFF;

        bytes.addElement(new Integer(dataType & 0xFF));
        bytes.addElement(new Integer(remote));
        bytes.addElement(new Integer(isCurrent));
        bytes.addElement(new Integer(isCurrent));

        // Written as 32 bits; it is 0 whenever NO_DEFAULT is set.
        bytes.addElement(new Integer((defaultValue >> 0) & 0xFF));
        bytes.addElement(new Integer((defaultValue >> 8) & 0xFF));
        bytes.addElement(new Integer((defaultValue >> 16) & 0xFF));
        bytes.addElement(new Integer((defaultValue >> 24) & 0xFF));

        // Image count recovered from the four entries per image; e.g. three addImage calls give 12
        // entries and a count of 3.
        int imgCnt = (Integer.valueOf(imageRef.size())) / 4;
        bytes.addElement(new Integer((imgCnt >> 0) & 0xFF));

        bytes.addElement(new Integer((imgCnt >> 8) & 0xFF));
        // A single unmasked byte; all defined MPD bits fit below 0x100.
        bytes.addElement(new Integer(this.MPDflags));
        bytes.addElement(new Integer(0));   //CBAttribs

        bytes.addElement(new Integer((this.textOffset >> 0) & 0xFF));   //textoffset
        bytes.addElement(new Integer((this.textOffset >> 8) & 0xFF));
        bytes.addElement(new Integer((this.imageSpacing >> 0) & 0xFF));   //imageSpacing
        bytes.addElement(new Integer((this.imageSpacing >> 8) & 0xFF));
        bytes.addElement(new Integer((this.maxWidth >> 0) & 0xFF));
        bytes.addElement(new Integer((this.maxWidth >> 8) & 0xFF));

        bytes.addElement(new Integer((this.maxHeight >> 0) & 0xFF));
        bytes.addElement(new Integer((this.maxHeight >> 8) & 0xFF));

        // Unlike the 16-bit copies earlier, the strip origin is repeated here as 32-bit values.
        bytes.addElement(new Integer((this.scrollerOriginX >> 0) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginX >> 8) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginX >> 16) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginX >> 24) & 0xFF));

        bytes.addElement(new Integer((this.scrollerOriginY >> 0) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginY >> 8) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginY >> 16) & 0xFF));
        bytes.addElement(new Integer((this.scrollerOriginY >> 24) & 0xFF));

        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE
        bytes.addElement(new Integer(0));   //RESERVE

        // The fill colour block has the RAM flag, slot index, two pad bytes, then the 24-bit
        // colour as 4 bytes.
        bytes.addElement(new Integer(this.fillColor_useIR));
        bytes.addElement(new Integer(this.fillColor_IR_Index));
        bytes.addElement(new Integer(0)); //pad1
        bytes.addElement(new Integer(0)); //pad2

        bytes.addElement(new Integer((this.fillColor >> 0) & 0xFF));
        bytes.addElement(new Integer((this.fillColor >> 8) & 0xFF));
        bytes.addElement(new Integer((this.fillColor >> 16) & 0xFF));
        bytes.addElement(new Integer((this.fillColor >> 24) & 0xFF));

        bytes.addElement(new Integer((this.fontIndex >> 0) & 0xFF));
        bytes.addElement(new Integer((this.fontIndex >> 8) & 0xFF));
        bytes.addElement(new Integer(this.fontStyle));
        bytes.addElement(new Integer(0));   //RESERVE #2;

        // The font colour block uses the same layout as the fill colour block, with opacity in
        // place of the first pad byte.
        bytes.addElement(new Integer(this.fontColor_useIR));
        bytes.addElement(new Integer(this.fontColor_IR_Index));
        bytes.addElement(new Integer(opacity));    //"opacity"
        bytes.addElement(new Integer(0)); // Reserved #4

        bytes.addElement(new Integer((this.fontColor >> 0) & 0xFF));
        bytes.addElement(new Integer((this.fontColor >> 8) & 0xFF));
        bytes.addElement(new Integer((this.fontColor >> 16) & 0xFF));
        bytes.addElement(new Integer((this.fontColor >> 24) & 0xFF));

        bytes.addElement(new Integer(this.alignFlags));
        bytes.addElement(new Integer(this.printfFlags));
        bytes.addElement(new Integer(0));    // RESERVE PADDED
        bytes.addElement(new Integer(0));    // RESERVE PADDED

        // end of TextHrefWidget part

        // start of Table Widget part
        int printfPtr = offset + bytes.size() + 4 + imageRef.size() * 2;   // points past the 2-byte image references to the printf string

        // For example, 3 images give 12 entries, so the pointer skips 4 + 24 bytes.
        bytes.addElement(new Integer((printfPtr >> 0) & 0xFF));
        bytes.addElement(new Integer((printfPtr >> 8) & 0xFF));
        bytes.addElement(new Integer((printfPtr >> 16) & 0xFF));
        bytes.addElement(new Integer((printfPtr >> 24) & 0xFF));

        // Each image takes 8 bytes here: index, 0, width and height as 16-bit values.
        for (int i = 0; i < imageRef.size(); i++) {
            int imgRef = imageRef.elementAt(i);
            bytes.addElement(new Integer((imgRef >> 0) & 0xFF));
            bytes.addElement(new Integer((imgRef >> 8) & 0xFF));
        }

        byte[] formatLabel_bytes = getUTF8Bytes(formatLabel);
        for(int pos = 0; pos < formatLabel_bytes.length; pos++) {
            bytes.addElement(new Integer(formatLabel_bytes[pos]));
        }
        // After the terminator the record is padded to a multiple of 4; e.g. 141 bytes grow to
        // 144.
        bytes.addElement(new Integer(0));    //zeroterm
        while((bytes.size() & 3) != 0) bytes.addElement(new Integer(0));

        return new VectorString(bytes, sb.toString());
    }

    /**
     * Appends one image entry and widens the cell bounds; every image later occupies a cell of the
     * largest width and height.
     */
    public void addImage(int index, int width, int height) {
        imgCount++;
        scrollFlags = scrollFlags | USE_SEQUENCE;
        imageRef.addElement(new Integer(index));
        imageRef.addElement(new Integer(0));
        imageRef.addElement(new Integer(width));
        imageRef.addElement(new Integer(height));
        if (height > maxHeight) maxHeight = height;
        if (width > maxWidth) maxWidth = width;
    }

    @Override
    public int getSDRAMUsage(int colorDepth) {

        int bCount = 0;
        int scrollCount = 0;

        // No buffer is counted when there is no overlay (index 0) or when the overlay is cached.
        if (overlayImage == 0 || cached2) {

        } else {
            // Area times bytes per pixel, rounded up to a multiple of 4; e.g. 101x3 at 16 bits
            // gives 606, rounded to 608. Integer division makes depths below 8 count 0 bytes per
            // pixel.
            bCount = dim.width * dim.height * (colorDepth / 8);
            bCount = bCount + 3;
            bCount = bCount & ~3;
        }
        // Uses the current strip size, which toBytesLink recomputes in the sequence layouts.
        scrollCount = scrollerWidth * scrollerHeight * (colorDepth / 8);
        scrollCount = scrollCount + 3;
        scrollCount = scrollCount & ~3;
        return scrollCount + bCount;
    }

    @Override
    public Integer UIObjectKind() {
        // Setting objectType here is a side effect of asking for the kind.
        this.objectType = "ImageScroller";
        return new Integer(widget.uiImageScrollerObj);
    }

    @Override
    public void setHref(int href) {
        this.href = href;
    }

    public void setTransparentOverlay() {
        // Only affects output if called before toBytesLink, where it can set widget flag 0x100.
        this.transparentOverlay = true;
    }

}
