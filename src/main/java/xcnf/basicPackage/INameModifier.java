package xcnf.basicPackage;

/**
 * Changes the view name under which search criteria are stored.
 */
@FunctionalInterface
public interface INameModifier {

    String modifyViewName(String viewName);
}
