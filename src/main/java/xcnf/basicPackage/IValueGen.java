package xcnf.basicPackage;

/**
 * Generates a value from parameters set by position.
 */
public interface IValueGen {

    void setParam(int pos, Object param);

    Object makeValue();
}
