package app.compose.menu;

/**
 * The status of a context menu; {@link ContextMenuOpen} is the open one, anchored at an offset.
 */
public abstract class ContextMenuState {
}
