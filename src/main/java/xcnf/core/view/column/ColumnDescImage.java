package xcnf.core.view.column;

import java.awt.Dimension;
import java.util.Scanner;

import xcnf.basicPackage.IMaskField;
import xcnf.core.view.column.field.ImageField;

/**
 * Description of an 'Image'-column. 
 */
public final class ColumnDescImage extends ColumnDescString {
	
	private static final long serialVersionUID = 1L;
	
	private static final int DEFAULT_HEIGHT= 100;
	
	private int preferredHeight= DEFAULT_HEIGHT;
	private String imageFieldParams;
	
	/**
	 * Tries to extract preferred size and specific image-field parameters for a table column represented by this
	 * description from classes-attribute.
	 * 
	 * @see {@link AbstractColumnDesc#setUpColumnStyle()}
	 */
	@Override
	public void parseParams() {
		String params= parseClasses();
		// Without params the height stays at DEFAULT_HEIGHT and no field params are set.
		if( params==null ) {
			return;
		}
		try( Scanner scanner= new Scanner( params ) ) {
			if( ! scanner.hasNext() ) {
				return;
			}
			// The first token must be an integer height; otherwise nextInt throws
			// InputMismatchException.
			preferredHeight= scanner.nextInt();
			if( ! scanner.hasNext() ) {
				return;
			}
			StringBuilder params1= new StringBuilder();
			while( scanner.hasNext() ) {
				// The remaining tokens are joined by single spaces, with one trailing space left
				// in.
				params1.append(scanner.next()).append(' ');
			}
			imageFieldParams= params1.toString();
		}
	}
	
	@Override
	public IMaskField createDataField() {
		ImageField imageField= new ImageField();
		if( imageFieldParams!=null ) {
			imageField.setParams( imageFieldParams );
		}
		// The field is square: preferredHeight is used for both width and height.
		imageField.setPreferredSize( new Dimension(preferredHeight,preferredHeight));
		return imageField;
	}
}
