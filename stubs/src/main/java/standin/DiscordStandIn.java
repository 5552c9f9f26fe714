// Stand-in for Discord's servers: one TLS server on loopback port 443 answering JDA's REST calls and
// its gateway for one bot token, one guild and the given text channels. Loading this class points
// the JVM's name lookups (discord.com, gateway.discord.gg) and trust store at it, so it must come
// before anything resolves a name or uses TLS.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

public class DiscordStandIn extends Dispatcher {
    private static final HeldCertificate CERTIFICATE;
    private static final Pattern MESSAGES = Pattern.compile("/api/v10/channels/(\\d+)/messages");
    private static final String BOT = "{\"id\":\"1\",\"username\":\"StaffSentinel\",\"global_name\":\"StaffSentinel\",\"bot\":true}";
    private static final String GUILD = "2";

    static {
        try {
            Path hosts = Files.createTempFile("discord", ".hosts");
            // With jdk.net.hosts.file set, the JDK resolves only names listed here, so localhost
            // is listed too and other hosts fail to resolve.
            Files.writeString(hosts, "127.0.0.1 discord.com gateway.discord.gg localhost\n");
            System.setProperty("jdk.net.hosts.file", hosts.toString());
            CERTIFICATE = new HeldCertificate.Builder()
                    .addSubjectAlternativeName("discord.com")
                    .addSubjectAlternativeName("gateway.discord.gg")
                    .build();
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("discord", CERTIFICATE.certificate());
            Path trustStore = Files.createTempFile("discord", ".p12");
            try (OutputStream out = Files.newOutputStream(trustStore)) {
                trusted.store(out, "standin".toCharArray());
            }
            // Replacing the default trust store means TLS in this JVM trusts only this self-made
            // certificate.
            System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "standin");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final MockWebServer server = new MockWebServer();
    private final String token;
    private final List<String> channels;
    /** What the bot posted, as "[discord channel] content". */
    public final List<String> posts = new CopyOnWriteArrayList<>();
    /**
     * One counter gives both message ids and gateway sequence numbers, so ids are small counts,
     * not Discord's time-based snowflakes, and sequence numbers can skip values.
     */
    private final AtomicLong ids = new AtomicLong(100);
    private volatile WebSocket gateway;

    private DiscordStandIn(String token, List<String> channels) {
        this.token = token;
        this.channels = channels;
    }

    public static DiscordStandIn start(String token, List<String> channels) throws IOException {
        DiscordStandIn discord = new DiscordStandIn(token, channels);
        discord.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(CERTIFICATE).build().sslSocketFactory(), false);
        discord.server.setDispatcher(discord);
        discord.server.start(InetAddress.getLoopbackAddress(), 443);
        return discord;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        // Unlike Discord, REST and gateway share one host and port; a request whose path starts
        // with a query is taken as the gateway upgrade, before any token check.
        if (path.startsWith("/?")) {
            return new MockResponse().withWebSocketUpgrade(new Gateway());
        }
        if (token == null || !("Bot " + token).equals(request.getHeader("Authorization"))) {
            return new MockResponse().setResponseCode(401).setBody("{\"message\":\"401: Unauthorized\",\"code\":0}");
        }
        if (path.equals("/api/v10/users/@me")) {
            return new MockResponse().setBody(BOT);
        }
        Matcher messages = MESSAGES.matcher(path);
        if (messages.matches() && request.getMethod().equals("POST") && channels.contains(messages.group(1))) {
            String content = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().get("content").getAsString();
            String message = message(messages.group(1), BOT, content);
            // Discord tells the gateway of the bot's own message too, here before the post is recorded
            dispatch("MESSAGE_CREATE", message);
            posts.add("[discord " + messages.group(1) + "] " + content);
            System.out.println(posts.get(posts.size() - 1));
            return new MockResponse().setBody(message);
        }
        return new MockResponse().setResponseCode(404).setBody("{\"message\":\"Unknown\",\"code\":0}");
    }

    /** A user named author posts text in a channel, as the gateway tells the bot. */
    public void post(String channel, String author, String text) {
        String user = String.format("{\"id\":\"%d\",\"username\":%s,\"global_name\":%2$s}",
                author.hashCode() & 0xffffffL | 1L << 40, new Gson().toJson(author));
        dispatch("MESSAGE_CREATE", message(channel, user, text));
    }

    private String message(String channel, String author, String content) {
        return String.format("{\"id\":\"%d\",\"channel_id\":\"%s\",\"guild_id\":\"%s\",\"author\":%s,\"member\":{\"roles\":[]},"
                + "\"content\":%s,\"mentions\":[],\"mention_roles\":[],\"type\":0}",
                ids.incrementAndGet(), channel, GUILD, author, new Gson().toJson(content));
    }

    private void dispatch(String type, String data) {
        if (gateway != null) {
            gateway.send(String.format("{\"op\":0,\"s\":%d,\"t\":\"%s\",\"d\":%s}", ids.incrementAndGet(), type, data));
        }
    }

    private class Gateway extends WebSocketListener {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            webSocket.send("{\"op\":10,\"d\":{\"heartbeat_interval\":41250}}");
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject payload = JsonParser.parseString(text).getAsJsonObject();
            int op = payload.get("op").getAsInt();
            if (op == 1) {
                webSocket.send("{\"op\":11}");
            } else if (op == 2 && !payload.getAsJsonObject("d").get("token").getAsString().equals(token)) {
                webSocket.close(4004, "Authentication failed.");
            } else if (op == 2) {
                gateway = webSocket;
                dispatch("READY", String.format("{\"v\":10,\"user\":%s,\"guilds\":[{\"id\":\"%s\",\"unavailable\":true}],"
                        + "\"session_id\":\"standin\",\"private_channels\":[]}", BOT, GUILD));
                StringBuilder textChannels = new StringBuilder();
                for (String channel : channels) {
                    textChannels.append(textChannels.length() == 0 ? "" : ",").append(String.format(
                            "{\"id\":\"%s\",\"type\":0,\"name\":\"channel-%1$s\",\"position\":0,\"permission_overwrites\":[]}", channel));
                }
                dispatch("GUILD_CREATE", String.format("{\"id\":\"%s\",\"name\":\"Staff\",\"afk_timeout\":300,\"member_count\":1,"
                        + "\"roles\":[{\"id\":\"%1$s\",\"name\":\"@everyone\",\"permissions\":\"3072\",\"position\":0,\"color\":0}],"
                        + "\"channels\":[%s],\"members\":[{\"user\":%s,\"roles\":[]}],\"threads\":[],\"emojis\":[],"
                        + "\"voice_states\":[],\"guild_scheduled_events\":[]}", GUILD, textChannels, BOT));
            }
        }
    }
}
