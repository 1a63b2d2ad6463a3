// Stand-in for the SSO web server behind https://sso.example/lobby/appssologin.php, which can't be
// had here: a small HTTPS server on this machine, port 443. The build makes its key store
// (-Dsso.keystore) and points the JVM's host name look-up (-Djdk.net.hosts.file) and trust store
// (-Djavax.net.ssl.trustStore) at it, so the SDK reaches it by the URL in its code.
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

public class SsoServer {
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
        server.createContext("/lobby/appssologin.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) {
                try {
                    byte[] body = answer(exchange.getRequestURI().getRawQuery()).getBytes("UTF-8");
                    exchange.getResponseHeaders().set("Content-Type", "application/json");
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

    public static synchronized void stop() {
        if (null != server) {
            server.stop(0);
            server = null;
        }
    }

    /** The login for user j with ticket p made at time d; rev is false when one is missing. */
    static String answer(String query) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : null == query ? new String[0] : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String j = params.get("j");
        String d = params.get("d");
        String p = params.get("p");
        JSONObject result = new JSONObject();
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
