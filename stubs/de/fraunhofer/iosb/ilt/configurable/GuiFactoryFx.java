/*
 * Stand-in for the configuration library de.fraunhofer.iosb.ilt.configurable, which no registry
 * serves here. Written from its callers in this tree; only the members they use.
 */
package de.fraunhofer.iosb.ilt.configurable;

/**
 * JavaFX GUI of an editor; the callers only pass it on, this stand-in has none.
 */
public interface GuiFactoryFx {
}
