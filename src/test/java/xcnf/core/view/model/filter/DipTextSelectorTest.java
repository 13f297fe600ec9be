package xcnf.core.view.model.filter;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

import xcnf.core.view.model.ViewModel;

/** The DIP selector of a text filter, whose expression reads the typed text as @x. */
class DipTextSelectorTest {

    @Test
    void aCloneOfAnEvaluatedTextSelectorEvaluatesTheSharedExpression() {
        ViewModel model = (ViewModel) Proxy.newProxyInstance(ViewModel.class.getClassLoader(),
                new Class<?>[] { ViewModel.class }, (proxy, method, args) -> null);
        DipTextSelector selector = new DipTextSelector(model, 0);
        selector.parseParams("1 == 1");
        assertTrue(selector.rowSelected(0));

        assertTrue(((DipSelector) selector.makeClone(model)).rowSelected(0));
    }
}
