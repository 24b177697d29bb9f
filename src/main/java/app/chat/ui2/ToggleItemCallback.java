/*
 * Sets the mark of one item in a bracketed checklist from a Boolean and hands the rebuilt text to
 * onChanged.
 */
package app.chat.ui2;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import java.util.Collection;
import java.util.List;

public final class ToggleItemCallback implements Function1<Boolean, Unit> {
   public final List items;
   public final int position;
   public final String label;
   public final Function1 onChanged;

   public ToggleItemCallback(List items, int position, String label, Function1 onChanged) {
      this.items = items;
      this.position = position;
      this.label = label;
      this.onChanged = onChanged;
   }

   @Override
   public Unit invoke(Boolean value) {
      // rewrite the line at position with the given mark and publish the joined text
      String state = ((Boolean)value).booleanValue() ? "x" : " ";
      // Changes go to a new copy, so this.items itself is not modified; a position outside the
      // list makes set throw.
      List updated = CollectionsKt.toMutableList((Collection) this.items);
      // With value true and label milk this gives [x] milk; an empty label with false yields [ ]
      // after trim drops the trailing space.
      String entry = StringsKt.trim((CharSequence) new StringBuilder("[").append(state).append("] ").append(this.label).toString()).toString();
      updated.set(this.position, entry);
      // Lines are joined with a newline and no prefix or suffix; the limit -1 means none are cut,
      // so the ellipsis is never added.
      String result = CollectionsKt.joinToString(updated, "\n", "", "", -1, "...", null);
      this.onChanged.invoke(result);
      return Unit.INSTANCE;
   }
}
