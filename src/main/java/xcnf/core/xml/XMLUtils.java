package xcnf.core.xml;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Reading XML streams element by element with StAX and JAXB.
 */
public final class XMLUtils {

    private static final Map<Class<?>, JAXBContext> CONTEXTS = new ConcurrentHashMap<>();

    private XMLUtils() {
    }

    /**
     * A StAX reader of the stream; external entities and DTDs are not resolved.
     */
    public static XMLStreamReader newXmlStreamReader(InputStream inputStream) throws XMLStreamException {
        final XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory.createXMLStreamReader(inputStream);
    }

    /**
     * Reads the element the reader stands on (a start element) as a bean of the given type; the
     * reader is left after its end element.
     */
    public static <T> JAXBElement<T> readJAXBeanFromStream(XMLStreamReader reader, Class<T> type) throws JAXBException {
        JAXBContext context = CONTEXTS.get(type);
        if (context == null) {
            context = JAXBContext.newInstance(type);
            CONTEXTS.put(type, context);
        }
        return context.createUnmarshaller().unmarshal(reader, type);
    }
}
