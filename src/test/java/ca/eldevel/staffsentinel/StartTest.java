package ca.eldevel.staffsentinel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.eldevel.staffsentinel.util.ServerInstance;

import java.util.List;

import net.dv8tion.jda.api.JDA;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class StartTest {
    @Test
    @Timeout(60)
    void startsFromFabricModJsonWithDiscordOffWhenTheTokenIsRefusedAndOnWhenAccepted() throws Exception {
        // An array because the lambda can only assign to an effectively final variable; logged
        // returns the log text, not the server.
        MinecraftServer[] started = new MinecraftServer[1];
        String refusal = TestServer.logged(() -> started[0] = TestServer.start("\"discord_bot_token\":\"wrong\""));
        assertTrue(refusal.contains("Failed to log in to Discord! Discord stays off"));
        MinecraftServer refused = started[0];
        assertSame(refused, ServerInstance.getServer());
        assertNull(StaffSentinelChat.jda);
        class_3222 alice = TestServer.join(refused, "Alice op");
        refused.run("Alice: /staff hi");
        refused.run("Alice: /admin yo");
        assertEquals(List.of("<white>[<red>SC</red>] Alice: <#589bff>hi", "<white>[<red>AC</red>] Alice: <red>yo"),
                TestServer.received(alice));
        refused.discord.stop();

        String log = TestServer.logged(() -> TestServer.start(TestServer.DISCORD));
        assertTrue(log.contains("Starting up Staff Sentinel Chat by ExampleAuthor 3.0.0"));
        assertEquals(JDA.Status.CONNECTED, StaffSentinelChat.jda.getStatus());
        assertEquals(2, StaffSentinelChat.jda.getRegisteredListeners().size());
    }
}
