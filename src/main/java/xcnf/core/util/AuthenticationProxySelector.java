package xcnf.core.util;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

/**
 * A proxy selector which supports authentication.
 */
public final class AuthenticationProxySelector extends ProxySelector {
    /** the limit of fails until a proxy is dropped from its proxy selector */
    private static final int FAILED_COUNT_LIMIT = 3;
    /** the default proxy selector */
    final ProxySelector defaultProxySelector;

    /**
     * Utility class for creating proxies on demand.
     */
    static class InnerProxy {
        /** the actual JRE proxy instance */
        Proxy proxy;
        /** the socket address of the new proxy instance */
        SocketAddress addr;
        /** the current count of fails of this proxy */
        int failedCount;

        /**
         * Constructs a new proxy for the specified endpoint.
         * @param address the endpoint of the new proxy instance
         */
        InnerProxy(final InetSocketAddress address) {
            this.addr = address;
            // This is always an HTTP proxy, also for HTTPS URIs.
            this.proxy = new Proxy(Proxy.Type.HTTP, address);
        }

        /**
         * Queries the endpoint of this proxy.
         * @return the endpoint of this proxy
         */
        SocketAddress address() {
            return addr;
        }

        /**
         * Queries the real {@link Proxy} of this proxy instance.
         * @return the real {@link Proxy} of this proxy instance
         */
        Proxy toProxy() {
            return proxy;
        }

        /**
         * Increments the current state of fails by one.
         * @return the value of {@link #failedCount}
         */
        int failed() {
            return ++failedCount;
        }
    }

    /** the actual proxy store */
    private final HashMap<SocketAddress, InnerProxy> proxies = new HashMap<>();

    /**
     * Constructs a new proxy selector.
     * @param defaultProxySelector the default proxy selector. It will be used if the URI will not be related to HTTP
     * request. If this value is {@code null}, then the no-proxy option applies.
     * @param host the address of the proxy host
     * @param port the port of the proxy host
     * @param username the username of the access when required
     * @param password the password associated with the username
     */
    public AuthenticationProxySelector(final ProxySelector defaultProxySelector, final String host, final int port, final String username, final char[] password) {
        this.defaultProxySelector = defaultProxySelector;
        final InnerProxy proxy = new InnerProxy(new InetSocketAddress(host, port));
        // Proxies are keyed by address because connectFailed looks up the address it receives.
        // That address must equal this InetSocketAddress for failures to be counted.
        proxies.put(proxy.address(), proxy);

        if (username != null) {
            // Authenticator.setDefault is JVM-wide and replaces any default set before. Without a
            // username the current default stays.
            Authenticator.setDefault(new Authenticator() {
                @Override
                protected PasswordAuthentication getPasswordAuthentication() {
                    return new PasswordAuthentication(username, password);
                }
            });
        }
    }

    /*
     * (non-Javadoc)
     * @see java.net.ProxySelector#select(java.net.URI)
     */
    @Override
    public List<Proxy> select(final URI uri) {
        // ProxySelector requires an IllegalArgumentException for a null URI.
        if (uri == null) {
            throw new IllegalArgumentException("URI can't be null.");
        }

        // only HTTP / HTTPS is important here
        String protocol = uri.getScheme();
        // A URI without a scheme has a null protocol and is also handed to the default selector.
        if (!("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))) {
            if (defaultProxySelector != null) {
                return defaultProxySelector.select(uri);
            }
            // Without a default selector, non-HTTP traffic connects directly.
            return Lists.newArrayList(Proxy.NO_PROXY);
        }

        // unravel the HTTP / HTTPS related proxies
        synchronized (proxies) {
            return proxies.values().stream().map(InnerProxy::toProxy).collect(Collectors.toList());
        }
    }

    /*
     * (non-Javadoc)
     * @see java.net.ProxySelector#connectFailed(java.net.URI, java.net.SocketAddress, java.io.IOException)
     */
    @Override
    public void connectFailed(final URI uri, final SocketAddress addr, final IOException ioe) {
        if (uri == null || addr == null || ioe == null) {
            throw new IllegalArgumentException("Arguments can't be null.");
        }

        final InnerProxy proxy;
        synchronized (proxies) {
            proxy = proxies.get(addr);
        }
        if (proxy != null) {
            // Counts 1 and 2 keep the proxy and the third failure removes it for good. Nothing
            // here adds it back.
            synchronized (proxies) {
                if (proxy.failed() >= FAILED_COUNT_LIMIT) {
                    proxies.remove(addr);
                }
            }
        } else if (defaultProxySelector != null) {
            defaultProxySelector.connectFailed(uri, addr, ioe);
        }
    }
}
