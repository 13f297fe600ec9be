/*
 * A button that runs one of several actions and offers the others in a popup menu opened from a
 * strip at its right edge. The constructor fills the menu from the action list and makes the first
 * action current. It then installs a mouse listener that, on release, shows the popup or runs the
 * current action, depending on where the pointer is. Picking a menu item makes that item's action
 * current and can copy its icon and name onto the button. The strip width comes from a rotated
 * look-and-feel menu arrow icon. paintComponent draws that strip, getPreferredSize reserves room
 * for it, and updateUI rebuilds it.
 */
package xcnf.core.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import xcnf.core.util.Utilities;

/**
 * Specialization of JButton to support a drop-down list of several actions.
 * The selected action will be saved and represented in the button UI.
 * The drop-down list is displayed when the mouse is released over the right side
 * of the button.
 */
public final class XJDropDownButton extends JButton
{
	private static final long serialVersionUID = 1L;
	private static final double DEGREE_90 = Math.PI / 2;

	/**
	 * One menu item per action; cleared and refilled by setActions.
	 */
	private final JPopupMenu	dropDownMenu	= new JPopupMenu();
	/**
	 * Width in pixels of the right-hand strip that opens the popup. It is twice the arrow icon
	 * width and is shared by the mouse listener, painting and the preferred size.
	 */
	private int					listViewWidth;
	private Icon				dropDownArrowIcon;
	/**
	 * Action run by a release outside the strip; setActions rejects an empty list, so this is set
	 * before the listener can fire.
	 */
	private Action				recentAction;
	private final boolean		updateText;
	/**
	 * The initializer is overwritten in the constructor, which every other constructor delegates
	 * to.
	 */
	private boolean				updateIcon	= true;

	/**
	 * Creates a button without initial text and icon.
	 * @param actions
	 */
	public XJDropDownButton(List<? extends Action> actions, boolean updateText, boolean updateIcon)
	{
		// Text and icon start as null, so with the update flags set, the first action's name and
		// icon fill them in.
		this(actions, null, null, updateText, updateIcon);
	}

	/**
	 * Creates a button whose text and icon are not updated from the selected action.
	 * @param actions
	 */
	public XJDropDownButton(List<? extends Action> actions, String text, Icon icon)
	{
		// Both flags are false, so the given text and icon stay whatever action is chosen.
		this(actions, text, icon, false, false);
	}

