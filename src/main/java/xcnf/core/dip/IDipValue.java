/*
 * Mutable pair of an IDipNode type code and its boxed payload.
 */
package xcnf.core.dip;

@Deprecated(forRemoval = false)
public interface IDipValue {

    int getType();
    void setType(int type);

    Object getValue();
    void setValue(Object value);


}
