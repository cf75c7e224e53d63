package gem.amulet;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/**
 * Reader that parses the HTML passing through it and reports each tag to an HTMLObserver.
 * Parsing happens lazily while the characters are read, so a caller drives it with
 * <code>while (reader.read() != -1);</code>. The characters returned are the input characters.
 *
 * A tag is reported as the text between '<' and '>' without the brackets: the element name
 * upper-cased, then the attributes as written, with CR, LF and TAB turned into spaces. An end tag
 * is reported as "/NAME". Objects go to tagObject, the formatting tags the observer knows go to
 * tagFormat, and every other tag goes to tagIgnore, together with the line the tag starts on.
 * Comments are skipped. The contents of SCRIPT and STYLE are raw text up to their end tag.
 * Text between tags goes to gotTEXT.
 */
public class HTMLParser extends Reader {

    /** Tags that build objects; an end tag goes to the same callback as its start tag. */
    private static final String[] objectTags = {
	"APPLET", "AMULETOS", "EMBED", "IMG", "IMG_CACHED", "IMG_FONT_CACHED",
	"LINK", "META", "PARAM"
    };

    /** Formatting tags handled by the observer's tagFormat. */
    private static final String[] formatTags = {
	"A", "AREA", "B", "BASEFONT", "BIG", "BODY", "BR", "CENTER", "DEL", "DIV", "EM",
	"FONT", "H1", "H2", "H3", "H4", "H5", "H6", "HEAD", "HR", "HTML", "I", "INS",
	"MAP", "P", "S", "SCRIPT", "SMALL", "SPACER", "SPAN", "STRIKE", "STRONG", "STYLE",
	"TABLE", "TD", "TITLE", "TR", "U", "USER_THREAD_FILE"
    };

    // scanner states
    private static final int TEXT = 0;		// plain text
    private static final int OPEN = 1;		// just after '<', not yet known to be a tag
    private static final int TAG = 2;		// inside a tag, waiting for '>'
    private static final int COMMENT = 3;	// inside <!-- -->
    private static final int RAW = 4;		// contents of SCRIPT or STYLE

    private static final int defaultBufferSize = 8192;

    private Reader in;
    private HTMLObserver observer;
    private boolean stylesheet;

    private char[] buf = new char[defaultBufferSize];
    private int pos = 0;
    private int count = 0;
    private boolean eof = false;

    private int lineCount = 1;
    private boolean lastWasCR = false;

    private int state = TEXT;
    private final StringBuilder text = new StringBuilder();
    private final StringBuilder tag = new StringBuilder();
    private int tagLine = 1;
    private char quote = 0;		// closing quote char while inside a quoted value
    private int dashes = 0;		// run of '-' seen inside a comment
    private String rawEnd = null;	// "/SCRIPT" or "/STYLE" while in RAW
    private int rawMatch = 0;		// chars of "<" + rawEnd matched so far

    public HTMLParser(Reader in, HTMLObserver obs) {
	this(in, obs, false);
    }

    /**
     * With stylesheet true the input is a stylesheet, not HTML: no tag callbacks are made and the
     * whole input is handed to gotTEXT.
     */
    public HTMLParser(Reader in, HTMLObserver obs, boolean stylesheet) {
	super();
	this.in = in;
	this.observer = obs;
	this.stylesheet = stylesheet;
    }

    /** The current line, counting from 1. */
    public int getLineCount() {
	return lineCount;
    }

    private void ensureOpen() throws IOException {
	if (in == null)
	    throw new IOException("Stream closed");
    }

    public int read(char cbuf[], int off, int len) throws IOException {
	synchronized (lock) {
	    ensureOpen();
	    if (off < 0 || len < 0 || off + len > cbuf.length)
		throw new IndexOutOfBoundsException();
	    if (len == 0) return 0;
	    // After end of input, reads return -1 without touching the input again, so finish runs
	    // only once.
	    if (eof) return -1;

	    // Only the block read is used on the input; AmuletInputStreamReader overrides nothing else.
	    while (pos >= count) {
		int n = in.read(buf, 0, buf.length);
		if (n == -1) {
		    eof = true;
		    // Pending text reaches the observer before -1 is returned.
		    finish();
		    return -1;
		}
		pos = 0;
		count = n;
	    }

	    int n = 0;
	    while (n < len && pos < count) {
		char c = buf[pos++];
		// Characters pass through unchanged; parsing is a side effect of reading.
		cbuf[off + n++] = c;
		// A throwing callback leaves pos after this char, so the parse could go on from there.
		scan(c);
	    }
	    return n;
	}
    }

