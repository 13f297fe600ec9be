/*
 * Parses one b element into a JButton and adds it to the shared panel. The element must carry css
 * and a tags in that order, followed by optional text, nr, bg, fg, font and big tags; a missing
 * required tag raises the reader's tag-expected exception. With a ViewModel as data model, the
 * button gets an action resolved by class name in setAction; otherwise it only shows its text and
 * is disabled. insertIntoItemModel and addButton are hooks that subclasses can override.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import xcnf.core.context.ViewContexts;
import xcnf.core.parser.XmlInReader;
import xcnf.core.swing.XJButton;
import xcnf.core.view.action.ViewPanelActionFactory;
import xcnf.core.view.form.pane.IDataPanel;
import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

import xf.xt.AbstractButtonAction;
import xf.xt.DefaultButtonAction;

class XtButtonNode implements TableNode {
  private final transient Logger logger = LoggerFactory.getLogger(getClass());

  @Override
  public void xmlToTable(XmlInReader reader, XmlToTableOptions inout) throws IOException {
    try {
      if (!reader.checkStartTag("b")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("b");
      }
      if (!reader.tryStartTag("css")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("css");
      }
      String css = reader.readXml();
      if (!reader.tryStartTag("a")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("a");
      }
      String actionType = reader.readXml();
      String text = reader.tryStartTag("text") ? reader.readXml() : null;
      // The nr text must be a decimal integer; anything else throws NumberFormatException, which
      // is not turned into IOException.
      Integer imageNr = reader.tryStartTag("nr") ? Integer.valueOf(reader.readXml()) : null;
      Color background = XtTableNode.xmlToColor(reader, Defaults.getColor(inout.defaults, "bBackground"), "bg");
      Color foreground = XtTableNode.xmlToColor(reader, Defaults.getColor(inout.defaults, "bForeground"), "fg");
      Font font = XtTableNode.xmlToFont(reader, Defaults.getFont(inout.defaults, "bFont"), "font");
      // bIsBig must be non-null when no big tag is present, because intValue is called on it
      // below; the value 1 passes false to the XJButton constructor and any other value passes
      // true.
      Integer isBig = inout.defaults.bIsBig;
      if (reader.tryStartTag("big")) {
        isBig = Integer.valueOf(reader.readXml());
      }
      final JButton button = new XJButton(isBig.intValue() != 1);
      ImageIcon icon = null;
      if (imageNr != null) {
        // When the lookup yields no image, the button gets no icon; an SQLException from the
        // lookup reaches the caller as IOException through the outer catch.
        final Image image = RdImageNode.getImage(imageNr, inout.context);
        if (image != null)
          icon = new ImageIcon(image);
      }
      if (inout.dataModel instanceof ViewModel) {
        setAction(actionType, button, text, icon, ((ViewModel) inout.dataModel).getViewPanel(), (ViewModel) inout.dataModel, inout.tableMode);
      } else {
        // Without a ViewModel no action is created, so the icon is never applied and only the text
        // is shown.
        button.setText(text);
      }
      // Instances of RdNullColor and RdNullFont are skipped like null, so the button keeps its own
      // look.
      if (background != null && !(background instanceof RdNullColor)) {
        button.setBackground(background);
      }
      if (foreground != null && !(foreground instanceof RdNullColor)) {
        button.setForeground(foreground);
      }
      if (font != null && !(font instanceof RdNullFont)) {
        button.setFont(font);
      }
      insertIntoItemModel(actionType, button, background, foreground, font, imageNr, isBig, css, inout);
      if (!(inout.dataModel instanceof ViewModel)) {
        button.setEnabled(false);
      }
      addButton(inout, button, css);
      if (!reader.checkEndTag("b")) {
        throw XmlInReader.newXmlInReaderExceptionTagExpected("b");
      }
    } catch (SQLException exc) {
      throw new IOException(exc);
    }
  }

  /**
   * setAction goes first because JButton copies text and icon from the action; the explicit
   * non-null text and icon applied afterwards take precedence.
   */
  private static void configureButton(final JButton button, final Action action, final String text, final Icon icon) {
    if (action != null)
      button.setAction(action);
    if (text != null)
      button.setText(text);
    if (icon != null)
      button.setIcon(icon);
  }

  /**
   * Create action and add to button.
   */
  public void setAction(String actionType, final JButton button, final String text, final Icon icon, final ViewPanel viewPanel, final ViewModel viewModel, final IDataPanel.Mode tableMode) {
    String actionParams = null;
    // Only the first space splits the value: "a.B x y" yields type "a.B" and parameters "x y".
    // Without a space the parameters stay null.
    int indexOffsetToActionParams = Objects.requireNonNull(actionType).indexOf(' ');
    if (indexOffsetToActionParams != -1) {
      final String distilledActionType = actionType.substring(0, indexOffsetToActionParams);
      actionParams = actionType.substring(indexOffsetToActionParams + 1);
      actionType = distilledActionType;
    }

    Object instance;
    try {
      instance = ViewContexts.newInstanceOf(viewModel.getViewContext(), actionType, Object.class);
    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException cnfe) {
        // A class that cannot be loaded or instantiated does not stop the build; a
        // DefaultButtonAction records the unknown name and takes its place.
        logger.debug("", cnfe);
        DefaultButtonAction fallbackButtonAction = new DefaultButtonAction();
        fallbackButtonAction.setUnknownClass(actionType);
        instance = fallbackButtonAction;
    }
    try {
      if (instance instanceof AbstractButtonAction) {
        AbstractButtonAction buttonAction = (AbstractButtonAction) instance;
        buttonAction.init(viewPanel, viewModel, button, text, icon, tableMode);
        buttonAction.parseParams(actionParams);
        button.setAction(buttonAction);
      } else if (instance instanceof ViewPanelActionFactory) {
          // A factory's action goes through configureButton, so the text and icon from the XML
          // override those of the created action.
          ViewPanelActionFactory factory = (ViewPanelActionFactory) instance;
          Action action = factory.createAction(viewPanel, actionParams);
          configureButton(button, action, text, icon);
      } else {
          // This exception is caught just below, like any failure of init, parseParams or
          // createAction.
          throw new IllegalArgumentException("Unsupported action or factory type '" + actionType + "' encountered. Type must be assignable either to " + AbstractButtonAction.class + " or " + ViewPanelActionFactory.class + ".");
      }
    } catch (Exception exc) {
        logger.warn("Action configuration problem encountered!", exc);
        // After any exception caught here, the button still gets an action, one that shows the
        // exception message in a warning dialog when clicked.
        configureButton(button, new AbstractAction(text, icon) {
            private static final long serialVersionUID = 1L;
            @Override
            public void actionPerformed(final ActionEvent event) {
              JOptionPane.showMessageDialog(button, exc.getMessage(),
                                            "Action configuration problem", JOptionPane.WARNING_MESSAGE);
            }
        }, text, icon);
    }
  }

  protected void addButton(XmlToTableOptions inout, JButton button, String css) {
    inout.panel.add(button, css);
  }

  protected void insertIntoItemModel(final String actionType, final JButton label, final Color background, final Color foreground, final Font font, final Object imageNr,
      final Integer isBig, final String css, final XmlToTableOptions inout) throws IOException {
  }
}
