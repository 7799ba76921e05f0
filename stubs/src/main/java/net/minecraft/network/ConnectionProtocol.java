// Stand-in for Minecraft 26.x: connection phases.
package net.minecraft.network;

public enum ConnectionProtocol { PLAY }