    public void close() throws IOException {
	synchronized (lock) {
	    if (in == null) return;
	    try {
		in.close();
	    } finally {
		in = null;
		// A later read hits ensureOpen's IOException before it can use the null buffer.
		buf = null;
	    }
	}
    }

    /** Counts CR, LF and CR LF each as one line end. */
    private void countLine(char c) {
	if (c == '\n') {
	    if (!lastWasCR) lineCount++;
	    lastWasCR = false;
	} else if (c == '\r') {
	    // "a\r\nb" counts one line end: the CR counts, and the LF after it does not.
	    lineCount++;
	    lastWasCR = true;
	} else {
	    lastWasCR = false;
	}
    }

    private void scan(char c) throws IOException {
	countLine(c);

	if (stylesheet) {
	    // Stylesheet text is only sent by finish, so gotTEXT gets the whole input in one call, or
	    // no call if the input is empty.
	    text.append(c);
	    return;
	}

	switch (state) {
	case TEXT:
	    if (c == '<') {
		state = OPEN;
		// The tag's line is the line of its '<', even when the tag runs over several lines.
		tagLine = lineCount;
	    } else {
		text.append(c);
	    }
	    break;

	case OPEN:
	    // Only "<name", "</", "<!" and "<?" start a tag; "a < b" stays text.
	    if (isAsciiLetter(c) || c == '/' || c == '!' || c == '?') {
		state = TAG;
		tag.setLength(0);
		quote = 0;
		tag.append(c);
	    } else if (c == '<') {
		// In "<<" the first '<' becomes text and the second may still start a tag.
		text.append('<');
		tagLine = lineCount;
	    } else {
		text.append('<').append(c);
		state = TEXT;
	    }
	    break;

	case TAG:
	    if (quote != 0) {
		if (c == quote) quote = 0;
		// Inside quotes '>' does not end the tag, but CR, LF and TAB still become spaces.
		tag.append(spaceFor(c));
	    } else if (c == '>') {
		state = TEXT;
		endTag();
	    } else {
		// As in the observer's attribute parser, a quote only opens a value right after '='.
		if (lastNonSpace() == '=') {
		    if (c == '"') quote = '"';
		    else if (c == '\'') quote = '\'';
		    else if (c == 0x2) quote = 0x3;
		}
		tag.append(spaceFor(c));
		// Only "<!--" starts a comment; "<!DOCTYPE" stays a tag and goes to tagIgnore. The comment
		// body is not kept.
		if (tag.length() == 3 && tag.toString().equals("!--")) {
		    state = COMMENT;
		    dashes = 0;
		    tag.setLength(0);
		}
	    }
	    break;

	case COMMENT:
	    // Any run of two or more dashes before '>' ends the comment, so "--->" ends it too.
	    if (c == '>' && dashes >= 2) {
		state = TEXT;
	    } else if (c == '-') {
		dashes++;
	    } else {
		dashes = 0;
	    }
	    break;

	case RAW:
	    scanRaw(c);
	    break;
	}
    }

    /**
     * Inside SCRIPT or STYLE: everything is text until "</SCRIPT" or "</STYLE" (any case) followed
     * by '>', a space or '/'. That end tag is then scanned as a normal tag.
     */
    private void scanRaw(char c) throws IOException {
	// For "/SCRIPT" this is 8, the length of "</SCRIPT".
	int endLen = rawEnd.length() + 1;	// '<' + "/SCRIPT"

	if (rawMatch == endLen) {
	    if (c == '>' || c == '/' || isSpace(c)) {
		state = TAG;
		quote = 0;
		tag.setLength(0);
		// The tag gets "/SCRIPT" in its original case; endTag upper-cases the name.
		tag.append(text, text.length() - rawEnd.length(), text.length());
		// Removes "</SCRIPT" from the raw text, so the observer gets only the contents.
		text.setLength(text.length() - endLen);
		rawEnd = null;
		rawMatch = 0;
		// The ending character is scanned as part of the tag: '>' reports it at once, while a
		// space or '/' goes on into attributes.
		rescan(c);
		return;
	    }
	    // "</SCRIPTX" is not an end tag, so matching starts over with this character.
	    rawMatch = 0;
	}

	char want = (rawMatch == 0) ? '<' : rawEnd.charAt(rawMatch - 1);
	// Comparing the upper-cased input against the upper-case rawEnd makes the match
	// case-insensitive.
	if (Character.toUpperCase(c) == want) {
	    rawMatch++;
	} else {
	    // A '<' that breaks a partial match starts a new one.
	    rawMatch = (c == '<') ? 1 : 0;
	}
	if (rawMatch == 1) tagLine = lineCount;
	text.append(c);
    }

