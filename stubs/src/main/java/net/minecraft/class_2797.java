// Stand-in for Minecraft's ChatMessageC2SPacket (class_2797): the chat text a player sends.
package net.minecraft;

public record class_2797(String comp_945) {
}
