/*
 * Lists port roles. Blueprints count CONSUMED, CATALYST, TOOL and SPACE as inputs and the other
 * three as outputs.
 */
package dev.galrivan.api.process;

public enum ProcessRole {
    CONSUMED,
    CATALYST,
    TOOL,
    PRODUCED,
    SECONDARY,
    RETURNED,
    SPACE
}
