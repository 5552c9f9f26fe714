package ca.eldevel.staffsentinel.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Permissions live only in this in-memory map, keyed by target and then by permission name.
 * Nothing persists them, and the maps are not synchronized.
 */
public class PermissionsManager {

    // This map holds player permissions
    private static final Map<String, Map<String, Boolean>> playerPermissions = new HashMap<>();

    // Toggle permission for a specific player (e.g., "adminchat.view")
    public static boolean togglePermission(String permission, String target) {
        if (!playerPermissions.containsKey(target)) {
            playerPermissions.put(target, new HashMap<>());
        }

        Map<String, Boolean> targetPermissions = playerPermissions.get(target);
        // An unknown player or permission counts as not granted, so the first toggle always
        // returns true.
        boolean hasPermission = targetPermissions.getOrDefault(permission, false);

        if (hasPermission) {
            targetPermissions.put(permission, false);
            return false; // Permission removed
        } else {
            targetPermissions.put(permission, true);
            return true; // Permission granted
        }
    }

    // Check if a player has a specific permission
    private static boolean hasPermission(String permission, String target) {
        if (playerPermissions.containsKey(target)) {
            return playerPermissions.get(target).getOrDefault(permission, false);
        }
        return false;
    }

    // Add a permission for a player
    private static void addPermission(String permission, String target) {
        if (!playerPermissions.containsKey(target)) {
            playerPermissions.put(target, new HashMap<>());
        }
        playerPermissions.get(target).put(permission, true);
    }

    // Remove a permission from a player
    private static void removePermission(String permission, String target) {
        // Stores false rather than deleting the entry, and does nothing for a target with no entry
        // yet.
        if (playerPermissions.containsKey(target)) {
            playerPermissions.get(target).put(permission, false);
        }
    }

    /**
     * On a fresh map this prints true for both the toggle and the check.
     */
    public static void main(String[] args) {
        // Example of toggling a permission for a player
        String targetPlayer = "Player1";
        String permission = "adminchat.view";

        boolean toggled = togglePermission(permission, targetPlayer);
        System.out.println("Permission toggled: " + toggled);

        // Check if the player has the permission
        boolean hasPermission = hasPermission(permission, targetPlayer);
        System.out.println("Has permission: " + hasPermission);
    }
}