    /** Scans c again in the new state without counting its line end a second time. */
    private void rescan(char c) throws IOException {
	boolean cr = lastWasCR;
	int line = lineCount;
	scan(c);
	// Restores the line state so this character's line end is counted only once.
	lineCount = line;
	lastWasCR = cr;
    }

    private static boolean isAsciiLetter(char c) {
	return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isSpace(char c) {
	return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    private static char spaceFor(char c) {
	return (c == '\r' || c == '\n' || c == '\t') ? ' ' : c;
    }

    private char lastNonSpace() {
	for (int i = tag.length() - 1; i >= 0; i--) {
	    if (tag.charAt(i) != ' ') return tag.charAt(i);
	}
	return 0;
    }

    /** A tag has ended at '>': upper-case its name and report it. */
    private void endTag() throws IOException {
	int start = (tag.length() > 0 && tag.charAt(0) == '/') ? 1 : 0;
	int end = start;
	// The name ends at a space or '/', so "BR/" gives the name "BR".
	while (end < tag.length() && tag.charAt(end) != ' ' && tag.charAt(end) != '/')
	    end++;

	// Locale.ENGLISH keeps the case mapping the same under every default locale, such as Turkish
	// with its dotted and dotless i.
	String name = tag.substring(start, end).toUpperCase(Locale.ENGLISH);
	String tagText = tag.substring(0, start) + name + tag.substring(end);
	tag.setLength(0);

	// Text before the tag is sent first, so the observer sees text and tags in document order.
	flushText();

	// Only a start tag that does not end in '/' switches to raw text; end tags and "<SCRIPT/>"
	// never do.
	if (start == 0 && (name.equals("SCRIPT") || name.equals("STYLE"))
	    && !tagText.endsWith("/")) {
	    state = RAW;
	    rawEnd = "/" + name;
	    rawMatch = 0;
	}

	try {
	    if (contains(objectTags, name)) {
		observer.tagObject(tagText, tagLine);
	    } else if (contains(formatTags, name)) {
		observer.tagFormat(tagText, tagLine);
	    } else {
		observer.tagIgnore(tagText, tagLine);
	    }
	} catch (IOException e) {
	    // IOException and RuntimeException pass through unchanged; only other checked exceptions
	    // are wrapped.
	    throw e;
	} catch (RuntimeException e) {
	    throw e;
	} catch (Exception e) {
	    // callers print only getMessage(), so it must stay the observer's message
	    throw new IOException(e.getMessage(), e);
	}
    }

    private static boolean contains(String[] names, String name) {
	for (int i = 0; i < names.length; i++) {
	    if (names[i].equals(name)) return true;
	}
	return false;
    }

    private void flushText() throws IOException {
	if (text.length() > 0) {
	    String s = text.toString();
	    // The buffer is cleared before the callback, so a callback that throws does not get the
	    // same text again.
	    text.setLength(0);
	    observer.gotTEXT(s);
	}
    }

    /** End of input: a tag left open is passed on as text, an open comment is dropped. */
    private void finish() throws IOException {
	if (state == OPEN) {
	    text.append('<');
	} else if (state == TAG) {
	    // The unfinished tag goes out as collected: the name keeps its case, and CR, LF and TAB
	    // are already spaces. In RAW the collected contents, including any partial end tag, are
	    // sent as text.
	    text.append('<').append(tag);
	}
	tag.setLength(0);
	state = TEXT;
	flushText();
    }
}
