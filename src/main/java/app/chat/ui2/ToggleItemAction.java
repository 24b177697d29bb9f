package app.chat.ui2;

import app.functions.NullaryFunction;
import app.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.List;

import P4.m_2;

import b2.a_2;

import j5.f_2;

import O4.r_2;

/**
 * Rewrites one checklist line to the mark opposite the stored `checked` flag and hands the joined
 * text to `onChanged`. The flag is fixed at construction, so each instance always writes the same
 * mark.
 */
public final class ToggleItemAction implements NullaryFunction {
   public final boolean checked;
   public final List items;
   public final int position;
   public final String label;
   public final UnaryFunction onChanged;

   public ToggleItemAction(boolean checked, List items, int position, String label, UnaryFunction onChanged) {
      this.checked = checked;
      this.items = items;
      this.position = position;
      this.label = label;
      this.onChanged = onChanged;
   }

   @Override
   public Object invoke() {
      // rewrite the line at position with the opposite mark and publish the joined text
      String state = this.checked ? " " : "x";
      ArrayList updated = m_2.N(this.items);
      // With checked = true and label "milk", the text passed to f_2.P is "[ ] milk".
      String entry = f_2.P(a_2.q("[", state, "] ").append(this.label).toString()).toString();
      // `position` must lie in 0..size-1 of `updated`, or ArrayList.set throws
      // IndexOutOfBoundsException.
      updated.set(this.position, entry);
      // Lines are joined with "\n", so ["[ ] a", "[x] b"] gives "[ ] a\n[x] b".
      String result = m_2.A(updated, "\n", null, null, null, 62);
      this.onChanged.invoke(result);
      return r_2.a;
   }
}
