package app.chat.ui2;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.List;

/**
 * Rewrites one checklist line to the mark opposite the stored `checked` flag and hands the joined
 * text to `onChanged`. The flag is fixed at construction, so each instance always writes the same
 * mark.
 */
public final class ToggleItemAction implements Function0<Unit> {
   public final boolean checked;
   public final List items;
   public final int position;
   public final String label;
   public final Function1 onChanged;

   public ToggleItemAction(boolean checked, List items, int position, String label, Function1 onChanged) {
      this.checked = checked;
      this.items = items;
      this.position = position;
      this.label = label;
      this.onChanged = onChanged;
   }

   @Override
   public Unit invoke() {
      // rewrite the line at position with the opposite mark and publish the joined text
      String state = this.checked ? " " : "x";
      List updated = CollectionsKt.toMutableList((Collection) this.items);
      // With checked = true and label "milk", the text passed to trim is "[ ] milk".
      String entry = StringsKt.trim((CharSequence) new StringBuilder("[").append(state).append("] ").append(this.label).toString()).toString();
      // `position` must lie in 0..size-1 of `updated`, or ArrayList.set throws
      // IndexOutOfBoundsException.
      updated.set(this.position, entry);
      // Lines are joined with "\n", so ["[ ] a", "[x] b"] gives "[ ] a\n[x] b".
      String result = CollectionsKt.joinToString(updated, "\n", "", "", -1, "...", null);
      this.onChanged.invoke(result);
      return Unit.INSTANCE;
   }
}
