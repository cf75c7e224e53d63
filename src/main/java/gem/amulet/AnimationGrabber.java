package gem.amulet;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.util.Hashtable;
import java.util.Vector;

/**
	Grabs every frame of an image, up to and including lastFrame, as default-RGB (ARGB) ints, the
	way PixelGrabber grabs a single frame. For indexed images (GIF) it also keeps the palette index
	of every pixel.

	Frames are consumed straight from the image's ImageProducer. The producer draws each frame onto
	the logical screen; this class keeps that screen as a canvas and copies it at the end of every
	frame, so later GIF frames come out composited at full image size. A looping GIF never ends on
	its own, so the grabber detaches itself once lastFrame has been copied.
*/
public class AnimationGrabber implements ImageConsumer
{
	private ImageProducer producer;
	private int lastFrame;
	private int transparency;
	private int displayType;
	private int width = -1, height = -1;
	/**
	 * Starts as all zeros (transparent black), so pixels the first frame never draws stay 0.
	 */
	private int canvas[];                                      // logical screen, ARGB
	private byte indexCanvas[];                                // logical screen, palette indices
	private Vector<int[]> frames = new Vector<int[]>();
	private Vector<byte[]> gifFrames = new Vector<byte[]>();
	private boolean dirty = false;                             // pixels arrived since the last copy
	private boolean started = false;
	private int status = 0;                                    // ImageObserver bits

	/**
	 * Any of these bits ends the wait in grabPixels, and makes every later consumer callback a
	 * no-op.
	 */
	private static final int DONEBITS = ImageObserver.ALLBITS | ImageObserver.FRAMEBITS | ImageObserver.ERROR;

	/**
		@param img the image to grab
		@param lastFrame index of the last frame wanted (frame count - 1)
	*/
	public AnimationGrabber(Image img, int lastFrame)
	{
		producer = img.getSource();
		// A negative lastFrame is clamped to 0, so at least one frame is always grabbed.
		this.lastFrame = (lastFrame < 0) ? 0 : lastFrame;
	}

	/**
		Stores the GIF transparent index (or one of the ImageConverter marker values) and the display
		type the frames are grabbed for.
	*/
	public void setTransparencyByte(int transparency, int displayType)
	{
		this.transparency = transparency;
		this.displayType = displayType;
	}

	/**
		Starts the image production and waits until frames 0..lastFrame are grabbed or the image
		fails.
		@return true if all frames were grabbed, false on error
	*/
	public synchronized boolean grabPixels() throws InterruptedException
	{
		// Production starts only once; a later call just waits for, or returns, the result already
		// recorded.
		if (!started)
		{
			started = true;
			producer.startProduction(this);
		}
		// The while loop guards against spurious wakeups. wait releases the monitor so the
		// synchronized callbacks can run and call notifyAll.
		while ((status & DONEBITS) == 0)
			wait();
		// Returns true only when status has ALLBITS; ERROR gives false.
		return (status & ImageObserver.ALLBITS) != 0;
	}

	/**
		@return ImageObserver flags: ALLBITS|FRAMEBITS when done, ERROR when the image failed
	*/
	public synchronized int getStatus()
	{
		return status;
	}

	public synchronized int getWidth()
	{
		return width;
	}

	public synchronized int getHeight()
	{
		return height;
	}

	/**
		@return an int[] of width*height ARGB pixels, row-major, for frame frm
	*/
	public synchronized Object getFramePixels(int frm)
	{
		return frames.elementAt(frm);
	}

	/**
		@return width*height palette indices for frame frm, or null if the image is not indexed
	*/
	public synchronized byte[] getGifIndices(int frm)
	{
		// Throws ArrayIndexOutOfBoundsException for a frame beyond lastFrame. Each entry is null
		// if no IndexColorModel pixels had arrived by then.
		return gifFrames.elementAt(frm);
	}

	// ImageConsumer interface

