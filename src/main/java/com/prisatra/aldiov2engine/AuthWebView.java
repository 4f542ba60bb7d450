/*
 * WebView that runs a web login flow and reports the outcome to an AldioAuthListener.
 * startAuthentication loads the login page on the dispatch host. Every navigation then passes
 * through intercept, which opens external links in another app, turns custom-scheme callbacks into
 * listener calls, and reads the username and the login or device-management results from query
 * parameters. The WebViewClient set in init maps HTTP, network and certificate failures to
 * negative error codes and blanks the page. setDispatchUrl and setAldioAuthListener belong before
 * startAuthentication, because the URL is built from dispatchURL and the error callbacks call the
 * listener directly.
 */
package com.prisatra.aldiov2engine;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

public class AuthWebView extends WebView
{

    public AuthWebView(Context context)
    {
        super(context);
        init();
    }

    public AuthWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public AuthWebView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Returns true when it handled the URL itself, so the WebView does not load it, and false
     * otherwise.
     */
    private boolean intercept(Uri uri)
    {
        if (Objects.equals(uri.getScheme(), "external"))
        {
            uri = Uri.parse("https:" + uri.getSchemeSpecificPart());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            getContext().startActivity(intent);
            return true;
        }
        if (Objects.equals(uri.getScheme(), "internal"))
        {
            if (aldioAuthListener != null)
            {
                String host = uri.getAuthority();
                assert host != null;
                // The authority back maps to onHtmlBackPressed; any other authority is reported as
                // error -1.
                switch (host)
                {
                    default:
                        // 認證失敗
                        aldioAuthListener.onAuthFinished((short)-1);
                        break;
                    case "back":
                        // HTML 後退事件
                        aldioAuthListener.onHtmlBackPressed();
                        break;
                }
            }
            return true;
        }
        // Native URLs whose host is login or checkdevicemanagement fall through to the result
        // handling below; other native hosts are handled like internal ones.
        if (Objects.equals(uri.getScheme(), "native") && !Objects.equals(uri.getHost(), "login") && !Objects.equals(uri.getHost(), "checkdevicemanagement"))
        {
            if (aldioAuthListener != null)
            {
                String host = uri.getAuthority();
                assert host != null;
                switch (host)
                {
                    default:
                        // 認證失敗
                        aldioAuthListener.onAuthFinished((short)-1);
                        break;
                    case "back":
                        // HTML 後退事件
                        aldioAuthListener.onHtmlBackPressed();
                        break;
                }
            }
            return true;
        }

        String queryParamter = "username";
        if (uri.getQueryParameter(queryParamter) != null)
        {
            username = uri.getQueryParameter(queryParamter);
        }

        queryParamter = "result";

        // Login
        if (Objects.equals(uri.getHost(), "login"))
        {
            loadUrl("about:blank");
            short result = Short.parseShort(uri.getQueryParameter(queryParamter));
            if (result == 0)
            {
                String token = uri.getQueryParameter("token");
                String displayName = uri.getQueryParameter("displayName");
                int tenantId = Integer.parseInt(Objects.requireNonNull(uri.getQueryParameter("tenantId")));
                int userId = Integer.parseInt(Objects.requireNonNull(uri.getQueryParameter("userId")));
                if (aldioAuthListener != null)
                {
                    aldioAuthListener.onAuthFinished(dispatchURL, username, token, tenantId, userId, displayName);
                }
            }
            else if (aldioAuthListener != null)
            {
                aldioAuthListener.onAuthFinished(result);
            }
        }

        // Check Device Management
        if (Objects.equals(uri.getHost(), "checkdevicemanagement"))
        {
            loadUrl("about:blank");
            short result = Short.parseShort(uri.getQueryParameter(queryParamter));
            // Result 7 leads to onCheckDeviceManagement with the jwtToken; any other value goes to
            // onAuthFinished as an error code.
            if (result == 7)
            {
                String jwtToken = uri.getQueryParameter("jwtToken");
                if (aldioAuthListener != null) {
                    aldioAuthListener.onCheckDeviceManagement(dispatchURL, jwtToken, username);
                }
            }
            else if (aldioAuthListener != null)
            {
                aldioAuthListener.onAuthFinished(result);
            }
        }

        // Also returned after the login and device-management callbacks, so the WebView carries on
        // with those navigations itself.
        return false;
    }

