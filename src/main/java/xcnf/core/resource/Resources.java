/*
 * Turns Spring resources into lists of lines, readers and further resources. getListedResources
 * reads a list resource through readAllLines and resolves each non-blank line relative to that
 * resource. readAllLines uses newBufferedReader, which checks that the resource exists and decodes
 * strictly with the given charset.
 */
package xcnf.core.resource;

import com.google.common.base.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.io.Resource;

public final class Resources {

    private Resources() {
        
    }
    
    /**
     * Blank lines are skipped. For example, a list containing "a.sql" and "sub/b.sql" yields those
     * two paths resolved against the list's own location. Any resolution failure ends the whole
     * call.
     */
    public static List<Resource> getListedResources(final Resource relativeResourceList) throws IOException {
        List<String> relativeResourceLocations = readAllLines(relativeResourceList);
        try {
            return relativeResourceLocations.stream()
                    .filter(location -> StringUtils.isNoneBlank(location))
                    .map(relativePath -> {
                try {
                    return relativeResourceList.createRelative(relativePath);
                } catch (IOException ioException) {
                    // A stream lambda cannot throw the checked IOException, so it is wrapped here
                    // and unwrapped below.
                    throw new UncheckedIOException(ioException);
                }
            }).collect(Collectors.toList());
        } catch (UncheckedIOException exc) {
            // Rethrows the original IOException, so callers see the same exception type as the
            // read failure.
            throw exc.getCause();
        }
    }

    public static List<String> readAllLines(Resource resource) throws IOException {
        return readAllLines(resource, StandardCharsets.UTF_8);
    }
    
    public static List<String> readAllLines(Resource resource, Charset charset) throws IOException {
        String line;
        // Try-with-resources closes the reader and the underlying stream, including when an
        // exception is thrown.
        try(BufferedReader reader = newBufferedReader(resource, charset)) {
            List<String> result = new ArrayList<>();
            while ((line = reader.readLine()) != null) {
                result.add(line);
            }
            return result;
        }
    }

    /**
     * A missing resource gives an IllegalArgumentException, not an IOException. The caller owns
     * the returned reader and must close it.
     */
    public static BufferedReader newBufferedReader(Resource resource, Charset charset) throws IOException {
        Preconditions.checkArgument(resource.exists(), "resource does not exist");
        // A fresh decoder reports malformed input by default, so bad bytes give an IOException
        // instead of replacement characters.
        CharsetDecoder decoder = charset.newDecoder();
        Reader reader = new InputStreamReader(resource.getInputStream(), decoder);
        return new BufferedReader(reader);
    }
}
