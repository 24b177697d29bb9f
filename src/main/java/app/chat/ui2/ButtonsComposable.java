/*
 * Renders one of eight top-bar pieces chosen by kind, each fed by the same stored content
 * function. Kinds 0, 1, 3, 5 and any kind above 6 pass content with a fixed icon lambda to u1_2.e.
 * Kinds 2, 4 and 6 pass a title to u_2.b together with a slot built by h_2.b. Kinds 4 and 6 nest a
 * new ButtonsComposable of kind 3 or 5 with the same content, so one instance builds the other
 * when it runs.
 */
package app.chat.ui2;

import app.chat.group.IconSymbols;
import app.contacts.ui.ComposableKeys;
import app.contacts.ui.InviteContentLambda;
import app.functions.NullaryFunction;
import app.invite.InviteBarContent;
import app.settings.SettingsBarContent;
import app.settings.ThemeKeys;

import app.functions.e_2;

import B0.c_2;

import B0.h_2;

import q0.u1_2;

import q0.u_2;

import t0.o_2;

import O4.r_2;

public final class ButtonsComposable implements e_2 {
   /**
    * Selects the branch in invoke; 0 to 6 have their own case, and every other value, negative
    * ones included, falls to the default.
    */
   public final int kind;
   public final NullaryFunction content;

   public ButtonsComposable(NullaryFunction content, int kind) {
      this.kind = kind;
      this.content = content;
   }

   @Override
   public Object invoke(Object obj, Object changed) {
      c_2 content;
      switch (this.kind) {
         case 0: {
            o_2 composer = (o_2)obj;
            // Only the low two bits of changed are tested: 6 gives 6 & 3 = 2, so if composer.C()
            // also returns true the branch calls composer.Q() alone and emits nothing; 7 gives 3
            // and always reaches the else part. The same test opens every case.
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               content = ComposableSingletons.backLambda;
               u1_2.e(this.content, null, false, null, null, content, composer, 196608, 30);
            }
            return r_2.a;
         }
         case 1: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               content = IconSymbols.navigationIcon;
               u1_2.e(this.content, null, false, null, null, content, composer, 196608, 30);
            }
            return r_2.a;
         }
         case 2: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               // Here the slot wraps this.content in an InviteContentLambda of kind 0 under a
               // fixed key, whereas cases 4 and 6 nest an instance of this class instead.
               u_2.b(ComposableKeys.title, null, null, h_2.b(180585339, new InviteContentLambda(this.content, 0), composer), 0.0f, null, null, composer, 3078, 246);
            }
            return r_2.a;
         }
         case 3: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               content = InviteBarContent.navigationIcon;
               u1_2.e(this.content, null, false, null, null, content, composer, 196608, 30);
            }
            return r_2.a;
         }
         case 4: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               // The nested kind 3 instance reuses this.content, so the navigation-icon case and
               // this title case share one function.
               u_2.b(InviteBarContent.title, null, h_2.b(1132039460, new ButtonsComposable(this.content, 3), composer), null, 0.0f, null, null, composer, 390, 250);
            }
            return r_2.a;
         }
         case 5: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               content = SettingsBarContent.navigationIcon;
               u1_2.e(this.content, null, false, null, null, content, composer, 196608, 30);
            }
            return r_2.a;
         }
         case 6: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               u_2.b(SettingsBarContent.title, null, h_2.b(1557288347, new ButtonsComposable(this.content, 5), composer), null, 0.0f, null, null, composer, 390, 250);
            }
            return r_2.a;
         }
         default: {
            o_2 composer = (o_2)obj;
            if ((((Number)changed).intValue() & 3) == 2 && composer.C()) {
               composer.Q();
            } else {
               content = ThemeKeys.navigationIcon;
               u1_2.e(this.content, null, false, null, null, content, composer, 196608, 30);
            }
            return r_2.a;
         }
      }
   }
}
