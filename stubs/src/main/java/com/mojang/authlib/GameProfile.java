// Stand-in for Minecraft 26.x: a player's profile (Mojang authlib).
package com.mojang.authlib;

import java.util.UUID;

public record GameProfile(UUID id, String name) {}