	public XJDropDownButton(List<? extends Action> actions, String text, Icon icon, boolean updateText, boolean updateIcon)
	{
		super(text, icon);
		this.updateText = updateText;
		this.updateIcon = updateIcon;
		// Runs after the flags are assigned, because setRecentAction reads them.
		setActions(actions);

		dropDownArrowIcon = makeDropDownArrowIcon();
		// For example, an 8-pixel-wide arrow gives a 16-pixel strip.
		listViewWidth = dropDownArrowIcon.getIconWidth() * 2;

		addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent event) {
					// A disabled button ignores releases completely.
					if (isEnabled()) {
						final int ex = event.getX();
						final Component source = (Component) event.getSource();
						final int width = source.getWidth();
						// With width 100 and a 16-pixel strip, a release at x 85 or more opens the
						// popup, and one at x 84 runs the action.
						if (ex > width - listViewWidth) {
							dropDownMenu.show(source, 0, getHeight());
						} else {
							// The current action is invoked directly, with this button as source,
							// the button's action command and the release's extended modifiers.
							recentAction.actionPerformed(new ActionEvent(
								XJDropDownButton.this, 0,
								getActionCommand(), event.getModifiersEx()));
						}
					}
				}
		});
	}

	/**
	 * Paints the icon into a new ARGB image, rotated by rotatedAngle degrees about its centre. For
	 * the 90 degrees used here, angle becomes 0, so radian is 0 and the image keeps the icon's own
	 * width and height.
	 */
	private static ImageIcon createRotatedImage(Component component, Icon icon, double rotatedAngle)
	{
		// A nonzero multiple of 360 is kept as 360 rather than 0; for example 720 gives 360.
		double originalAngle = rotatedAngle % 360;
		if (!Utilities.isDoubleEquals(rotatedAngle, 0.0)
				&& Utilities.isDoubleEquals(originalAngle, 0.0)) {
			originalAngle = 360.0;
		}
		// Exact multiples of 90 leave 0 here, and any other nonzero angle is replaced by 90; for
		// example 45 gives 90.
		double angle = originalAngle % 90;
		if (!Utilities.isDoubleEquals(originalAngle, 0.0)
				&& !Utilities.isDoubleEquals(angle, 0.0)) {
			angle = 90.0;
		}
		final double radian = Math.toRadians(angle);

		int newWidth = 0;
		int newHeight = 0;
		final int iconWidth = icon.getIconWidth();
		final int iconHeight = icon.getIconHeight();
		if ((originalAngle >= 0) && (originalAngle <= 90)
				|| (originalAngle > 180) && (originalAngle <= 270)) {
			// sin(90° − a) equals cos(a), so the width is w·cos a + h·sin a.
			newWidth = (int) (iconWidth * Math.sin(DEGREE_90 - radian) + iconHeight * Math.sin(radian));
			newHeight = (int) (iconWidth * Math.sin(radian) + iconHeight * Math.sin(DEGREE_90 - radian));
		} else {
			newWidth = (int) (iconHeight * Math.sin(DEGREE_90 - radian) + iconWidth * Math.sin(radian));
			newHeight = (int) (iconHeight * Math.sin(radian) + iconWidth * Math.sin(DEGREE_90 - radian));
		}

		final BufferedImage image = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
		final Graphics graphics = image.getGraphics();
		final Graphics2D g2d = (Graphics2D) graphics.create();
		final int x = iconWidth / 2;
		final int y = iconHeight / 2;
		// Moving the origin to the image centre and painting at minus half the icon size rotates
		// the icon about its middle.
		g2d.translate((newWidth / 2), (newHeight / 2));
		g2d.rotate(Math.toRadians(originalAngle));
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		icon.paintIcon(component, g2d, -x, -y);
		g2d.dispose();
		graphics.dispose();
		return new ImageIcon(image);
	}

	private static Icon makeDropDownArrowIcon()
	{
		// Turns the look and feel's menu arrow icon 90 degrees, passing a new JMenuItem as the
		// component for paintIcon.
		return createRotatedImage(new JMenuItem(), UIManager.getIcon("Menu.arrowIcon"), 90d);
	}

	private void setActions(List<? extends Action> actions)
	{
		if (actions == null || actions.isEmpty()) {
			throw new IllegalArgumentException("List of actions must neither be null nor zero!");
		}

		dropDownMenu.removeAll();
		for (Action action: actions) {
			final JMenuItem aMenu = new JMenuItem((String) (action.getValue(Action.NAME)));
			aMenu.setIcon((Icon) action.getValue(Action.SMALL_ICON));
			aMenu.setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
			aMenu.setAction(action);
			// Reads the action back from the clicked item, so whatever action that item holds
			// becomes current.
			aMenu.addActionListener(event -> setRecentAction(((JMenuItem) event.getSource()).getAction()));
			dropDownMenu.add(aMenu);
		}

		final Action firstAction = actions.get(0);
		setRecentAction(firstAction);
		dropDownMenu.validate();
	}

	private void setRecentAction(Action action)
	{
		recentAction = action;
		// The command is always copied, while the icon and name depend on the flags; a missing
		// value clears the button's one.
		setActionCommand((String) action.getValue(Action.ACTION_COMMAND_KEY));
		if (updateIcon) {
			setIcon((Icon) action.getValue(Action.SMALL_ICON));
		}
		if (updateText) {
			setText((String) action.getValue(Action.NAME));
		}
	}

	@Override
	protected void paintComponent(Graphics graphics)
	{
		super.paintComponent(graphics);
		final Graphics2D g2d = (Graphics2D) graphics;

		final Color shadow = UIManager.getColor("Separator.shadow");
		final Color highlight = UIManager.getColor("Separator.highlight");
		final Stroke stroke = new BasicStroke(1f);
		final Stroke oldStroke = g2d.getStroke();
		g2d.setStroke(stroke);
		final Color oldColor = g2d.getColor();

		g2d.setColor(shadow);
		// The shadow line and a highlight line one pixel to its right, each inset 5 pixels top and
		// bottom, mark the strip edge. Stroke and color are restored afterwards.
		g2d.drawLine(getWidth() - listViewWidth, 5, getWidth() - listViewWidth, getHeight() - 5);
		g2d.setColor(highlight);
		g2d.drawLine(getWidth() - listViewWidth + 1, 5, getWidth() - listViewWidth + 1, getHeight() - 5);
		g2d.setColor(oldColor);
		g2d.setStroke(oldStroke);

		// Centres the arrow in the strip: with width 100, strip 16 and icon 8, x = 100 − 24/2 =
		// 88.
		dropDownArrowIcon.paintIcon(new JMenuItem(), graphics,
									getWidth() - (listViewWidth + dropDownArrowIcon.getIconWidth()) / 2,
									(getHeight() - dropDownArrowIcon.getIconHeight()) / 2);
	}

	@Override
	public Dimension getPreferredSize()
	{
		final Dimension jButtonSize = super.getPreferredSize();
		// For example, a width of 80 becomes 96 with a 16-pixel strip.
		jButtonSize.width += listViewWidth;
		return jButtonSize;
	}

	@Override
	public void updateUI()
	{
		super.updateUI();
		dropDownArrowIcon = makeDropDownArrowIcon();
		listViewWidth = dropDownArrowIcon.getIconWidth() * 2;
		// The JButton constructor calls updateUI before dropDownMenu is assigned, so the field can
		// still be null here.
		if (dropDownMenu != null) {
			SwingUtilities.updateComponentTreeUI(dropDownMenu);
		}
	}
}
