package xcnf.core.xml;

import javax.xml.bind.JAXBElement;

/**
 * Handles the elements of type T read one by one from an XML stream.
 *
 * @param <T>
 *            the type of the elements
 */
public interface XMLElementHandler<T> {

    void handleElement(JAXBElement<T> element) throws XMLHandlingException;

    /**
     * An element could not be handled.
     */
    class XMLHandlingException extends Exception {

        private static final long serialVersionUID = 1L;

        public XMLHandlingException(String message) {
            super(message);
        }

        public XMLHandlingException(Throwable cause) {
            super(cause);
        }
    }
}
