package app.chat.ui2;

import app.functions.UnaryFunction;

import java.util.ArrayList;
import java.util.List;

import P4.m_2;

import b2.a_2;

import j5.f_2;

import O4.r_2;

/**
 * Same rewrite as ToggleItemAction, but the mark comes from the Boolean it receives, not from
 * stored state.
 */
public final class ToggleItemCallback implements UnaryFunction {
   public final List items;
   public final int position;
   public final String label;
   public final UnaryFunction onChanged;

   public ToggleItemCallback(List items, int position, String label, UnaryFunction onChanged) {
      this.items = items;
      this.position = position;
      this.label = label;
      this.onChanged = onChanged;
   }

   @Override
   public Object invoke(Object value) {
      // rewrite the line at position with the given mark and publish the joined text
      String state = ((Boolean)value).booleanValue() ? "x" : " ";
      ArrayList updated = m_2.N(this.items);
      String entry = f_2.P(a_2.q("[", state, "] ").append(this.label).toString()).toString();
      updated.set(this.position, entry);
      String result = m_2.A(updated, "\n", null, null, null, 62);
      this.onChanged.invoke(result);
      return r_2.a;
   }
}
