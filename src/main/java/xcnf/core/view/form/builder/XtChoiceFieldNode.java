package xcnf.core.view.form.builder;

/**
 * Choice node that builds only the field, without a label, from a
 * <code>cf</code> tag.
 */
final class XtChoiceFieldNode extends XtChoiceItemNode {

    /**
     * Matches the cf tag, and skips the lcss and l label tags.
     */
    public XtChoiceFieldNode() {
        isFieldOnly = true;
        myTag = "cf";
    }
}
