// Stand-in for Minecraft 26.x: a player's network connection (in memory: integrated server).
package net.minecraft.network;

public class Connection {
}
