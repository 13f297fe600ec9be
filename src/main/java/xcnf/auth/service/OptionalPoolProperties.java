package xcnf.auth.service;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import xcnf.auth.AuthenticationConfiguration;

/**
 * Pool properties (tomcat-jdbc names) that override the defaults of a data source.
 */
public final class OptionalPoolProperties {

    private OptionalPoolProperties() {
    }

    /**
     * Reads the file named by the system property {@value AuthenticationConfiguration#PROP_POOL_PROPERTIES};
     * without that property there are no optional pool properties.
     */
    public static Properties readFromConfigurationFile() {
        Properties properties = new Properties();
        String fileName = System.getProperty(AuthenticationConfiguration.PROP_POOL_PROPERTIES);
        if (fileName == null) {
            return properties;
        }
        try (InputStream in = Files.newInputStream(Paths.get(fileName))) {
            properties.load(in);
        } catch (IOException failure) {
            throw new UncheckedIOException("Cannot read pool properties from " + fileName, failure);
        }
        return properties;
    }
}
