/*
 * Defines what a PDF report producer provides: it writes the finished document to a
 * caller-supplied stream and supplies its header text. It also gives every implementation one
 * shared set of Times and Helvetica fonts and a grey fill colour.
 */
package xcnf.report.pdf;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;

import java.awt.Color;
import java.io.OutputStream;

public interface PDFGenerator {
	
	// Font-Definitionen fuer Text mit Times
	Font H1_TIMES = FontFactory.getFont("Times-Bold", 14);
	/**
	 * Interface fields are implicitly public static final, so each font is created once, when the
	 * interface is initialised, and shared by all implementations; sizes are in points.
	 */
	Font H2_TIMES = FontFactory.getFont("Times-Bold", 12);
	Font H3_TIMES = FontFactory.getFont("Times-Bold", 11);	
	Font H4_TIMES = FontFactory.getFont("Times-Bold", 10);	
	Font H5_TIMES = FontFactory.getFont("Times-Bold", 8);	
	Font H5_ITALIC_TIMES = FontFactory.getFont("Times-BoldItalic", 8);	
	Font TEXT_TIMES = FontFactory.getFont("Times", 10);
	Font SMALL_TEXT_TIMES = FontFactory.getFont("Times", 8);
	Font SMALLER_TEXT_TIMES = FontFactory.getFont("Times", 7);
	
	// Font-Definitionen fuer Text mit Helvetica
	Font H1_HELVETICA = FontFactory.getFont("Helvetica-Bold", 14);
	Font H3_HELVETICA = FontFactory.getFont("Helvetica-Bold", 11);	
	Font H5_HELVETICA = FontFactory.getFont("Helvetica-Bold", 8);	
	Font TEXT_HELVETICA = FontFactory.getFont("Helvetica", 10);
	Font SMALL_TEXT_HELVETICA = FontFactory.getFont("Helvetica", 8);
	
	// Hintergrund grau
	Color BACKGROUND_GREY = new Color(219,219,219);	
	
	/**
	 * Erstellt das PDF
	 */
	void generatePdf(OutputStream out) throws Exception;	
	/**
	 * Text, welcher im Header angezeigt wird
	 */
	String getHeaderText();
	
}
