/*
 * Builds one shared Retrofit instance, created lazily the first time `client` is read, for talking
 * to the wallet backend over TLS. The first read loads a CA certificate from raw resources into an
 * in-memory KeyStore and wraps it in an EasyX509TrustManager. It then builds an SSLContext whose
 * socket factory, on API levels below 22, is wrapped so that every socket enables TLSv1.1 and
 * TLSv1.2. The OkHttp client combines that factory with certificate pins, a restricted
 * ConnectionSpec, logging and header interceptors, and a TokenAuthenticator. The authenticator
 * receives the same socket factory and trust manager, so its token refresh trusts the same CA.
 */
package com.solvoVel.tapnpayconsumer.network

import android.os.Build
import com.google.gson.GsonBuilder
import com.ihsanbal.logging.Level
import com.ihsanbal.logging.LoggingInterceptor
import com.solvoVel.tapnpayconsumer.R
import com.solvoVel.tapnpayconsumer.activity.base.TapNPayApplication
import java.net.InetAddress
import java.net.Socket
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.util.Collections
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import okhttp3.CertificatePinner
import okhttp3.CipherSuite
import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.internal.platform.Platform
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /**
     * Cached Retrofit instance; stays null until the getter finishes its first successful build,
     * after which every caller gets the same object.
     */
    private var retrofit: Retrofit? = null

    /**
     * Lenient Gson accepts loosely formed JSON, such as unquoted names, that strict parsing would
     * reject.
     */
    private val gson = GsonBuilder()
        .setLenient()
        .create()

    /**
     * Set inside the getter and handed to both this client and TokenAuthenticator, so both clients
     * use the same TLS setup.
     */
    private var sslSocketFactory: SSLSocketFactory? = null
    private lateinit var easyX509TrustManager: EasyX509TrustManager

    val client: Retrofit
        get() {
            if (retrofit == null) {
                try {
                    val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                    // load the CA certificate from raw resources
                    val caInput = TapNPayApplication.context?.resources!!.openRawResource(R.raw.tapnpay_ssl_certificate)

                    val ca: Certificate = cf.generateCertificate(caInput)
                    // The certificate is fully parsed by this point, so the raw resource stream
                    // can be closed.
                    caInput.close()

                    val keyStoreType = KeyStore.getDefaultType()
                    val keyStore: KeyStore = KeyStore.getInstance(keyStoreType)
                    // load(null, null) initialises an empty keystore; setCertificateEntry on a
                    // keystore that was never loaded throws KeyStoreException.
                    keyStore.load(null, null)
                    keyStore.setCertificateEntry("ca", ca)

                    easyX509TrustManager = EasyX509TrustManager(keyStore)

                    val sslContext = SSLContext.getInstance("SSL")
                    val trustManagers = arrayOf<TrustManager>(easyX509TrustManager)
                    // A null key-manager array means no client certificate is presented, and a
                    // null SecureRandom selects the default source.
                    sslContext.init(null, trustManagers, null)
                    sslSocketFactory = sslContext.socketFactory

                    /*
                        Below API 22, force TLSv1.1 and TLSv1.2 on every created socket
                     */
                    if (Build.VERSION.SDK_INT < 22) {
                        // The wrapper delegates each createSocket overload to the context's real
                        // factory and passes the result through enableTLSOnSocket. This switches
                        // those protocols on even where the platform default leaves them off.
                        sslSocketFactory = object : SSLSocketFactory() {
                            override fun createSocket(
                                s: Socket?,
                                host: String?,
                                port: Int,
                                autoClose: Boolean
                            ): Socket? {
                                return enableTLSOnSocket(sslContext.socketFactory.createSocket(s, host, port, autoClose))
                            }

                            override fun getDefaultCipherSuites(): Array<String?>? {
                                return sslContext.socketFactory.defaultCipherSuites
                            }

                            override fun getSupportedCipherSuites(): Array<String?>? {
                                return sslContext.socketFactory.supportedCipherSuites
                            }

                            override fun createSocket(host: String?, port: Int): Socket? {
                                return enableTLSOnSocket(sslContext.socketFactory.createSocket(host, port))
                            }

                            override fun createSocket(
                                host: String?,
                                port: Int,
                                localHost: InetAddress?,
                                localPort: Int
                            ): Socket? {
                                return enableTLSOnSocket(
                                    sslContext.socketFactory.createSocket(host, port, localHost, localPort))
                            }

                            override fun createSocket(host: InetAddress?, port: Int): Socket? {
                                return enableTLSOnSocket(sslContext.socketFactory.createSocket(host, port))
                            }

                            override fun createSocket(
                                address: InetAddress?,
                                port: Int,
                                localAddress: InetAddress?,
                                localPort: Int
                            ): Socket? {
                                return enableTLSOnSocket(
                                    sslContext.socketFactory.createSocket(address, port, localAddress, localPort))
                            }

                            // Replaces the socket's whole enabled-protocol list, so protocols
                            // other than these two are disabled; a non-SSL socket is returned
                            // unchanged.
                            private fun enableTLSOnSocket(socket: Socket): Socket? {
                                if (socket is SSLSocket) {
                                    socket.enabledProtocols = arrayOf("TLSv1.1", "TLSv1.2")
                                }
                                return socket
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // OkHttp accepts a connection to this host only if its certificate chain matches
                // one of these pins; listing two lets either certificate pass.
                val certificatePinner = CertificatePinner.Builder()
                    .add("api.wallet.example", "sha1/mBN/TTGneHe2Hq0yFG+SRt5nMZQ=")
                    .add("api.wallet.example","sha1/6CgvsAgBlX3PYiYRGedC0NZw7ys=")
                    .build()

                val spec = ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_1, TlsVersion.TLS_1_2)
                    .supportsTlsExtensions(true)
                    .cipherSuites(
                        CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA,
                        CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256
                    )
                    .build()

                synchronized(Retrofit::class.java) {
                    if (retrofit == null) {
                        val httpBuilder = OkHttpClient.Builder()

                        httpBuilder.addInterceptor(
                            LoggingInterceptor.Builder()
                                .loggable(false)
                                .setLevel(Level.BASIC)
                                .log(Platform.INFO)
                                .request("LOG")
                                .response("LOG")
                                .executor(Executors.newSingleThreadExecutor())
                                .build()
                        )
                        // callTimeout bounds the whole call, while the other three bound the
                        // connect, read and write phases; each is 90 seconds.
                        httpBuilder.callTimeout(90, TimeUnit.SECONDS)
                        httpBuilder.connectTimeout(90, TimeUnit.SECONDS)
                        httpBuilder.readTimeout(90, TimeUnit.SECONDS)
                        httpBuilder.writeTimeout(90, TimeUnit.SECONDS)

                        httpBuilder.certificatePinner(certificatePinner)

                        httpBuilder.connectionSpecs(Collections.singletonList(spec))

                        //adding header interceptor
                        httpBuilder.addInterceptor(HeaderInterceptor(TapNPayApplication.context!!))

                        //adding token authenticator
                        httpBuilder.authenticator(
                            TokenAuthenticator(
                                TapNPayApplication.context!!,sslSocketFactory,easyX509TrustManager
                            )
                        )

                        // Overrides OkHttp's default trust with the custom factory and trust
                        // manager built above.
                        httpBuilder.sslSocketFactory(sslSocketFactory!!, easyX509TrustManager)

                        val okHttpClient = httpBuilder.build()

                        retrofit = Retrofit.Builder()
                            .baseUrl(System.getProperty("tapnpay.baseUrl", "https://api.wallet.example/MOB/"))
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .client(okHttpClient)
                            .build()
                    }
                }
            }
            // Non-null here once a build has completed, on this thread or another one that held
            // the lock.
            return retrofit!!
        }
}
