// Stand-in for Minecraft 26.x: a render pipeline, known by name.
package com.mojang.blaze3d.pipeline;

public record RenderPipeline(String name) {}