	public synchronized void setDimensions(int w, int h)
	{
		// Once the grab has ended, a new size no longer replaces the canvas.
		if ((status & DONEBITS) != 0) return;
		width = w;
		height = h;
		canvas = new int[w * h];
		status |= ImageObserver.WIDTH | ImageObserver.HEIGHT;
	}

	public void setProperties(Hashtable<?, ?> props)
	{
	}

	public void setColorModel(ColorModel model)
	{
	}

	public void setHints(int hintflags)
	{
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, byte pixels[], int off, int scansize)
	{
		putPixels(x, y, w, h, model, pixels, off, scansize);
	}

	public void setPixels(int x, int y, int w, int h, ColorModel model, int pixels[], int off, int scansize)
	{
		putPixels(x, y, w, h, model, pixels, off, scansize);
	}

	// pixels is a byte[] or an int[] of colour-model values
	private synchronized void putPixels(int x, int y, int w, int h, ColorModel model, Object pixels, int off, int scansize)
	{
		// Pixels that arrive before setDimensions are dropped.
		if ((status & DONEBITS) != 0 || canvas == null) return;
		boolean indexed = model instanceof IndexColorModel;
		// The index canvas is created at the first indexed delivery and stays after that, even if
		// later pixels use another model.
		if (indexed && indexCanvas == null) indexCanvas = new byte[width * height];
		for (int j = 0; j < h; j++)
		{
			int row = y + j;
			// Rows and columns outside the canvas are skipped, so a frame drawn partly off-screen
			// is clipped.
			if (row < 0 || row >= height) continue;
			for (int i = 0; i < w; i++)
			{
				int col = x + i;
				if (col < 0 || col >= width) continue;
				int k = off + j * scansize + i;
				// Byte pixels are masked with 0xff so that palette indices 128..255 do not go
				// negative.
				int pixel = pixels instanceof byte[] ? ((byte[]) pixels)[k] & 0xff : ((int[]) pixels)[k];
				canvas[row * width + col] = model.getRGB(pixel);
				// The cast keeps the low 8 bits; read the value back with & 0xff.
				if (indexed) indexCanvas[row * width + col] = (byte) pixel;
			}
		}
		dirty = true;
		status |= ImageObserver.SOMEBITS;
	}

	public synchronized void imageComplete(int imgStatus)
	{
		if ((status & DONEBITS) != 0) return;
		boolean finished = false;
		// A null canvas means setDimensions never arrived, so the image is treated as an error.
		if (canvas == null) imgStatus = IMAGEERROR;          // no dimensions, nothing to grab
		switch (imgStatus)
		{
			case SINGLEFRAMEDONE:
				saveFrame();
				// With lastFrame 2, the grab finishes at the third SINGLEFRAMEDONE.
				finished = frames.size() > lastFrame;
				break;

			case STATICIMAGEDONE:
				// A non-looping GIF ends its last frame with this alone; a still image ends with it.
				if (dirty || frames.isEmpty()) saveFrame();
				// A file with fewer frames than expected repeats its final frame.
				while (frames.size() <= lastFrame)
				{
					// frames is never empty here, because the line above saves a frame when it is.
					// The repeated entry is the same array, not a copy.
					frames.addElement(frames.lastElement());
					// gifFrames is kept the same length as frames, so the same index selects both.
					gifFrames.addElement(gifFrames.lastElement());
				}
				finished = true;
				break;

			default:                                           // IMAGEERROR, IMAGEABORTED
				// status is replaced, not OR-ed, so grabPixels returns false.
				status = ImageObserver.ERROR;
				// Detaching stops production, which a looping GIF would otherwise keep going.
				producer.removeConsumer(this);
				notifyAll();
				return;
		}
		if (finished)
		{
			status = ImageObserver.ALLBITS | ImageObserver.FRAMEBITS;
			producer.removeConsumer(this);
			notifyAll();
		}
	}

	// Copies the current canvas as the next frame.
	private void saveFrame()
	{
		// The canvas is cloned because later frames keep drawing onto it.
		frames.addElement(canvas.clone());
		gifFrames.addElement((indexCanvas == null) ? null : indexCanvas.clone());
		dirty = false;
	}
}
