package xcnf.basicPackage;

/**
 * A selector value that checks itself after the selection was built.
 */
public interface ISelectorVerify {

    /**
     * @return true if the value still holds a criterion after the check
     */
    boolean verify();
}
