/*
 * Diverts chat into the staff and admin channels from inside class_3244's onChatMessage, just
 * before its chatMessage() call. A non-command message from a sender whose method_5845 value
 * either channel reports as joined is formatted with the method_5476 string, sent to that channel,
 * and the callback is cancelled so onChatMessage returns early.
 */
package ca.eldevel.staffsentinel.mixin;

import ca.eldevel.staffsentinel.commands.AdminChatCommand;
import ca.eldevel.staffsentinel.commands.StaffChatCommand;

import net.minecraft.class_2797;
import net.minecraft.class_3222;
import net.minecraft.class_3244;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3244.class)
public class MixinServerPlayNetworkHandler {

    @Shadow public class_3222 field_14140;


    @Inject(method = "onChatMessage", cancellable = true, at=@At(value = "INVOKE", target = "Lnet/minecraft/network/packet/c2s/play/ChatMessageC2SPacket;chatMessage()Ljava/lang/String;"))
    public void broadcastChatMessage(class_2797 packet, CallbackInfo info) {


        String message = packet.comp_945();

        // Text starting with "/" skips both branches and is handled by onChatMessage as usual.
        if (!message.startsWith("/") && StaffChatCommand.isInStaffChat(this.field_14140.method_5845())) {
            StaffChatCommand.sendToStaffChat(StaffChatCommand.generateStaffChatMessage(this.field_14140.method_5476().getString(), message), this.field_14140.method_5682());
            info.cancel();
        }

       // Tested separately from the staff branch, so a sender in both channels has the message
       // sent to both.
       if(!message.startsWith("/") && AdminChatCommand.isInAdminChat(this.field_14140.method_5845())){
            AdminChatCommand.sendToAdminChat(AdminChatCommand.generateAdminChatMessage(this.field_14140.method_5476().getString(), message), this.field_14140.method_5682());
            info.cancel();
       }



    }

}
