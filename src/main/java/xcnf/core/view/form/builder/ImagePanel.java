package xcnf.core.view.form.builder;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

/**
 * Shows an image of XF_IMAGE, scaled down to the panel's size if it is larger, and keeps the
 * number, name and type of the image it shows.
 */
public class ImagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private transient BufferedImage image;

	private Long nr;

	private String imageName;

	private int type;

	/**
	 * @param image the image to show, null for none
	 */
	public void setContent(BufferedImage image) {
		this.image = image;
		revalidate();
		repaint();
	}

	/**
	 * @param nr the number of the image in XF_IMAGE
	 * @param name its name
	 * @param type its type number
	 */
	public void setSrc(Long nr, String name, int type) {
		this.nr = nr;
		this.imageName = name;
		this.type = type;
	}

	/** @return the number of the image in XF_IMAGE */
	public Long getNr() {
		return nr;
	}

	/** @return the name of the image */
	@Override
	public String getName() {
		return imageName;
	}

	/** @return the type number of the image */
	public int getType() {
		return type;
	}

	@Override
	public Dimension getPreferredSize() {
		if (image == null || isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		return new Dimension(image.getWidth(), image.getHeight());
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (image == null) {
			return;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		double scale = Math.min(1.0, Math.min((double) getWidth() / width, (double) getHeight() / height));
		int w = (int) (width * scale);
		int h = (int) (height * scale);
		g.drawImage(image, (getWidth() - w) / 2, (getHeight() - h) / 2, w, h, this);
	}
}
