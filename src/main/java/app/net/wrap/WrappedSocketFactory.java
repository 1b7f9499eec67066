/*
 * Every socket request goes straight to delegate, with the same arguments and nothing added. Each
 * of the five createSocket overloads forwards on its own, so a subclass can override one overload
 * and keep the rest.
 */
package app.net.wrap;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Makes its sockets through the factory it wraps.
 */
public class WrappedSocketFactory extends SocketFactory {

    /**
     * Set once in the constructor. If it is null, every call throws NullPointerException.
     */
    public final SocketFactory delegate;

    public WrappedSocketFactory(SocketFactory delegate) {
        this.delegate = delegate;
    }

    /**
     * Returns an unconnected socket, which the caller connects later.
     */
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
