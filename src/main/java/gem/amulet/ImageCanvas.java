package gem.amulet;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**
	Shows one picture at its top-left corner. It is a Panel, so the dialogs can give it a null
	layout like their other containers.
*/
public class ImageCanvas extends Panel
{
	private static final long serialVersionUID = 1L;
	private Image image = null;

	public ImageCanvas()
	{
	}

	/**
		Replaces the picture and redraws.
	*/
	public void setImage(Image img)
	{
		image = img;
		repaint();
	}

	public void paint(Graphics g)
	{
		// With no picture nothing is drawn. Passing this as the observer repaints the panel as the
		// image loads.
		if (image != null)
			g.drawImage(image, 0, 0, this);
	}
}
