// Stand-in for two web servers that can't be had here: the SSO server behind
// https://sso.example/lobby/appssologin.php and WeChat's H5 pay page https://wxpay.example/h5pay.
// It is a small HTTPS server on this machine, port 443. The build makes its key store
// (-Dsso.keystore) and points the JVM's host name look-up (-Djdk.net.hosts.file) and trust store
// (-Djavax.net.ssl.trustStore) at it, so the SDK reaches it by the URLs in its code.
package cn.jj.stubs;

import cn.jj.common.util.HashUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class HttpsStandIn {
    private static HttpsServer server = null;

    /** Starts the server unless it runs already. */
    public static synchronized void start() throws Exception {
        if (null != server) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(System.getProperty("sso.keystore"));
        keyStore.load(in, password);
        in.close();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
                    String host = exchange.getRequestHeaders().getFirst("Host");
                    byte[] body = (host.startsWith("wxpay.example") ? payPage(query, exchange.getRequestHeaders().getFirst("Referer"))
                            : ssoAnswer(query)).getBytes("UTF-8");
                    exchange.sendResponseHeaders(200, body.length);
                    OutputStream out = exchange.getResponseBody();
                    out.write(body);
                    out.close();
                } catch (Exception e) {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** WeChat's H5 pay page links to the WeChat app only when asked from the order's pay domain. */
    static String payPage(Map<String, String> query, String referer) {
        if (null == referer || !referer.startsWith("https://sdk-play.example")) {
            return "<html><body>Please pay from the merchant's page.</body></html>";
        }
        return "<html><body><a href=\"weixin://wap/pay?prepayid=" + query.get("prepay_id") + "\">Pay</a></body></html>";
    }

    public static synchronized void stop() {
        if (null != server) {
            server.stop(0);
            server = null;
        }
    }

    static Map<String, String> parseQuery(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : null == query ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** The SSO login for user j with ticket p made at time d; rev is false when one is missing. */
    static String ssoAnswer(Map<String, String> params) throws Exception {
        String j = params.get("j");
        String d = params.get("d");
        String p = params.get("p");
        JSONObject result = new JSONObject();
        // A missing or empty j, d or p is the only refusal; no ticket or time is checked, so any
        // three non-empty values log in.
        if (null == j || null == d || null == p || j.isEmpty() || d.isEmpty() || p.isEmpty()) {
            return result.put("rev", false).toString();
        }
        JSONObject data = new JSONObject();
        data.put("usercookiekey", HashUtils.hexDigest(j + d + p));
        data.put("userlogininfo", j + "|" + d);
        JSONObject data2 = new JSONObject();
        data2.put("User_Id", j);
        data2.put("User_Ticket", p);
        return result.put("rev", true).put("data", data).put("data2", data2).toString();
    }
}