    private PublicKey buddycomKey = null;
    /**
     * Reads the bundled key asset in 8 KB chunks and parses it as an X.509-encoded RSA public key.
     * Any failure is only printed and leaves buddycomKey null, which makes onReceivedSslError
     * cancel every certificate error.
     */
    private void loadSelfSignedPublicKey()
    {
        AssetManager am = getResources().getAssets();
        try
        {
            byte[] kf = new byte[8192];
            int length;
            InputStream stream = am.open("self-signed.public.key");
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            try
            {
                while ((length = stream.read(kf)) != -1)
                {
                    output.write(kf, 0, length);
                }
            }
            finally
            {
                stream.close();
            }
            kf = output.toByteArray();
            @SuppressLint("ObsoleteSdkInt")
            X509EncodedKeySpec spec = new X509EncodedKeySpec(kf);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            buddycomKey = keyFactory.generatePublic(spec);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        catch (InvalidKeySpecException e)
        {
            e.printStackTrace();
        }
    }

    private void init()
    {
        // The key is loaded before the client is installed, so the certificate callback can
        // already use it.
        loadSelfSignedPublicKey();
        setWebViewClient(new WebViewClient() {
            @SuppressLint("WebViewClientOnReceivedSslError")
            @Override
            public void onReceivedHttpError (WebView view, WebResourceRequest request, WebResourceResponse response)
            {
                // Failed favicon requests are ignored, so a missing icon does not abort the login.
                if (request.getUrl().toString().endsWith("favicon.ico"))
                {
                    return;
                }
                view.loadUrl("about:blank");
                view.invalidate();
                // 502 and 503 are reported as -2001; every other HTTP error status is reported as
                // -3.
                if (response.getStatusCode() == 502 || response.getStatusCode() == 503)
                {
                    aldioAuthListener.onAuthFinished((short)-2001);
                }
                else
                {
                    aldioAuthListener.onAuthFinished((short)-3);
                }
            }

            @Override
            public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError e)
            {
                view.loadUrl("about:blank");
                view.invalidate();
                // Load failures below the HTTP level are all reported as -6.
                aldioAuthListener.onAuthFinished((short)-6);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                Uri uri = Uri.parse(url);
                return intercept(uri);
            }


            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
            {
                Uri uri = request.getUrl();
                return intercept(uri);
            }

            @SuppressLint("WebViewClientOnReceivedSslError")
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
            {
                // Only proceed when the server certificate is signed by the bundled self-signed key
                // and its only error is the untrusted issuer (host name and dates must still be valid)
                @SuppressLint("ObsoleteSdkInt") SslCertificate cert = error.getCertificate();
                // Null when the certificate bytes are missing or cannot be parsed, which leads to
                // the reject path below.
                Certificate certificate = getX509Certificate(cert);
                PublicKey publicKey = buddycomKey;
                boolean issuerErrorOnly = !error.hasError(SslError.SSL_IDMISMATCH)
                        && !error.hasError(SslError.SSL_EXPIRED)
                        && !error.hasError(SslError.SSL_NOTYETVALID)
                        && !error.hasError(SslError.SSL_DATE_INVALID)
                        && !error.hasError(SslError.SSL_INVALID);
                try
                {
                    if (!issuerErrorOnly || certificate == null || publicKey == null)
                    {
                        throw new CertificateException("Server certificate rejected");
                    }
                    // verify throws unless the certificate was signed by the bundled key, so
                    // proceed is reached only on a match; the catch cancels, blanks the page and
                    // reports -3.
                    certificate.verify(publicKey);
                    handler.proceed();
                }
                catch (Exception e)
                {
                    handler.cancel();
                    view.loadUrl("about:blank");
                    view.invalidate();
                    aldioAuthListener.onAuthFinished((short)-3);
                }
            }
        });
        setBackgroundColor(Color.TRANSPARENT);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }

    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    private Certificate getX509Certificate(SslCertificate certificate)
    {
        Certificate x509Certificate;
        // saveState stores the encoded certificate under the x509-certificate key; missing bytes
        // or a parse error give null.
        Bundle bundle = SslCertificate.saveState(certificate);
        byte[] bytes = bundle.getByteArray("x509-certificate");
        if(bytes == null)
            return null;
        else
        {
            try
            {
                CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
                x509Certificate = certFactory.generateCertificate(new ByteArrayInputStream(bytes));
            }
            catch (CertificateException e)
            {
                return null;
            }
        }
        return x509Certificate;
    }

    /**
     * Package-private; holds the value from the most recent URL that carried a username parameter,
     * and is null until then.
     */
    String username;
    private String dispatchURL;

    /**
     * Authentication listener to get the login info
     */
    public interface AldioAuthListener
    {
        // 認證成功，取得 Host 網址及登入資訊
        void onAuthFinished(String dispatchUrl, String username, String token, int tenantId, int userId, String displayName);

        // 認證失敗訊息
        void onAuthFinished(short errorCode);

        void onCheckDeviceManagement(String dispatchUrl, String jwtToken, String username);
        //視窗回上頁事件
        void onHtmlBackPressed();
    }

    /**
     * Must be set before any page loads, because the WebViewClient callbacks call it directly.
     */
    AldioAuthListener aldioAuthListener = null;

    public void setAldioAuthListener(AldioAuthListener authListener)
    {
        aldioAuthListener = authListener;
    }

    public void setDispatchUrl(String dispatchURL)
    {
        this.dispatchURL = dispatchURL;
    }

    public void startAuthentication()
    {
        loadUrl("https://" + dispatchURL + "/static/" + Host.LANGUAGE_CODE + "/android/saml.html");
    }

    public void back()
    {
        // Does nothing when there is no history to go back to.
        if (canGoBack()) {
            goBack();
        }
    }
}
