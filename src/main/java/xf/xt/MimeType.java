/*
 * Small set of MIME type constants that compare equal by their type string. It offers lookup from
 * a file name extension and a numeric key for the two image types.
 */
package xf.xt;

import java.util.Objects;

public final class MimeType {
	public static final MimeType IMAGE_GIF         = new MimeType("image/gif" );
	public static final MimeType IMAGE_JPEG        = new MimeType("image/jpeg" );
	public static final MimeType APPLICATION_PDF   = new MimeType("application/pdf" );
	public static final MimeType MULTIPART_FORMDATA = new MimeType("multipart/form-data" );
	public static final MimeType TEXT_HTML         = new MimeType("text/html" );
	public static final MimeType TEXT_PLAIN        = new MimeType("text/plain" );

	private final String mime;

	private MimeType(String mime) {
		this.mime = Objects.requireNonNull(mime, "Mime must not be null!");
	}

	public static MimeType getMime(String url) {
		// The lowercased text after the last dot decides the type: "Scan.JPG" gives IMAGE_JPEG. A
		// name without a dot is compared whole, and unknown extensions yield MULTIPART_FORMDATA.
		String wrongUrl = url.substring(url.lastIndexOf('.') + 1).toLowerCase();
		switch ( wrongUrl ) {
			case "jpg":
			case "jpeg":  return IMAGE_JPEG;
			case "gif":   return IMAGE_GIF;	
			case "pdf":   return APPLICATION_PDF;	
			case "html":  
			case "htm":   return TEXT_HTML;	
			case "txt":   return TEXT_PLAIN;	
			default:
				return MULTIPART_FORMDATA;
		}


	}
	
	public static int mimeTypeToKey(MimeType mimeType) {
		// JPEG maps to 1, GIF to 2, and any other type or null to 0.
		if ( IMAGE_JPEG.equals(mimeType) )
			return 1;
		if ( IMAGE_GIF.equals(mimeType) )
			return 2;
		return 0;
	}

	private String getMime() {
		return mime;
	}

	@Override
	public boolean equals(Object that) {
		if ( ! (that instanceof MimeType) )
			return false;
		return this == that || this.mime.equals(((MimeType) that).getMime()); 
	}

	@Override
	public int hashCode() {
		return mime.hashCode();
	}
}
