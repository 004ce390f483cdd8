// Stand-in for the support desk (https://mobile.support-desk.example), the install service
// (http://api.installs.example) and a download host, none of which can be had here.
// Run from the project's root: java stubs/SupportDesk.java PORT INSTALL_LOG
// It listens on 127.0.0.1:PORT as an HTTP proxy: a CONNECT tunnel goes to its own HTTPS server (stubs/server.p12),
// a plain request to its own HTTP server. Its RSA key is the key of server.p12; the host app passes the public half
// to setPubKey. Installs reported to the install service are appended to INSTALL_LOG; files under stubs/files are
// served on 127.0.0.1:PORT/files/NAME.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SupportDesk {
    static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
    static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    static PrivateKey privateKey;
    static String publicKey;
    static int httpsPort;
    static int httpPort;
    static final Path FILES = Path.of("stubs/files").toAbsolutePath();
    static Path installLog;

    public static void main(String[] args) throws Exception {
        installLog = Path.of(args[1]);
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/server.p12")) {
            keyStore.load(in, password);
        }
        privateKey = (PrivateKey) keyStore.getKey("stub", password);
        publicKey = Base64.getEncoder().encodeToString(keyStore.getCertificate("stub").getPublicKey().getEncoded());
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
        for (HttpServer server : new HttpServer[] { https, http }) {
            server.createContext("/index/init", SupportDesk::init);
            server.createContext("/files/", SupportDesk::file);
            server.createContext("/", SupportDesk::install);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        httpsPort = https.getAddress().getPort();
        httpPort = http.getAddress().getPort();

        ServerSocket proxy = new ServerSocket(Integer.parseInt(args[0]), 50, LOOPBACK);
        System.out.println("SupportDesk stand-in on 127.0.0.1:" + args[0]);
        while (true) {
            Socket client = proxy.accept();
            new Thread(() -> tunnel(client)).start();
        }
    }

    /** Relays one proxy connection: CONNECT to the HTTPS server, anything else (head included) to the HTTP server. */
    static void tunnel(Socket client) {
        try (client) {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (!head.toString().endsWith("\r\n\r\n")) {
                int c = in.read();
                if (c < 0)
                    return;
                head.append((char) c);
            }
            boolean connect = head.toString().startsWith("CONNECT ");
            try (Socket upstream = new Socket(LOOPBACK, connect ? httpsPort : httpPort)) {
                if (connect)
                    client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                else
                    upstream.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
                Thread up = new Thread(() -> copy(in, upstream));
                up.start();
                copy(upstream.getInputStream(), client);
                up.join();
            }
        } catch (Exception e) {
            System.out.println("tunnel: " + e);
        }
    }

    static void copy(InputStream in, Socket to) {
        try {
            in.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    /** index/init: decrypts the RSA-wrapped AES key and the data, and answers with a token encrypted with that key. */
    static void init(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        Map<String, String> body = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String appId = query.get("appid");
        System.out.println("init appid=" + appId + " lang=" + query.get("lang") + " package=" + query.get("package"));
        if (appId == null || appId.isEmpty() || "null".equals(appId)) {
            reply(exchange, 200, "{\"retcode\":1001,\"retmsg\":\"appid is missing\"}");
            return;
        }
        String answer;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(body.get("key")));
            String data = new String(aes(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(body.get("data"))),
                    StandardCharsets.UTF_8);
            if (!data.startsWith("{"))
                throw new IllegalArgumentException("data is not JSON");
            String token = body.get("token");
            if (token == null || !tokens.contains(token)) {
                token = UUID.randomUUID().toString();
                tokens.add(token);
            }
            String sealed = Base64.getEncoder().encodeToString(
                    aes(Cipher.ENCRYPT_MODE, key).doFinal(token.getBytes(StandardCharsets.UTF_8)));
            answer = "{\"retcode\":0,\"retmsg\":\"ok\",\"data\":{\"token\":\"" + sealed + "\",\"pubKey\":\"" + publicKey + "\"}}";
        } catch (Exception e) {
            answer = "{\"retcode\":1002,\"retmsg\":\"key or data does not decrypt\"}";
        }
        reply(exchange, 200, answer);
    }

    /** The install service: records act=Convert.install with its device, user and package in the install log. */
    static void install(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        String packageName = query.get("packageName");
        if (!"Convert.install".equals(query.get("act"))) {
            reply(exchange, 200, "{\"retcode\":1003,\"retmsg\":\"unknown act\"}");
        } else if (packageName == null || packageName.isEmpty()) {
            reply(exchange, 200, "{\"retcode\":1004,\"retmsg\":\"packageName is missing\"}");
        } else {
            String line = query.get("deviceId") + " " + query.get("userId") + " " + packageName + "\n";
            synchronized (SupportDesk.class) {
                Files.writeString(installLog, line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            reply(exchange, 200, "{\"retcode\":0,\"retmsg\":\"ok\"}");
        }
    }

    /** Serves a file of stubs/files with its real length, 404 when there is none. */
    static void file(HttpExchange exchange) throws IOException {
        Path file = FILES.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!file.startsWith(FILES) || !Files.isRegularFile(file)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    static Cipher aes(int mode, byte[] key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }

    static Map<String, String> form(String text) {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
