/*
 * Both cipher suite queries and all six createSocket overloads are forwarded to delegate with the
 * same arguments and nothing added. Callers see exactly what the wrapped factory reports and
 * builds, and a subclass can override one overload while keeping the rest.
 */
package app.net.wrap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * Makes its TLS sockets through the factory it wraps.
 */
public class WrappedSslSocketFactory extends SSLSocketFactory {

    /**
     * Set once in the constructor. If it is null, every call throws NullPointerException.
     */
    public final SSLSocketFactory delegate;

    public WrappedSslSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Callers get the delegate's lists as they are, default and supported alike.
     */
    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over a socket that is already connected. With autoClose true, closing the
     * returned socket also closes the one passed in.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        return delegate.createSocket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
