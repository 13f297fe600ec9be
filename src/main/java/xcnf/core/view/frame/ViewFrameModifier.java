package xcnf.core.view.frame;

/**
 * Changes a view frame after it was generated (named in {@code XCNF_LINK.FRAME_MODIFIER}).
 */
@FunctionalInterface
public interface ViewFrameModifier {

    void modifyViewFrame(ViewFrame viewFrame);
}
