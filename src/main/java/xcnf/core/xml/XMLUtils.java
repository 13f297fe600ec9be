package xcnf.core.xml;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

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

    private static final LoadingCache<Class<?>, JAXBContext> CONTEXTS = CacheBuilder.newBuilder()
            .build(new CacheLoader<Class<?>, JAXBContext>() {
                @Override
                public JAXBContext load(Class<?> type) throws JAXBException {
                    return JAXBContext.newInstance(type);
                }
            });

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
     * reader is left after its end element. A context that can't be made for the type fails with
     * an {@link ExecutionException}.
     */
    public static <T> JAXBElement<T> readJAXBeanFromStream(XMLStreamReader reader, Class<T> type)
            throws JAXBException, ExecutionException {
        return CONTEXTS.get(type).createUnmarshaller().unmarshal(reader, type);
    }
}
