/*
 * Tests /staffsentinelreload and its alias /ssreload on a server started with Discord settings.
 * Each reload rereads config/staffsentinel.json, and the next staff message shows the result in
 * op's messages and the Discord posts.
 */
package ca.eldevel.staffsentinel;

import static ca.eldevel.staffsentinel.TestServer.received;
import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.eldevel.staffsentinel.config.StaffChatConfig;

import java.nio.file.Files;
import java.util.List;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class ReloadTest {
    @Test
    @Timeout(60)
    void bothReloadCommandsApplyTheFileToTheNextMessageAndABrokenFileFallsBackToTheDefaults() throws Exception {
        MinecraftServer server = TestServer.start(TestServer.DISCORD);
        class_3222 op = TestServer.join(server, "Opal op");
        TestServer.writeConfig("\"staff_channel_tag\":\"<gold>[Staff]</gold> \",\"staff_chat_color\":\"<yellow>\"");
        server.run("/staffsentinelreload");
        server.run("/staff one");
        // This file has no tag, so "two" falls back to the default [SC] tag while taking aqua.
        TestServer.writeConfig("\"staff_chat_color\":\"<aqua>\"");
        server.run("/ssreload");
        server.run("/staff two");
        // An unparsable file gives the defaults, and the reload writes them back, as the assert
        // below checks.
        Files.writeString(TestServer.CONFIG, "not json");
        server.run("/ssreload");
        server.run("/staff three");
        assertEquals(StaffChatConfig.GSON.toJson(new StaffChatConfig()), Files.readString(TestServer.CONFIG));

        // The files written after the start lacked the Discord settings, so only "four", sent
        // after they are restored, is posted to channel 222.
        TestServer.writeConfig(TestServer.DISCORD);
        server.run("/ssreload");
        server.run("/staff four");
        assertEquals(List.of("<gold>[Staff]</gold> Console: <yellow>one", "<white>[<red>SC</red>] Console: <aqua>two",
                "<white>[<red>SC</red>] Console: <#589bff>three", "<white>[<red>SC</red>] Console: <#589bff>four"), received(op));
        TestServer.await(() -> !server.discord.posts.isEmpty());
        assertEquals(List.of("[discord 222] [Console] four"), server.discord.posts);
    }
}
