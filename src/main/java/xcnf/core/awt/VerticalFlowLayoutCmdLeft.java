/*
 * Final subclass of VerticalFlowLayout that only declares a serial version id.
 */
package xcnf.core.awt;

/**
 * 
 * @see VerticalFlowLayout
 */
public final
class VerticalFlowLayoutCmdLeft extends VerticalFlowLayout {
	
	private static final long serialVersionUID = 1L;

}
