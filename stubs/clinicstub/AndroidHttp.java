package clinicstub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.OkUrlFactory;
import okhttp3.tls.HandshakeCertificates;

/**
 * Plays Android's HTTP part. On a phone URL.openConnection() gives OkHttp's connection, which
 * allows PATCH; this installs OkHttp's URL handler for the JVM in the same way. Requests to the
 * clinic's hosts go through the stand-in (ClinicServer) on loopback as an HTTP proxy, so the app's
 * Urls stay as they are, and the stand-in's certificate is trusted.
 */
public final class AndroidHttp {
    private static final String INSTALLED_PROPERTY = "clinicstub.installed";

    private AndroidHttp() {
    }

    /**
     * Installs once per JVM: a system property, which Robolectric's class loaders share, records
     * it. The proxy reads the port of the stand-in started last.
     */
    @SuppressWarnings("deprecation")
    public static synchronized void install() throws GeneralSecurityException {
        if (System.getProperty(INSTALLED_PROPERTY) != null)
            return;
        HandshakeCertificates trust = new HandshakeCertificates.Builder()
                .addTrustedCertificate(ClinicServer.certificate().certificate())
                .addPlatformTrustedCertificates().build();
        OkHttpClient client = new OkHttpClient.Builder()
                .proxySelector(new ProxySelector() {
                    @Override
                    public List<Proxy> select(URI uri) {
                        if (!uri.getHost().endsWith("clinic.example"))
                            return List.of(Proxy.NO_PROXY);
                        int port = Integer.getInteger(ClinicServer.PORT_PROPERTY, 0);
                        return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), port)));
                    }

                    @Override
                    public void connectFailed(URI uri, SocketAddress address, IOException e) {
                    }
                })
                .sslSocketFactory(trust.sslSocketFactory(), trust.trustManager())
                .build();
        URL.setURLStreamHandlerFactory(new OkUrlFactory(client));
        System.setProperty(INSTALLED_PROPERTY, "true");
    }
}
