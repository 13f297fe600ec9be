/*
 * Checks that the fluent configurator writes the wildcard, colours and border into the shared
 * XCNFSettings singleton, and that a second configure call is refused. Both XCNFSettings and
 * XCNFUISettings are global state, so the test records their old values and configured flags
 * first, clears the flags so configure can run, and restores everything in the finally block.
 */
package xcnf.core.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.LineBorder;

import org.junit.jupiter.api.Test;

/** What is given to the configurator is what the readers get from XCNFSettings. */
class XCNFSettingsConfiguratorTest {

    @Test
    void readersGetTheConfiguredValues() throws Exception {
        XCNFSettings settings = XCNFSettings.getInstance();
        Color enabled = settings.getEnabledColor();
        Color readonlyBackground = settings.getReadonlyBackgroundColor();
        Border fieldBorder = settings.getFieldBorder();
        Border border = new LineBorder(Color.BLUE);
        XCNFSettingsConfigurator configurator = XCNFSettingsConfigurator.configurator();
        boolean wasConfigured = XCNFSettings.isConfigured();
        boolean uiWasConfigured = XCNFUISettings.isConfigured();
        // Both configured flags are cleared, because configure throws once settings are
        // configured, as the last assertion shows.
        settings.setConfigured(false);
        XCNFUISettings.INSTANCE.setConfigured(false);
        try {
            configurator.wildcard(XCNFSettingsConfigurator.Wildcard.ASTERIKS).enabledColor(Color.MAGENTA)
                    .readonlyBackgroundColor(Color.ORANGE).fieldBorder(border).configure();

            // Wildcard.ASTERIKS comes back from the settings as the character '*'.
            assertEquals('*', settings.getWildcard());
            assertEquals(Color.MAGENTA, settings.getEnabledColor());
            assertEquals(Color.ORANGE, settings.getReadonlyBackgroundColor());
            assertSame(border, settings.getFieldBorder());
            // The first configure marked the settings configured, so calling it again throws
            // ConfigurationException.
            assertThrows(ConfigurationException.class, configurator::configure);
        } finally {
            configurator.wildcard(XCNFSettingsConfigurator.Wildcard.PERCENT).enabledColor(enabled)
                    .readonlyBackgroundColor(readonlyBackground).fieldBorder(fieldBorder);
            // The settings are restored by their setters, since configure cannot run a second
            // time.
            settings.setWildcard(XCNFSettingsConfigurator.Wildcard.PERCENT);
            settings.setConfigured(wasConfigured);
            XCNFUISettings.INSTANCE.setEnabledColor(enabled);
            XCNFUISettings.INSTANCE.setReadonlyBackgroundColor(readonlyBackground);
            XCNFUISettings.INSTANCE.setFieldBorder(fieldBorder);
            XCNFUISettings.INSTANCE.setConfigured(uiWasConfigured);
        }
    }
}
