package ca.eldevel.staffsentinel;

import static ca.eldevel.staffsentinel.TestServer.await;
import static ca.eldevel.staffsentinel.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A test fails after 60 seconds. await gives up after 100 waits of 50 ms, about 5 seconds, without
 * failing, so a post that never comes shows in the assertion after it.
 */
@Timeout(60)
class ChatTest {
    static MinecraftServer server;
    static class_3222 staff, staffViewer, op, admin, adminViewer, nobody;

    @BeforeAll
    static void start() throws Exception {
        server = TestServer.start(TestServer.DISCORD);
        staff = TestServer.join(server, "Sam staffchat");
        staffViewer = TestServer.join(server, "Vic staffchat.view");
        op = TestServer.join(server, "Opal op");
        admin = TestServer.join(server, "Ada adminchat");
        adminViewer = TestServer.join(server, "Avi adminchat.view");
        nobody = TestServer.join(server, "Nat");
    }

    @BeforeEach
    void forget() {
        server.method_3760().method_14571().forEach(player -> player.received.clear());
        server.discord.posts.clear();
    }

    /**
     * Each of the six fixed players must have been sent exactly messages if it is among players,
     * and nothing otherwise; the player's name labels a failure.
     */
    static void assertReceived(List<String> messages, class_3222... players) {
        for (class_3222 player : List.of(staff, staffViewer, op, admin, adminViewer, nobody)) {
            assertEquals(List.of(players).contains(player) ? messages : List.of(), received(player), player.name);
        }
    }

    @Test
    void staffMessageReachesStaffInItsColoursAndDiscord() throws Exception {
        // The extra spaces show that the two outputs differ. In game the line arrives as "hello
        // world", while Discord gets all that follows "staff", leading space included, as
        // "[Console]  hello   world".
        server.run("/staff  hello   world");
        server.run("Sam: /stc hi");
        // staffchat.view and op receive staff chat, while admin, adminViewer and nobody get
        // nothing.
        assertReceived(List.of("<white>[<red>SC</red>] Console: <#589bff>hello world",
                "<white>[<red>SC</red>] Sam: <#589bff>hi"), staff, staffViewer, op);
        await(() -> server.discord.posts.size() == 2);
        assertEquals(List.of("[discord 222] [Console]  hello   world", "[discord 222] [Sam] hi"), server.discord.posts);
    }

    @Test
    void adminMessageReachesAdminsInItsColoursAndDiscord() throws Exception {
        server.run("Opal: /ac yo");
        server.run("/admin hey");
        assertReceived(List.of("<white>[<red>AC</red>] Opal: <red>yo", "<white>[<red>AC</red>] Console: <red>hey"),
                admin, adminViewer, op);
        await(() -> server.discord.posts.size() == 2);
        assertEquals(List.of("[discord 111] [Opal] yo", "[discord 111] [Console] hey"), server.discord.posts);
    }

    @Test
    void togglesMovePlayersAndTheConsoleInAndOut() throws Exception {
        class_3222 tom = TestServer.join(server, "Tom staffchat adminchat");
        // Tom and the console each run every command without a message, in turn, and both get the
        // same four replies. So each sender has its own toggle, and staff and stc flip one shared
        // state, as do admin and ac.
        for (String command : List.of("staff", "stc", "admin", "ac")) {
            server.run("Tom: /" + command);
            server.run("/" + command);
        }
        List<String> replies = List.of("<green>Moved into staff chat.", "<blue>Moved back to Global chat.",
                "<red>Moved into Admin chat.", "<blue>Moved back to Global chat.");
        assertEquals(replies, received(tom));
        assertEquals(replies, server.console.stream().map(TestServer::mini).toList());
    }

    @Test
    void playersWithoutStaffchatOrAdminchatCanNeitherSendNorMoveIn() throws Exception {
        // Vic holds only staffchat.view. Sending with a message and toggling with stc or ac must
        // show op nothing, and his plain chat afterwards still goes global.
        for (String command : List.of("staff hi", "stc hi", "stc", "admin hi", "ac hi", "ac")) {
            server.run("Vic: /" + command);
        }
        server.run("Vic: plain");
        server.run("/staff after");
        // The backslash is MiniMessage escaping the literal "<" of a plain global chat line.
        assertEquals(List.of("\\<Vic> plain", "<white>[<red>SC</red>] Console: <#589bff>after"), received(op));
        await(() -> !server.discord.posts.isEmpty());
        assertEquals(List.of("[discord 222] [Console] after"), server.discord.posts);
    }

    @Test
    void markupInPlayerAndDiscordTextIsShownAsWritten() throws Exception {
        server.run("Sam: /staff <b>hi");
        server.run("Opal: /ac <click:run_command:'/op Nat'>yo");
        // A "discord <channel> <author>: <text>" line stands for a Discord message that arrives
        // asynchronously, hence the wait for four.
        server.run("discord 222 Bob: <red>hello");
        server.run("discord 111 Carol: </red>admins");
        await(() -> received(op).size() == 4);
        // getString drops the colours, so this shows the typed markup kept as plain text rather
        // than parsed.
        assertEquals(List.of("[SC] Sam: <b>hi", "[AC] Opal: <click:run_command:'/op Nat'>yo", "[DC SC] Bob: <red>hello",
                "[DC AC] Carol: </red>admins"), op.received.stream().map(class_2561::getString).toList());
    }

    @Test
    void chatOfAPlayerInStaffOrAdminChatGoesThereAndCommandsAndOthersStayGlobal() throws Exception {
        class_3222 eve = TestServer.join(server, "Eve staffchat adminchat");
        server.run("Eve: /staff");
        server.run("Eve: in staff");
        server.run("Eve: /admin");
        server.run("Eve: in both");
        server.chat(eve, "/not redirected");
        server.run("Eve: /stc");
        server.run("Eve: in admin");
        server.run("Eve: /ac");
        server.run("Nat: global");
        // While Eve is in both chats one line goes to staff, then admin. After stc only admin is
        // left, and the slash line sent as chat and Nat's line stay global.
        assertEquals(List.of("<white>[<red>SC</red>] Eve: <#589bff>in staff", "<white>[<red>SC</red>] Eve: <#589bff>in both",
                "<white>[<red>AC</red>] Eve: <red>in both", "\\<Eve> /not redirected",
                "<white>[<red>AC</red>] Eve: <red>in admin", "\\<Nat> global"), received(op));
        assertEquals(List.of("\\<Eve> /not redirected", "\\<Nat> global"), received(nobody));
    }

    @Test
    void discordStaffAndAdminChannelsReachTheirChatsAndBotsAndOtherChannelsDoNot() throws Exception {
        server.run("/staff to discord");
        // Lets the relay's post land first. op sees "to discord" only once, so that post does not
        // come back from channel 222.
        await(() -> server.discord.posts.size() == 1);
        server.run("discord 333 Bob: elsewhere");
        server.run("discord 222 Bob: hello");
        server.run("discord 111 Carol: admins");
        await(() -> received(admin).size() == 1);
        assertEquals(List.of("<white>[<red>SC</red>] Console: <#589bff>to discord",
                "<white>[<red>DC SC</red>] Bob: <#589bff>hello", "<white>[<red>DC AC</red>] Carol: <red>admins"), received(op));
        assertEquals(List.of("<white>[<red>DC AC</red>] Carol: <red>admins"), received(admin));
        assertEquals(received(op).subList(0, 2), received(staff));
        assertEquals(List.of(), received(nobody));
    }
}
