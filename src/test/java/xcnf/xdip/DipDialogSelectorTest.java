package xcnf.xdip;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.junit.jupiter.api.Test;

import xcnf.core.view.model.ViewModel;
import xcnf.core.view.panel.ViewPanel;

/** The DIP filter of a dialog, whose edit model is the one of the panel two masters above the filtered panel. */
class DipDialogSelectorTest {

    @Test
    void aCloneFindsTheEditModelAsTheDialogSelectorDoes() {
        ViewModel editModel = stub(ViewModel.class, Map.of());
        ViewPanel editPanel = stub(ViewPanel.class, Map.of("getViewModel", editModel));
        ViewPanel dialogPanel = stub(ViewPanel.class, Map.of("getMaster", editPanel));
        ViewModel filtered = stub(ViewModel.class,
                Map.of("getViewPanel", stub(ViewPanel.class, Map.of("getMaster", dialogPanel))));
        DipDialogSelector selector = new DipDialogSelector(filtered, 0);

        DipLovSelector clone = (DipLovSelector) selector.makeClone(filtered);

        assertSame(editModel, clone.getEditModel(filtered));
    }

    /** An object of the interface that answers the named methods with the given values and others with null. */
    private static <T> T stub(Class<T> type, Map<String, Object> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> answers.get(method.getName())));
    }
}
