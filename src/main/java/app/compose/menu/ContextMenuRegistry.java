/*
 * Keeps an ordered list of composable menu items and renders them as one group. addContent wraps a
 * label, its enabled flag and its click action in a ComposableLambda and appends it. Content then
 * calls every stored lambda in insertion order with the shared colors, and skips the whole group
 * when neither the colors nor the registry changed.
 */
package app.compose.menu;

import app.functions.NullaryFunction;
import app.functions.TernaryFunction;
import app.labels.MenuLabel;
import app.runtime.Composer;
import app.runtime.RestartScope;
import app.runtime.internal.ComposableLambda;
import app.runtime.internal.RestartLambda;
import app.snapshots.StateList;
import app.ui.ModifierCompanion;

/**
 * Collects composable context menu items and renders them together in [Content].
 */
public final class ContextMenuRegistry {
    
    public final StateList pointerInputHandlers = new StateList();

    /**
     * Registers a labelled menu item with its enabled state and click action.
     */
    public static void addContent(ContextMenuRegistry $this,
                                 MenuLabel menuState,
                                 boolean hasPermission,
                                 NullaryFunction onShared) {
        ModifierCompanion modifier = ModifierCompanion.INSTANCE;
        LabelContentLambda content = new LabelContentLambda(menuState, hasPermission, modifier, null, onShared);
        ComposableLambda panel = new ComposableLambda(262103052, content, true);
        $this.pointerInputHandlers.add(panel);
    }

    /**
     * Hosts every registered item, passing each the menu colors.
     */
    public final void Content(ContextMenuColors colors, Composer composer, int changed) {
        composer.startRestartGroup(1320309496);
        int dirty = changed;
        // When the caller has not reported a change state for colors (bits 2 and 4 clear), the
        // composer decides: 4 marks it changed and 2 marks it unchanged. Bits 16 and 32 do the
        // same for the registry itself.
        if ((changed & 6) == 0) {
            dirty |= composer.changed(colors) ? 4 : 2;
        }
        if ((changed & 48) == 0) {
            dirty |= composer.changed(this) ? 32 : 16;
        }
        // Work is skipped only when the masked bits equal 18, meaning both arguments are unchanged
        // and bit 1 is clear, and the composer is actually skipping.
        if ((dirty & 19) != 18 || !composer.getSkipping()) {
            StateList list = this.pointerInputHandlers;
            int size = list.size();
            int i = 0;
            while (i < size) {
                TernaryFunction invoke = (TernaryFunction) list.get(i);
                // Each item receives only the colors' change bits, mask 14.
                invoke.applyTriple(colors, composer, dirty & 14);
                i++;
            }
        } else {
            composer.skipToGroupEnd();
        }
        RestartScope end = composer.endRestartGroup();
        if (end != null) {
            // The stored RestartLambda captures the original changed flags, this and colors, so
            // the group can be run again.
            RestartLambda block = new RestartLambda(changed, 3, this, colors);
            end.block = block;
        }
    }
}
