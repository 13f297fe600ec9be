package xcnf.core.view.column.editor;

import de.fraunhofer.iosb.jide.swing.Overlayable;
import de.fraunhofer.iosb.jide.swing.OverlayableIconsFactory;
import de.fraunhofer.iosb.jide.swing.OverlayableUtils;

import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Limits the text to a maximum length (the data size of the column). Input beyond the limit is cut
 * off and marked on the overlayable of the mask field, or signalled by a beep in the table.
 */
public final class LimitDocumentFilter extends DocumentFilter {

  private final int limit;

  private final Overlayable overlayable;

  private JLabel mark;

  private LimitDocumentFilter(final int limit, final Overlayable overlayable) {
    this.limit = limit;
    this.overlayable = overlayable;
  }

  /**
   * @param limit       the maximum number of characters
   * @param overlayable where a cut input is marked, null without mark
   */
  public static DocumentFilter of(final int limit, final Overlayable overlayable) {
    return new LimitDocumentFilter(limit, overlayable);
  }

  @Override
  public void insertString(final FilterBypass fb, final int offset, final String string, final AttributeSet attr)
      throws BadLocationException {
    replace(fb, offset, 0, string, attr);
  }

  @Override
  public void replace(final FilterBypass fb, final int offset, final int length, final String text,
      final AttributeSet attrs) throws BadLocationException {
    final String newText = text == null ? "" : text;
    final int free = limit - (fb.getDocument().getLength() - length);
    if (newText.length() <= free) {
      removeMark();
      super.replace(fb, offset, length, newText, attrs);
    } else {
      // Only what fits is taken, e.g. limit 5 with "abc" typed after "abcd" gives "abcda".
      super.replace(fb, offset, length, newText.substring(0, Math.max(free, 0)), attrs);
      showMark();
    }
  }

  @Override
  public void remove(final FilterBypass fb, final int offset, final int length) throws BadLocationException {
    removeMark();
    super.remove(fb, offset, length);
  }

  private void showMark() {
    if (overlayable == null) {
      Toolkit.getDefaultToolkit().beep();
      return;
    }
    if (mark == null) {
      final Icon icon = OverlayableUtils.getPredefinedOverlayIcon(OverlayableIconsFactory.OverlayableIcon.ATTENTION);
      mark = icon == null ? new JLabel("!") : new JLabel(icon);
      mark.setToolTipText("Maximal " + limit + " Zeichen");
    }
    overlayable.removeOverlayComponent(mark);
    overlayable.addOverlayComponent(mark, SwingConstants.NORTH_EAST);
  }

  private void removeMark() {
    if (overlayable != null && mark != null) {
      overlayable.removeOverlayComponent(mark);
    }
  }
}
