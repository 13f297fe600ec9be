/*
 * Holds the settings of a choice field in one mutable object of package-private accessors. An
 * instance can only be created through makeOptions, which sets every field in one call. Any field
 * can then be changed through its setter. No method checks or copies a value, so nulls, zeros and
 * negative sizes or gaps are stored and returned as given.
 */
package xcnf.core.view.form.builder;

import java.awt.Color;
import java.awt.Font;

import javax.swing.border.Border;

/**
 * The look of a choice field: the layout of its value, field and space columns, its border,
 * colours, font, gaps and cell constraints, and the optional choice mask.
 */
final class ChoiceFieldOptions {

	/**
	 * An int code that nothing in this class checks against a range.
	 */
	private int type;
	private double vcolSize;
	private double fcolSize;
	private double scolSize;
	private Border border;
	private Color background;
	private Color foreground;
	private Font font;
	private int hgap;
	private int vgap;
	private int cols;
	private String valueCss;
	private String fieldCss;
	private String choiceMask;

	/**
	 * Private, so that makeOptions is the only way to create an instance.
	 */
	private ChoiceFieldOptions() {
	}

	/**
	 * The parameters come in the same order as the fields, and each is assigned unchanged. A null
	 * border, colour, font or string stays null until a setter replaces it.
	 */
	static ChoiceFieldOptions makeOptions(int type, double vcolSize, double fcolSize, double scolSize, Border border,
			Color background, Color foreground, Font font, int hgap, int vgap, int cols, String valueCss,
			String fieldCss, String choiceMask) {
		ChoiceFieldOptions options = new ChoiceFieldOptions();
		options.type = type;
		options.vcolSize = vcolSize;
		options.fcolSize = fcolSize;
		options.scolSize = scolSize;
		options.border = border;
		options.background = background;
		options.foreground = foreground;
		options.font = font;
		options.hgap = hgap;
		options.vgap = vgap;
		options.cols = cols;
		options.valueCss = valueCss;
		options.fieldCss = fieldCss;
		options.choiceMask = choiceMask;
		return options;
	}

	int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
	}

	double getVcolSize() {
		return vcolSize;
	}

	void setVcolSize(double vcolSize) {
		this.vcolSize = vcolSize;
	}

	double getFcolSize() {
		return fcolSize;
	}

	void setFcolSize(double fcolSize) {
		this.fcolSize = fcolSize;
	}

	double getScolSize() {
		return scolSize;
	}

	void setScolSize(double scolSize) {
		this.scolSize = scolSize;
	}

	Border getBorder() {
		return border;
	}

	void setBorder(Border border) {
		this.border = border;
	}

	Color getBackground() {
		return background;
	}

	void setBackground(Color background) {
		this.background = background;
	}

	Color getForeground() {
		return foreground;
	}

	void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	Font getFont() {
		return font;
	}

	void setFont(Font font) {
		this.font = font;
	}

	int getHgap() {
		return hgap;
	}

	void setHgap(int hgap) {
		this.hgap = hgap;
	}

	int getVgap() {
		return vgap;
	}

	void setVgap(int vgap) {
		this.vgap = vgap;
	}

	int getCols() {
		return cols;
	}

	void setCols(int cols) {
		this.cols = cols;
	}

	String getValueCss() {
		return valueCss;
	}

	void setValueCss(String valueCss) {
		this.valueCss = valueCss;
	}

	String getFieldCss() {
		return fieldCss;
	}

	void setFieldCss(String fieldCss) {
		this.fieldCss = fieldCss;
	}

	String getChoiceMask() {
		return choiceMask;
	}

	void setChoiceMask(String choiceMask) {
		this.choiceMask = choiceMask;
	}
}
