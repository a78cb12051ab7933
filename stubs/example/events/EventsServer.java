/*
 * Takes over https for the whole JVM, once. A connection's first connect to the events host
 * records its URL; the body is always empty, and the certificate and cipher queries return null.
 */
package example.events;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

/**
 * Stand-in for the events server behind https://t.events.example/: an https handler inside this
 * JVM that keeps the URL of each request and answers an empty 200; other https hosts are refused.
 * The installed mark and the URLs live in the system properties, which all Robolectric sandboxes share.
 */
public class EventsServer extends URLStreamHandler implements URLStreamHandlerFactory
{
    private static final String RECEIVED = "events.received";

    public static void install() {
        if ( System.getProperty( "events.installed" ) == null ) {
            URL.setURLStreamHandlerFactory( new EventsServer() );
            System.setProperty( "events.installed", "true" );
        }
    }

    public static List<String> received() {
        String urls = System.getProperty( RECEIVED, "" );
        return urls.isEmpty() ? List.of() : Arrays.asList( urls.split( "\n" ) );
    }

    public static void clear() {
        System.clearProperty( RECEIVED );
    }

    @Override public URLStreamHandler createURLStreamHandler( String protocol ) {
        return "https".equals( protocol ) ? this : null;
    }

    @Override protected URLConnection openConnection( URL url ) throws IOException {
        if ( !"t.events.example".equals( url.getHost() ) ) {
            throw new IOException( "no network here for " + url.getHost() );
        }
        return new HttpsURLConnection( url ) {
            @Override public void connect() {
                if ( !connected ) {
                    connected = true;
                    responseCode = 200;
                    System.setProperty( RECEIVED, System.getProperty( RECEIVED, "" ) + url + "\n" );
                }
            }
            @Override public InputStream getInputStream() {
                connect();
                return new ByteArrayInputStream( new byte[0] );
            }
            @Override public void disconnect() {}
            @Override public boolean usingProxy() { return false; }
            @Override public String getCipherSuite() { return null; }
            @Override public Certificate[] getLocalCertificates() { return null; }
            @Override public Certificate[] getServerCertificates() { return null; }
        };
    }
}
