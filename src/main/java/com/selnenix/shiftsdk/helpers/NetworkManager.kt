/*
 * Performs one HTTP request on a background DoAsync task and reports the outcome through a
 * completion callback. A shared CookieManager, installed as the process default cookie handler,
 * stores response cookies. The contents of its store are passed back to the caller with each
 * successful response.
 */
package com.selnenix.shiftsdk.helpers

import android.net.http.X509TrustManagerExtensions
import android.os.Build

import androidx.annotation.RequiresApi

import java.io.OutputStreamWriter
import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy
import java.net.HttpCookie
import java.net.HttpURLConnection
import java.net.URL
import java.security.KeyStore
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import java.util.Arrays

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import com.selnenix.shiftsdk.config.ShiftConfig

class NetworkManager {
    companion object {
        /**
         * A null store means the default in-memory store is used, and ACCEPT_ALL keeps every
         * cookie. Once setDefault runs, every HttpURLConnection in the process reads and writes
         * this store.
         */
        val cookieManager = CookieManager(null, CookiePolicy.ACCEPT_ALL)
        init {
            CookieHandler.setDefault(cookieManager)
        }

        /**
         * Copies the server certificates into an X509Certificate array and validates them against
         * the platform trust manager, including the host name. It returns the trusted chain, or
         * throws SSLException wrapping the CertificateException.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        private fun trustedChain(
            trustManagerExt: X509TrustManagerExtensions, conn: HttpsURLConnection
        ): List<X509Certificate> {
            val serverCerts = conn.serverCertificates
            val untrustedCerts = Arrays.copyOf(
                serverCerts, serverCerts.size, Array<X509Certificate>::class.java
            )
            val host = conn.url.host
            try {
                return trustManagerExt.checkServerTrusted(untrustedCerts, "RSA", host)
            } catch (e: CertificateException) {
                throw SSLException(e)
            }
        }

        /**
         * completionBlock runs on the background thread, not the caller's thread. On success,
         * message is an empty string and result is the body text. On failure, message and result
         * are null, error is set, and responseCode is 0.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        fun request(url: URL, httpMethod: String = "GET", body: String? = null, typeToReturn: String? = null , completionBlock: (message: String?, result: Any?, error: Exception?, cookies: List<HttpCookie>?, responseCode: Int?) -> Unit) {
            DoAsync {
                try {
                    // A null KeyStore makes the factory use the system default trust store. The
                    // loop keeps the first X509TrustManager found.
                    val trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
                    trustManagerFactory.init(null as KeyStore?)
                    var trustManager: X509TrustManager? = null
                    for (tm in trustManagerFactory.trustManagers)
                        if (tm is X509TrustManager) {
                            trustManager = tm
                            break
                        }
                    val trustManagerExt = X509TrustManagerExtensions(trustManager)
                    //region Init Connection
                    var httpUrlConnection: HttpURLConnection = url.openConnection() as HttpURLConnection
                    // Outside development the connection must be HTTPS
                    if (!ShiftConfig.isDevelopment) httpUrlConnection = url.openConnection() as HttpsURLConnection
                    httpUrlConnection.requestMethod = httpMethod
                    // Content-Type and doOutput are set only for POST and PUT, while the body is
                    // written whenever it is non-null, whatever the method.
                    if (httpUrlConnection.requestMethod == "POST" || httpUrlConnection.requestMethod == "PUT") {
                        httpUrlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                        httpUrlConnection.doOutput = true
                    }
                    if (body != null) {
                        val wr = OutputStreamWriter(httpUrlConnection.outputStream, "UTF-8")
                        wr.write(body)
                        wr.flush()
                        wr.close()
                    }
                    //endregion
                    //region Get Cookies
                    httpUrlConnection.responseCode
                    // Reading responseCode on the line above sends the request and processes the
                    // response headers, so Set-Cookie values are stored before the store is read.
                    // The list holds every cookie in the shared store, not just those from this
                    // response.
                    val cookieStore = cookieManager.cookieStore
                    val cookies = cookieStore.cookies
                    //endregion
                    println("\nSent 'GET' request to URL : $url; Response Code : ${httpUrlConnection.responseCode}")
                    // Lines are appended without separators, so a body of the two lines "{" and
                    // "}" becomes "{}". For an error status such as 404, inputStream throws, and
                    // control goes to the catch block.
                    httpUrlConnection.inputStream.bufferedReader().use {
                        val response = StringBuffer()
                        it.forEachLine {
                            response.append(it)
                        }
                        val responseJson = response.toString()
                        completionBlock(
                            "",
                            responseJson,
                            null,
                            cookies,
                            httpUrlConnection.responseCode
                        )
                    }
                } catch (e: Exception) {
                    // completionBlock is called inside the try block, so an exception it throws on
                    // the success path leads to a second call here with the error.
                    completionBlock(null, null, e, null , 0)
                }
            }.execute()
        }
    }
}
